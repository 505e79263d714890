/*
 * Represents one entry in a teacher's own leave list; it matches the student version field for
 * field but decodes type and finalResult as TeacherLeaveType and TeacherLeaveResultType.
 */
package com.zenvotra.common.http.askfor;

import com.zenvotra.common.enums.TeacherLeaveResultType;
import com.zenvotra.common.enums.TeacherLeaveType;

import java.io.Serializable;

/**
 * 教师考勤-我的请假条目
 *
 */
public class TeacherMineAskForInfo implements Serializable {

    private String startTime;
    private String endTime;
    private String duration;
    private int type;// leave type
    private String leaveId;
    private int finalResult;// 审批结果

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Decodes on each call through TeacherLeaveType.valueOf(int), so the stored int is never
     * replaced.
     */
    public TeacherLeaveType getType() {
        return TeacherLeaveType.valueOf(type);
    }

    public String getLeaveId() {
        return leaveId;
    }

    public TeacherLeaveResultType getFinalResult() {
        return TeacherLeaveResultType.valueOf(finalResult);
    }

    /**
     * Uses the same label and format as the student version and prints the raw int codes.
     */
    @Override
    public String toString() {
        return "MineAskForInfo [startTime=" + startTime + ", endTime=" + endTime + ", duration=" + duration + ", type="
                + type + ", leaveId=" + leaveId + ", finalResult=" + finalResult + "]";
    }

}
