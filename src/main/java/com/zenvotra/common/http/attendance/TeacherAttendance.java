/*
 * Serializable model of one staff group's attendance for an academic administrator: group id and
 * name, the people expected, and an Attn object holding the current phase, per-status counts and
 * the detailed list. Unlike the other attendance models here, every level has setters, so callers
 * can build or adjust instances as well as read them. Stat entries pair a status code string with
 * its display name and head count.
 */
package com.zenvotra.common.http.attendance;

import java.io.Serializable;
import java.util.List;

/**
 * 教务员考勤
 */
public class TeacherAttendance implements Serializable {

    private String groupId;//分组id(语文)
    private String groupName;//组名称(语文)
    private List<Items> items;//分组出勤应到教职工
    private Attn attn;//考勤状态描述对象

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<Items> getItems() {
        return items;
    }

    public Attn getAttn() {
        return attn;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

    public void setAttn(Attn attn) {
        this.attn = attn;
    }

    /**
     * One expected attendee; tag tells whether the entry is a student class or a staff department.
     */
    public static class Items implements Serializable {
        private String name;//名字
        private int tag;//分类：0学生（班级）。1教职工（部门）

        public int getTag() {
            return tag;
        }

        public String getName() {
            return name;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


    public static class Attn implements Serializable {


        /**
         * Read as -1 not started, 0 in progress and 1 finished, per the field note; nothing in
         * this class checks the range.
         */
        private int currentStatus;//当前时间考勤站（-1未开始,0进行中,1已结束）
        private List<Stat> stat;//考勤状态及统计
        private List<CheckingInDetail> detail;//考勤名单详情

        public int getCurrentStatus() {
            return currentStatus;
        }

        public List<Stat> getStat() {
            return stat;
        }

        public List<CheckingInDetail> getDetail() {
            return detail;
        }

        public void setCurrentStatus(int currentStatus) {
            this.currentStatus = currentStatus;
        }

        public void setStat(List<Stat> stat) {
            this.stat = stat;
        }

        public void setDetail(List<CheckingInDetail> detail) {
            this.detail = detail;
        }

        public static class Stat implements Serializable {


            /**
             * Stored as a string, so matching the codes "1" to "6" needs equals, not ==.
             */
            private String status;//考勤状态code（1:正常；2：迟到；3:早退；4：缺勤；5：旷课；6：请假）
            private int count;//人数
            private String statusName;//状态名称

            public String getStatus() {
                return status;
            }

            public int getCount() {
                return count;
            }

            public String getStatusName() {
                return statusName;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setStatusName(String statusName) {
                this.statusName = statusName;
            }
        }

    }

    /**
     * Items and Attn define no toString, so they print in the default class-name-and-hash form.
     */
    @Override
    public String toString() {
        return "TeacherAttendance{" +
                "groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", items=" + items +
                ", attn=" + attn +
                '}';
    }
}
