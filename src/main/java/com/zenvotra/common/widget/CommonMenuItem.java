/*
 * Builds a clickable menu row from three children in a RelativeLayout: a shaped image on the left,
 * a text in the middle and an icon on the right, with optional divider lines at the top and
 * bottom. The constructor runs three steps in a fixed order. init reads the XML attributes and
 * fills in default drawables, createLayout makes the children and adds them, and initWidget looks
 * the children up by id into fields. The public setters then keep each stored value and its child
 * in step, and dispatchDraw paints the dividers over the children.
 */
package com.zenvotra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.common.R;

public class CommonMenuItem extends RelativeLayout {

	/**
	 * Fixed ids let the RelativeLayout rules refer to sibling views, and let initWidget find the
	 * children again.
	 */
	private static final int LEFT_VIEW_ID   = 0x101;
	
	private static final int MIDDLE_VIEW_ID = 0x102;
	
	private static final int RIGHT_VIEW_ID  = 0x103;
	
	/**
	 * Filled in by initWidget; createLayout works with local variables of the same names.
	 */
	private CircleImageView leftView;
	
	private TextView  middleView;
	
	private ImageView  rightView;	
	
	/**
	 * Without attributes, init skips the whole array, so every boolean below stays false (both
	 * images GONE and no divider lines), the colours and sizes stay 0 and menuText stays null.
	 */
	private int      menuLineColor;
	
	private int	     menuTextColor;
	
	private int      menuTextSize;
	
	private int      menuHeight;	
	
	private boolean  isUseCircleMenu;
	
	private boolean  menuLeftVisibility;
	
	private boolean  menuRightVisibility;
	
	private boolean  menuLineShowTop;
	
	private boolean  menuLineShowBottom;
			
	private String   menuText;
	
	private Drawable menuBackground;
	
	private Drawable menuLeftDrawable;
	
	private Drawable menuRightDrawable; 
	

	
	
	public CommonMenuItem(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public CommonMenuItem(Context context) {
		// Passes null attributes, which gives the all-false, zero defaults described at the
		// fields.
		this(context,null);
	}

	
	public CommonMenuItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Order matters: createLayout reads the fields that init sets, and initWidget can only
		// find children after createLayout has added them.
		init(context,attrs,defStyle);
		
		createLayout();
		
		initWidget();
		
	}
	
	private void init(Context context, AttributeSet attrs,int defStyle){
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.CommonMenuItem);
			if (ta != null) {
				
				isUseCircleMenu = ta.getBoolean(
						R.styleable.CommonMenuItem_isUseCircleMenu, false);
				
				menuBackground = ta.getDrawable(R.styleable.CommonMenuItem_menu_background);
				
				// A value of 0 here means no height was given, and createLayout then uses a 48dp
				// minimum instead.
				menuHeight = (int) ta.getDimension(R.styleable.CommonMenuItem_menu_height, 0);

                menuLineColor = ta.getColor(R.styleable.CommonMenuItem_menu_line_color, getResources().getColor(R.color.divider_line));
				
				menuLineShowTop = ta.getBoolean(R.styleable.CommonMenuItem_menu_line_show_top, true);
				
				menuLineShowBottom = ta.getBoolean(R.styleable.CommonMenuItem_menu_line_show_bottom, true);
				
				menuLeftDrawable = ta.getDrawable(R.styleable.CommonMenuItem_menu_left_drawable);
				
				menuLeftVisibility = ta.getBoolean(R.styleable.CommonMenuItem_menu_left_visibility, true);
				
				menuRightDrawable = ta.getDrawable(R.styleable.CommonMenuItem_menu_right_drawable);
				
				menuRightVisibility = ta.getBoolean(R.styleable.CommonMenuItem_menu_right_visibility, true);
				
				menuText = ta.getString(R.styleable.CommonMenuItem_menu_text);
				
				menuTextColor = ta.getColor(R.styleable.CommonMenuItem_menu_textColor, getResources().getColor(R.color.msg_title_text_color));
				
				// The default is 16sp converted to pixels and then cut down to an int, e.g. at a
				// scale of 3.0 it gives 48.
				menuTextSize =(int)  ta.getDimension(R.styleable.CommonMenuItem_menu_textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
	
				ta.recycle();
			}
		}
		// These fallbacks run whether or not attributes were supplied, so all three drawables are
		// non-null after init.
		if(menuBackground == null){
			menuBackground = getResources().getDrawable(R.color.common_item_click_selector);
		}
		
		if(menuLeftDrawable == null){
			menuLeftDrawable = getResources().getDrawable(R.drawable.info_moren);
		}
		
