package com.zenvotra.common.http.model;

/**
 * 各类招聘信息数量返回数据
 *
 */
public class JobsResultSize {
    /**
     * Each count is 0 when the response leaves it out.
     */
    private int employment;//招聘总数
    private int internship;//实习总数
    private int partTime;//兼职总数

    public int getEmployment() {
        return employment;
    }

    public int getInternship() {
        return internship;
    }

    public int getPartTime() {
        return partTime;
    }

}
