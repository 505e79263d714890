/*
 * Getter-only comment record carrying commentId and userId strings, author display fields,
 * content, time, and three ints: sex, type and responseStatus. responseContent sits beside
 * responseStatus, but the class does not tie them together, so either can hold a value without the
 * other. toString lists all eleven fields in declaration order.
 */
package com.zenvotra.common.http.zone;

import java.io.Serializable;

public class ZoneComments implements Serializable {
    private String commentId;
    private String userId;
    private String avatar;
    private String comeFrom;
    private String content;
    private String nickname;
    private String time;
    private int sex;
    private int type; //评论类型
    /**
     * Plain int that defaults to 0 when unassigned. The class does not check it against
     * responseContent.
     */
    private int responseStatus; //回复状态
    /**
     * No default is set, so it is null when no value was provided.
     */
    private String responseContent;



    public String getCommentId() {
        return commentId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public String getContent() {
        return content;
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

    public int getType() {
        return type;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public String getResponseContent() {
        return responseContent;
    }

    @Override
    public String toString() {
        return "ZoneComments{" +
                "commentId='" + commentId + '\'' +
                ", userId='" + userId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", comeFrom='" + comeFrom + '\'' +
                ", content='" + content + '\'' +
                ", nickname='" + nickname + '\'' +
                ", time='" + time + '\'' +
                ", sex=" + sex +
                ", type=" + type +
                ", responseStatus=" + responseStatus +
                ", responseContent='" + responseContent + '\'' +
                '}';
    }
}
