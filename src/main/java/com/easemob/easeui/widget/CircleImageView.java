/*
 * Image view whose mask bitmap is an oval, rectangle or rounded rectangle, chosen by the draw
 * type. setDrawType stores the type and asks for a relayout and a redraw. createMask then paints
 * that shape at the view's current size.
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircleImageView extends MaskedImage {

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context) {
        super(context);
    }

    private DrawType mDrawType = DrawType.OVAL;

    public enum DrawType {
        OVAL(0), RECT(1), ROUNDRECT(2);
        private int value = 0;

        DrawType(int value) {
            this.value = value;
        }

        /**
         * Maps a stored int back to a type; any value outside 0 to 2, say 7, falls back to OVAL,
         * which is also the field's default.
         */
        public static DrawType valueOf(int value) {
            switch (value) {
            case 0:
                return OVAL;
            case 1:
                return RECT;
            case 2:
                return ROUNDRECT;
            default:
                return OVAL;
            }
        }

        public int value() {
            return this.value;
        }
    }

    private DrawType getDrawType() {
        return mDrawType;
    }

    public void setDrawType(DrawType mDrawType) {
        this.mDrawType = mDrawType;
        // Both a relayout and a redraw are requested so the new shape shows without any other
        // change to the view.
        requestLayout();
        postInvalidate();
    }

    @Override
    public Bitmap createMask() {
        int width = this.getWidth();
        int height = this.getHeight();

        // The bitmap matches the view's size, so this needs a measured view; Bitmap.createBitmap
        // throws IllegalArgumentException for a zero width or height.
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An opaque colour gives the shape full alpha while the rest of the bitmap stays
        // transparent; the rounded corners use a 10-pixel radius.
        paint.setColor(0xff000000);

        switch (getDrawType()) {
            case OVAL:
                canvas.drawOval(new RectF(0, 0, width, height), paint);
                break;
            case RECT:
                canvas.drawRect(new RectF(0, 0, width, height), paint);
                break;
            case ROUNDRECT:
                canvas.drawRoundRect(new RectF(0, 0, width, height), 10, 10, paint);
                break;
            default:
                break;
        }
        return bmp;
    }


}
