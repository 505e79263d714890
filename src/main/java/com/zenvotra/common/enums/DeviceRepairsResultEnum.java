/*
 * Maps repair-result codes 1–4 to HANDLING, COMPLETED, REFUSE and REVOKE through valueOf(int), and
 * any other code to UNKNOW.
 */
package com.zenvotra.common.enums;

public enum DeviceRepairsResultEnum {
    UNKNOW(0), // 未知
    HANDLING(1), // 处理中
    COMPLETED(2), // 已完成
    REFUSE(3), // 已拒绝
    REVOKE(4); // 已撤销

    private int value = 0;

    private DeviceRepairsResultEnum(int value) {
        this.value = value;
    }

    public static DeviceRepairsResultEnum valueOf(int value) {
        switch (value) {
            case 1:
                return HANDLING;
            case 2:
                return COMPLETED;
            case 3:
                return REFUSE;
            case 4:
                return REVOKE;
            default:
                return UNKNOW;
        }
    }

    public int value() {
        return this.value;
    }
}
