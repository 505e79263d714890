/*
 * Holds timelineId, type, resId and touchZan. The first three have setters, but touchZan has only
 * isTouchZan and nothing here assigns it, so it reads false unless set from outside.
 */
package com.zenvotra.common.http.zone;

public class ZoneZanResp {
    /**
     * touchZan是点赞/取消点赞
     */
    private String timelineId;
    /**
     * Set through setType, but the class has no getter for it.
     */
    private int type;
    private String resId;
    private boolean touchZan;

    public void setType(int type) {
        this.type = type;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setTimelineId(String timelineId) {
        this.timelineId = timelineId;
    }

    public String getResId() {
        return resId;
    }

    public boolean isTouchZan() {
        return touchZan;
    }
}
