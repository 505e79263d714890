/*
 * Serializable, read-only record behind a staff member's per-avatar attendance statistics: the
 * status code and its description, a count, the date and weekday, leave id, photo, name and
 * teacher id. All values, including the count, are strings, and toString prints every field.
 */
package com.zenvotra.common.http.attendance;

import java.io.Serializable;

/**
 * 教务员考勤点击头像统计
 */
public class TeacherAttendanceCensus implements Serializable {

    private String status;//考勤状态（1:正常；2：迟到；3:早退；4：缺勤；5旷课；6请假）
    /**
     * A string, so summing or comparing counts requires parsing; toString prints it without the
     * quotes used for the other fields.
     */
    private String count;//次数
    private String leaveId;//请假id
    /**
     * Year-month-day text; no parsing or validation happens here.
     */
    private String date;//日期‘2017-09-02’
    private String weekday;//星期几
    private String statusName;//状态描述
    private String photo;//照片
    private String name;//名字
    private String teacherId;//教师id

    public String getStatus() {
        return status;
    }

    public String getCount() {
        return count;
    }

    public String getLeaveId() {
        return leaveId;
    }

    public String getDate() {
        return date;
    }

    public String getWeekday() {
        return weekday;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getTeacherId() {
        return teacherId;
    }

    @Override
    public String toString() {
        return "TeacherAttendanceCensus{" +
                "status='" + status + '\'' +
                ", count=" + count +
                ", leaveId='" + leaveId + '\'' +
                ", date='" + date + '\'' +
                ", weekday='" + weekday + '\'' +
                ", statusName='" + statusName + '\'' +
                ", photo='" + photo + '\'' +
                ", name='" + name + '\'' +
                ", teacherId='" + teacherId + '\'' +
                '}';
    }
}
