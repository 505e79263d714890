/*
 * Holds a yes, no or unset answer as codes 0 to 2. It reads from an int code with valueOf or from
 * Chinese yes/no text with strValueOf, and writes back to a code with value() or to that text with
 * parse().
 */
package com.zenvotra.common.enums;

/**
 *
 *派外类型分类
 *
 *
 */
public enum OutSideType {

    //0未填
    UNKNOW(0),
    //1为是
    YES(1),
    //2为否
    NO(2);

    private int value = 0;
    
    //===================================================================================

    /**
     * 构造函数
     */
    OutSideType(final int value) {
        this.value = value;
    }
    
    //===================================================================================
    
    /**
     * 转换
     * 
     * @param value 值
     * @return OutSideType
     */
    public static OutSideType valueOf(final int value) {
        switch(value) {
            case 0: return UNKNOW;
            case 1: return YES;
            case 2: return NO;
            default: return UNKNOW;
        }
    }

    /**
     * 转换
     *
     * @param strValue 值
     * @return OutSideType
     */
    public static OutSideType strValueOf(final String strValue) {
        // A null or unmatched string makes both comparisons false and yields UNKNOW. The Chinese
        // literals have no letter case, so this behaves like an exact match.
        if("是".equalsIgnoreCase(strValue)) {
            return YES;
        }else if("否".equalsIgnoreCase(strValue)) {
            return NO;
        }
        return UNKNOW;
    }
    
    /**
     * 
     * @return int
     */
    public int value() {
        return this.value;
    }

    public String parse() {
        // UNKNOW gives an empty string, so parse() then strValueOf() returns the same constant for
        // YES, NO and UNKNOW.
        switch (this.value()) {

            case 1:
                return "是";
            case 2:
                return "否";

        }
        return "";
    }
}
