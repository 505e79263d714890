package com.zenvotra.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is cut to the shape of the bitmap returned by createMask(): only the
 * pixels where the mask is opaque are kept. The mask is built after layout, once per layout pass.
 */
public abstract class MaskedImage extends ImageView {

	private Bitmap mMask;
	private Paint mMaskPaint;

	public MaskedImage(Context context) {
		super(context);
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Builds the mask at the view's current size; opaque pixels keep the image.
	 */
	public abstract Bitmap createMask();

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// a new layout pass (size or shape change) rebuilds the mask on the next draw
		if (mMask != null) {
			mMask.recycle();
			mMask = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		if (mMask == null) {
			mMask = createMask();
		}
		if (mMaskPaint == null) {
			mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mMaskPaint.setFilterBitmap(false);
			mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		}
		int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawBitmap(mMask, 0, 0, mMaskPaint);
		canvas.restoreToCount(saveCount);
	}
}
