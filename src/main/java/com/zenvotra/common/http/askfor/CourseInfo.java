/*
 * Describes one lesson tied to a teacher leave. It holds the original lesson's date, name and
 * section, and the substitute lesson's teacher, date, name and section. It also carries an
 * exchange id, the leaving teacher's name and an attached LinkManData. Unlike the other leave
 * models it is mutable, with a setter for every field, so it can be filled or edited after it is
 * received. Section numbers are stored as ints and decoded to CourseSectionType on each read.
 */
package com.zenvotra.common.http.askfor;

import com.zenvotra.common.ease.db.LinkManData;
import com.zenvotra.common.enums.CourseSectionType;

import java.io.Serializable;

public class CourseInfo implements Serializable {

    private long coursesExchangeId;
    private String coursesDate;
    private String coursesName;
    private int coursesSection;
    private String substituteTeacherId;
    private String substituteTeacherName;
    private String substituteCoursesDate;
    private String substituteCoursesName;
    private int substituteCoursesSection;
    private String teacherLeaveName;
    //补充
    private LinkManData mLinkManData;

    public String getCoursesDate() {
        return coursesDate;
    }

    public void setCoursesDate(String coursesDate) {
        this.coursesDate = coursesDate;
    }

    public String getCoursesName() {
        return coursesName;
    }

    public void setCoursesName(String coursesName) {
        this.coursesName = coursesName;
    }

    public String getSubstituteTeacherId() {
        return substituteTeacherId;
    }

    public void setSubstituteTeacherId(String substituteTeacherId) {
        this.substituteTeacherId = substituteTeacherId;
    }

    public String getSubstituteCoursesDate() {
        return substituteCoursesDate;
    }

    public void setSubstituteCoursesDate(String substituteCoursesDate) {
        this.substituteCoursesDate = substituteCoursesDate;
    }

    public String getSubstituteCoursesName() {
        return substituteCoursesName;
    }

    public void setSubstituteCoursesName(String substituteCoursesName) {
        this.substituteCoursesName = substituteCoursesName;
    }

    public CourseSectionType getCoursesSection() {
        return CourseSectionType.valueOf(coursesSection);
    }

    /**
     * Takes the raw int code while the getter returns CourseSectionType, so copying a section
     * between objects needs the code, not the enum.
     */
    public void setCoursesSection(int coursesSection) {
        this.coursesSection = coursesSection;
    }

    public CourseSectionType getSubstituteCoursesSection() {
        return CourseSectionType.valueOf(substituteCoursesSection);

    }

    public void setSubstituteCoursesSection(int substituteCoursesSection) {
        this.substituteCoursesSection = substituteCoursesSection;
    }

    /**
     * Stays 0 until set, since a long field defaults to zero.
     */
    public long getCoursesExchangeId() {
        return coursesExchangeId;
    }

    public void setCoursesExchangeId(long coursesExchangeId) {
        this.coursesExchangeId = coursesExchangeId;
    }

    public String getSubstituteTeacherName() {
        return substituteTeacherName;
    }

    public void setSubstituteTeacherName(String substituteTeacherName) {
        this.substituteTeacherName = substituteTeacherName;
    }

    public String getTeacherLeaveName() {
        return teacherLeaveName;
    }

    public void setTeacherLeaveName(String teacherLeaveName) {
        this.teacherLeaveName = teacherLeaveName;
    }

    public LinkManData getLinkManData() {
        return mLinkManData;
    }

    public void setLinkManData(LinkManData linkManData) {
        this.mLinkManData = linkManData;
    }


}
