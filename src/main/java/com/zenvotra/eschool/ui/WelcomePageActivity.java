/*
 * Shows the first-run guide, which uses three images and a final page whose button opens the login
 * screen. The layout hooks hide the top bar and turn off the open and close animation. The other
 * BaseTitleActivity callbacks are left empty.
 */
package com.zenvotra.eschool.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.widget.GuideContoler;
import com.zenvotra.eschool.R;

public class WelcomePageActivity extends BaseTitleActivity {

    @Override
    public int centerLayoutId() {
		return R.layout.layout_welcomepage;
	}
    
    @Override
    public void onCenterViewCreated(View centerView) {
 	   setOpenCloseAnimation(false);
 	   showTopView(false);
    }

	@Override
	public void setData() {
		
	}

	@Override
	public void leftClick(View v) {
		
	}

	@Override
	public void rightClick(View v) {
		
	}

	@Override
	public void onOtherClick(View v) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GuideContoler contoler = new GuideContoler(this);
		// The images and the inflated final page are handed to the guide controller together. The
		// button listener is attached to that same view instance, so it has to be found on v and
		// not on the activity.
		int[] imgs = { R.drawable.welcomepage_1,R.drawable.welcomepage_2,R.drawable.welcomepage_3};
		View v = LayoutInflater.from(this).inflate(R.layout.activity_finalpage,null);
		contoler.init(imgs,v);
		v.findViewById(R.id.btn_welcome).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				skipToActivity(ESLoginActivity.class);
				// Finishing here keeps the back key on the login screen from returning to the
				// guide.
				WelcomePageActivity.this.finish();
			}
		});
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void initParams() {
		
	}

}
