/*
 * Shows a full-width bottom popup for sharing one fixed download link. Two buttons send the link
 * as plain text to a named activity in another app through the system chooser. One button copies
 * it to the clipboard and confirms with a toast, and one only closes the popup. Setup mirrors
 * BottomPopup, plus a ClipboardManager that copy uses. Every click ends by dismissing the popup.
 */
package com.zenvotra.common.widget.bottom;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zenvotra.common.R;
import com.zenvotra.common.util.ToastManager;

/**
 * 功能：底部弹窗（用于分享）
 */
public class BottomSharePopup extends PopupWindow {
	private Context mContext;
	private int popupGravity=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
	private ClipboardManager myClipboard;
	
	protected final int LIST_PADDING = 0;

	public BottomSharePopup(Context mContext) {
		super(mContext);
		init(mContext);
	}
	
	public BottomSharePopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public BottomSharePopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	 
	public void init(Context mContext){
		this.mContext=mContext;
		
		setContentView(LayoutInflater.from(this.mContext).inflate(
				R.layout.activity_about_share, null));
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottomToTop);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// The clipboard service is looked up once here; copy depends on it, and every constructor
		// runs init, so it is always set.
		myClipboard = (ClipboardManager)this.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		initUI();
	}
	
	private void initUI(){
		getContentView().findViewById(R.id.iv_share_weixin).setOnClickListener(mClickListener);
		getContentView().findViewById(R.id.iv_share_qq).setOnClickListener(mClickListener);
		getContentView().findViewById(R.id.iv_share_copy).setOnClickListener(mClickListener);
		getContentView().findViewById(R.id.btn_down).setOnClickListener(mClickListener);
		// As in BottomPopup, lifting a finger above the top of dialog_layout dismisses the popup,
		// and every touch on the content is consumed.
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
			if (id == R.id.iv_share_weixin) {
				shareWeixin();
			} else if (id == R.id.iv_share_qq) {
				shareQQ();
			} else if (id == R.id.iv_share_copy) {
				copy();
			} else if (id == R.id.btn_down) {
				BottomSharePopup.this.dismiss();
			}
			// This runs after every branch, so sharing and copying also close the popup.
			BottomSharePopup.this.dismiss();
		}
	};
	
	public void show(View view) {
		this.showAtLocation(view, popupGravity, 0, 0);
	}
	
	private void shareQQ() {
        // Setting a component makes the intent explicit for one activity. createChooser then wraps
        // it, and startActivity runs on mContext, so the context passed to the constructor is the
        // one that launches it.
        Intent intent = new Intent();        
        intent.setAction(Intent.ACTION_SEND);
        ComponentName component = new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(component);
        intent.putExtra(Intent.EXTRA_TEXT, "http://www.appdownload.example/appxz1.html");
        intent.setType("text/plain");

        mContext.startActivity(Intent.createChooser(intent, "分享"));
	}

	private void shareWeixin() {
		Intent intent = new Intent();        
        intent.setAction(Intent.ACTION_SEND);
        ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI") ; 
        intent.setComponent(componentName);
        intent.putExtra(Intent.EXTRA_TEXT, "http://www.appdownload.example/appxz1.html");
        intent.setType("text/plain");
        mContext.startActivity(Intent.createChooser(intent, "分享"));
	}
	
	private void copy() {
		String text = "http://www.appdownload.example/appxz1.html";
		// The first argument to newPlainText is only the clip's label. The clip holds just the
		// link text and replaces whatever the primary clip held before.
		ClipData myClip = ClipData.newPlainText("text", text);
		myClipboard.setPrimaryClip(myClip);
		ToastManager.getInstance(mContext).show("已复制到剪贴板");
	}
}
