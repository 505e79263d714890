/*
 * Read-only row of an attendance list: a date, a weekday, the status name, and a leave id on leave
 * records.
 */
package com.zenvotra.common.http.attendance;

import java.io.Serializable;

/**
 * 考勤名单详情（一天的记录；请假记录时 date 为开始、weekday 为结束）
 */
public class CheckingInDetail implements Serializable {
    /**
     * On a leave record this field and weekday carry the start and end of the leave, so display
     * code should not treat weekday as a day name in that case.
     */
    private String date;//日期
    private String weekday;//星期几
    private String statusName;//考勤状态名称
    private String leaveId;//请假ID（请假记录）

    public String getDate() {
        return date;
    }

    public String getWeekday() {
        return weekday;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getLeaveId() {
        return leaveId;
    }

    /**
     * Prints all four fields for logging.
     */
    @Override
    public String toString() {
        return "CheckingInDetail{" +
                "date='" + date + '\'' +
                ", weekday='" + weekday + '\'' +
                ", statusName='" + statusName + '\'' +
                ", leaveId='" + leaveId + '\'' +
                '}';
    }
}
