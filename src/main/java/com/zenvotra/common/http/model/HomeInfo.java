/*
 * Carries one home screen payload: a list of carousel items, a single news entry, a single
 * announcement entry and a list of hot recommendations, each returned as stored with no empty
 * checks.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 数据类
 *
 */
public class HomeInfo implements Serializable {

    /**
     * 轮播消息
     */
    private List<CarsouselInfo> carsouselInfo;
    /**
     * 学校新闻
     */
    private NewsInfo            newsBaseInfo;
    /**
     * 学校公告
     */
    private AnnouncementInfo    announcementBaseInfo;
    /**
     * 热点推荐
     */
    private List<HotMajorInfo>  hotMajor;

    public List<CarsouselInfo> getCarsouselInfo() {
        return carsouselInfo;
    }

    public NewsInfo getNewsBaseInfo() {
        return newsBaseInfo;
    }

    public AnnouncementInfo getAnnouncementBaseInfo() {
        return announcementBaseInfo;
    }

    public List<HotMajorInfo> getHotMajor() {
        return hotMajor;
    }

    /**
     * Relies on the toString of each nested type and list, and prints null for fields never set.
     */
    @Override
    public String toString() {
        return "HomeInfo [carsouselInfo=" + carsouselInfo + ", newsBaseInfo=" + newsBaseInfo
                + ", announcementBaseInfo=" + announcementBaseInfo + ", hotMajor=" + hotMajor
                + "]";
    }
}
