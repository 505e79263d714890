/*
 * Serializable, read-only record of one student's attendance entry: name, photo, status label,
 * remaining leave time and leave id, all kept as strings.
 */
package com.zenvotra.common.http.attendance;

import java.io.Serializable;

public class AttendStudentData implements Serializable {

    private String name;        //学生名字
    private String photo;         //照片
    private String item; //状态名字
    /**
     * Kept as text, so any arithmetic on the remaining time needs the caller to parse it first.
     */
    private String timeForQingjia;//请假剩余时间
    private String leaveId;//请假id

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getItem() {
        return item;
    }

    public String getTimeForQingjia() {
        return timeForQingjia;
    }

    public String getLeaveId() {
        return leaveId;
    }
}
