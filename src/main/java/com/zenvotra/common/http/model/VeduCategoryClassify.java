/*
 * Read-only category entry: its id, name, a type code and a sort value.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * 云教分类
 */
public class VeduCategoryClassify implements Serializable {
    /**
     * 分类ID
     */
    private String categoryId;
    /**
     * 分类名称
     */
    private String name;
    /**
     * 分类类型
     */
    private int type;
    /**
     * 排序值（升序）
     */
    private long sort;

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * Kept as a long. Nothing here compares entries, so callers must sort by it themselves.
     */
    public long getSort() {
        return sort;
    }

    @Override
    public String toString() {
        return "VeduCategoryClassify{" +
                "categoryId='" + categoryId + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", sort=" + sort +
                '}';
    }
}
