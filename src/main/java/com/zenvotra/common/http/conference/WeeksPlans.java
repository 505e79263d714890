/*
 * Serializable, read-only entry of a weekly room schedule: the day, a start and end time of day,
 * the applicant and the booking id, all as strings, with a toString listing each field.
 */
package com.zenvotra.common.http.conference;

import java.io.Serializable;

/**
 * [{
 "date": "2017-01--01",
 "begDate": "9:00",
 "endDate": "9:45",
 "applicant": "会议预定者",
 "mraId": "1",
 },.....]
 */
public class WeeksPlans implements Serializable {
    private String date;
    /**
     * Despite the Date names, these hold times of day such as 9:00, per the class comment.
     */
    private String begDate;
    private String endDate;
    private String applicant;
    private String mraId;

    public String getDate() {
        return date;
    }

    public String getBegDate() {
        return begDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getApplicant() {
        return applicant;
    }

    public String getMraId() {
        return mraId;
    }

    @Override
    public String toString() {
        return "WeeksPlans{" +
                "date='" + date + '\'' +
                ", begDate='" + begDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", applicant='" + applicant + '\'' +
                ", mraId='" + mraId + '\'' +
                '}';
    }
}
