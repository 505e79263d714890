/*
 * Shows a modal loading dialog whose frame animation runs while the dialog is shown and stops when
 * it is dismissed.
 */
package com.zenvotra.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvotra.common.R;

public class LoadingDialog extends Dialog {

	private Context mContext;
	private ImageView mLoadIV;
	private RelativeLayout mRLayout;
	private AnimationDrawable mAnimationDrawable;
	public LoadingDialog(Context context) {
		super(context, R.style.LoadingDialog);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_view);
		mLoadIV = (ImageView)findViewById(R.id.loading_iv);
		// The animation is set as the image's background, so getBackground returns the
		// AnimationDrawable to start and stop.
		mLoadIV.setBackgroundResource(R.anim.loading_anim);
		mAnimationDrawable = (AnimationDrawable) mLoadIV.getBackground();
		playAnimation();
	} 
	
	public void dismiss() {
		if(mLoadIV != null){
			mLoadIV.setVisibility(View.GONE);
			mAnimationDrawable.stop();
		}
		super.dismiss();
	}
	
	public void show() {
		// Before the first show, onCreate has not run and mLoadIV is null; super.show then runs
		// onCreate, which starts the animation itself.
		if(mLoadIV != null) playAnimation();
		super.show();
	}
	
	private void playAnimation(){
		mLoadIV.setVisibility(View.VISIBLE);
		mAnimationDrawable.start();
	}

}
