/*
 * Holds a work type as an int code 1 to 3, with valueOf(int) reading a stored code and value()
 * giving it back. No constant has code 0.
 */
package com.zenvotra.common.enums;

/**
 * 工作导向类型分类
 *
 */
public enum TakeOfferType {
    //1兼职
    PART_TIME_OFFER(1),
    //2实习
    PRACTICE_OFFER(2),
    //3就业
    EMPLOYMENT_OFFER(3);

    private int value = 0;

    //===================================================================================

    /**
     * 构造函数
     */
    TakeOfferType(final int value) {
        this.value = value;
    }

    //===================================================================================

    /**
     * 转换
     *
     * @param value 值
     * @return TakeOfferType
     */
    public static TakeOfferType valueOf(final int value) {
        // Any unmatched code, including 0 or 4, becomes PART_TIME_OFFER, so an unset or bad code
        // reads as code 1.
        switch(value) {
            case 1: return PART_TIME_OFFER;
            case 2: return PRACTICE_OFFER;
            case 3: return EMPLOYMENT_OFFER;
            default: return PART_TIME_OFFER;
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
