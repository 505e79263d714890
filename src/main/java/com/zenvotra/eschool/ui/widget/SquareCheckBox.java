/*
 * A CheckBox that measures square and, depending on its Direction, outlines itself as one cell of
 * a three-by-three grid. Each named direction draws all four edges with the thin line paint and
 * adds short thick marks in the stroke colour at the corners facing the grid's middle: one corner
 * for a corner cell, two for an edge cell, all four for CENTER. onSizeChanged supplies the width
 * and height that every drawing helper relies on, and each helper translates the canvas to an
 * edge, draws, and restores it.
 */
package com.zenvotra.eschool.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zenvotra.eschool.R;

public class SquareCheckBox extends CheckBox {
    private Context context;
    /**
     * NOMAL matches no case in onDraw, so by default only the normal CheckBox appears.
     */
    private Direction type = Direction.NOMAL;
    /**
     * Colour resource ids, not colours; initPaint resolves them once.
     */
    private int lineColor = R.color.class_line;
    private int strokeColor = R.color.cross_color;
    private Paint linePaint, strokePaint;
    /**
     * Length in pixels of each corner mark.
     */
    private int strokelineWidth = 10;
    /**
     * Width and height from the last size change; 0 before the first layout.
     */
    private int x, y;


    public enum Direction {
        LEFTTOP, LEFT, LEFTBOTTOM, TOP, CENTER,BOTTOM,RIGHTTOP,RIGHT,RIGHTBOTTOM,
        NOMAL
    }

    public SquareCheckBox(Context context) {
        super(context);
        // Stored before initPaint, which reads colours through it.
        this.context = context;
        initPaint();
    }


    public SquareCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public void setType(Direction type) {
        // Nothing here redraws; the new type shows on the next draw.
        this.type = type;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        x = w;
        y = h;
    }

    private void initPaint() {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(context.getResources().getColor(strokeColor));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // 5px wide; the line paint keeps the default width 0, a one-pixel hairline.
        strokePaint.setStrokeWidth(5);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(context.getResources().getColor(lineColor));
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example for LEFTTOP: the bottom and right edges each end in a mark at the bottom-right
        // corner, and the top and left edges are plain lines.
        switch (type) {
            case LEFTTOP:
                drawRightLine(canvas, Direction.LEFTTOP);
                drawBottomLine(canvas, Direction.LEFTTOP);
                drawHorLine(canvas, Direction.TOP);
                drawVerLine(canvas, Direction.LEFT);
                break;
            case LEFT:
                drawRightLine(canvas, Direction.LEFTTOP);
                drawRightLine(canvas, Direction.LEFTBOTTOM);
                drawTopBottomLine(canvas, Direction.LEFT);
                drawVerLine(canvas, Direction.LEFT);
                break;
            case LEFTBOTTOM:
                drawRightLine(canvas, Direction.LEFTBOTTOM);
                drawTopLine(canvas, Direction.LEFTBOTTOM);
                drawHorLine(canvas, Direction.BOTTOM);
                drawVerLine(canvas, Direction.LEFT);
                break;
            case CENTER:
                drawLeftRightLine(canvas, Direction.TOP);
                drawLeftRightLine(canvas, Direction.BOTTOM);
                drawTopBottomLine(canvas, Direction.LEFT);
                drawTopBottomLine(canvas, Direction.RIGHT);
                break;
            case TOP:
                drawLeftRightLine(canvas, Direction.TOP);
                drawBottomLine(canvas, Direction.LEFTTOP);
                drawBottomLine(canvas, Direction.RIGHTTOP);
                drawHorLine(canvas, Direction.TOP);
                break;

            case RIGHT:
                drawLeftLine(canvas, Direction.RIGHTTOP);
                drawLeftLine(canvas, Direction.RIGHTBOTTOM);
                drawTopBottomLine(canvas, Direction.RIGHT);
                drawVerLine(canvas, Direction.RIGHT);
                break;
            case RIGHTTOP:
                drawLeftLine(canvas, Direction.RIGHTTOP);
                drawBottomLine(canvas, Direction.RIGHTTOP);
                drawHorLine(canvas, Direction.TOP);
                drawVerLine(canvas, Direction.RIGHT);
                break;
            case RIGHTBOTTOM:
                drawLeftLine(canvas, Direction.RIGHTBOTTOM);
                drawTopLine(canvas, Direction.RIGHTBOTTOM);
                drawHorLine(canvas, Direction.BOTTOM);
                drawVerLine(canvas, Direction.RIGHT);
                break;
            case BOTTOM:
                drawTopLine(canvas, Direction.LEFTBOTTOM);
                drawTopLine(canvas, Direction.RIGHTBOTTOM);
                drawLeftRightLine(canvas, Direction.BOTTOM);
                drawHorLine(canvas, Direction.BOTTOM);
                break;
        }

    }

