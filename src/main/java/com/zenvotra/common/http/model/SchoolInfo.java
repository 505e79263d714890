/*
 * Holds a school id and name, and supplies the name to FilterData through headerString.
 */
package com.zenvotra.common.http.model;

import com.zenvotra.common.bean.FilterData;

import java.io.Serializable;

/**
 * 学校信息
 *
 */

public class SchoolInfo extends FilterData implements Serializable {
    private String schoolId;
    private String name;

    /**
     * Private, so only code inside this class can call it; it sets name and leaves schoolId null.
     */
    private SchoolInfo(String name) {
        this.name = name;
    }

    @Override
    protected String headerString() {
        return name;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "SchoolInfo{" +
                "schoolId='" + schoolId + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
