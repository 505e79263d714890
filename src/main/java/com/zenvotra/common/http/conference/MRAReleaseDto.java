/*
 * Serializable, read-only row of a meeting-room application list: id, room name, apply time and a
 * numeric status that getStatus turns into a DeviceRepairsResultEnum on each call.
 */
package com.zenvotra.common.http.conference;

import com.zenvotra.common.enums.DeviceRepairsResultEnum;

import java.io.Serializable;

/**
 * {
 * "id": "125",
 * "roomName": "智慧教室",
 * "applyTime": "2017-01-20",
 * "status":1
 * }
 */
public class MRAReleaseDto implements Serializable {
    /**
     * id : 125
     * roomName : 智慧教室
     * applyTime : 2017-01-20
     * status : 1
     */

    private String id;
    private String roomName;
    private String applyTime;
    private int status;

    public String getId() {
        return id;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getApplyTime() {
        return applyTime;
    }

    /**
     * Maps through the enum's int lookup every time, so repeated calls repeat the conversion;
     * toString shows the raw int.
     */
    public DeviceRepairsResultEnum getStatus() {
        return DeviceRepairsResultEnum.valueOf(status);
    }

    @Override
    public String toString() {
        return "MRAReleaseDto{" +
                "id='" + id + '\'' +
                ", roomName='" + roomName + '\'' +
                ", applyTime='" + applyTime + '\'' +
                ", status=" + status +
                '}';
    }
}
