/*
 * LinearLayout that can paint one extra, separately held view on its own canvas. redrawView stores
 * that view and invalidates, and onDraw then draws it with drawChild at the current drawing time.
 * Only the single-argument constructor inflates activity_treeheader into this layout; the
 * attribute-set constructors leave the layout empty.
 */
package com.zenvotra.common.ease.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvotra.common.R;

public class TreeHeaderView extends LinearLayout {

    private View mDrawView;

    public TreeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TreeHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TreeHeaderView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.activity_treeheader, this);
    }

    public void redrawView(View view) {
        mDrawView = view;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mDrawView != null) {
            // When no view has been passed to redrawView, onDraw draws nothing of its own.
            drawChild(canvas, mDrawView, getDrawingTime());
        }
    }


}
