/*
 * Getter-only set of counters for one timelineId: commentNum, viewNum and zanNum are Strings,
 * while touchZan is a boolean. toString prints all five fields.
 */
package com.zenvotra.common.http.zone;

import java.io.Serializable;

/**
 * 每条数据对应的点赞数,评论数
 */

public class ZoneDataCount implements Serializable {
    private String timelineId;
    private boolean touchZan;//用户是否点赞
    /**
     * A String rather than a number, so adding or sorting counts needs parsing first; as text,
     * "10" sorts before "9".
     */
    private String commentNum; //评论数
    /**
     * Uses the same String form as commentNum and zanNum.
     */
    private String viewNum;
    private String zanNum; //点赞数

    public String getTimelineId() {
        return timelineId;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public boolean isTouchZan() {
        return touchZan;
    }

    public String getViewNum() {
        return viewNum;
    }

    public String getZanNum() {
        return zanNum;
    }

    @Override
    public String toString() {
        return "ZoneDataCount{" +
                "timelineId='" + timelineId + '\'' +
                ", touchZan=" + touchZan +
                ", commentNum='" + commentNum + '\'' +
                ", viewNum='" + viewNum + '\'' +
                ", zanNum='" + zanNum + '\'' +
                '}';
    }
}