    /**
     * Horizontal line along the bottom edge (LEFTTOP, origin at x,y) or the top edge (LEFTBOTTOM,
     * origin at x,0), thin from the left up to x - 10 and thick over its last 10px at the right
     * corner.
     */
    private void drawRightLine(Canvas canvas, Direction direction) {
        canvas.save();
        switch (direction) {
            case LEFTTOP:
                canvas.translate(x, y);
                break;
            case LEFTBOTTOM:
                canvas.translate(x, 0);
                break;
        }

        canvas.drawLine(-x, 0, -strokelineWidth, 0, linePaint);
        canvas.drawLine(-strokelineWidth, 0, 0, 0, strokePaint);
        canvas.restore();
    }

    /**
     * Horizontal line along the bottom edge (RIGHTTOP) or the top edge (RIGHTBOTTOM), with the
     * 10px mark at the left corner.
     */
    private void drawLeftLine(Canvas canvas, Direction direction) {
        canvas.save();
        switch (direction) {
            case RIGHTTOP:
                canvas.translate(0, y);
                break;
            case RIGHTBOTTOM:
                canvas.translate(0, 0);
                break;
        }

        canvas.drawLine(strokelineWidth, 0, x, 0, linePaint);
        canvas.drawLine(0, 0, strokelineWidth, 0, strokePaint);
        canvas.restore();
    }

    /**
     * Horizontal line along the bottom edge (TOP) or the top edge (BOTTOM), with marks at both
     * ends.
     */
    private void drawLeftRightLine(Canvas canvas, Direction direction) {
        canvas.save();
        switch (direction) {
            case TOP:
                canvas.translate(0, y);
                break;
            case BOTTOM:
                canvas.translate(0, 0);
                break;
        }

        canvas.drawLine(strokelineWidth, 0, x - strokelineWidth, 0, linePaint);
        canvas.drawLine(0, 0, strokelineWidth, 0, strokePaint);
        canvas.drawLine(x - strokelineWidth, 0, x, 0, strokePaint);
        canvas.restore();
    }

    /**
     * Plain thin line along the top edge (TOP) or the bottom edge (BOTTOM).
     */
    private void drawHorLine(Canvas canvas, Direction direction) {
        canvas.save();
        switch (direction) {
            case TOP:
                canvas.translate(0, 0);
                break;
            case BOTTOM:
                canvas.translate(0, y);
                break;
        }
        canvas.drawLine(0, 0, x, 0, linePaint);
        canvas.restore();
    }

    /**
     * Vertical line along the right edge (LEFTTOP) or the left edge (RIGHTTOP), with the mark at
     * the bottom corner.
     */
    private void drawBottomLine(Canvas canvas, Direction direction) {
        canvas.save();
        switch (direction) {
            case LEFTTOP:
                canvas.translate(x, y);
                break;
            case RIGHTTOP:
                canvas.translate(0, y);
                break;
        }

        canvas.drawLine(0, -y, 0, -strokelineWidth, linePaint);
        canvas.drawLine(0, -strokelineWidth, 0, 0, strokePaint);
        canvas.restore();
    }

    /**
     * Vertical line along the right edge (LEFTBOTTOM) or the left edge (RIGHTBOTTOM), with the
     * mark at the top corner.
     */
    private void drawTopLine(Canvas canvas, Direction direction) {
        canvas.save();
        switch (direction) {
            case LEFTBOTTOM:
                canvas.translate(x, 0);
                break;
            case RIGHTBOTTOM:
                canvas.translate(0, 0);
                break;
        }

        canvas.drawLine(0, strokelineWidth, 0, y, linePaint);
        canvas.drawLine(0, 0, 0, strokelineWidth, strokePaint);
        canvas.restore();
    }

    /**
     * Vertical line along the right edge (LEFT) or the left edge (RIGHT), with marks at both ends.
     */
    private void drawTopBottomLine(Canvas canvas, Direction direction) {
        canvas.save();
        switch (direction) {
            case LEFT:
                canvas.translate(x, 0);
                break;
            case RIGHT:
                canvas.translate(0, 0);
                break;
        }

        canvas.drawLine(0, strokelineWidth, 0, y - strokelineWidth, linePaint);
        canvas.drawLine(0, 0, 0, strokelineWidth, strokePaint);
        canvas.drawLine(0, y - strokelineWidth, 0, y, strokePaint);
        canvas.restore();
    }

    /**
     * Plain thin line along the left edge (LEFT) or the right edge (RIGHT).
     */
    private void drawVerLine(Canvas canvas, Direction direction) {
        canvas.save();
        switch (direction) {
            case LEFT:
                canvas.translate(0, 0);
                break;
            case RIGHT:
                canvas.translate(x, 0);
                break;
        }

        canvas.drawLine(0, 0, 0, y, linePaint);
        canvas.restore();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize gives the spec size (0 when UNSPECIFIED); the width is then passed as an
        // exact spec for both sides, so EXACTLY 120 by AT_MOST 300 measures 120 by 120 and the
        // height spec is ignored.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY));
    }
}
