/*
 * Serializable holder for a term's week list: a total teaching-week count plus one Rows entry per
 * week with its name, week number and date range. Everything is read through getters. Rows is a
 * static nested class, so it needs no MyClass instance to exist.
 */
package com.zenvotra.common.http.attendance;

import java.io.Serializable;
import java.util.List;

public class MyClass implements Serializable {

    private List<Rows> rows;
    private int ctTotal;//学期总周数

    public int getCtTotal() {
        return ctTotal;
    }

    public List<Rows> getRows() {
        return rows;
    }

    public static class Rows implements Serializable {

        private String weekName; //周名字，如：评教周
        /**
         * Kept as a string; per the field note it is empty for the evaluation week, so check for
         * blank before parsing.
         */
        private String ctNum;   //周数，数字，评教周时为空
        private String startDate; //开始日期
        private String endDate;     //结束日期

        public String getWeekName() {
            return weekName;
        }

        public String getCtNum() {
            return ctNum;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        /**
         * The output is labelled MyClass although it prints one Rows entry's fields; ctTotal and
         * the list do not appear.
         */
        @Override
        public String toString() {
            return "MyClass{" +
                    "weekName='" + weekName + '\'' +
                    ", ctNum='" + ctNum + '\'' +
                    ", startDate='" + startDate + '\'' +
                    ", endDate='" + endDate + '\'' +
                    '}';
        }
    }
}
