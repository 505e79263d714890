/*
 * Carries a student's supplementary details, such as class, student number, dorm and a teacher's
 * name and phone, as plain strings. The class declares only getters, so code outside it can read
 * the values but not set them, and toString prints each one in quotes.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * Function: 学生附加信息. <br/>
 */
public class StudentDetailResp implements Serializable {

    private String name;
    /**
     * Kept as a String rather than a numeric code, so getPayStatu returns it exactly as stored,
     * with no mapping.
     */
    private String payStatu;
    private String className;
    private String studentNo;
    private String dorm;
    private String teacherName;
    private String teacherPhone;


    public String getName() {
        return name;
    }

    public String getPayStatu() {
        return payStatu;
    }

    public String getClassName() {
        return className;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public String getDorm() {
        return dorm;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeacherPhone() {
        return teacherPhone;
    }

    @Override
    public String toString() {
        return "StudentDetailResp{" +
                "name='" + name + '\'' +
                ", payStatu='" + payStatu + '\'' +
                ", className='" + className + '\'' +
                ", studentNo='" + studentNo + '\'' +
                ", dorm='" + dorm + '\'' +
                ", teacherName='" + teacherName + '\'' +
                ", teacherPhone='" + teacherPhone + '\'' +
                '}';
    }
}
