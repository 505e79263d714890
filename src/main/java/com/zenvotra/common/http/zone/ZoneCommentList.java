/*
 * Getter-only comment row of avatar, comeFrom, nickname, time, sex, content, note and timelineId.
 * All are Strings except the int sex. toString prints the eight fields in declaration order, while
 * getTimelineId comes first among the getters.
 */
package com.zenvotra.common.http.zone;

import java.io.Serializable;

/**
 * 评论列表
 */

public class ZoneCommentList implements Serializable {
    private String avatar;
    private String comeFrom;
    private String nickname;
    private String time;
    /**
     * An int, so an absent value reads as 0 rather than null.
     */
    private int sex;
    private String content;
    private String note; //被评论人
    /**
     * Nothing here checks that it is set, so getTimelineId may return null.
     */
    private String timelineId;

    public String getTimelineId() {
        return timelineId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTime() {
        return time;
    }

    public int getSex() {
        return sex;
    }

    public String getContent() {
        return content;
    }

    public String getNote() {
        return note;
    }

    @Override
    public String toString() {
        return "ZoneCommentList{" +
                "avatar='" + avatar + '\'' +
                ", comeFrom='" + comeFrom + '\'' +
                ", nickname='" + nickname + '\'' +
                ", time='" + time + '\'' +
                ", sex=" + sex +
                ", content='" + content + '\'' +
                ", note='" + note + '\'' +
                ", timelineId='" + timelineId + '\'' +
                '}';
    }
}
