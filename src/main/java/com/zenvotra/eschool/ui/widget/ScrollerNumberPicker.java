/*
 * Draws a list of strings as a vertical wheel and turns vertical drags into a change of the
 * selected index. Touch events add the finger's movement to mOffset. moveByWholeItems moves
 * mSelected by whole entry heights and keeps only the remainder in mOffset, and onDraw places the
 * entries around the centre from mSelected and mOffset. setData and setDefault reset the offset,
 * so any partial drag still pending is dropped.
 */
package com.zenvotra.eschool.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Vertical wheel picker: the entries scroll under a centre line, the one there is selected. Dragging
 * moves the wheel; on release it settles on the nearest entry.
 */
public class ScrollerNumberPicker extends View {

    /**
     * Rows in the measured height; onDraw also draws one extra entry above and below, so the edges
     * stay filled while dragging.
     */
    private static final int SHOW_COUNT = 5;

    private ArrayList<String> mData = new ArrayList<String>();
    /**
     * Index into mData of the entry drawn on the centre line; moveByWholeItems clamps it to
     * 0..size-1 whenever it moves it.
     */
    private int mSelected = 0;
    /** Drag distance in px not yet turned into whole entries (positive: content moved down). */
    private float mOffset = 0;
    /**
     * Y of the previous touch event, so each ACTION_MOVE adds only the distance moved since then.
     */
    private float mLastY;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 40dp per entry in px; it is both the step size of a drag and the row spacing in onDraw.
     */
    private final float mItemHeight;
    private final float mTextSize;

    public ScrollerNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mTextSize);
        mLinePaint.setColor(Color.parseColor("#d0d0d0"));
        mLinePaint.setStrokeWidth(1);
    }

    public void setData(ArrayList<String> data) {
        // The list is held, not copied, and the selection goes back to the first entry.
        mData = data;
        mSelected = 0;
        mOffset = 0;
        invalidate();
    }

    /**
     * Selects the entry at index.
     */
    public void setDefault(int index) {
        mSelected = index;
        mOffset = 0;
        invalidate();
    }

    /**
     * With an empty list mData.get throws, because index 0 is out of range.
     */
    public String getSelectedText() {
        return mData.get(mSelected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Five rows of 40dp plus vertical padding, e.g. 200px before padding at a density of 1;
        // resolveSize lets an exact parent size, or a smaller at-most limit, take over.
        int height = (int) (mItemHeight * SHOW_COUNT) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the vertical drag; returning true for
                // the down event is what sends the later move and up events here.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving down gives a positive offset, which moveByWholeItems turns into
                // a lower index.
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // Truncates, so the selection changes only after a full entry height of drag: 90px
                // with 40px entries moves two entries and leaves 10px.
                moveByWholeItems(false);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release, a remainder of half an entry or more counts as one more step (25px
                // of 40 rounds to 1); whatever is left is then dropped, so the selected entry
                // snaps to the centre.
                moveByWholeItems(true);
                mOffset = 0;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Turns the drag offset into selection steps; with round, a remaining half entry counts too.
     */
    private void moveByWholeItems(boolean round) {
        // Example with 40px entries, mSelected 1 and mOffset 90: steps is 2, target is clamped to
        // 0, mOffset becomes 90 - 40 = 50, and the edge check below then sets it to 0.
        int steps = round ? Math.round(mOffset / mItemHeight) : (int) (mOffset / mItemHeight);
        if (steps == 0) {
            return;
        }
        int target = Math.max(0, Math.min(mData.size() - 1, mSelected - steps));
        // Only the steps actually taken are taken off the offset, so after a clamp at either end
        // the rest is left for the check below.
        mOffset -= (mSelected - target) * mItemHeight;
        mSelected = target;
        // At the first or last entry, any drag further past the end is discarded rather than kept,
        // so the wheel does not slide beyond its ends.
        if (mSelected == 0 && mOffset > 0 || mSelected == mData.size() - 1 && mOffset < 0) {
            mOffset = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mLinePaint);
        // Ascent is negative, so this shift puts the text's vertical middle on y instead of its
        // baseline.
        float textOffset = -(mTextPaint.descent() + mTextPaint.ascent()) / 2;
        // This is 3, so seven entries are looked at: the selected one and three on each side.
        int half = SHOW_COUNT / 2 + 1;
        for (int i = mSelected - half; i <= mSelected + half; i++) {
            if (i < 0 || i >= mData.size()) {
                continue;
            }
            float y = centerY + (i - mSelected) * mItemHeight + mOffset;
            // 0 on the centre line and 1 at three entry heights away. An entry 40px off with 40px
            // rows gives 1/3 and alpha 170; two entries away gives alpha 85; three away is held at
            // the 0.2 floor (51).
            float distance = Math.abs(y - centerY) / (mItemHeight * half);
            mTextPaint.setColor(i == mSelected ? Color.BLACK : Color.GRAY);
            // Set after setColor, because setColor replaces the alpha with the colour's own.
            mTextPaint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance)));
            canvas.drawText(mData.get(i), centerX, y + textOffset, mTextPaint);
        }
    }
}
