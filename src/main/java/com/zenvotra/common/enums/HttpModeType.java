/*
 * Maps HTTP environment codes 1–4 to DEV, RELEASE, TEST_ALPHA and TEST_BETA through valueOf(int),
 * and any other code falls back to DEV.
 */
package com.zenvotra.common.enums;

public enum HttpModeType {
    DEV(1),
    RELEASE(2),
    TEST_ALPHA(3),
    TEST_BETA(4);

    /**
     * Declared without an access modifier, so other classes in this package can reach the field
     * directly as well as through value().
     */
    int value = 1;

    private HttpModeType(int value) {
        this.value = value;
    }

    public static HttpModeType valueOf(int value) {
        switch (value) {
            case 1:
                return DEV;
            case 2:
                return RELEASE;
            case 3:
                return TEST_ALPHA;
            case 4:
                return TEST_BETA;
            default:
                return DEV;
        }
    }

    public int value() {
        return this.value;
    }


}
