/*
 * Groups one DeReInfo record with a list of ApprovalNodeDto entries. The outer class and both
 * static nested classes have getters only, so nothing here assigns their fields. ApprovalNodeDto
 * turns its numeric result into an AskForHandleType on read, while DeReInfo returns its numeric
 * reparisType and status unchanged. All three implement Serializable without a declared
 * serialVersionUID, so Java derives one from each class's layout, and adding or removing fields
 * changes it.
 */
package com.zenvotra.common.http.trainroom;

import com.zenvotra.common.enums.AskForHandleType;

import java.io.Serializable;
import java.util.List;

public class RepairDetail implements Serializable {
    private DeReInfo deReInfo;
    private List<ApprovalNodeDto> approvalNodes;

    public DeReInfo getDeReInfo() {
        return deReInfo;
    }

    /**
     * The getter is named for ApprovalNodeDto but returns the approvalNodes list reference, so
     * edits made through it reach this object.
     */
    public List<ApprovalNodeDto> getApprovalNodeDto() {
        return approvalNodes;
    }

    @Override
    public String toString() {
        // Labels the list approvalNodeDto, matching the getter rather than the field. For standard
        // List implementations, each node prints through its own toString.
        return "RepairDetail{" +
                "deReInfo=" + deReInfo +
                ", approvalNodeDto=" + approvalNodes +
                '}';
    }

    /**
     * Static, so a node holds no reference to an enclosing RepairDetail and can be built or
     * serialized on its own.
     */
    public static class ApprovalNodeDto implements Serializable {
        private String nodeName;
        private String name;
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

        public AskForHandleType getResult() {
            // Converts the stored int through AskForHandleType.valueOf(int) on each call. What an
            // unmatched code yields depends on that method, not on this class; toString still
            // prints the raw number.
            return AskForHandleType.valueOf(result);
        }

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

    /**
     * Static like ApprovalNodeDto. Here cost and deviceCost are Strings, so any arithmetic needs
     * parsing first, unlike the double cost sent in TrainRepairApplyReq.
     */
    public static class DeReInfo implements Serializable {
        private String name;
        private String avatar;
        private String belongDept;
        private String num;
        private String trName;
        private String deviceName;
        private String deviceNo;
        private String deviceCost;
        private String location;
        private String buildTime;
        /**
         * Returned as a raw int with no enum conversion, unlike result above; an unassigned value
         * reads as 0.
         */
        private int reparisType;
        private String cost;
        private String malfunctionDes;
        /**
         * Also a plain int, so callers compare the numbers themselves.
         */
        private int status;

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getBelongDept() {
            return belongDept;
        }

        public String getNum() {
            return num;
        }

        public String getTrName() {
            return trName;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceNo() {
            return deviceNo;
        }

        public String getDeviceCost() {
            return deviceCost;
        }

        public String getLocation() {
            return location;
        }

        public String getBuildTime() {
            return buildTime;
        }

        public int getReparisType() {
            return reparisType;
        }

        public String getCost() {
            return cost;
        }

        public String getMalfunctionDes() {
            return malfunctionDes;
        }

        public int getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "DeReInfo{" +
                    "name='" + name + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", belongDept='" + belongDept + '\'' +
                    ", num='" + num + '\'' +
                    ", trName='" + trName + '\'' +
                    ", deviceName='" + deviceName + '\'' +
                    ", deviceNo='" + deviceNo + '\'' +
                    ", deviceCost='" + deviceCost + '\'' +
                    ", location='" + location + '\'' +
                    ", buildTime='" + buildTime + '\'' +
                    ", reparisType=" + reparisType +
                    ", cost='" + cost + '\'' +
                    ", malfunctionDes='" + malfunctionDes + '\'' +
                    ", status=" + status +
                    '}';
        }
    }
}
