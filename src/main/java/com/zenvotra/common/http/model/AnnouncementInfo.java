/*
 * Read-only school announcement: title, publisher, creation time as text, a type code, an urgency
 * flag and the address of the detail page, with getters only and a toString for logging.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * 学校公告
 *
 */
public class AnnouncementInfo implements Serializable {

    /**
     * 标题
     */
    private String title;
    /**
     * 发布人
     */
    private String publisherName;
    /**
     * 发布时间
     */
    private String createDate;
    /**
     * 类型：1 通知，其他 公告
     */
    private int type;
    /**
     * 是否紧急
     */
    private boolean urgency;
    /**
     * 详情页地址
     */
    private String contentUrl;

    public String getTitle() {
        return title;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * Returns the raw code. By the field comment only 1 is a notice; every other value, including
     * the default 0, counts as an announcement.
     */
    public int getType() {
        return type;
    }

    /**
     * Stays false when the response does not set it.
     */
    public boolean isUrgency() {
        return urgency;
    }

    /**
     * Returned exactly as received; nothing here checks or builds the address.
     */
    public String getContentUrl() {
        return contentUrl;
    }

    @Override
    public String toString() {
        return "AnnouncementInfo{" +
                "title='" + title + '\'' +
                ", publisherName='" + publisherName + '\'' +
                ", createDate='" + createDate + '\'' +
                ", type=" + type +
                ", urgency=" + urgency +
                ", contentUrl='" + contentUrl + '\'' +
                '}';
    }
}
