package com.zenvotra.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * GridView for use inside a ScrollView (measures to the full height of all rows) that can draw
 * thin separator lines between its cells: a line right of every cell that is not last in its row
 * and a line under every cell that is not in the last row.
 */
public class InnerLineGridView extends GridView {

	private boolean isDrawLine = false;
	private final Paint mLinePaint = new Paint();

	public InnerLineGridView(Context context) {
		super(context);
		init();
	}

	public InnerLineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InnerLineGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(1);
		mLinePaint.setColor(Color.parseColor("#e5e5e5"));
	}

	public void setDrawLine(boolean drawLine) {
		this.isDrawLine = drawLine;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int childCount = getChildCount();
		int columns = getNumColumns();
		if (!isDrawLine || childCount == 0 || columns <= 0) {
			return;
		}
		int rows = (childCount + columns - 1) / columns;
		for (int i = 0; i < childCount; i++) {
			View cell = getChildAt(i);
			if ((i + 1) % columns != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mLinePaint);
			}
			if (i / columns < rows - 1) {
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mLinePaint);
			}
		}
	}
}
