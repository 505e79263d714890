/*
 * Wraps one int result, which reads 0 when never set, and prints it in toString.
 */
package com.zenvotra.common.http.model;

/**
 * 结果返回数据
 *
 */
public class ResultIntResp {
    /**
     * @param result 结果
     */
    private int result;

    public int getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ResultResp [result=" + result + "]";
    }
}
