/*
 * Models a teacher leave request detail: AskForInfo holds the request plus a list of courses, and
 * a list of ApprovalNode records its approval chain. It mirrors the student detail class, but it
 * reads type and result codes as TeacherLeaveType and TeacherLeaveResultType. It has no
 * attachment, major or out-of-school fields, and it exposes belongDept under its own name. Fields
 * are package-private and have no setters, so callers only read them.
 */
package com.zenvotra.common.http.askfor;

import com.zenvotra.common.enums.AskForHandleType;
import com.zenvotra.common.enums.TeacherLeaveResultType;
import com.zenvotra.common.enums.TeacherLeaveType;

import java.util.List;

public class AskForTeacherDetail {

    List<ApprovalNode> approvalNodes;
    AskForInfo leaveInfo;

    public List<ApprovalNode> getApprovalNodes() {
        return approvalNodes;
    }

    public AskForInfo getLeaveInfo() {
        return leaveInfo;
    }

    public static class AskForInfo {

        String avatar;
        String belongDept;
        int finalResult;
        String duration;
        String name;
        String num;
        String endTime;
        String startTime;
        String reason;
        int type;
        /**
         * Each entry is a CourseInfo carrying original and substitute lesson fields; the list is
         * null if never set.
         */
        List<CourseInfo> courses;

        public String getAvatar() {
            return avatar;
        }

        public String getDuration() {
            return duration;
        }

        public String getEndTime() {
            return endTime;
        }

        public TeacherLeaveResultType getFinalResult() {
            return TeacherLeaveResultType.valueOf(finalResult);
        }

        public String getName() {
            return name;
        }

        public String getNum() {
            return num;
        }

        public String getBelongDept() {
            return belongDept;
        }

        public String getReason() {
            return reason;
        }

        public String getStartTime() {
            return startTime;
        }

        public TeacherLeaveType getType() {
            return TeacherLeaveType.valueOf(type);
        }

        /**
         * Returns the stored list itself, so changes made by the caller show up in this object.
         */
        public List<CourseInfo> getCourses() {
            return courses;
        }
    }

    public static class ApprovalNode {
        String uId;
        String name; // 当前节点处理人名字
        String approvalTime;
        String nodeName;
        String reason;// 审批批注
        int result;// 操作结果
        List<String> approvalUsers;

        public String getApprovalTime() {
            return approvalTime;
        }

        public String getName() {
            return name;
        }

        public String getNodeName() {
            return nodeName;

        }

        public String getReason() {
            return reason;
        }

        /**
         * Uses the same AskForHandleType as student approval nodes, so handle results are decoded
         * identically for student and teacher requests.
         */
        public AskForHandleType getResult() {
            return AskForHandleType.valueOf(result);
        }

        public String getuId() {
            return uId;
        }

        public List<String> getApprovalUsers() {
            return approvalUsers;
        }
    }
}
