package com.zenvotra.eschool.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zenvotra.common.widget.InnerListView;

/**
 * ListView that shows all its rows inside a ScrollView; the same as common InnerListView under
 * the name this package's layouts and views use.
 */
public class MyListView extends InnerListView {

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
