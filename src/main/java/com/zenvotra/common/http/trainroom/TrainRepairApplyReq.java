/*
 * Setter-only request holding deviceId, reparisType, malfunctionDes and cost. toString lists all
 * four fields.
 */
package com.zenvotra.common.http.trainroom;

import java.io.Serializable;

public class TrainRepairApplyReq implements Serializable {
    /**
     * Boxed, so it stays null until setDeviceId runs, while reparisType and cost default to 0.
     */
    private Long deviceId; //训练室设备 ID
    private int reparisType; //申请类型
    private String malfunctionDes; //故障描述
    /**
     * A double, so fractional amounts are binary approximations. DeReInfo reports cost back as a
     * String.
     */
    private double cost; //费用

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public void setReparisType(int reparisType) {
        this.reparisType = reparisType;
    }

    public void setMalfunctionDes(String malfunctionDes) {
        this.malfunctionDes = malfunctionDes;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "TrainRepairApplyReq{" +
                "deviceId='" + deviceId + '\'' +
                ", reparisType=" + reparisType +
                ", malfunctionDes='" + malfunctionDes + '\'' +
                ", cost=" + cost +
                '}';
    }
}
