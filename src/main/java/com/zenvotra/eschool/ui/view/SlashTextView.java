/*
 * Draws a square cell crossed by a line from top-left to bottom-right, with a label centred at
 * each of two quarter points. onMeasure forces height to equal width, onSizeChanged stores the
 * final size in x and y, and onDraw places the line and both labels from those two values. setText
 * replaces both labels and calls invalidate, so the cell redraws.
 */
package com.zenvotra.eschool.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.zenvotra.eschool.R;

/**
 * 带斜线背景的View,左下角与右上角各显示一段文字
 */
public class SlashTextView extends View {
    /**
     * 斜线的颜色值
     */
    private int slashLineColor = R.color.meeting_line;
    /**
     * 斜线对应的画笔
     */
    private Paint slashLinePaint;
    /**
     * 左下角与右上角的文字
     */
    private String textLeftBottom;
    private String textRightTop;
    /**
     * 文字颜色
     */
    private int textColor = R.color.meeting_text_color;
    /**
     * 文字对应的画笔
     */
    private Paint textPaint;
    /**
     * Half of descent plus ascent. Because ascent is negative this is usually negative, so
     * subtracting it moves the baseline down and centres the text on the target point. For
     * example, ascent -28 and descent 7 give -10.5, which puts the baseline 10.5 px below the
     * point.
     */
    private float textOffsetY;
    private Context context;

    public SlashTextView(Context context) {
        this(context, null);
    }

    public SlashTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlashTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaint();
    }

    /**
     * These stay 0 until the first layout pass, so any drawing before that is a point at the
     * origin.
     */
    private int x, y;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        x = w;
        y = h;

    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        slashLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        slashLinePaint.setStyle(Paint.Style.STROKE);
        slashLinePaint.setColor(ContextCompat.getColor(context, slashLineColor));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setColor(ContextCompat.getColor(context, textColor));
        // Text size is 30 raw pixels and is not scaled for screen density.
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textOffsetY = (textPaint.descent() + textPaint.ascent()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画从左上到右下的斜线
        canvas.drawLine(0, 0, x, y, slashLinePaint);
        if (!TextUtils.isEmpty(textLeftBottom) || !TextUtils.isEmpty(textRightTop)) {
            // Quarter points use integer division. In a 200 by 200 view the left label centres at
            // (50, 150) and the right label at (150, 50).
            if (textLeftBottom != null) drawText(canvas, 0, x / 4, y * 3 / 4 - textOffsetY, textLeftBottom);
            if (textRightTop != null) drawText(canvas, 0, x * 3 / 4, y / 4 - textOffsetY, textRightTop);
        }

    }

    /**
     * 画旋转的字
     */
    private void drawText(Canvas canvas, float angle, float x, float y, String text) {
        canvas.save();
        canvas.translate(x, y);
        // Both callers pass 0, so text is drawn level; a positive angle would tilt it
        // counter-clockwise.
        canvas.rotate(-angle);
        canvas.drawText(text, 0, 0, textPaint);
        canvas.restore();
    }

    public void setText(String textLeftBottom, String textRightTop) {
        this.textLeftBottom = textLeftBottom;
        this.textRightTop = textRightTop;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first measurement is only used to read the width. That width then becomes an EXACTLY
        // spec for both axes, so a width of 300 gives a 300 by 300 view whatever height the parent
        // offers.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
