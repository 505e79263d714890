/*
 * Serializable, read-only holder for one course's attendance summary: head count, course name and
 * a numeric status flag, exposed through getters.
 */
package com.zenvotra.common.http.attendance;

import java.io.Serializable;

public class AttendStudentClass implements Serializable{

    private int count;//人数
    private String name;//课程名字
    private int status;//课程状态 0未考勤，1已考勤

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
