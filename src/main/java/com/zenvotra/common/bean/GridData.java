/*
 * Plain data for one grid cell: an icon resource, its label, the Activity to open and an optional
 * web address.
 */
package com.zenvotra.common.bean;

/**
 * 九宫格数据：图标、文字、跳转的Activity和可选的网页地址
 */
public class GridData {

    public int resId;
    public String resStr;
    public Class<?> clzz;
    public String url;

    public GridData(int resId, String resStr, Class<?> clzz) {
        this.resId = resId;
        this.resStr = resStr;
        this.clzz = clzz;
    }

    /**
     * Fills the first three fields through the shorter constructor; with that one, url stays null.
     */
    public GridData(int resId, String resStr, Class<?> clzz, String url) {
        this(resId, resStr, clzz);
        this.url = url;
    }
}
