/*
 * Describes attendance for one time slot: the sections it covers, and four lists of account ids
 * sorted by outcome, namely absent, on leave, late and leaving early. SectionDto pairs a section
 * id with an int key.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class AttendanceDto implements Serializable {

    private int timeSlot;
    private String timeSlotName;
    private List<SectionDto> sections;
    /**
     * The four id lists are independent; nothing here stops one account id from appearing in more
     * than one, and with no setter each stays null unless filled from outside.
     */
    private List<String> absence;//缺课人员输入accountId列表
    private List<String> leave;//请假人员accountId列表
    private List<String> late;//迟到人员输入accountId列表
    private List<String> leaveEarly;//早退人员

    public int getTimeSlot() {
        return timeSlot;
    }

    public String getTimeSlotName() {
        return timeSlotName;
    }

    public List<SectionDto> getSections() {
        return sections;
    }

    public List<String> getAbsence() {
        return absence;
    }

    public List<String> getLeave() {
        return leave;
    }

    public List<String> getLate() {
        return late;
    }

    public List<String> getLeaveEarly() {
        return leaveEarly;
    }

    @Override
    public String toString() {
        return "AttendanceDto{" +
                "timeSlot=" + timeSlot +
                ", timeSlotName='" + timeSlotName + '\'' +
                ", sections=" + sections +
                ", absence=" + absence +
                ", leave=" + leave +
                ", late=" + late +
                ", leaveEarly=" + leaveEarly +
                '}';
    }

    public static class SectionDto implements Serializable {

        private String sectionId;
        /**
         * Held as an int apart from the string sectionId, so a section can be matched by either
         * value.
         */
        private int sectionKey;

        public String getSectionId() {
            return sectionId;
        }

        public int getSectionKey() {
            return sectionKey;
        }
    }



}
