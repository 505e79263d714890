/*
 * Holds the status of an official document as an int code 0 to 2, with valueOf(int) for decoding a
 * stored code and value() for encoding it. Decoding then encoding returns the same code for each
 * constant.
 */
package com.zenvotra.common.enums;

public enum OfficialDocStatusEnum {

    //未知状态
    UNKNOW(0),
    //等待签收发文
    WAIT(1),
    //已经签收发文
    COMPLETED(2);

    private int value = 0;

    //===================================================================================

    /**
     * 构造函数
     */
    OfficialDocStatusEnum(final int value) {
        this.value = value;
    }

    //===================================================================================

    /**
     * 转换
     *
     * @param value 值
     * @return OfficialDocStatusEnum
     */
    public static OfficialDocStatusEnum valueOf(final int value) {
        // Unknown codes, such as 3 or -1, are folded into UNKNOW, the same constant as code 0.
        switch(value) {
            case 0: return UNKNOW;
            case 1: return WAIT;
            case 2: return COMPLETED;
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
}
