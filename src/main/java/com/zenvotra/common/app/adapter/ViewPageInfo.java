/*
 * Holds one page's title, tag, fragment class and arguments in final fields; the fragment pager
 * adapter keeps one per tab and reads its title.
 */
package com.zenvotra.common.app.adapter;

import android.os.Bundle;

/**
 * 一个分页的信息：标题、标签、Fragment类和参数
 */
public final class ViewPageInfo {

    public final String title;
    public final String tag;
    public final Class<?> clss;
    public final Bundle args;

    public ViewPageInfo(String title, String tag, Class<?> clss, Bundle args) {
        this.title = title;
        this.tag = tag;
        this.clss = clss;
        this.args = args;
    }
}
