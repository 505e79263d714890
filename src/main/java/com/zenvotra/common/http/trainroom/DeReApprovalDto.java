/*
 * Read-only device repair approval item: the applicant's id, name and avatar, their department,
 * the device name and a status. getStatus decodes the status through DeviceRepairsResultEnum, the
 * enum the meeting room approval item also uses, so both lists share status handling.
 */
package com.zenvotra.common.http.trainroom;

import com.zenvotra.common.enums.DeviceRepairsResultEnum;

import java.io.Serializable;

/**
 * Read-only repair approval item. status is kept as the raw int and is converted only when it is
 * read.
 */
public class DeReApprovalDto implements Serializable {
    private String id;
    private String name;
    private String avatar;
    private String belongDept;
    private String deviceName;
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

    public String getBelongDept() {
        return belongDept;
    }

    public String getDeviceName() {
        return deviceName;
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
        // Prints the raw status number rather than the enum.
        return "DeReApprovalDto{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", belongDept='" + belongDept + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", status=" + status +
                '}';
    }
}
