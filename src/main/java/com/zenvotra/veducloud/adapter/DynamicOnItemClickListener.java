/*
 * Callback contract for an item click in a dynamic list view, with the adapter-view click
 * parameters.
 */
package com.zenvotra.veducloud.adapter;

import android.view.View;
import android.widget.AdapterView;

/**
 * dynamic listview去自定义点击事件
 */
public interface DynamicOnItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
