/*
 * Callback contract for a long click on a list item, returning a boolean result.
 */
package com.zenvotra.veducloud.adapter;

import android.view.View;
import android.widget.AdapterView;

public interface DynamicOnItemLongClickListener {
    boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
}
