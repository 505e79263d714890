/*
 * Plain holder for a weekday label, its date text and whether that date is today.
 */
package com.zenvotra.eschool.ui.conferenceroom;

public class WeekItem {
    public String week;//周
    public String date;//日期
    public boolean istoday;//是否当天日期

    public WeekItem(String week, String date, boolean istoday) {
        this.week = week;
        this.date = date;
        this.istoday = istoday;
    }
}
