/*
 * Holds one flow entry of an int report id with its department and matter text, read only through
 * getters; with nothing filled in, toString shows reportId=0 and null strings.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

public class FlowsResp implements Serializable{
    private int reportId;
    private String department;
    private String matter;

    public int getReportId() {
        return reportId;
    }

    public String getDepartment() {
        return department;
    }

    public String getMatter() {
        return matter;
    }
    @Override
    public String toString() {
        return "FlowsResp{" +
                "reportId=" + reportId +
                ", department='" + department + '\'' +
                ", matter='" + matter + '\'' +
                '}';
    }

}
