/*
 * Request body for a staff leave application, filled only through setters: the leave type, start
 * and end dates as text, the reason, and the course entries attached to the leave.
 */
package com.zenvotra.common.http.askfor;

import java.io.Serializable;
import java.util.List;

/**
 * Write-only request body of a staff leave application (with its course swaps).
 */
public class TeacherLeaveApplyReq implements Serializable {
    private List<CourseInfo> coursesInfo;
    private int type;
    /**
     * Dates are stored as the text given; no format check happens here.
     */
    private String startLeaveDate;
    private String endLeaveDate;
    private String leaveReason;

    public void setCoursesInfo(List<CourseInfo> coursesInfo) {
        this.coursesInfo = coursesInfo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStartLeaveDate(String startLeaveDate) {
        this.startLeaveDate = startLeaveDate;
    }

    public void setEndLeaveDate(String endLeaveDate) {
        this.endLeaveDate = endLeaveDate;
    }

    public void setLeaveReason(String leaveReason) {
        this.leaveReason = leaveReason;
    }
}
