/*
 * Write-only, serializable request body for booking a meeting room. Setters fill the room id,
 * start and end times, theme and remark. No getters exist, so the values are read only through
 * reflection or serialization.
 */
package com.zenvotra.common.http.conference;

import java.io.Serializable;

public class AddConferenceRoom implements Serializable {

    private Long mrId;
    private String begDate;
    private String endDate;
    private String theme;
    private String remark;

    public void setMrId(Long mrId) {
        this.mrId = mrId;
    }

    public void setBegDate(String begDate) {
        this.begDate = begDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
