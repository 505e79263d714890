/*
 * An empty BaseActivity screen: every layout id is 0, and each view callback and onActivityCreated
 * does nothing, so it adds no content of its own.
 */
package com.zenvotra.common.app.activity;

import android.view.View;

import com.zenvotra.common.base.BaseActivity;

public class SplashActivity extends BaseActivity {
	@Override
	public int topLayoutId() {
		return 0;
	}

	@Override
	public int topCenterLayoutId() {
		return 0;
	}

	@Override
	public int centerLayoutId() {
		return 0;
	}

	@Override
	public void onTopViewCreated(View view) {

	}

	@Override
	public void onTopCenterViewCreated(View rootView) {

	}

	@Override
	public void onCenterViewCreated(View view) {

	}

	@Override
	public void onActivityCreated() {

	}
}
