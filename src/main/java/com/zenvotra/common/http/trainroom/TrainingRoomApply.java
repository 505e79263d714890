/*
 * Holds one training room booking as read-only data. There are no setters or constructor, so each
 * field keeps its default (null, a null array or 0) unless reflection fills it.
 */
package com.zenvotra.common.http.trainroom;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Read-only item of my training room bookings. section holds ints 1..12.
 */
public class TrainingRoomApply implements Serializable {
    private String traId;
    private String trName;
    private String date;
    private int[] section;
    private int status;

    public String getTraId() {
        return traId;
    }

    public String getTrName() {
        return trName;
    }

    public String getDate() {
        return date;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements also changes this
     * booking.
     */
    public int[] getSection() {
        return section;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Arrays.toString prints section by its elements, e.g. "[1, 2]", or "null" when the array
        // is unset.
        return "TrainingRoomApply{" +
                "traId='" + traId + '\'' +
                ", trName='" + trName + '\'' +
                ", date='" + date + '\'' +
                ", section=" + Arrays.toString(section) +
                ", status=" + status +
                '}';
    }
}
