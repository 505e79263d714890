/*
 * Draws an image view whose visible shape comes from a mask bitmap. createMask overrides the
 * MaskedImage method and paints a black oval, rectangle or rounded rectangle that fills the view's
 * current size. The shape is read from mDrawType, which starts as OVAL. setDrawType changes that
 * field and then requests a new layout and a redraw.
 */
package com.zenvotra.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * @description You can use this view directly, and it will show you a circle
 *              picture.
 */

public class CircleImageView extends MaskedImage {
	public static enum DrawType {
		OVAL(0  ),	
						
		RECT(1),	
						
		ROUNDRECT(2);

		private int value = 0;

		private DrawType(int value) {	
			this.value = value;
		}

		/**
		 * Maps a stored integer back to a shape; any value other than 0, 1 or 2 (for example 7)
		 * falls back to OVAL, the same as 0.
		 */
		public static DrawType valueOf(int value) {
			DrawType ret;
			switch (value) {
			case 0:
				ret = OVAL;
				break;
			case 1:
				ret = RECT;
				break;
			case 2:
				ret = ROUNDRECT;
				break;

			default:
				ret = OVAL;
				break;
			}
			return ret;
		}

		public int value() {
			return this.value;
		}
	}

	private DrawType mDrawType = DrawType.OVAL;

	private DrawType getDrawType() {
		return mDrawType;
	}

	public void setDrawType(DrawType mDrawType) {
		this.mDrawType = mDrawType;
		// Layout and redraw are requested so a mask matching the new shape gets drawn;
		// postInvalidate also works when called off the UI thread.
		requestLayout();
		postInvalidate();
	}

	@Override
	public Bitmap createMask() {
		// The mask takes the laid-out width and height, so this must run after layout;
		// Bitmap.createBitmap throws when either is 0.
		int w = getWidth();
		int h = getHeight();
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);	
																			
		Canvas canvas = new Canvas(bmp);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);

		switch (getDrawType()) {
		case OVAL:
			canvas.drawOval(new RectF(0.0f, 0.0f, w, h), paint);
			break;
		case RECT:
			canvas.drawRect(new RectF(0.0f, 0.0f, w, h), paint);
			break;
		case ROUNDRECT:
			// Corners use a fixed radius of 10 pixels whatever the view size, so small views look
			// nearly round and large ones nearly square.
			canvas.drawRoundRect(new RectF(0.0f, 0.0f, w, h), 10, 10, paint);
			break;
		default:
			break;
		}
		return bmp;
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context) {
		super(context);
	}
}
