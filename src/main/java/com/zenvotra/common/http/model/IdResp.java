/*
 * Wraps a single dataId, which getId returns and toString prints under the label id.
 */
package com.zenvotra.common.http.model;

/**
 * Id返回模型
 *
 */
public class IdResp {

    private String dataId;

    public String getId() {
        return dataId;
    }

    @Override
    public String toString() {
        return "IdResp{" +
                "id='" + dataId + '\'' +
                '}';
    }
}
