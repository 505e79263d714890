/*
 * Draws a filled circle with one or two centred lines of text over an ImageView's content. Size,
 * texts and the two-line flag come from XML attributes or from chainable setters; the setters only
 * store values, so drawView must follow to re-measure and redraw. Measuring fixes the radius at
 * half the measured width, and drawing scales the text to the measured height relative to the
 * configured circle size.
 */
package com.zenvotra.eschool.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zenvotra.eschool.R;

public class CircleTextView extends ImageView {
	/**
	 * Text size in sp for a view exactly mCircleSize tall; dispatchDraw scales it with the real
	 * height.
	 */
	private static final int TEXT_SIZE = 24;
	
	private Resources mResources;
	
	private String mBigText;
	private String mSmallText;
	private boolean showMoreWords;
	/**
	 * Diameter used when the parent doesn't impose a size, and the reference height for text
	 * scaling.
	 */
	private float mCircleSize;

	private Paint mBigTextPaint;
	private Paint mSmallTextPaint;
	private Paint mCirclePaint;
	
	private float mDefaultTextSize;
	private float mRadius;
	
	public CircleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public CircleTextView(Context context) {
		this(context, null);
	}
	
	public CircleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mResources = getResources();
		initAttrs(context, attrs, defStyle);
		initPaints();
	}
	
	private void initAttrs(Context context, AttributeSet attrs, int defStyle) {
		// Without attributes the texts stay null and showMoreWords stays false, so nothing but the
		// circle is drawn until setters run.
		if (attrs==null) {
			// 无自定义属性时使用默认的圆形大小
			mCircleSize = getResources().getDimension(R.dimen.icon_min_size);
			return;
		}
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CircleTextView);
		
		if (typedArray !=null ) {
			mBigText = typedArray.getString(R.styleable.CircleTextView_bigText);
			mSmallText = typedArray.getString(R.styleable.CircleTextView_smallText);
			showMoreWords = typedArray.getBoolean(R.styleable.CircleTextView_showMoreWords, false);
			mCircleSize = typedArray.getDimension(R.styleable.CircleTextView_maxSize, getResources().getDimension(R.dimen.icon_min_size));
			
			typedArray.recycle();
		}
	}
	
	private void initPaints() {
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setXfermode(null);
		// Transparent until setCircleColor is called, so by default only the text shows.
		mCirclePaint.setColor(Color.TRANSPARENT);

		//初始化默认的文字大小
		mDefaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE, mResources.getDisplayMetrics());
		mBigTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBigTextPaint.setColor(Color.WHITE);
		mBigTextPaint.setTextAlign(Paint.Align.CENTER);
		mBigTextPaint.setStyle(Paint.Style.FILL);
		
		mSmallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSmallTextPaint.setColor(Color.WHITE);
		mSmallTextPaint.setTextAlign(Paint.Align.CENTER);
		mSmallTextPaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
		// The radius follows the width alone, so a value given to setRadius is replaced on the
		// next measure.
		setRadius(getMeasuredWidth() / 2);
	}
	
	private int measureWidth(int widthMeasureSpec) {
		int length;
		
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		
		if (specMode == MeasureSpec.EXACTLY) {
			length=specSize;
		} else {
			// Not fixed by the parent: circle size plus padding, capped under AT_MOST; e.g. 48 + 4
			// + 4 = 56, which an AT_MOST limit of 40 cuts to 40, while UNSPECIFIED keeps 56.
			length = (int) mCircleSize + getPaddingLeft() + getPaddingRight();
			if (specMode == MeasureSpec.AT_MOST) {
				length = Math.min(length, specSize);
			}
		}
		
		return length;
	}
	
	private int measureHeight(int heightMeasureSpec) {
		int length;
		
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		
		if (specMode == MeasureSpec.EXACTLY) {
			length=specSize;
		} else {
			length = (int) mCircleSize + getPaddingTop()+getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {
				length = Math.min(length, specSize);
			}
		}
		
		return length;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Runs after the ImageView has drawn itself, so the circle and text cover the image.
		super.dispatchDraw(canvas);
		
		//绘制圆形背景
		canvas.drawCircle(mRadius, mRadius, mRadius, mCirclePaint);
		
		//根据圆形大小重新计算默认文字大小的比例
		float mTextSize = getMeasuredHeight() * mDefaultTextSize * 1.0f / mCircleSize;
		float mParentHeight = 2 * mRadius;
		
		//绘制两行文字
		if (showMoreWords) {
			mBigTextPaint.setTextSize(mTextSize*0.5f); // 大文本
			mSmallTextPaint.setTextSize(mTextSize*0.3f); // 小文本
			// With no big text nothing is drawn past the circle, even if small text is set.
			if (TextUtils.isEmpty(mBigText)) return;
			
			//计算大文本的高度
			float mBigFontHeight = getFontHeight(mBigTextPaint);
			float mBigFontLeading = getFontLeading(mBigTextPaint);
			
			//计算小文本的高度
			float mSmallFontHeight = TextUtils.isEmpty(mSmallText) ? 0
					: getFontHeight(mSmallTextPaint);
			
			float bigX = mRadius;
			// Centres the two lines as one block: the top of the big line sits at half of the
			// height left over after both line heights.
			float bigY = mBigFontLeading
					+ 0.5f * (mParentHeight 
							- mBigFontHeight - mSmallFontHeight);
			//绘制大文本
			canvas.drawText(mBigText, bigX, bigY, mBigTextPaint);
			
			
			if (TextUtils.isEmpty(mSmallText)) return;
			
			float mSmallFontLeading = getFontLeading(mSmallTextPaint);
			float smallX = mRadius;
			// Rewritten, this is the small leading plus (2r - smallH - bigH)/2 + bigH, so the
			// small line's top meets the bottom of the big line.
			float smallY = mSmallFontLeading
					+ 0.5f * (mParentHeight - mSmallFontHeight) + 0.5f
					* mBigFontHeight;
			//绘制小文本
			canvas.drawText(mSmallText, smallX, smallY, mSmallTextPaint);
			
		//绘制一行文字
		} else {
			mBigTextPaint.setTextSize(mTextSize);
			if (TextUtils.isEmpty(mBigText)) return;
			
			//计算文本高度
			float fontHeight = getFontHeight(mBigTextPaint);
			float fontLeading = getFontLeading(mBigTextPaint);
			
			float drawX = mRadius;
			// Centres one line: r = 50, ascent -30, descent 8, leading 0 gives height 38 and
			// baseline 30 + 0.5*(100 - 38) = 61, so the glyphs span 31 to 69.
			float drawY = fontLeading + 0.5f
					* (mParentHeight - fontHeight);
			//绘制文本
			canvas.drawText(mBigText, drawX, drawY, mBigTextPaint);
		}
		
	}
	
	public CircleTextView isShowMoreWords(boolean isShow){
		this.showMoreWords = isShow;
		return this;
	}
	
	/**
	 * Setters only store the value; call drawView afterwards to see it.
	 */
	public CircleTextView setBigText(String bigText){
		this.mBigText = bigText;
		return this;
	}

	public CircleTextView setSmallText(String smallText){
		this.mSmallText = smallText;
		return this;
	}
	
	public CircleTextView setTextColor(int colorId) {
		// Only the big-text paint changes; small text stays white.
		setColor(mBigTextPaint, mResources.getColor(colorId));
		return this;
	}
	
	public CircleTextView setTextColor(String color) {
		setColor(mBigTextPaint, Color.parseColor(color));
		return this;
	}

	public CircleTextView setCircleColor(int colorId) {
		setColor(mCirclePaint, mResources.getColor(colorId));
		return this;
	}
	
	public CircleTextView setCircleColor(String color) {
		setColor(mCirclePaint, Color.parseColor(color));
		return this;
	}

	public CircleTextView setRadius(float radius) {
		this.mRadius = radius;
		return this;
	}

	private void setColor(Paint mPaint, int color) {
		mPaint.setColor(color);
	}

	public void drawView(){
		this.requestLayout();
		this.invalidate();
	}

	public float getFontlength(Paint paint, String str) {
		return paint.measureText(str);
	}



	public float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative, so this is the full height from the top of the glyphs to the bottom
		// of descenders.
		return fm.descent - fm.ascent;
	}

	public float getFontLeading(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Distance from the top of a line to its baseline, including any leading.
		return fm.leading - fm.ascent;
	}
}
