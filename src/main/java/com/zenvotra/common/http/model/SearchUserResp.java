/*
 * Holds the name, photo and IM id of a user found by search, all read-only strings returned as
 * stored.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * 数据类
 *
 */
public class SearchUserResp implements Serializable {
    private String name;
    private String photo;
    private String imId;

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getImId() {
        return imId;
    }

    @Override
    public String toString() {
        return "SearchUserResp [name=" + name + ", photo=" + photo + ", imId=" + imId + "]";
    }
}
