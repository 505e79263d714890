/*
 * Holds the base profile of one looked-up user: name, IM id, class name, type, photo and sex.
 */
package com.zenvotra.common.http.model;

import java.io.Serializable;

/**
 * 查询指定用户base信息返回模型
 *
 */
public class SearchPersonResp implements Serializable {
    private String name;
    private String imId;
    private String className;
    private String type;
    private String photo;
    /**
     * Stored as an int; getSex turns it into text, while toString prints the raw number.
     */
    private int sex;

    public String getName() {
        return name;
    }

    public String getImId() {
        return imId;
    }

    public String getClassName() {
        return className;
    }

    public String getType() {
        return type;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * 前端判断性别
     * 1 为男
     * 0 为女
     */
    public String getSex() {
        // Only 0 maps to the first string; any other value, such as 2 or -1, gives the second.
        return sex == 0 ? "女":"男";
    }

    @Override
    public String toString() {
        return "SearchPersonResp{" +
                "name='" + name + '\'' +
                ", imId='" + imId + '\'' +
                ", className='" + className + '\'' +
                ", type='" + type + '\'' +
                ", photo='" + photo + '\'' +
                ", sex=" + sex +
                '}';
    }
}
