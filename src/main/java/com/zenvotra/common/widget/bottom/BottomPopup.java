/*
 * Shows a full-width popup at the bottom of the screen that offers ways to choose a photo, and
 * forwards the selected picture paths through the default EventBus. The layout is inflated once in
 * init. Its three buttons share one click listener, which starts the matching picture selection,
 * records an event through EventUtil and then dismisses the popup. Lifting a touch above the
 * dialog area also closes it.
 */
package com.zenvotra.common.widget.bottom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zenvotra.common.R;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.util.EventUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import photo.select.library.ImageSelector;
import photo.select.library.inter.PictuerSelecterListener;

/**
 * 功能：底部弹窗（用于选照片）
 */
public class BottomPopup extends PopupWindow implements PictuerSelecterListener {
	private Context mContext;
	private int popupGravity=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	protected final int LIST_PADDING = 0;

	public BottomPopup(Context mContext) {
		super(mContext);
		init(mContext);
	}
	
	public BottomPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public BottomPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	 
	/**
	 * Every constructor routes here, so the content, size, animation and listeners are set once
	 * per instance. Being focusable and outside-touchable with a background set lets a tap outside
	 * the window close it.
	 */
	public void init(Context mContext){
		this.mContext=mContext;
		
		setContentView(LayoutInflater.from(mContext).inflate(
				R.layout.activity_select_picture_new, null));
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottomToTop);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		
		initUI();
	}
	
	private void initUI(){
		getContentView().findViewById(R.id.btn_pick_photo).setOnClickListener(mClickListener);
		getContentView().findViewById(R.id.btn_take_photo).setOnClickListener(mClickListener);
		getContentView().findViewById(R.id.btn_cancel).setOnClickListener(mClickListener);
		// The window is full width, and a finger lifted above the top of dialog_layout dismisses
		// it. Returning true consumes every touch on the content, including those that do not
		// dismiss.
		getContentView().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = getContentView().findViewById(R.id.dialog_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_pick_photo) {
				pickPhoto();
				EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_MINE_SELECTP.name(), UMengDataDistribution.ES_MINE_SELECTP.value());
			} else if (id == R.id.btn_take_photo) {
				takePhoto();
				EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_MINE_PHOTO.name(), UMengDataDistribution.ES_MINE_PHOTO.value());
			} else if (id == R.id.btn_cancel) {
				EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_MINE_CANCEL.name(), UMengDataDistribution.ES_MINE_CANCEL.value());
			}
			// This runs after every branch, so the popup closes once the selector has been
			// started, as well as on cancel.
			BottomPopup.this.dismiss();
		}
	};
	
	/**
	 * 拍照
	 */
	private void takePhoto() {
		ImageSelector.selectPictureByCamera(this.mContext, this, true);
	}

	/**
	 * 选择照片
	 */
	private void pickPhoto() {
		ImageSelector.selectPictureByCrop(this.mContext, this);
	}

	/**
	 * The anchor view only supplies the window to attach to; the popup sits at bottom centre with
	 * zero offset.
	 */
	public void show(View view) {
		this.showAtLocation(view, popupGravity, 0, 0);
	}
	
	/**
	 * Subscribers must accept a List to receive these paths; the popup keeps no copy of them.
	 */
	@Override
	public void onPictuerSelected(List<String> picturePaths) {
		// 选择完照片，则进行提交给eventBus
		EventBus.getDefault().post(picturePaths);
	}
	
}
