/*
 * Holds a query filter as a lowercase string. parse() reads that string into a constant, value()
 * gives it back, and parseValue() gives a Chinese display label.
 */
package com.zenvotra.common.enums;

public enum QueryType {


    REQUIRE("require"),
    WAIT("wait"),
    COMPLETED("completed");

    private String value;

    //===================================================================================

    /**
     * 构造函数
     */
    QueryType(final String value) {
        this.value = value;
    }

    //===================================================================================


    /**
     * 转换
     *
     * @param value 值
     * @return QueryType
     */
    public static QueryType parse(final String value) {
        // The literal is the receiver of equals, so a null input gives no exception; null and any
        // unmatched string, including "Wait" in another case, return REQUIRE.
        if("require".equals(value)) {
            return QueryType.REQUIRE;
        }else if("wait".equals(value)) {
            return QueryType.WAIT;
        }else if("completed".equals(value)) {
            return QueryType.COMPLETED;
        }
        return QueryType.REQUIRE;
    }
    /**
     *
     * @return String
     */
    public String value() {
        return this.value;
    }

    /**
     *
     * @return String
     */
    public String parseValue() {
        // Each constant's value matches one branch, so the final return is reached only if a new
        // constant is added without a branch here.
        if("require".equals(this.value())) {
            return "待审批";
        }else if("wait".equals(this.value())) {
            return "等待";
        }else if("completed".equals(this.value())) {
            return "已审批";
        }
        return "待审批";
    }
}
