package com.zenvotra.common.http.askfor;

import java.io.Serializable;
import java.util.List;

/**
 * Write-only request body of a staff leave approval. Filled in two steps: the approve screen sets
 * courses and result, the reason screen adds the reason and submits it.
 */
public class TeacherApprovalReasonReq implements Serializable {
    private List<CourseInfo> courses;
    private int result;
    private String reason;

    public void setCourses(List<CourseInfo> courses) {
        this.courses = courses;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
