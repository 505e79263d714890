/*
 * Converts leave types between int codes, display labels and constants. Codes 1 and 2 and their
 * two labels map to SICK_LEAVE and ABSENCE_LEAVE, and anything else maps to UNKNOW.
 */
package com.zenvotra.common.enums;

public enum AskForLeaveType {
    UNKNOW(0), // 未知
    SICK_LEAVE(1), // 病假
    ABSENCE_LEAVE(2); // 事假

    private int value = 0;

    private AskForLeaveType(int value) {
        this.value = value;
    }

    public static AskForLeaveType valueOf(int value) {
        switch (value) {
            case 1:
                return SICK_LEAVE;
            case 2:
                return ABSENCE_LEAVE;
            default:
                return UNKNOW;
        }
    }

    /**
     * strValueOf accepts exactly the labels that parse produces, so strValueOf(SICK_LEAVE.parse())
     * gives SICK_LEAVE. A null or unmatched string gives UNKNOW, because equalsIgnoreCase returns
     * false for null.
     */
    public static AskForLeaveType strValueOf(String strValue) {
        if ("病假".equalsIgnoreCase(strValue)) {
            return SICK_LEAVE;
        } else if ("事假".equalsIgnoreCase(strValue)) {
            return ABSENCE_LEAVE;
        }
        return UNKNOW;
    }

    public int value() {
        return this.value;
    }

    /**
     * UNKNOW produces an empty string, and strValueOf maps that string back to UNKNOW.
     */
    public String parse() {
        String parsedStr = "";
        switch (value()) {
            case 1:
                parsedStr = "病假";
                break;
            case 2:
                parsedStr = "事假";
                break;
            default:
                break;
        }
        return parsedStr;
    }
}
