/*
 * Long-click counterpart, returning a boolean like AdapterView's OnItemLongClickListener does.
 */
package com.zenvotra.eschool.ui.view;

import android.view.View;
import android.widget.AdapterView;

public interface DynamicOnItemLongClickListener {
    boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
}
