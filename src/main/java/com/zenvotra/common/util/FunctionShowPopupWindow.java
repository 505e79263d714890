/*
 * Shows a full-width popup of wrap-content height, built from one fixed layout with a title, a
 * content text and two buttons, and meant to be subclassed. Every constructor calls init, which
 * inflates the layout, sets focus and touch behaviour and then calls initUI to bind the four text
 * views. Tapping either button runs the matching hook, chooseOne or chooseTwo, and then dismisses
 * the popup; both hooks are empty here. The text setters write to the views bound in initUI, so
 * they work only after construction.
 */
package com.zenvotra.common.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.enums.ClientType;

/**
 * 弹出框基础类
 */
public class FunctionShowPopupWindow extends PopupWindow {

	private Context mContext;
	protected final int LIST_PADDING = 0;

	private TextView title;
	private TextView content;
	private TextView tv1;
	private TextView tv2;

	/**
	 * Gravity used by show; nothing in this class changes it from CENTER.
	 */
	private int popupGravity = Gravity.CENTER;

	public FunctionShowPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FunctionShowPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FunctionShowPopupWindow(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		mContext = context;

		setContentView(LayoutInflater.from(mContext).inflate(R.layout.layout_base_popup, null));
		// 设置宽度
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置高度
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow可获得焦点
		setFocusable(true);
		// 设置PopupWindow是否能响应点击事件
		setTouchable(true);
		// 设置点击外部不消失
		setOutsideTouchable(false);
		setBackgroundDrawable(new BitmapDrawable());

		initUI();
	}

	private void initUI() {
		title = (TextView) getContentView().findViewById(R.id.dialog_update_desc);
		content = (TextView) getContentView().findViewById(R.id.dialog_update_content);
		tv1 = (TextView) getContentView().findViewById(R.id.dialog_update_cancel);
		tv2 = (TextView) getContentView().findViewById(R.id.dialog_update_ensure);
		// Student clients get both button texts in the student green; other client types keep the
		// layout's colours.
		if(AppUtil.getClientType(mContext).equals(ClientType.STUDENT)){
			tv1.setTextColor(mContext.getResources().getColor(R.color.student_style_green));
			tv2.setTextColor(mContext.getResources().getColor(R.color.student_style_green));
		}
		tv1.setOnClickListener(mClickListener);
		tv2.setOnClickListener(mClickListener);

		// Dismisses on an ACTION_OUTSIDE event and consumes it; any other event returns false so
		// the child views still get it.
		getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Shared by both buttons: the view id picks the hook, and dismiss runs only after the hook
	 * returns, so a subclass hook still sees the popup showing.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id1 = v.getId();
			if (id1 == R.id.dialog_update_cancel) {
				chooseOne();
			} else if (id1 == R.id.dialog_update_ensure) {
				chooseTwo();
			}
			// Runs for any clicked view with this listener, even one whose id matches neither
			// button.
			dismiss();
		}
	};

	/**
	 * 选择完成：取消
	 */
	public void chooseOne() {
	}

	/**
	 * 选择完成：确定
	 */
	public void chooseTwo() {
	}

	public void show(View view) {
		// Anchors to the window holding the given view, centred with no x or y offset.
		showAtLocation(view, popupGravity, 0, 0);
	}

	public void setBtnOneVisible(){
		// Uses GONE rather than INVISIBLE, so the first button also gives up its space in the
		// layout.
		tv1.setVisibility(View.GONE);
	}

	public void setBtn1(String str){
		tv1.setText(str);
	}

	public void setBtn2(String str){
		tv2.setText(str);
	}

	public void setTitle(String str) {
		title.setText(str);
	}

	public void setContent(String str) {
		content.setText(str);
	}
}
