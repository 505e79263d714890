/*
 * Read-only school attendance settings: the check-in radius in metres, the allowed check-in
 * addresses, and the morning start and afternoon end times as text.
 */
package com.zenvotra.common.http.attendance;

import java.io.Serializable;
import java.util.List;

/**
 * 学校考勤设置
 */
public class AttendanceSetting implements Serializable {
    private int radius;//考勤半径单位米
    private List<TeacherSignDetail.Addresses> addresses;//考勤地址
    private String amStartTime;//上班时间
    private String pmEndTime;//下班时间

    public int getRadius() {
        return radius;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller show up in this
     * object.
     */
    public List<TeacherSignDetail.Addresses> getAddresses() {
        return addresses;
    }

    public String getAmStartTime() {
        return amStartTime;
    }

    public String getPmEndTime() {
        return pmEndTime;
    }

    /**
     * Prints every field, including each address through its own toString.
     */
    @Override
    public String toString() {
        return "AttendanceSetting{" +
                "radius=" + radius +
                ", addresses=" + addresses +
                ", amStartTime='" + amStartTime + '\'' +
                ", pmEndTime='" + pmEndTime + '\'' +
                '}';
    }
}
