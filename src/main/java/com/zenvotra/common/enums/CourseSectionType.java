/*
 * Represents lesson periods 0–12 and converts between int codes, display labels and constants.
 * ZERO is the fallback in all three conversions.
 */
package com.zenvotra.common.enums;

public enum CourseSectionType {
    ZERO(0),
    ONE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    FIVE(5),
    SIX(6),
    SEVEN(7),
    EIGHT(8),
    NINE(9),
    TEN(10),
    ELEVEN(11),
    TWELVE(12);

    private int value = 0;

    private CourseSectionType(int value) {
        this.value = value;
    }

    /**
     * Codes 1–12 map to the constant with the same number, and anything else, including negative
     * numbers, gives ZERO.
     */
    public static CourseSectionType valueOf(int value) {
        switch (value) {
            case 1:
                return ONE;
            case 2:
                return TWO;
            case 3:
                return THREE;
            case 4:
                return FOUR;
            case 5:
                return FIVE;
            case 6:
                return SIX;
            case 7:
                return SEVEN;
            case 8:
                return EIGHT;
            case 9:
                return NINE;
            case 10:
                return TEN;
            case 11:
                return ELEVEN;
            case 12:
                return TWELVE;
            default:
                return ZERO;
        }
    }

    /**
     * Each comparison checks the whole string exactly, so a label matches only its own period and
     * not a longer or shorter one. A null or unmatched string gives ZERO.
     */
    public static CourseSectionType strValueOf(String strValue) {
        if ("第一节".equalsIgnoreCase(strValue)) {
            return ONE;
        } else if ("第二节".equalsIgnoreCase(strValue)) {
            return TWO;
        } else if ("第三节".equalsIgnoreCase(strValue)) {
            return THREE;
        } else if ("第四节".equalsIgnoreCase(strValue)) {
            return FOUR;
        } else if ("第五节".equalsIgnoreCase(strValue)) {
            return FIVE;
        } else if ("第六节".equalsIgnoreCase(strValue)) {
            return SIX;
        } else if ("第七节".equalsIgnoreCase(strValue)) {
            return SEVEN;
        } else if ("第八节".equalsIgnoreCase(strValue)) {
            return EIGHT;
        } else if ("第九节".equalsIgnoreCase(strValue)) {
            return NINE;
        } else if ("第十节".equalsIgnoreCase(strValue)) {
            return TEN;
        } else if ("第十一节".equalsIgnoreCase(strValue)) {
            return ELEVEN;
        } else if ("第十二节".equalsIgnoreCase(strValue)) {
            return TWELVE;
        } else {
            return ZERO;
        }
    }

    public int value() {
        return this.value;
    }

    /**
     * Gives the label that strValueOf accepts, so valueOf(11).parse() passed to strValueOf comes
     * back as ELEVEN. ZERO gives an empty string, which strValueOf maps back to ZERO.
     */
    public String parse() {
        String section = "";
        switch (value()) {
            case 1:
                section = "第一节";
                break;
            case 2:
                section = "第二节";
                break;
            case 3:
                section = "第三节";
                break;
            case 4:
                section = "第四节";
                break;
            case 5:
                section = "第五节";
                break;
            case 6:
                section = "第六节";
                break;
            case 7:
                section = "第七节";
                break;
            case 8:
                section = "第八节";
                break;
            case 9:
                section = "第九节";
                break;
            case 10:
                section = "第十节";
                break;
            case 11:
                section = "第十一节";
                break;
            case 12:
                section = "第十二节";
                break;
            default:
                break;
        }
        return section;
    }
}
