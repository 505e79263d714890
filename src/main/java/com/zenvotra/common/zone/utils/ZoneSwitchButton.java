/*
 * Draws a two-state switch whose state lives in isOpen; openSwitch and closeSwitch set it and call
 * invalidate so onDraw repaints, while clicks are left to the owner. onMeasure asks for 50 by 28
 * dp, and onDraw fills the whole view with a pill track and a white knob placed by the state.
 */
package com.zenvotra.common.zone.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob: knob right and track coloured when
 * open, knob left and track grey when closed. It starts open; the owner flips it on click.
 */
public class ZoneSwitchButton extends View {

    private static final int COLOR_OPEN = Color.parseColor("#5dbdef");
    private static final int COLOR_CLOSED = Color.parseColor("#d0d0d0");

    private boolean isOpen = true;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ZoneSwitchButton(Context context) {
        super(context);
    }

    public ZoneSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoneSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isSwitchOpen() {
        return isOpen;
    }

    public void openSwitch() {
        isOpen = true;
        invalidate();
    }

    public void closeSwitch() {
        isOpen = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the dp default when the parent sets no limit, takes the given size
        // under EXACTLY and the smaller of the two under AT_MOST; at density 2 the default is 100
        // by 56 px.
        int width = resolveSize((int) (50 * density), widthMeasureSpec);
        int height = resolveSize((int) (28 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float radius = height / 2f;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(isOpen ? COLOR_OPEN : COLOR_CLOSED);
        mRect.set(0, 0, width, height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // The knob is inset 2 dp from the track edge: with a 56 px height at density 2, radius is
        // 28 and the knob radius 24.
        float knobRadius = radius - 2 * getResources().getDisplayMetrics().density;
        float cx = isOpen ? width - radius : radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, knobRadius, mPaint);
    }
}
