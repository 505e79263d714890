/*
 * Maps carousel item codes 1–3 to ADVER, NEWS and NOTICE, with labels from parse. There is no
 * unknown constant: unmatched codes become ADVER in both valueOf and parse, so valueOf(7) gives
 * ADVER.
 */
package com.zenvotra.common.enums;

public enum CarouselType {
    ADVER(1),
    NEWS(2),
    NOTICE(3);

    private int value = 0;

    private CarouselType(int value) {
        this.value = value;
    }

    public static CarouselType valueOf(int value) {
        switch (value) {
            case 1:
                return ADVER;
            case 2:
                return NEWS;
            case 3:
                return NOTICE;
            default:
                return ADVER;
        }
    }

    public int value() {
        return this.value;
    }

    public String parse() {
        String str = "";
        switch (value()) {
            case 1:
                str = "广告";
                break;
            case 2:
                str = "新闻";
                break;
            case 3:
                str = "通知公告";
                break;

            default:
                str = "广告";
                break;
        }
        return str;
    }
}
