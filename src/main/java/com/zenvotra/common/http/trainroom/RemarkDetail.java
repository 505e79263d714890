/*
 * Holds a remark, its image strings and a createTime; all are readable through getters, but
 * nothing in the class sets them.
 */
package com.zenvotra.common.http.trainroom;

import java.io.Serializable;
import java.util.Arrays;

public class RemarkDetail implements Serializable {
    private String remark;
    private String[] images;
    private String createTime;

    public String getRemark() {
        return remark;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller that edits it changes this object's
     * images.
     */
    public String[] getImages() {
        return images;
    }


    public String getCreateTime() {
        return createTime;
    }

    @Override
    public String toString() {
        return "RemarkDetail{" +
                "remark='" + remark + '\'' +
                ", images=" + Arrays.toString(images) +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
