/*
 * Splits the padded width into equal cells, one per step, with each circle at a cell's centre and
 * the bar running from the first centre to the last. onDraw takes the step count from mLabels, an
 * optional second text line from mNames, and uses mCompletedPosition to decide which circles and
 * labels, and how much of the inner bar, get the completed colours. The height comes only from the
 * sizes fixed in the constructor, not from the texts.
 */
package com.zenvotra.eschool.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Horizontal progress of an approval flow: one numbered indicator per step on a bar, with the
 * step's label and the name of its handler under it. Steps up to getCompletedPosition() are drawn
 * as done (indicator and bar in the completed colours). Setters only store values and return this
 * view; drawView() redraws.
 */
public class StepsView extends View {

    private String[] mLabels = new String[0];
    private String[] mNames = new String[0];
    /**
     * Index of the last finished step. At -1 no completed bar and no completed circle is drawn;
     * values past the last step are clamped when the bar is drawn.
     */
    private int mCompletedPosition = -1;

    private int mOutBarColor = Color.LTGRAY;
    private int mInnerBarColor = Color.WHITE;
    private int mInnerBarCompletedColor = Color.parseColor("#5dbdef");
    private int mProgressColorIndicator = Color.parseColor("#5dbdef");
    private int mLabelColorIndicator = Color.WHITE;
    private int mTextColor = Color.DKGRAY;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Sizes in px, fixed at construction from dp and sp; onMeasure and onDraw both use them.
     */
    private final float mCircleRadius;
    private final float mOutBarHeight;
    private final float mInnerBarHeight;
    private final float mTextSize;
    private final float mSpacing;

    public StepsView(Context context) {
        this(context, null);
    }

    public StepsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCircleRadius = dp(10);
        mOutBarHeight = dp(8);
        mInnerBarHeight = dp(4);
        mSpacing = dp(6);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mTextSize);
        mPaint.setStyle(Paint.Style.FILL);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public StepsView setOutBarColor(int color) {
        mOutBarColor = color;
        return this;
    }

    public StepsView setInnerBarColor(int color) {
        mInnerBarColor = color;
        return this;
    }

    public StepsView setInnerBarCompletedColor(int color) {
        mInnerBarCompletedColor = color;
        return this;
    }

    public StepsView setProgressColorIndicator(int color) {
        mProgressColorIndicator = color;
        return this;
    }

    public StepsView setLabelColorIndicator(int color) {
        mLabelColorIndicator = color;
        return this;
    }

    public StepsView setLabels(String[] labels) {
        mLabels = labels;
        return this;
    }

    public StepsView setNames(String[] names) {
        mNames = names;
        return this;
    }

    public StepsView setCompletedPosition(int completedPosition) {
        mCompletedPosition = completedPosition;
        return this;
    }

    public String[] getLabels() {
        return mLabels;
    }

    public String[] getNames() {
        return mNames;
    }

    public int getCompletedPosition() {
        return mCompletedPosition;
    }

    public void drawView() {
        // requestLayout makes onMeasure run again before the redraw that invalidate triggers; the
        // setters do neither.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The circle's diameter, then two text rows each with spacing above them, then a bottom
        // spacing: at density and font scale 1 that is 20 + 2 × (6 + 12) + 6 = 62px plus padding.
        int height = (int) (getPaddingTop() + 2 * mCircleRadius + 2 * (mSpacing + mTextSize) + mSpacing
                + getPaddingBottom());
        // The width is taken from the spec as given, so the view fills what the parent offers.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The labels array decides how many steps there are; mNames may be shorter.
        int count = mLabels.length;
        if (count == 0) {
            return;
        }
        float left = getPaddingLeft();
        float usable = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: 300px usable and 3 steps give 100px cells, circle centres at 50, 150 and 250
        // from the left padding, and a bar from 50 to 250.
        float cellWidth = usable / count;
        float cy = getPaddingTop() + mCircleRadius;
        float firstX = left + cellWidth / 2;
        float lastX = left + usable - cellWidth / 2;

        // bar: outer frame, inner track, then the completed part of the track
        mPaint.setColor(mOutBarColor);
        canvas.drawRect(firstX, cy - mOutBarHeight / 2, lastX, cy + mOutBarHeight / 2, mPaint);
        mPaint.setColor(mInnerBarColor);
        canvas.drawRect(firstX, cy - mInnerBarHeight / 2, lastX, cy + mInnerBarHeight / 2, mPaint);
        if (mCompletedPosition >= 0) {
            // Ends at the centre of the completed step; in the example above, with
            // mCompletedPosition 1, that is 150. Clamping to count - 1 keeps the bar from running
            // past the last circle.
            float doneX = left + cellWidth * Math.min(mCompletedPosition, count - 1) + cellWidth / 2;
            mPaint.setColor(mInnerBarCompletedColor);
            canvas.drawRect(firstX, cy - mInnerBarHeight / 2, doneX, cy + mInnerBarHeight / 2, mPaint);
        }

        for (int i = 0; i < count; i++) {
            float cx = left + cellWidth * i + cellWidth / 2;
            // Steps 0 through mCompletedPosition count as done, both ends included.
            boolean completed = i <= mCompletedPosition;
            // done steps in the completed colour with the label colour's number; the rest in the indicator colour
            mPaint.setColor(completed ? mInnerBarCompletedColor : mProgressColorIndicator);
            canvas.drawCircle(cx, cy, mCircleRadius, mPaint);

            mTextPaint.setColor(completed ? mLabelColorIndicator : mTextColor);
            // Shifting by half of descent + ascent (ascent is negative) centres the step number
            // vertically on the circle.
            canvas.drawText(String.valueOf(i + 1), cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);

            mTextPaint.setColor(completed ? mInnerBarCompletedColor : mTextColor);
            // The baseline sits one text size below the circle's bottom plus spacing, so the
            // label's glyphs appear under the circle.
            float labelY = cy + mCircleRadius + mSpacing + mTextSize;
            if (mLabels[i] != null) {
                canvas.drawText(mLabels[i], cx, labelY, mTextPaint);
            }
            // Names are drawn only where the array reaches and the entry is not null, always in
            // the normal text colour, even for done steps.
            if (i < mNames.length && mNames[i] != null) {
                mTextPaint.setColor(mTextColor);
                canvas.drawText(mNames[i], cx, labelY + mSpacing + mTextSize, mTextPaint);
            }
        }
    }
}
