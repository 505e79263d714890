/*
 * Draws a light grey grid around RecyclerView cells: getItemOffsets reserves 1 px to the right of
 * and under every item, and onDraw, running before the children are drawn, paints into that
 * reserved space for each laid-out child.
 */
package com.zenvotra.eschool.ui.recyclerview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid lines of the booking grid: a 1 px line right of and under every cell.
 */
public class ClassRecyclerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int LINE = 1;
    private final Paint mPaint;

    public ClassRecyclerItemDecoration() {
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#dddddd"));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, LINE, LINE);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // right reaches one LINE past the margin so the bottom line also fills the corner
            // where it meets the right line; a cell from 0 to 100 with no margins gets a bottom
            // line from 0 to 101.
            int right = child.getRight() + params.rightMargin + LINE;
            int top = child.getTop() - params.topMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // under the cell
            c.drawRect(left, bottom, right, bottom + LINE, mPaint);
            // right of the cell
            c.drawRect(child.getRight() + params.rightMargin, top, right, bottom, mPaint);
        }
    }
}
