/*
 * Serializable, read-only snapshot of an administrator's sign-in page: who the staff member is,
 * the day's attendance configuration, the list of clock records and the allowed check-in
 * locations. The four parts are independent static nested classes reached through getters. Only
 * the outer class overrides toString, so the nested objects print in default form.
 */
package com.zenvotra.common.http.attendance;

import java.io.Serializable;
import java.util.List;

/**
 * 教务员印签状态
 */
public class TeacherSignDetail implements Serializable {

    private Teacher teacher;
    private AttnCfg attnCfg;
    private List<AttnRecord> attnRecord;
    private List<Addresses> addresses;

    public Teacher getTeacher() {
        return teacher;
    }

    public AttnCfg getAttnCfg() {
        return attnCfg;
    }

    public List<AttnRecord> getAttnRecord() {
        return attnRecord;
    }

    public List<Addresses> getAddresses() {
        return addresses;
    }

    /**
     * Profile block shown with the sign-in: name, department and avatar.
     */
    public static class Teacher implements Serializable {
        private String name;//教职工姓名
        private String deptName;//部门名称
        private String photo;//头像

        public String getName() {
            return name;
        }

        public String getDeptName() {
            return deptName;
        }

        public String getPhoto() {
            return photo;
        }
    }

    /**
     * The day's attendance rules: morning and afternoon standard times as text, a check-in radius
     * and a need-attendance flag.
     */
    public static class AttnCfg implements Serializable {
        private String date;//当前时间
        private String weekday;//星期几
        private String amTime;//上午标准考勤时间
        private String pmTime;//下午标准考勤时间
        /**
         * Whole metres, so sub-metre radii cannot be expressed.
         */
        private int radius;//考勤半径单位米
        /**
         * An int flag rather than a boolean; the note reads it as whether attendance is required.
         */
        private int isTime;//是否需要考勤考勤

        public String getDate() {
            return date;
        }

        public String getWeekday() {
            return weekday;
        }

        public String getAmTime() {
            return amTime;
        }

        public String getPmTime() {
            return pmTime;
        }

        public int getRadius() {
            return radius;
        }

        public int getIsTime() {
            return isTime;
        }
    }

    /**
     * One clock record; time and address are plain text, and images holds thumbnail addresses.
     */
    public static class AttnRecord implements Serializable {
        private String attnId;//考勤id
        private String time;//上下班时间
        private String address;//考勤地址
        private String statusName;//考勤状态名称(1类用)
        private int remarkStatus;//备注审核状态(1:待审核、2:同意、3:拒绝)
        private int status;//考勤状态(1只有上班2只有下班3上班下班均正常4迟到早退)
        private int type;//考勤类型(1正常考勤2增加考勤)
        private String remark;//备注
        /**
         * The getter returns this same array, so a caller that modifies it changes this object's
         * contents.
         */
        private String[] images;//缩略图地址

        public String getAttnId() {
            return attnId;
        }

        public String getTime() {
            return time;
        }

        public String getAddress() {
            return address;
        }

        public String getStatusName() {
            return statusName;
        }

        public int getRemarkStatus() {
            return remarkStatus;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getRemark() {
            return remark;
        }

        public String[] getImages() {
            return images;
        }
    }

    /**
     * One permitted location, identified by adId.
     */
    public static class Addresses implements Serializable {
        private String adId;//地址id
        private String address;//地址
        /**
         * Coordinates are kept as strings; Double.parseDouble is needed before any distance math,
         * and it throws NumberFormatException on blank or non-numeric text.
         */
        private String latitude;//纬度
        private String longitude;//经度

        public String getLatitude() {
            return latitude;
        }

        public String getAdId() {
            return adId;
        }

        public String getAddress() {
            return address;
        }

        public String getLongitude() {
            return longitude;
        }
    }

    @Override
    public String toString() {
        return "TeacherSignDetail{" +
                "teacher=" + teacher +
                ", attnCfg=" + attnCfg +
                ", attnRecord=" + attnRecord +
                ", addresses=" + addresses +
                '}';
    }
}
