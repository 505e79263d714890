/*
 * Holds the kind of an official item as an int code 0 to 2, with valueOf(int) decoding a stored
 * code and value() giving it back. Each constant survives a decode after an encode unchanged.
 */
package com.zenvotra.common.enums;

public enum OfficialDocTypeEnum {

    //没有
    UNKNOW(0),
    //发文
    DOCEMENT(1),
    //会议
    MEETING(2);


    private int value = 0;

    //===================================================================================

    /**
     * 构造函数
     */
    OfficialDocTypeEnum(final int value) {
        this.value = value;
    }

    //===================================================================================

    /**
     * 转换
     *
     * @param value 值
     * @return OfficialDocTypeEnum
     */
    public static OfficialDocTypeEnum valueOf(final int value) {
        // Codes outside 0 to 2 map to UNKNOW, so a bad stored value reads the same as an unset
        // one.
        switch(value) {
            case 0: return UNKNOW;
            case 1: return DOCEMENT;
            case 2: return MEETING;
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
