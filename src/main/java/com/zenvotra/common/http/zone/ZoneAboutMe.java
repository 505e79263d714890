/*
 * Getter-only record of twelve fields: avatar, a source string, content, one image string,
 * nickname, time, an int sex, timelineId, an int type, userId, an int contentType and comment
 * text. toString prints all twelve in declaration order. No conversion happens here: numeric codes
 * stay ints and time stays a String. It implements Serializable without a declared
 * serialVersionUID, so the JVM derives one from the class layout, and changing fields alters it.
 */
package com.zenvotra.common.http.zone;

import java.io.Serializable;

/**
 * 与我相关列表
 */

public class ZoneAboutMe implements Serializable {
    private String avatar; //头像
    private String comeFrom; //信息来源
    private String content; //内容
    private String image; //图片
    private String nickname;//昵称
    private String time; //发布时间
    private int sex; //性别
    /**
     * A plain String id with the same field name used by ZoneSchoolList, ZoneCommentList and
     * ZoneDataCount.
     */
    private String timelineId;
    /**
     * Separate from contentType; both are plain ints that this class stores and returns without
     * interpreting them.
     */
    private int type;
    private String userId;
    private int contentType;// 数据内容类型
    private String comment; //评论内容

    public String getAvatar() {
        return avatar;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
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

    public String getTimelineId() {
        return timelineId;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public int getContentType() {
        return contentType;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public String toString() {
        return "ZoneAboutMe{" +
                "avatar='" + avatar + '\'' +
                ", comeFrom='" + comeFrom + '\'' +
                ", content='" + content + '\'' +
                ", image='" + image + '\'' +
                ", nickname='" + nickname + '\'' +
                ", time='" + time + '\'' +
                ", sex=" + sex +
                ", timelineId='" + timelineId + '\'' +
                ", type=" + type +
                ", userId='" + userId + '\'' +
                ", contentType=" + contentType +
                ", comment='" + comment + '\'' +
                '}';
    }
}
