/*
 * Getter-only row of traId, applyName, date, photo, className, section numbers and an int status.
 * It has no toString, so printing one shows Object's default class-name-and-hash text.
 */
package com.zenvotra.common.http.trainroom;

import java.io.Serializable;

public class TrainingRoomApprove implements Serializable {
    private String traId;
    private String applyName;
    private String date;
    private String photo;
    private String className;
    private int[] section;
    private int status;

    public String getTraId() {
        return traId;
    }

    public String getApplyName() {
        return applyName;
    }

    public String getDate() {
        return date;
    }

    public String getPhoto() {
        return photo;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Returns the stored int array itself, so changes made by a caller show up in this object.
     */
    public int[] getSection() {
        return section;
    }

    public int getStatus() {
        return status;
    }
}
