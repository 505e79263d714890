/*
 * Maps handling-result codes 1–3 to ACCESS, REJECT and TASKING through valueOf(int), and every
 * other code to UNKNOW. parse gives the label in each constant's comment, or an empty string for
 * UNKNOW.
 */
package com.zenvotra.common.enums;

public enum AskForHandleType {
    UNKNOW(0), // 未知
    ACCESS(1), // 已同意
    REJECT(2), // 已驳回
    TASKING(3); // 审批中

    private int value = 1;

    private AskForHandleType(int value) {
        this.value = value;
    }

    public static AskForHandleType valueOf(int value) {
        switch (value) {
            case 1:
                return ACCESS;
            case 2:
                return REJECT;
            case 3:
                return TASKING;
            default:
                return UNKNOW;
        }
    }

    public int value() {
        return this.value;
    }

    /**
     * Switches on value(), so UNKNOW, whose code is 0, falls to the default case and returns "".
     */
    public String parse() {
        String str = "";
        switch (value()) {
            case 1:
                str = "已同意";
                break;
            case 2:
                str = "已驳回";
                break;
            case 3:
                str = "审批中";
                break;

            default:
                break;
        }
        return str;
    }

}
