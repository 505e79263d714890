/*
 * Maps client role codes 1–4 to constants through valueOf(int). An unmatched code, such as 0,
 * falls back to TOURIST.
 */
package com.zenvotra.common.enums;

public enum ClientType {
    STUDENT(1),
    TEACHER(2),
    PARENT(3),
    TOURIST(4);

    private int value = 0;

    private ClientType(int value) {
        this.value = value;
    }

    public static ClientType valueOf(int value) {
        switch (value) {
            case 1:
                return STUDENT;
            case 2:
                return TEACHER;
            case 3:
                return PARENT;
            case 4:
                return TOURIST;
            default:
                return TOURIST;
        }
    }

    public int value() {
        return this.value;
    }

}
