/*
 * Staff check-in model, used both as the body sent when clocking in and as a record read back.
 * Coordinates, remark, image list and address id have setters for the outgoing request. time and
 * address have only getters, so they can only come from a response. toString prints images with
 * Arrays.toString, so the array's contents appear rather than its reference.
 */
package com.zenvotra.common.http.attendance;

import java.io.Serializable;

/**
 * 教职工打卡：提交时为请求体，查询时为打卡记录
 */
public class TeacherSign implements Serializable {
    /**
     * Coordinates are sent as decimal text.
     */
    private String latitude;//纬度
    private String longitude;//经度
    private String remark;//备注
    /**
     * getImages and setImages hand over the array itself. Changes a caller makes to it show up
     * here and in whatever is sent.
     */
    private String[] images;//图片
    private String adId;//地址id
    /**
     * There is no setter, so this field stays null in a request built by the app.
     */
    private String time;//打卡时间
    /**
     * Like time, this is read-only and is only filled from a response.
     */
    private String address;//打卡地点

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Arrays.toString prints "null" when no images are set.
     */
    @Override
    public String toString() {
        return "TeacherSign{" +
                "latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", remark='" + remark + '\'' +
                ", images=" + java.util.Arrays.toString(images) +
                ", adId='" + adId + '\'' +
                ", time='" + time + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
