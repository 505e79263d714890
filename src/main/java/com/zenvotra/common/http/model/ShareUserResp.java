/*
 * Read-only user who has shared files: account id, display name and photo address.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * 分享过文件的用户
 *
 */
public class ShareUserResp implements Serializable {

    private String accountId;
    private String name;
    private String photo;

    /**
     * The only identifying field; name and photo are for display.
     */
    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * Prints all three fields for logging.
     */
    @Override
    public String toString() {
        return "ShareUserResp{" +
                "accountId='" + accountId + '\'' +
                ", name='" + name + '\'' +
                ", photo='" + photo + '\'' +
                '}';
    }
}