		if(menuRightDrawable == null){
			menuRightDrawable = getResources().getDrawable(R.drawable.arrows_right);
		}
	}
	
	private void createLayout(){

		DisplayMetrics dm = getResources().getDisplayMetrics();
				
		// 24dp in pixels is the side of the square right icon, e.g. 48 pixels at density 2.
		int maxValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24 , dm);	
		
		//left view	
		CircleImageView leftView = new CircleImageView(this.getContext());		
		// OVAL clips the left image to a circle or oval, and RECT leaves it rectangular.
		if (isUseCircleMenu) {
			leftView.setDrawType(CircleImageView.DrawType.OVAL);
		} else {
			leftView.setDrawType(CircleImageView.DrawType.RECT);
		}
		
		leftView.setId(LEFT_VIEW_ID);
		setVisibility(leftView,menuLeftVisibility);
		leftView.setImageDrawable(menuLeftDrawable);
		leftView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		leftView.setAdjustViewBounds(true);
		
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);

		// middle view
		TextView middleView = new TextView(this.getContext());		
		middleView.setId(MIDDLE_VIEW_ID);
		middleView.setText(menuText);
		// The unit is pixels because menuTextSize already holds a converted pixel value.
		middleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) menuTextSize);
		// These paddings are raw pixels and are not scaled by density.
		middleView.setPadding(32, 0, 32, 0);
		middleView.setTextColor(menuTextColor);
	    middleView.setGravity(Gravity.CENTER_VERTICAL);
		
		LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The middle view spans the space between the left and right views and is centred
		// vertically.
		lp1.addRule(RelativeLayout.RIGHT_OF, LEFT_VIEW_ID);
		lp1.addRule(RelativeLayout.LEFT_OF, RIGHT_VIEW_ID);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// right view
		ImageView    rightView = new ImageView(this.getContext());
		rightView.setId(RIGHT_VIEW_ID);
		setVisibility(rightView,menuRightVisibility);
		rightView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		rightView.setImageDrawable(menuRightDrawable); 		
		LayoutParams lp2 = new LayoutParams(maxValue,
				maxValue);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		
		addView(leftView,lp);
		addView(middleView,lp1);
		addView(rightView,lp2);
		
		
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// These params can be replaced when a parent adds this view with params of its own, as XML
		// inflation does.
		setLayoutParams(lp3);
		setBackgroundDrawable(menuBackground);
		
		setPadding(64, 0, 32, 0);
		setClickable(true);
		
		// The row's minimum height is 48dp unless a height attribute was given.
		if(menuHeight == 0){
			setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48 , dm));
		}else{
			setMinimumHeight(menuHeight);
		}
	
		// Children never take focus, so the row itself receives focus and clicks as one item.
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
	}
	
	private void setVisibility(View view,boolean visibility){		
		// false gives GONE, which also removes the view from the layout, not just from the
		// drawing.
		view.setVisibility(visibility? View.VISIBLE : View.GONE);
	}
	private void initWidget(){
		// Must run after createLayout; until it does, these fields are null and the setters below
		// would fail.
		leftView   = (CircleImageView) this.findViewById(LEFT_VIEW_ID);
		middleView = (TextView) this.findViewById(MIDDLE_VIEW_ID);
		rightView  = (ImageView) this.findViewById(RIGHT_VIEW_ID);
	}
	
	public void setUseCircleMenu(boolean isUseCircleMenu){
		this.isUseCircleMenu = isUseCircleMenu;
		// OVAL or RECT is picked as in createLayout, and setDrawType then rebuilds the child's
		// layout.
		leftView.setDrawType(isUseCircleMenu? CircleImageView.DrawType.OVAL : CircleImageView.DrawType.RECT);
		this.postInvalidate();
	}
	
	public void setMenuBackground(Drawable menuBackground){
		this.menuBackground = menuBackground;		
		setBackgroundDrawable(menuBackground);
		this.postInvalidate();
	}
	
	public void setMenuLeftDrawable(Drawable menuLeftDrawable){
		this.menuLeftDrawable = menuLeftDrawable;		
		leftView.setImageDrawable(menuLeftDrawable);
		this.postInvalidate();
	}
	
	public void setMenuLeftResource(int resId){
		setMenuLeftDrawable(getResources().getDrawable(resId));
	}
	
	public void setMenuRightDrawable(Drawable menuRightDrawable){
		this.menuRightDrawable = menuRightDrawable;
		rightView.setImageDrawable(menuRightDrawable);
		this.postInvalidate();
	}
	
	public void setMenuRightResource(int resId){
		setMenuRightDrawable(getResources().getDrawable(resId));
	}
	
	public void setMenuLeftVisibility(boolean menuLeftVisibility){
		this.menuLeftVisibility = menuLeftVisibility;
		setVisibility(leftView,menuLeftVisibility);
		this.postInvalidate();
	}
	
	public void setMenuRightVisibility(boolean menuRightVisibility){
		this.menuRightVisibility = menuRightVisibility;
		setVisibility(rightView,menuRightVisibility);
		this.postInvalidate();
	}
	
	public void setMenuText(String menuText){
		this.menuText = menuText;
		middleView.setText(menuText);
		this.postInvalidate();
	}
	
	public void setMenuTextColor(int menuTextColor){
		this.menuTextColor = menuTextColor;
		middleView.setTextColor(menuTextColor);
		this.postInvalidate();
	}
	
	public void setMenuTextSize(int menuTextSize){
		this.menuTextSize = menuTextSize;
		// TextView.setTextSize(float) reads the value in sp, while createLayout passes pixels, so
		// the same number gives different sizes in the two paths.
		middleView.setTextSize((float) menuTextSize);
		this.postInvalidate();
	}
	
	
	public void setViewSize(int size){
		// The size is in dp, e.g. 48 at density 2 gives a minimum height of 96 pixels.
		setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size , getResources().getDisplayMetrics()));
		this.requestLayout();
		this.postInvalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		
		// A new stroke paint with the default width of 0 draws one-pixel hairlines.
		Paint localPaint = new Paint();
		localPaint.setStyle(Paint.Style.STROKE);
		localPaint.setColor(menuLineColor);
				
		if(menuLineShowTop){
			// The lines sit at y = 1 and y = height - 1, inside the bounds, and are drawn after
			// the children so they appear on top.
			canvas.drawLine(0, 1.0F, this.getWidth(), 1.0F, localPaint);
		}
		if(menuLineShowBottom){
			canvas.drawLine(0, this.getHeight()-1, this.getWidth(), this.getHeight()-1, localPaint);
		}
	}
	
	
	/**
	 * Returns the same child instance that initWidget found, so changes made to it also change the
	 * row.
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
