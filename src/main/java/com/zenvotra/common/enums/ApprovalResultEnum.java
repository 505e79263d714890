/*
 * Maps integer approval codes 1–3 to WAIT, HANDLING and COMPLETED through valueOf(int), and any
 * other code to UNKNOW. parse turns a constant into its display label and gives an empty string
 * for UNKNOW.
 */
package com.zenvotra.common.enums;

public enum ApprovalResultEnum {
    UNKNOW(0),
    WAIT(1),
    HANDLING(2),
    COMPLETED(3);
    /**
     * The initial 1 is always overwritten by the constructor, so each constant keeps the number it
     * declares.
     */
    private int value = 1;

    private ApprovalResultEnum(int value) {
        this.value = value;
    }

    /**
     * This int overload is separate from the built-in valueOf(String). For example, valueOf(0) and
     * valueOf(9) both give UNKNOW.
     */
    public static ApprovalResultEnum valueOf(int value) {
        switch (value) {
            case 1:
                return WAIT;
            case 2:
                return HANDLING;
            case 3:
                return COMPLETED;
            default:
                return UNKNOW;
        }
    }

    public int value() {
        return this.value;
    }

    public String parse() {
        String str = "";
        switch (value()) {
            case 1:
                str = "待处理";
                break;
            case 2:
                str = "已分配";
                break;
            case 3:
                str = "已完成";
                break;

            default:
                break;
        }
        return str;
    }
}
