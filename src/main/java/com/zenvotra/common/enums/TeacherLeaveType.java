/*
 * Holds a teacher's leave type as an int code 0 to 9. It reads from a code with valueOf or from a
 * Chinese name with strValueOf, and writes back to a code with value() or to that name with
 * parse(). For codes 1 to 9 the two text methods use the same nine names, so parse() then
 * strValueOf() returns the original constant.
 */
package com.zenvotra.common.enums;

/**
 * 教师请假类型分类
 *
 */
public enum TeacherLeaveType {
    //0未填
    UNKNOW(0),
    //1公事
    OFFICIAL_BUSINESS(1),
    //2事假
    ABSENCE_LEAVE(2),
    //3病假
    SICK_LEAVE(3),
    //4产假
    MATERNITY_LEAVE(4),
    //5婚假
    MARRIAGE_HOLIDAY(5),
    //6丧假
    FUNERAL(6),
    //7年假
    ANNUAL_LEAVE(7),
    //8调休
    OFF_LEAVE(8),
    //9探亲假
    FAMILY_LEAVE(9);

    /**
     * The initializer 0 is always replaced by the constructor.
     */
    private int value = 0;

    //===================================================================================

    /**
     * 构造函数
     */
    TeacherLeaveType(final int value) {
        this.value = value;
    }

    //===================================================================================

    /**
     * 转换
     *
     * @param value 值
     * @return TeacherLeaveType
     */
    public static TeacherLeaveType valueOf(final int value) {
        // Codes outside 0 to 9 map to UNKNOW, for example 10 or -1.
        switch(value) {
            case 0: return UNKNOW;
            case 1: return OFFICIAL_BUSINESS;
            case 2: return ABSENCE_LEAVE;
            case 3: return SICK_LEAVE;
            case 4: return MATERNITY_LEAVE;
            case 5: return MARRIAGE_HOLIDAY;
            case 6: return FUNERAL;
            case 7: return ANNUAL_LEAVE;
            case 8: return OFF_LEAVE;
            case 9: return FAMILY_LEAVE;
            default: return UNKNOW;
        }
    }

    /**
     * 转换
     *
     * @param strValue 值
     * @return TeacherLeaveType
     */
    public static TeacherLeaveType strValueOf(final String strValue) {
        // Branches are tried in order and each literal matches only itself, so order does not
        // change the result. Null or any unmatched text, including text with extra spaces, makes
        // every comparison false and ends in UNKNOW.
        if("公事".equalsIgnoreCase(strValue)) {
            return OFFICIAL_BUSINESS;
        }else if("事假".equalsIgnoreCase(strValue)) {
            return ABSENCE_LEAVE;
        }else if("病假".equalsIgnoreCase(strValue)) {
            return SICK_LEAVE;
        }else if("产假".equalsIgnoreCase(strValue)) {
            return MATERNITY_LEAVE;
        }else if("婚假".equalsIgnoreCase(strValue)) {
            return MARRIAGE_HOLIDAY;
        }else if("丧假".equalsIgnoreCase(strValue)) {
            return FUNERAL;
        }else if("年假".equalsIgnoreCase(strValue)) {
            return ANNUAL_LEAVE;
        }else if("调休".equalsIgnoreCase(strValue)) {
            return OFF_LEAVE;
        }else if("探亲假".equalsIgnoreCase(strValue)) {
            return FAMILY_LEAVE;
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
        // UNKNOW (code 0) gives an empty string, which strValueOf also maps back to UNKNOW. If a
        // constant is added, its name must be added here and in strValueOf together, or the two
        // stop matching.
        switch (this.value()) {

            case 1:
                return "公事";
            case 2:
                return "事假";
            case 3:
                return "病假";
            case 4:
                return "产假";
            case 5:
                return "婚假";
            case 6:
                return "丧假";
            case 7:
                return "年假";
            case 8:
                return "调休";
            case 9:
                return "探亲假";

        }
        return "";
    }
}
