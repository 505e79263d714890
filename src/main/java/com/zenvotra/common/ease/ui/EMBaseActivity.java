/*
 * Gives chat screens a back(View) handler that layouts can bind with onClick; it finishes the
 * current activity.
 */
package com.zenvotra.common.ease.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 聊天相关页面的父类，布局中的返回按钮 android:onClick="back"
 */
public class EMBaseActivity extends FragmentActivity {

	/**
	 * 返回
	 */
	public void back(View view) {
		finish();
	}
}
