/*
 * Maps file visibility codes 1 and 2 to PRIVATE and PUBLIC through valueOf(int); any other code
 * gives UNKNOW.
 */
package com.zenvotra.common.enums;

public enum FileType {
    UNKNOW(0),
    PRIVATE(1),
    PUBLIC(2);

    private int value = 0;

    private FileType(int value) {
        this.value = value;
    }

    public static FileType valueOf(int value) {
        switch (value) {
            case 1:
                return PRIVATE;
            case 2:
                return PUBLIC;
            default:
                return UNKNOW;
        }
    }

    public int value() {
        return this.value;
    }
}
