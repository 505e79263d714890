/*
 * A text-size preview screen. Each of the three radio buttons, when clicked, sets the size of a
 * sample text view. The right title button reads "确定" but its handler is empty, so a choice only
 * changes the preview shown here.
 */
package com.zenvotra.common.app.activity.myself;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;

/**
 * 字体大小 小,中,大
 *
 */
public class TextSizeActivity extends BaseTitleActivity {

	private RadioButton mSmallbtn;
	private RadioButton mNormalbtn;
	private RadioButton mBigbtn;
	private TextView mText;

	public int centerLayoutId() {
		return R.layout.activity_textsize;
	}

	public void onCenterViewCreated(View view) {
		mSmallbtn = (RadioButton) findViewById(R.id.rabtnSmall);
		mNormalbtn = (RadioButton) findViewById(R.id.rabtnNorm);
		mBigbtn = (RadioButton) findViewById(R.id.rabtnBig);
		mText = (TextView) findViewById(R.id.textshow_tv);
		showRightBtn();
		setRightBtnTxt("确定");
	}

	@Override
	public void setData() {
	}

	@Override
	public void initParams() {
	}

	@Override
	public void setListener() {
		mSmallbtn.setOnClickListener(this);
		mNormalbtn.setOnClickListener(this);
		mBigbtn.setOnClickListener(this);
	}

	@Override
	public void leftClick(View v) {
		finish();
	}

	@Override
	public void rightClick(View v) {
	}

	@Override
	public void onOtherClick(View v) {
		// The clicked view's id is compared with each button's id. A click from any other view
		// changes nothing.
		int i=v.getId();
		if(i==mSmallbtn.getId()){
			// setTextSize(float) uses scaled pixels, so small, normal and big map to 12, 16 and 20
			// sp.
			mText.setTextSize(12);// 设置textView大小的方法
		}
		else if(i==mNormalbtn.getId()){
			mText.setTextSize(16);// 设置textView大小的方法
		}
		else if(i==mBigbtn.getId()){
			mText.setTextSize(20);// 设置textView大小的方法
		}
	}
}
