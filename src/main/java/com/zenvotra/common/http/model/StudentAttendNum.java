/*
 * Read-only count of one student's attendance records in a single status: the status code, its
 * display name and how many times it occurred.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * 学生错误考勤次数（按考勤状态统计）
 *
 */
public class StudentAttendNum implements Serializable {

    /**
     * 考勤状态
     */
    private int status;
    /**
     * 状态名称
     */
    private String name;
    /**
     * 次数
     */
    private int num;

    /**
     * Raw code. The name field already carries its label, so showing it needs no mapping here.
     */
    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    @Override
    public String toString() {
        return "StudentAttendNum{" +
                "status=" + status +
                ", name='" + name + '\'' +
                ", num=" + num +
                '}';
    }
}
