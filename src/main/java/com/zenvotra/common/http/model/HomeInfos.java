/*
 * Holds the home screen lists of news, announcements, hot items and carousel items, plus a pending
 * task count. Each list has an is...Empty check that treats null the same as an empty list, so
 * callers can test it before calling the matching getter.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 数据类
 *
 */
public class HomeInfos implements Serializable {

    /**
     * 学校新闻
     */
    private List<NewsInfo> news;
    /**
     * 学校公告
     */
    private List<AnnouncementInfo> annou;
    /**
     * 热点推荐
     */
    private List<HotMajorInfo> hot;
    /**
     * 轮播消息
     */
    private List<CarsouselInfo> carsousels;
    /**
     * 待办事务数量
     */
    private int approvalTask;

    /**
     * True for null or size 0; false once a single announcement is present.
     */
    public boolean isAnnouEmpty() {
        return (annou == null || annou.isEmpty());
    }

    public List<AnnouncementInfo> getAnnou() {
        return annou;
    }

    public boolean isCarsouselsEmpty() {
        return (carsousels == null || carsousels.isEmpty());
    }

    public List<CarsouselInfo> getCarsousels() {
        return carsousels;
    }

    public boolean isHotEmpty() {
        return (hot == null || hot.isEmpty());
    }

    public List<HotMajorInfo> getHot() {
        return hot;
    }

    public boolean isNewsEmpty() {
        return (news == null || news.isEmpty());
    }

    public List<NewsInfo> getNews() {
        return news;
    }

    /**
     * A primitive int, so it reads 0 when never set.
     */
    public int getApprovalTask() {
        return approvalTask;
    }
}
