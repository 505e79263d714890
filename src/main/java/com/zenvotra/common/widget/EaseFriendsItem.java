/*
 * Builds one clickable menu row: a 40dp icon on the left, a text label in the middle and a 40dp
 * icon on the right, with optional divider lines along the top and bottom edges. Construction
 * reads the CommonMenuItem attributes into fields, builds and adds the three children from those
 * fields, then looks the children up by fixed id into the view fields. Each public setter updates
 * a field and the matching child together.
 */
package com.zenvotra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.widget.CircleImageView.DrawType;

/**
 * 功能：常用菜单
 */
public class EaseFriendsItem extends RelativeLayout {

	/**
	 * The fixed ids let the RelativeLayout rules in createLayout place the text between the icons
	 * and let initWidget find the children again; they only need to be unique inside this row.
	 */
	private static final int LEFT_VIEW_ID = 0x00000101;
	private static final int MIDDLE_VIEW_ID = 0x00000102;
	private static final int RIGHT_VIEW_ID = 0x00000103;
	
	// layout
	private CircleImageView leftView;
	private TextView middleView;
	private ImageView rightView;
	// attribute
	private boolean isUseCircleMenu;
	private Drawable menuBackground;
	private int menuLineColor;
	private boolean menuLineShowTop;
	private boolean menuLineShowBottom;
	private Drawable menuLeftDrawable;
	private boolean menuLeftVisibility;
	private Drawable menuRightDrawable;
	private boolean menuRightVisibility;
	private String menuText;
	private int menuTextColor;
	private int menuTextSize;

