/*
 * Setter-only payload of content, anonymous, images, zan, comment and type. The class does not
 * read its own fields, having no getters or toString.
 */
package com.zenvotra.common.http.zone;

import java.io.Serializable;
import java.util.List;

public class AddZone implements Serializable {
    private String content;
    /**
     * Boxed Integer, so it can stay null when unset, whereas zan, comment and type fall back to 0.
     */
    private Integer anonymous;
    /**
     * Typed as List<Object>, so any element type is accepted, and the list reference is kept
     * exactly as passed.
     */
    private List<Object> images;
    private int zan;
    private int comment;
    private int type;

    public void setContent(String content) {
        this.content = content;
    }

    public void setAnonymous(Integer anonymous) {
        this.anonymous = anonymous;
    }

    public void setImages(List<Object> images) {
        this.images = images;
    }

    public void setZan(int zan) {
        this.zan = zan;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setType(int type) {
        this.type = type;
    }
}
