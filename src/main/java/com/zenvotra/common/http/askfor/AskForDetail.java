/*
 * Models a student leave request detail: the request itself is in AskForInfo, and its approval
 * chain is a list of ApprovalNode. Neither class has setters or constructors, so the
 * package-private fields can only be filled by field access from this package or by reflection,
 * and callers only read them. Integer codes stay stored as ints and are turned into enums on every
 * getter call through each enum's valueOf(int).
 */
package com.zenvotra.common.http.askfor;

import com.zenvotra.common.enums.AskForHandleType;
import com.zenvotra.common.enums.AskForLeaveType;
import com.zenvotra.common.enums.AskForResultType;
import com.zenvotra.common.enums.OutSideType;

import java.util.List;

public class AskForDetail {
    List<ApprovalNode> approvalNodes;
    AskForInfo leaveInfo;

    public List<ApprovalNode> getApprovalNodes() {
        return approvalNodes;
    }

    public AskForInfo getLeaveInfo() {
        return leaveInfo;
    }

    public static class AskForInfo {
        String duration;
        String reason;
        int finalResult;
        String avatar;
        String name;
        String num;
        String belongDept;
        String major;
        String startTime;
        String endTime;
        String attachment;
        int type;
        int isOutSchool;

        public String getAvatar() {
            return avatar;
        }

        /**
         * Named for a class, but it returns the belongDept field; there is no separate class-name
         * field and no getBelongDept here.
         */
        public String getClassName() {
            return belongDept;
        }

        public String getDuration() {
            return duration;
        }

        public String getEndTime() {
            return endTime;
        }

        /**
         * Converts the stored code on each call rather than caching it, so the field keeps the raw
         * int while callers see AskForResultType.
         */
        public AskForResultType getFinalResult() {
            return AskForResultType.valueOf(finalResult);
        }

        public String getMajor() {
            return major;
        }

        public String getAttachment() {
            return attachment;
        }

        public String getName() {
            return name;
        }

        public String getNum() {
            return num;
        }

        public String getReason() {
            return reason;
        }

        public String getStartTime() {
            return startTime;
        }

        public AskForLeaveType getType() {
            return AskForLeaveType.valueOf(type);
        }

        /**
         * Despite the is-prefix, it returns an OutSideType built from the int code, not a boolean.
         */
        public OutSideType isOutSchool() {
            return OutSideType.valueOf(isOutSchool);
        }

    }

    public static class ApprovalNode {
        String uId;
        String name; // 当前节点处理人名字
        String approvalTime;
        String nodeName;
        String reason;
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

        public AskForHandleType getResult() {
            return AskForHandleType.valueOf(result);
        }

        public String getuId() {
            return uId;
        }

        /**
         * Returns the stored list itself, or null if it was never set.
         */
        public List<String> getApprovalUsers() {
            return approvalUsers;
        }
    }
}
