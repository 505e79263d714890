/*
 * Write-only request holding classId, content, trId, date and sections. The class offers setters
 * but no getters or toString, so its values are read only from outside, for example by a
 * serializer.
 */
package com.zenvotra.common.http.trainroom;

import java.io.Serializable;

public class TrainApplyReq implements Serializable {
    private String classId;
    private String content;
    /**
     * A boxed Long, so it stays null if setTrId is never called.
     */
    private Long trId;
    private String date;
    private String[] sections;

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTrId(Long trId) {
        this.trId = trId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Keeps the caller's array reference, so later edits to that array change this request.
     */
    public void setSections(String[] sections) {
        this.sections = sections;
    }
}
