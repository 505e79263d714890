/*
 * Wraps one boolean result, false when never set, exposed through isResult and printed by
 * toString.
 */
package com.zenvotra.common.http.model;

/**
 * 结果返回数据
 *
 */
public class ResultResp {
    /**
     * @param result 结果
     */
    private boolean result;

    public boolean isResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ResultResp [result=" + result + "]";
    }
}
