/*
 * Read-only record of id, deviceName, applyTime and a numeric status. Nothing in the class assigns
 * these fields, and callers see the status only as a DeviceRepairsResultEnum.
 */
package com.zenvotra.common.http.trainroom;

import com.zenvotra.common.enums.DeviceRepairsResultEnum;

import java.io.Serializable;

public class DeReReleaseDto implements Serializable {
    private String id;
    private String deviceName;
    private String applyTime;
    /**
     * Stored as a raw int, so Java serialization and toString both carry the number. getStatus
     * converts it through DeviceRepairsResultEnum.valueOf(int) on every call.
     */
    private int status;

    public String getId() {
        return id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public DeviceRepairsResultEnum getStatus() {
        return DeviceRepairsResultEnum.valueOf(status);
    }

    @Override
    public String toString() {
        return "DeReReleaseDto{" +
                "id='" + id + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", applyTime='" + applyTime + '\'' +
                ", status=" + status +
                '}';
    }
}
