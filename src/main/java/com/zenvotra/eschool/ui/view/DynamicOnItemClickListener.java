/*
 * Item-click callback with the same four parameters as AdapterView's OnItemClickListener.
 */
package com.zenvotra.eschool.ui.view;

import android.view.View;
import android.widget.AdapterView;

public interface DynamicOnItemClickListener {
    public void  onItemClick(AdapterView<?> parent, View view, int position, long id);
}
