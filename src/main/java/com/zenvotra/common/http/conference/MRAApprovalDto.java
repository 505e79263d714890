/*
 * Read-only meeting room approval list item: the applicant's id, name and avatar, the apply time,
 * the room name and an approval status. getStatus decodes the status through
 * DeviceRepairsResultEnum, the same enum the repair approval item uses, so both lists can share
 * status display.
 */
package com.zenvotra.common.http.conference;

import com.zenvotra.common.enums.DeviceRepairsResultEnum;

import java.io.Serializable;

/**
 * Read-only meeting room approval item. status is kept as the raw int and is converted only when
 * it is read.
 */
public class MRAApprovalDto implements Serializable {
    private String id;
    private String name;
    private String avatar;
    private String applyTime;
    private String roomName;
    private int status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public String getRoomName() {
        return roomName;
    }

    /**
     * The value is decoded again on every call. What an unknown code returns depends on
     * DeviceRepairsResultEnum.valueOf.
     */
    public DeviceRepairsResultEnum getStatus() {
        return DeviceRepairsResultEnum.valueOf(status);
    }

    @Override
    public String toString() {
        // Prints the raw status number, not the decoded enum.
        return "MRAApprovalDto{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", applyTime='" + applyTime + '\'' +
                ", roomName='" + roomName + '\'' +
                ", status=" + status +
                '}';
    }
}
