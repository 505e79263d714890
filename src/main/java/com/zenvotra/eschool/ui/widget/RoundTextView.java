package com.zenvotra.eschool.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView on a filled pill-shaped (fully rounded) background whose colour is set with
 * setRoundColor; until then the fill is transparent, over whatever background the view has.
 */
public class RoundTextView extends TextView {

    private final Paint mRoundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRoundPaint.setStyle(Paint.Style.FILL);
        mRoundPaint.setColor(Color.TRANSPARENT);
    }

    public void setRoundColor(int color) {
        mRoundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawRoundRect(mRect, radius, radius, mRoundPaint);
        super.onDraw(canvas);
    }
}
