/*
 * Draws a filled circle with one line of text centred in it, on top of whatever the ImageView base
 * draws. init builds a magenta circle paint and a white, centre-aligned text paint at 22sp.
 * onMeasure sizes the view from the spec, or from the text when the size is not exact, then sets
 * the radius to half the measured width. dispatchDraw draws the circle and the text from that
 * radius. Each setter stores its value and calls refresh, which requests a new layout and a
 * redraw.
 */
package com.zenvotra.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 绘制一个圆，并显示文字
 */
public class CircleTextView extends ImageView {
	
	private Resources mResources;

	private Paint mCirclePaint;// 绘制圆的画笔
	private Paint mTextPaint;// 绘制文字的画笔
	/**
	 * Used both as the circle centre's x and y and as its radius, so the circle touches the left
	 * and top edges; every measure pass overwrites it.
	 */
	private float mRadius;// 圆半径
	private float mTextSize;
	private String mText;

	/**
	 * Given in sp; init converts it to pixels once, so later font-scale changes do not affect an
	 * existing view.
	 */
	private static final int TEXT_SIZE = 22;// 默认字体大小，单位为sp

	
	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleTextView(Context context) {
		super(context);
		init();
	}

	public CircleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressWarnings("deprecation")




	
	private void init() {
		// Cached so the colour setters that take resource ids can resolve them.
		mResources = getResources();
		
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setXfermode(null);

		mCirclePaint.setColor(Color.MAGENTA);// default color

		

		// Converts 22sp to pixels using the display's scaled density, e.g. a scale of 2.0 gives 44
		// pixels.
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				TEXT_SIZE, mResources.getDisplayMetrics());

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mTextPaint.setTextSize(mTextSize);
		mTextPaint.setColor(Color.WHITE);
		// Centre alignment makes the x given to drawText the middle of the string, which is why
		// dispatchDraw passes mRadius as x.
		mTextPaint.setTextAlign(Paint.Align.CENTER);// 以居中位置开始绘制文字
		mTextPaint.setStyle(Paint.Style.FILL);
		
		// Placeholder text shown until setText is called; it also sets the size that wrap_content
		// measures.
		mText = "测";

	}

	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The superclass result is replaced on the next line; setMeasuredDimension must still be
		// called before onMeasure returns.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
		// The radius comes from the width only, e.g. a width of 120 gives 60; setRadius then calls
		// refresh, which requests another layout.
		setRadius(this.getMeasuredWidth() / 2);
	}

	/**
	 * 根据测量模式计算宽度，非精确模式时使用文字所需尺寸加上左右内边距
	 * 
	 * @param widthMeasureSpec
	 * @return
	 */
	private int measureWidth(int widthMeasureSpec) {
		int width;
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) // match_parent , accurate
		{
			width = specSize;
		} else {
			// Outside EXACTLY this starts from the size the text needs, plus the padding.
			width = contentSize() + getPaddingLeft() + getPaddingRight();
			// AT_MOST caps the text-based size at the parent's limit, e.g. content plus padding of
			// 80 with a limit of 60 gives 60, while UNSPECIFIED keeps 80.
			if (specMode == MeasureSpec.AT_MOST)// wrap_content
			{
				width = Math.min(width, specSize);
			}
		}
		return width;
	}

	/**
	 * 和measureWidth()同理
	 * 
	 * @param heightMeasureSpec
	 * @return
	 */
	private int measureHeight(int heightMeasureSpec) {
		int height;
		int specMode = MeasureSpec.getMode(heightMeasureSpec);
		int specSize = MeasureSpec.getSize(heightMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {// match_parent , accurate
			height = specSize;
		} else {
			// Uses the same square content size as the width, plus the top and bottom padding.
			height = contentSize() + getPaddingTop() + getPaddingBottom();
			if (specMode == MeasureSpec.AT_MOST) {// wrap_content
				height = Math.min(height, specSize);
			}
		}
		return height;
	}

	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		canvas.drawCircle(mRadius, mRadius, mRadius, mCirclePaint);		

		float x = mRadius;
		// Puts the text baseline so the font box is centred vertically: with radius 50, ascent
		// -20, descent 5 and leading 0, the font height is 25, so y = (100 - 25) / 2 + 20 = 57.5.
		float y = (mRadius * 2 - getFontHeight(mTextPaint)) / 2
				+ getFontLeading(mTextPaint);

		// Prints the text position and measured size to standard output on every draw.
		System.out.println(x + " ==== " + y);
		System.out.println(this.getMeasuredWidth() + " ------ " + this.getMeasuredHeight());		
	
		
		// Drawn after the circle so the text sits on top of it.
		canvas.drawText(mText, x, y, mTextPaint);
	}

	/**
	 * 设置文字
	 * 
	 * @param text
	 *            需要显示的文字
	 */
	public void setText(String text) {
		mText = text;
		refresh();
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param colorId
	 *            颜色id
	 */
	public void setTextColor(int colorId) {
		setColor(mTextPaint, mResources.getColor(colorId));
	}
	
	/**
	 * 设置文字颜色
	 *
	 * @param color
	 *            颜色字符串
	 */
	public void setTextColor(String color) {
		// Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a colour name, and
		// throws IllegalArgumentException for anything else.
		setColor(mTextPaint, Color.parseColor(color));
	}
	

	/**
	 * 设置圆的颜色
	 * 
	 * @param colorId
	 *            颜色id
	 */
	public void setCircleColor(int colorId) {

		setColor(mCirclePaint, mResources.getColor(colorId));

	}
	
	/**
	 * 设置圆的颜色
	 *
	 * @param color
	 *            颜色字符串
	 */
	public void setCircleColor(String color) {
		setColor(mCirclePaint, Color.parseColor(color));
	}

	/**
	 * 设置圆半径
	 * 
	 * @param radius
	 */
	public void setRadius(float radius) {
		
		// Only lasts until the next measure pass, which resets it to half the width.
		mRadius = radius;
		
		refresh();
	}

	private int contentSize() {
		// Takes the larger of the text width and height, so the content box is square, e.g. width
		// 21.3 and height 25.8 give 26.
		return (int) Math.ceil(Math.max(getFontlength(mTextPaint, mText),
				getFontHeight(mTextPaint)));
	}

	private void setColor(Paint mPaint, int color) {
		mPaint.setColor(color);
		refresh();
	}

	// 刷新重绘
	private void refresh() {
		// requestLayout is needed because text changes alter contentSize; invalidate redraws the
		// new colour or text.
		requestLayout();
		invalidate();
	}
	
	/**
	 * 返回指定文字的宽度
	 * @param paint 画笔
	 * @param str	测量的文字字符串
	 * @return	字符串宽度
	 */
	public static float getFontlength(Paint paint, String str) {  
        return paint.measureText(str);  
    }  

   /**
    * 返回一定尺寸文字的高度
    * @param paint	画笔
    * @return	文字高度
    */
	 public static float getFontHeight(Paint paint) {
	        Paint.FontMetrics fm = paint.getFontMetrics();
	        // Ascent is negative, so subtracting it gives the full line height, e.g. 5 - (-20) =
	        // 25.
	        return fm.descent - fm.ascent;
	    }
	 
	// 从顶部开始,到baseline向后的位移调整,即baseline到drawtext的Y坐标的距离  
	 public static float getFontLeading(Paint paint) {  
         Paint.FontMetrics fm = paint.getFontMetrics();  
         // Gives the distance from the top of the font box to the baseline, e.g. 0 - (-20) = 20
         // when there is no leading.
         return fm.leading-fm.ascent;  
     } 
	

}