	public EaseFriendsItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public EaseFriendsItem(Context context) {
		this(context, null);
	}
	/**
	 * These three calls must stay in this order: createLayout reads the fields that init fills,
	 * and initWidget can only find children once createLayout has added them. Every setter relies
	 * on the view fields that initWidget assigns.
	 */
	public EaseFriendsItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context, attrs, defStyle);
		this.createLayout();
		this.initWidget();
	}
	
	/**
	 * 初始化属性
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// When attrs is null, the attribute block is skipped. The boolean fields then keep Java's
		// default false, so both icons start GONE and no divider lines are drawn. The line colour
		// and text size stay 0, and only the three drawables get fallbacks below.
		TypedArray typedArray;
		if (attrs != null) {
			typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonMenuItem);
			if (typedArray != null) {
				isUseCircleMenu = typedArray.getBoolean(R.styleable.CommonMenuItem_isUseCircleMenu, false);
				menuBackground = typedArray.getDrawable(R.styleable.CommonMenuItem_menu_background);
				menuLineColor = typedArray.getColor(R.styleable.CommonMenuItem_menu_line_color, getResources().getColor(R.color.divider_line));
				menuLineShowTop = typedArray.getBoolean(R.styleable.CommonMenuItem_menu_line_show_top, true);
				menuLineShowBottom = typedArray.getBoolean(R.styleable.CommonMenuItem_menu_line_show_bottom, true);
				menuLeftDrawable = typedArray.getDrawable(R.styleable.CommonMenuItem_menu_left_drawable);
				menuLeftVisibility = typedArray.getBoolean(R.styleable.CommonMenuItem_menu_left_visibility, true);
				menuRightDrawable = typedArray.getDrawable(R.styleable.CommonMenuItem_menu_right_drawable);
				menuRightVisibility = typedArray.getBoolean(R.styleable.CommonMenuItem_menu_right_visibility, true);
				menuText = typedArray.getString(R.styleable.CommonMenuItem_menu_text);
				menuTextColor = typedArray.getColor(R.styleable.CommonMenuItem_menu_textColor, getResources().getColor(R.color.msg_title_text_color));
				// getDimension returns pixels, and dividing by scaledDensity turns that into the
				// sp value that setTextSize(int) expects. Example: with scaledDensity 2.0, an
				// attribute of 32px gives 32 / 2.0 = 16; with no attribute, the default 16 * 2.0 =
				// 32px also gives 16.
				float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
				menuTextSize = Math.round(typedArray.getDimension(R.styleable.CommonMenuItem_menu_textSize, 16 * scaledDensity) / scaledDensity);
				typedArray.recycle();
			}
		}
		// These fallbacks give both icons and the background a non-null drawable at construction,
		// even when the attributes leave them out.
		if (menuBackground == null) {
			menuBackground = getResources().getDrawable(R.color.common_item_click_selector);
		}
		if (menuLeftDrawable == null) {
			menuLeftDrawable = getResources().getDrawable(R.drawable.info_moren);
		}
		if (menuRightDrawable == null) {
			menuRightDrawable = getResources().getDrawable(R.drawable.arrows_right);
		}
	}
	
	/**
	 * 创建布局
	 */
	private void createLayout() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// 默认的高度和宽度
		int maxValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, displayMetrics);
		// 左边布局
		{
			// view
			CircleImageView leftView = new CircleImageView(getContext());
			// The flag picks the CircleImageView draw shape, the same mapping setUseCircleMenu
			// applies later. This local shadows the leftView field, which stays null until
			// initWidget runs.
			if (isUseCircleMenu) {
				leftView.setDrawType(DrawType.OVAL);
			} else {
				leftView.setDrawType(DrawType.RECT);
			}
			leftView.setId(LEFT_VIEW_ID);
			setVisibility(leftView, menuLeftVisibility);
			leftView.setImageDrawable(menuLeftDrawable);
			leftView.setScaleType(ScaleType.CENTER_INSIDE);
			leftView.setAdjustViewBounds(true);
			// Both icons use the same square of 40dp converted to pixels, e.g. 120px at a density
			// of 3.
			RelativeLayout.LayoutParams relativeLayoutParams = 
					new RelativeLayout.LayoutParams(maxValue, maxValue);
			relativeLayoutParams.addRule(ALIGN_PARENT_LEFT);
			relativeLayoutParams.addRule(CENTER_VERTICAL);
			addView(leftView, relativeLayoutParams);
		}
		// 中间布局（位于左右两个图标之间）
		{
			// view
			TextView middleView = new TextView(getContext());
			middleView.setId(MIDDLE_VIEW_ID);
			middleView.setText(menuText);
			middleView.setTextSize(menuTextSize);
			// setPadding takes raw pixels, not dp, so this gap around the text gets physically
			// smaller as screen density rises; the row padding below works the same way.
			middleView.setPadding(24, 0, 16, 0);
			middleView.setTextColor(menuTextColor);
			middleView.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams relativeLayoutParams = 
					new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// RelativeLayout resolves id-based rules by dependency at layout time, so anchoring to
			// the right icon works even though that icon is added after this view.
			relativeLayoutParams.addRule(RIGHT_OF, LEFT_VIEW_ID);
			relativeLayoutParams.addRule(LEFT_OF, RIGHT_VIEW_ID);
			relativeLayoutParams.addRule(CENTER_VERTICAL);
			addView(middleView, relativeLayoutParams);
		}
		// 右边布局
		{
			// view
			ImageView rightView = new ImageView(getContext());
			rightView.setId(RIGHT_VIEW_ID);
			setVisibility(rightView, menuRightVisibility);
			rightView.setScaleType(ScaleType.CENTER_INSIDE);
			rightView.setImageDrawable(menuRightDrawable);
			RelativeLayout.LayoutParams relativeLayoutParams = 
					new RelativeLayout.LayoutParams(maxValue, maxValue);
			relativeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
			relativeLayoutParams.addRule(CENTER_VERTICAL);
			addView(rightView, relativeLayoutParams);
		}
		// 自身
		{
			RelativeLayout.LayoutParams relativeLayoutParams = 
					new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// The row asks for full width and wrap_content height, and setMinimumHeight then keeps
			// it at least 60dp tall, leaving room around the 40dp icons.
			setLayoutParams(relativeLayoutParams);
			setBackgroundDrawable(menuBackground);
			setPadding(32, 0, 32, 0);
			// Together with FOCUS_BLOCK_DESCENDANTS below, this makes the row itself receive
			// presses and focus rather than its children.
			setClickable(true);
			setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, displayMetrics));
			// 屏蔽子view的焦点
			setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
	}
	
	/**
	 * 设置view的显示状态
	 * @param view
	 * @param visibility
	 */
	private void setVisibility(View view, boolean visibility) {
		// GONE rather than INVISIBLE, so a hidden icon gives up its space in the layout.
		view.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	/**
	 * 初始化组件
	 */
	private void initWidget() {
		leftView = (CircleImageView) findViewById(LEFT_VIEW_ID);
		middleView = (TextView) findViewById(MIDDLE_VIEW_ID);
		rightView = (ImageView) findViewById(RIGHT_VIEW_ID);
	}

	/**
	 * 设置左边图标是否绘制为圆形
	 * @param isUseCircleMenu
	 */
	public void setUseCircleMenu(boolean isUseCircleMenu) {
		this.isUseCircleMenu = isUseCircleMenu;
		leftView.setDrawType(isUseCircleMenu ? DrawType.OVAL : DrawType.RECT);
		// postInvalidate only schedules a redraw of the row; the setter on the child has already
		// asked for its own update.
		postInvalidate();
	}
	
	/**
	 * 设置整个布局的背景
	 * @param menuBackground
	 */
	public void setMenuBackground(Drawable menuBackground) {
		this.menuBackground = menuBackground;
		setBackgroundDrawable(menuBackground);
		postInvalidate();
	}
	
	/**
	 * 设置左边Item的图标
	 * @param menuLeftDrawable
	 */
	public void setMenuLeftDrawable(Drawable menuLeftDrawable) {
		this.menuLeftDrawable = menuLeftDrawable;
		leftView.setImageDrawable(menuLeftDrawable);
		postInvalidate();
	}
	
	/**
	 * 设置左边Item的图标的Id号
	 * @param resId
	 */
	public void setMenuLeftResource(int resId) {
		// The id is resolved and handed to setMenuLeftDrawable, so the stored field and the child
		// image stay in step.
		setMenuLeftDrawable(getResources().getDrawable(resId));
	}
	
	/**
	 * 设置右边Item的图标
	 * @param menuRightDrawable
	 */
	public void setMenuRightDrawable(Drawable menuRightDrawable) {
		this.menuRightDrawable = menuRightDrawable;
		rightView.setImageDrawable(menuRightDrawable);
		postInvalidate();
	}
	
	/**
	 * 设置右边Item的图标的Id号 
	 * @param resId
	 */
	public void setMenuRightResource(int resId) {
		setMenuRightDrawable(getResources().getDrawable(resId));
	}
	
	/**
	 * 设置左Item的显示状态
	 * @param menuLeftVisibility
	 */
	public void setMenuLeftVisibility(boolean menuLeftVisibility) {
		this.menuLeftVisibility = menuLeftVisibility;
		setVisibility(leftView, menuLeftVisibility);
		postInvalidate();
	}
	
	/**
	 * 设置右Item的显示状态
	 * @param menuRightVisibility
	 */
	public void setMenuRightVisibility(boolean menuRightVisibility) {
		this.menuRightVisibility = menuRightVisibility;
		setVisibility(rightView, menuRightVisibility);
		postInvalidate();
	}

	/**
	 * 设置文本
	 * @param menuText
	 */
	public void setMenuText(String menuText) {
		this.menuText = menuText;
		middleView.setText(menuText);
		postInvalidate();
	}
	
	public void setMenuTextColor(int menuTextColor) {
		this.menuTextColor = menuTextColor;
		middleView.setTextColor(menuTextColor);
		postInvalidate();
	}
	
	/**
	 * 设置文本大小
	 * @param menuTextSize
	 */
	public void setMenuTextSize(int menuTextSize) {
		this.menuTextSize = menuTextSize;
		middleView.setTextSize(menuTextSize);
		postInvalidate();
	}
	
	/**
	 * 作画
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the divider lines paint over any child that touches the top
		// or bottom edge.
		super.dispatchDraw(canvas);
		// A new stroke Paint is made on every draw. With the default zero stroke width it draws a
		// hairline in menuLineColor, which has no setter and comes only from attributes.
		Paint localPaint = new Paint();
		localPaint.setStyle(Style.STROKE);
		localPaint.setColor(menuLineColor);
		if (menuLineShowTop) {
			// The top line is drawn at y = 1 and the bottom line at height - 1, so at a height of
			// 180 the bottom line falls at y = 179, inside the view's bounds.
			canvas.drawLine(0, 1, getWidth(), 1, localPaint);
		}
		if (menuLineShowBottom) {
			canvas.drawLine(0, getHeight() - 1, getWidth(),
					getHeight() - 1, localPaint);
		}
	}

	/**
	 * These getters hand out the children themselves; changes made through them bypass the stored
	 * fields that the setters keep.
	 */
	public CircleImageView getLeftView() {
		return leftView;
	}

	public ImageView getRightView() {
		return rightView;
	}
	
	public TextView getMiddleView() {
		return middleView;
	}

}
