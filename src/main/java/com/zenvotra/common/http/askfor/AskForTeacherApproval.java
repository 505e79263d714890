/*
 * Teacher counterpart of the student approval entry, with the same fields, but type and
 * finalResult map to TeacherLeaveType and TeacherLeaveResultType, so the two classes do not share
 * enum handling.
 */
package com.zenvotra.common.http.askfor;

import com.zenvotra.common.enums.TeacherLeaveResultType;
import com.zenvotra.common.enums.TeacherLeaveType;

import java.io.Serializable;

public class AskForTeacherApproval implements Serializable {

    private String name; // 姓名
    private String avatar;// 头像
    private String belongDept;
    private int type;// leave type
    private String leaveId;
    private int finalResult;// 审批结果

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBelongDept() {
        return belongDept;
    }

    /**
     * Converts on each call via TeacherLeaveType.valueOf(int).
     */
    public TeacherLeaveType getType() {
        return TeacherLeaveType.valueOf(type);
    }

    public String getLeaveId() {
        return leaveId;
    }

    /**
     * Maps the code through TeacherLeaveResultType, not the AskForResultType used for students.
     */
    public TeacherLeaveResultType getFinalResult() {
        return TeacherLeaveResultType.valueOf(finalResult);
    }

    /**
     * Prints the raw type and finalResult codes rather than their enum forms.
     */
    @Override
    public String toString() {
        return "AskForStudentApproval{" +
                "name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", belongDept='" + belongDept + '\'' +
                ", type=" + type +
                ", leaveId='" + leaveId + '\'' +
                ", finalResult=" + finalResult +
                '}';
    }
}
