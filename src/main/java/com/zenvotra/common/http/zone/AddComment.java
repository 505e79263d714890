package com.zenvotra.common.http.zone;

import java.io.Serializable;

/**
 * Write-only request for a new comment on a post, with no getters or toString.
 */
public class AddComment implements Serializable {
    private String timelineId;
    private String content;
    private String userId;

    public void setTimelineId(String timelineId) {
        this.timelineId = timelineId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
