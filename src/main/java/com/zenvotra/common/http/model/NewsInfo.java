/*
 * Read-only school news item: title, creation time as text, a summary, an image address and a
 * detail page address, with getters only and a toString for logging.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * 学校新闻
 *
 */
public class NewsInfo implements Serializable {

    /**
     * 标题
     */
    private String title;
    /**
     * 发布时间
     */
    private String createDate;
    /**
     * 摘要
     */
    private String digest;
    /**
     * 图片地址
     */
    private String photoUrl;
    /**
     * 详情页地址
     */
    private String contentUrl;

    public String getTitle() {
        return title;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDigest() {
        return digest;
    }

    /**
     * Returned exactly as received; nothing here checks that it is present.
     */
    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Like photoUrl, passed through unchanged.
     */
    public String getContentUrl() {
        return contentUrl;
    }

    @Override
    public String toString() {
        return "NewsInfo{" +
                "title='" + title + '\'' +
                ", createDate='" + createDate + '\'' +
                ", digest='" + digest + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                '}';
    }
}
