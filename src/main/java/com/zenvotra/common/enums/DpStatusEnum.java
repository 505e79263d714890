/*
 * String-backed approval status. parse matches the stored strings exactly, and parseValue returns
 * the display label.
 */
package com.zenvotra.common.enums;

public enum DpStatusEnum {
    WAIT("wait"), // 待审批
    COMPLETED("completed"); // 审批完成

    private String value;

    private DpStatusEnum(String value) {
        this.value = value;
    }

    /**
     * A null or unmatched string gives WAIT, because calling equals on the constant's value treats
     * null as a mismatch.
     */
    public static DpStatusEnum parse(String value) {
        if (WAIT.value().equals(value)) {
            return WAIT;
        } else if (COMPLETED.value().equals(value)) {
            return COMPLETED;
        }
        return WAIT;
    }

    public String value() {
        return this.value;
    }

    public String parseValue() {
        if (WAIT.value().equals(value())) {
            return "待审批";
        } else if (COMPLETED.value().equals(value())) {
            return "已审批";
        }
        return "待审批";
    }
}
