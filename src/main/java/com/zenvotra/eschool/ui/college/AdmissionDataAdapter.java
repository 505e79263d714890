/*
 * Reuses SearchItemAdapter unchanged for a list of label strings; the constructor only passes
 * context and data on.
 */
package com.zenvotra.eschool.ui.college;

import android.content.Context;

import com.zenvotra.veducloud.adapter.SearchItemAdapter;

import java.util.List;

/**
 * 测评结果推荐的专业类型标签
 */
public class AdmissionDataAdapter extends SearchItemAdapter {

    public AdmissionDataAdapter(Context context, List<String> data) {
        super(context, data);
    }
}
