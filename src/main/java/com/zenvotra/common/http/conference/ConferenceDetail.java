/*
 * Serializable detail view of one meeting-room booking: an MraInfoDetail with applicant, room,
 * time span, theme, remark and status, followed by the approval trail as ApprovalNodeDto entries.
 * The two top-level fields are public and are also exposed through getters. Each approval node
 * stores its result as an int and converts it to AskForHandleType on every getResult call, so
 * outside the class the raw code appears only in toString.
 */
package com.zenvotra.common.http.conference;

import com.zenvotra.common.enums.AskForHandleType;

import java.io.Serializable;
import java.util.List;

public class ConferenceDetail implements Serializable {
    /**
     * Public, so callers may read or replace it directly without the getter.
     */
    public MraInfoDetail mraInfoDetail;
    public List<ApprovalNodeDto> approvalNodes;

    /**
     * The getter name differs from the field it returns; toString uses the same deReInfo label.
     */
    public MraInfoDetail getDeReInfo() {
        return mraInfoDetail;
    }

    public List<ApprovalNodeDto> getApprovalNodes() {
        return approvalNodes;
    }

    @Override
    public String toString() {
        return "ConferenceDetail{" +
                "deReInfo=" + mraInfoDetail +
                ", approvalNodes=" + approvalNodes +
                '}';
    }

    public static class MraInfoDetail implements Serializable {
        /**
         * name : 张三
         * avatar : https://xxxx/xxxx/xxxx.jpg
         * belongDept : 学生信息化管理部
         * roomName : 智慧教室
         * location : A楼/1-101
         * begDate : 1999-01-01
         * endDate : 1999-01-02
         * theme : 开会
         * remark : 会议预定
         * status : 1
         */

        private String name;
        private String avatar;
        private String phone;
        private String belongDept;
        private String roomName;
        private String location;
        private String begDate;
        private String endDate;
        private String theme;
        private String remark;
        /**
         * Raw int status, returned unchanged by getStatus; no enum mapping is applied, unlike
         * ApprovalNodeDto.result.
         */
        private int status;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getPhone() {
            return phone;
        }

        public String getBelongDept() {
            return belongDept;
        }

        public String getRoomName() {
            return roomName;
        }

        public String getLocation() {
            return location;
        }

        public String getBegDate() {
            return begDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public String getTheme() {
            return theme;
        }

        public String getRemark() {
            return remark;
        }

        public int getStatus() {
            return status;
        }
    }

    public static class ApprovalNodeDto implements Serializable {
        /**
         * nodeName : 申请人提交申请流程
         * name : 张三
         * uId : xxxxxxxxx用户Id（由实体id和人员组成的唯一id）
         * approvalTime : 1999-01-01 12:12:12
         * reason : 已取消
         * result:0
         */

        private String nodeName;
        private String name;
        /**
         * Combined identifier per the sample comment; its getter is getuId, with a lower-case u.
         */
        private String uId;
        private String approvalTime;
        private String reason;
        private int result;

        public String getNodeName() {
            return nodeName;
        }

        public String getName() {
            return name;
        }

        public String getuId() {
            return uId;
        }

        public String getApprovalTime() {
            return approvalTime;
        }

        public String getReason() {
            return reason;
        }

        /**
         * Converts the stored int through AskForHandleType.valueOf(int), an overload the enum
         * declares beside the built-in String form; what an unknown code yields depends on that
         * method.
         */
        public AskForHandleType getResult() {
            return AskForHandleType.valueOf(result);

        }

        /**
         * Prints result as the raw int, not the mapped AskForHandleType.
         */
        @Override
        public String toString() {
            return "ApprovalNodeDto{" +
                    "nodeName='" + nodeName + '\'' +
                    ", name='" + name + '\'' +
                    ", uId='" + uId + '\'' +
                    ", approvalTime='" + approvalTime + '\'' +
                    ", reason='" + reason + '\'' +
                    ", result=" + result +
                    '}';
        }
    }
}
