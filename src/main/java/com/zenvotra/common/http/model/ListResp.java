/*
 * Generic paged response: the total count across all pages, plus the rows of the current page.
 */
package com.zenvotra.common.http.model;

import java.util.List;

/**
 * 分页列表返回模型
 *
 */
public class ListResp<T> {

    /**
     * 总条数
     */
    private int total;
    /**
     * 当前页数据
     */
    private List<T> rows;

    /**
     * total covers all pages, so a caller can compare the number of rows loaded so far against it
     * to know when paging is done.
     */
    public int getTotal() {
        return total;
    }

    public List<T> getRows() {
        return rows;
    }

    @Override
    public String toString() {
        return "ListResp{" +
                "total=" + total +
                ", rows=" + rows +
                '}';
    }
}
