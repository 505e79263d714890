/*
 * Mutable row of avatar, comeFrom, nickname, zanTime, sex and userId, each with a getter and a
 * setter; toString prints all six. The setters store values as given without checks, so null
 * Strings and any int for sex pass straight through.
 */
package com.zenvotra.common.http.zone;

import java.io.Serializable;

public class ZoneZanList implements Serializable {
    private String avatar;
    private String comeFrom;
    private String nickname;
    /**
     * Kept as a String, so any date parsing or comparison happens outside this class.
     */
    private String zanTime;
    /**
     * An int, so an unset value reads as 0 rather than null.
     */
    private int sex;
    /**
     * A String id with no validation; it stays null until setUserId is called.
     */
    private String userId;

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setZanTime(String zanTime) {
        this.zanTime = zanTime;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public String getNickname() {
        return nickname;
    }

    public String getZanTime() {
        return zanTime;
    }

    public int getSex() {
        return sex;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "ZoneZanList{" +
                "avatar='" + avatar + '\'' +
                ", comeFrom='" + comeFrom + '\'' +
                ", nickname='" + nickname + '\'' +
                ", zanTime='" + zanTime + '\'' +
                ", sex=" + sex +
                ", userId='" + userId + '\'' +
                '}';
    }
}
