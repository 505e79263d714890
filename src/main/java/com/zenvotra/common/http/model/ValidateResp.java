/*
 * Holds an account id and a key as strings with getters only. toString prints both in quotes, so
 * the key appears in full wherever this object is printed.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

public class ValidateResp implements Serializable {
    private String accountId;
    private String key;

    public String getAccountId() {
        return accountId;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "ValidateResp{" +
                "accountId='" + accountId + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
