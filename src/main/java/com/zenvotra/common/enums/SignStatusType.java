/*
 * Holds an attendance result as an int code 0 to 7. valueOf(int) reads a stored code, value()
 * writes it back, and parse() gives a Chinese label for display.
 */
package com.zenvotra.common.enums;

/**
 * 考勤类型
 *
 *
 */
public enum SignStatusType {
    UNKNOW(0),//默认
    LATE(1),//迟到
    EARLY(2),//早退
    OUT(3),//范围外
    NO(4),//缺卡
    ABSENTEEISM(5),//旷工
    ASKFOR(6),//请假
    NORMAL(7);//正常

    /**
     * The initializer 1 is always replaced by the constructor, so each constant keeps the code
     * given in its declaration.
     */
    private int value = 1;

    //===================================================================================

    /**
     * 构造函数
     */
    SignStatusType(final int value) {
        this.value = value;
    }

    //===================================================================================

    /**
     * 转换
     *
     * @param value 值
     * @return SignStatusType
     */
    public static SignStatusType valueOf(final int value) {
        // Any code outside 0 to 7 maps to UNKNOW, for example 8 or -1.
        switch(value) {
            case 0: return UNKNOW;
            case 1: return LATE;
            case 2: return EARLY;
            case 3: return OUT;
            case 4: return NO;
            case 5: return ABSENTEEISM;
            case 6: return ASKFOR;
            case 7: return NORMAL;
            default: return UNKNOW;
        }
    }

    /**
     *
     * @return int
     */
    public int value() {
        return this.value;
    }

    public String parse() {
        // UNKNOW (code 0) has no case and gives an empty string, so the default status shows a
        // blank label.
        switch (this.value()) {
            case 1:
                return "迟到";
            case 2:
                return "早退";
            case 3:
                return "范围外";
            case 4:
                return "缺卡";
            case 5:
                return "旷工";
            case 6:
                return "请假";
            case 7:
                return "正常";
        }
        return "";
    }
}
