/*
 * Draws a filled rounded rectangle, shrunk on the arrow side by the arrow height, then a triangle
 * in that strip centred on the side. Both shapes use one paint and are drawn before the
 * superclass's onDraw. Whenever the direction changes, padding is recomputed as base padding plus
 * arrow height on that side, which keeps the children inside the box.
 */
package com.zenvotra.common.widget.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Speech-bubble container: a rounded box with a triangular arrow in the middle of one side. The
 * side is set with setArrowDirection; the content is kept clear of the arrow by padding.
 */
public class BubbleLayout extends FrameLayout {

	private static final int BUBBLE_COLOR = Color.parseColor("#cc333333");

	private ArrowDirection mArrowDirection = ArrowDirection.LEFT;
	private final float mArrowWidth;
	/**
	 * mArrowWidth is the triangle's base along the side, and mArrowHeight is how far it sticks
	 * out. At density 2 these give 24 and 16 px, with a radius of 12 and base padding of 16.
	 */
	private final float mArrowHeight;
	private final float mCornersRadius;
	private final int mBasePadding;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public BubbleLayout(Context context) {
		this(context, null);
	}

	public BubbleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		mArrowWidth = 12 * density;
		mArrowHeight = 8 * density;
		mCornersRadius = 6 * density;
		mBasePadding = (int) (8 * density);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(BUBBLE_COLOR);
		// A ViewGroup skips onDraw unless this is cleared.
		setWillNotDraw(false);
		// This runs after the superclass has applied XML attributes, so any padding set in layout
		// XML is overwritten.
		updatePadding();
	}

	public void setArrowDirection(ArrowDirection arrowDirection) {
		this.mArrowDirection = arrowDirection;
		updatePadding();
		invalidate();
	}

	private void updatePadding() {
		// Truncated to int: at density 1.5 the arrow is 12 px, so the arrow side gets 12 + 12 = 24
		// px of padding.
		int arrow = (int) mArrowHeight;
		int left = mBasePadding, top = mBasePadding, right = mBasePadding, bottom = mBasePadding;
		switch (mArrowDirection) {
			case LEFT:
				left += arrow;
				break;
			case RIGHT:
				right += arrow;
				break;
			case TOP:
				top += arrow;
				break;
			case BOTTOM:
				bottom += arrow;
				break;
		}
		setPadding(left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// Example at density 1 with direction LEFT on a 200x100 view: the rectangle spans x 8 to
		// 200 and y 0 to 100.
		mRect.set(mArrowDirection == ArrowDirection.LEFT ? mArrowHeight : 0,
				mArrowDirection == ArrowDirection.TOP ? mArrowHeight : 0,
				mArrowDirection == ArrowDirection.RIGHT ? w - mArrowHeight : w,
				mArrowDirection == ArrowDirection.BOTTOM ? h - mArrowHeight : h);
		canvas.drawRoundRect(mRect, mCornersRadius, mCornersRadius, mPaint);

		mPath.reset();
		float half = mArrowWidth / 2;
		switch (mArrowDirection) {
			case LEFT:
				// The tip is at the left edge; the base lies on x = mArrowHeight from h/2 - 6 to
				// h/2 + 6 at density 1, touching the rectangle's edge.
				mPath.moveTo(0, h / 2);
				mPath.lineTo(mArrowHeight, h / 2 - half);
				mPath.lineTo(mArrowHeight, h / 2 + half);
				break;
			case RIGHT:
				mPath.moveTo(w, h / 2);
				mPath.lineTo(w - mArrowHeight, h / 2 - half);
				mPath.lineTo(w - mArrowHeight, h / 2 + half);
				break;
			case TOP:
				mPath.moveTo(w / 2, 0);
				mPath.lineTo(w / 2 - half, mArrowHeight);
				mPath.lineTo(w / 2 + half, mArrowHeight);
				break;
			case BOTTOM:
				mPath.moveTo(w / 2, h);
				mPath.lineTo(w / 2 - half, h - mArrowHeight);
				mPath.lineTo(w / 2 + half, h - mArrowHeight);
				break;
		}
		mPath.close();
		canvas.drawPath(mPath, mPaint);
		// Children are drawn later in dispatchDraw, so they appear on top of the bubble.
		super.onDraw(canvas);
	}
}
