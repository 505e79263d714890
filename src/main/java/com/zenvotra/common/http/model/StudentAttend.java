/*
 * Holds one leave record as two display rows and a leaveId, all strings returned as stored, with
 * no setters or checks.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * 请假记录
 *
 */
public class StudentAttend implements Serializable {

    /**
     * @param firstRow  1号记录内容
     * @param secondRow 2号记录内容
     * @param leaveId   考勤ID
     */
    private String firstRow;
    private String secondRow;
    /**
     * Returned by getLeaveId; null when never set.
     */
    private String leaveId;


    public String getFirstRow() {
        return firstRow;
    }

    public String getSecondRow() {
        return secondRow;
    }

    public String getLeaveId() {
        return leaveId;
    }

    @Override
    public String toString() {
        return "StudentAttend{" +
                "firstRow='" + firstRow + '\'' +
                ", secondRow='" + secondRow + '\'' +
                ", leaveId='" + leaveId + '\'' +
                '}';
    }
}
