/*
 * Serializable, read-only description of one class slot in a week view: the date, the section time
 * and the section's period name, plus a toString that lists all three fields.
 */
package com.zenvotra.common.http.attendance;

import java.io.Serializable;

public class MyWeekClass implements Serializable {


    /**
     * Month and day only, so no year is carried.
     */
    private String date;//日期 mm-dd
    private String sectionTime;//课表时间（几节课）
    private String sectionName;//课表时间名字（早课，上午，下午，晚课）

    public String getDate() {
        return date;
    }

    public String getSectionTime() {
        return sectionTime;
    }

    public String getSectionName() {
        return sectionName;
    }

    @Override
    public String toString() {
        return "MyWeekClass{" +
                "date='" + date + '\'' +
                ", sectionTime='" + sectionTime + '\'' +
                ", sectionName='" + sectionName + '\'' +
                '}';
    }
}
