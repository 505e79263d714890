/*
 * Decides where the app goes after the welcome screen. A background thread waits 800 ms and then
 * posts exactly one routing message to the main-thread handler: first launch goes to splash,
 * stored credentials go to auto-login, and anything else goes to login. Auto-login registers this
 * activity with UserManager, and its loginState result posts the follow-up message. Each branch
 * that leaves the screen finishes this activity. Subclasses supply the splash and login
 * destinations.
 */
package com.zenvotra.common.app.activity;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvotra.common.R;
import com.zenvotra.common.app.bussiness.UserManager;
import com.zenvotra.common.base.BaseActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.SharedUtil;

public abstract class ESWelcomeActivity extends BaseActivity implements UserManager.LoginStateListener {

	private static final int MESSAGE_SHOW_LOGO = 0;
	private static final int MESSAGE_APP_AUTO_LOGIN = 1;
	private static final int MESSAGE_APP_LOGIN = 2;
	private static final int MESSAGE_APP_UNLOGIN = 3;
	private static final int MESSAGE_APP_SPLASH = 4;

	private LinearLayout launchLayout;
	private ImageView parentLogo;

	@Override
	public int topLayoutId() {
		return 0;
	}

	@Override
	public int centerLayoutId() {
		return R.layout.activity_welcome;
	}

	@Override
	public void onTopViewCreated(View view) {
	}

	@Override
	public void onCenterViewCreated(View view) {
		launchLayout = (LinearLayout) findViewById(R.id.launch_activity_ll);
		RelativeLayout launchTitle = (RelativeLayout) findViewById(R.id.launch_title_rl);
		// Student clients get their own background, and the title block is hidden.
		if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
			launchLayout.setBackgroundResource(R.drawable.welcome_bg_student);
			launchTitle.setVisibility(View.GONE);
		}
	}

	@Override
	public int topCenterLayoutId() {
		return 0;
	}

	@Override
	public void onTopCenterViewCreated(View rootView) {

	}

	@Override
	public void onActivityCreated() {
		// Routing starts here, after the views exist, since the student branch above has already
		// adjusted the layout.
		setOpenCloseAnimation(false);
		routeAfterLogo();
	}

	/**
	 * A logged-in state needs the stored login flag to be true and both the stored account and
	 * password to be non-empty; either empty string overrides the flag.
	 */
	private boolean isLogined() {
		boolean isLogined = SharedUtil.getBoolean(
				getContext(), "PRE_APP_IS_LOGIN", false);
		String account = SharedUtil.getString(getContext(),
				"PRE_LOGIN_ACCOUNT", "");
		String pwd = SharedUtil.getString(getContext(), "PRE_LOGIN_PWD",
				"");
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
			isLogined = false;
		}
		return isLogined;
	}

	/**
	 * Built on the thread that creates the activity, which is the main thread, so navigation and
	 * finish() run there even though the messages come from a worker thread or the login callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_APP_AUTO_LOGIN:
					UserManager.getInstance(getContext()).addLoginStateListener(ESWelcomeActivity.this);
					UserManager.getInstance(getContext()).login();
					break;
				case MESSAGE_APP_LOGIN:
					skipToActivity(AppUtil.getActClass(getContext()));
					finish();
					break;
				case MESSAGE_APP_UNLOGIN:
					skipToLogin();
					finish();
					break;
				case MESSAGE_APP_SPLASH:
					skipToSplash();
					finish();
					break;
			}
		}
	};

	private void routeAfterLogo() {
		new Thread() {

			@Override
			public void run() {
				// The worker thread sleeps, not the UI thread, so the logo stays visible for at
				// least 800 ms without blocking drawing.
				SystemClock.sleep(800);
				handler.sendEmptyMessage(MESSAGE_SHOW_LOGO);
				if (isFirstLaunch()) {
					handler.sendEmptyMessage(MESSAGE_APP_SPLASH);
				} else {
					if (isLogined()) {
						handler.sendEmptyMessage(MESSAGE_APP_AUTO_LOGIN);
					} else {
						handler.sendEmptyMessage(MESSAGE_APP_UNLOGIN);
					}
				}
			}
		}.start();
	}

	protected abstract void skipToLogin();
	protected abstract void skipToSplash();

	@Override
	public void loginState(boolean state) {
		if (state) {
			handler.sendEmptyMessage(MESSAGE_APP_LOGIN);
		} else {
			handler.sendEmptyMessage(MESSAGE_APP_UNLOGIN);
		}
	}

	private boolean isFirstLaunch() {
		// An absent flag counts as a first launch, so a fresh install always goes to splash.
		return SharedUtil.getBoolean(getContext(), "PRE_APP_IS_FIRST_LAUNCH", true);
	}

}
