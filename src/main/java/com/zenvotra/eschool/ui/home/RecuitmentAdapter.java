/*
 * SearchItemAdapter under another name for lists of label strings; no behaviour is added or
 * changed.
 */
package com.zenvotra.eschool.ui.home;

import android.content.Context;

import com.zenvotra.veducloud.adapter.SearchItemAdapter;

import java.util.List;

/**
 * 招聘职位的标签
 */
public class RecuitmentAdapter extends SearchItemAdapter {

    public RecuitmentAdapter(Context context, List<String> data) {
        super(context, data);
    }
}
