/*
 * Shows the student login screen, filled in from shared preferences with the last account,
 * password, school name and school logo, and starts a login through UserManager. prepareLogin
 * writes the typed account and password to preferences, registers this activity as a login-state
 * listener and then calls login(). loginState hides the waiting dialog and, on success, opens the
 * activity class AppUtil picks and closes this one. When a field gains focus the soft keyboard
 * height is stored in a separate preferences file, a touch that reaches the activity hides the
 * keyboard, and onRestart reloads the saved credentials.
 */
package com.zenvotra.common.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.app.bussiness.UserManager;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.common.widget.ClearEditText;
import com.zenvotra.common.zone.utils.ImageFetcher;
import com.zenvotra.common.zone.utils.ScreenUtils;

public class ESLoginStudentActivity extends BaseTitleActivity implements
		UserManager.LoginStateListener, ClearEditText.ClearEditTextFocusListener {

	/**
	 * Set to this activity in onCenterViewCreated, so it is null until then.
	 */
	private Context mContext;

	private Button mLoginButton;
	private ClearEditText mAccountEdit;
	private ClearEditText mPwdEdit;
	private TextView mForgetpwdTv;
	private CircleImageView mSchoolImg;
	private TextView mSchoolNameTv;
	private ImageView backIv;
	/**
	 * Looked up once in onCenterViewCreated and used by onTouchEvent to hide the keyboard.
	 */
	InputMethodManager manager;

	private ImageFetcher mImagePic;

	@Override
	public int centerLayoutId() {
		return R.layout.activity_login_student;
	}

	@Override
	public void onCenterViewCreated(View view) {
		showTopView(false);
		mContext = this;
		mLoginButton = (Button) findViewById(R.id.login_btn);
		mAccountEdit = (ClearEditText) findViewById(R.id.login_username_et);
		mPwdEdit = (ClearEditText) findViewById(R.id.login_pwd_et);
		mForgetpwdTv = (TextView) findViewById(R.id.forget_password_tv);
		mSchoolNameTv = (TextView) findViewById(R.id.login_school_name);
		mSchoolImg = (CircleImageView) findViewById(R.id.my_user_icon);
		backIv = (ImageView) findViewById(R.id.login_student_back);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	public void onActivityCreated() {
		// Listeners and data are applied here, after onCenterViewCreated has found the views,
		// because both steps dereference those fields.
		setOpenCloseAnimation(false);
		setListener();
		setData();
	}

	@Override
	public void initParams() {

	}

	@Override
	public void setData() {
		// An empty string is the default when nothing has been saved yet, so a first login shows
		// empty fields; the school name falls back to the built-in default label.
		mAccountEdit.setText(SharedUtil.getString(getContext(),
				"PRE_LOGIN_ACCOUNT", ""));
		mPwdEdit.setText(SharedUtil.getString(getContext(),
				"PRE_LOGIN_PWD", ""));
		mSchoolNameTv.setText(SharedUtil.getString(mContext,
				"schoolName", "e校通"));

		// The logo URL comes from preferences; the default drawable is passed so the icon still
		// shows something when the URL is empty.
		EaseUserUtils.setWebPictrue(mContext,
				SharedUtil.getString(mContext, "schoolLogo", ""),
				mSchoolImg, R.drawable.app_defaultimg);
	}

	@Override
	public void setListener() {
		mLoginButton.setOnClickListener(this);
		mForgetpwdTv.setOnClickListener(this);
		// ClearEditText reports focus changes back through onFocusChange below.
		mAccountEdit.setmOnFocusChangeListener(this);
		mPwdEdit.setmOnFocusChangeListener(this);
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ESLoginStudentActivity.this.finish();
				
			}
		});
	}

	private void prepareLogin() {
		String account = mAccountEdit.getText().toString();
		String pwd = mPwdEdit.getText().toString();
		// 判断输入的帐号和密码是否为空
		if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
			showWaiting(getResources().getString(R.string.Is_landing));
			SharedUtil.putString(getContext(),
					"PRE_LOGIN_ACCOUNT", account);
			SharedUtil.putString(getContext(), "PRE_LOGIN_PWD",
					pwd);
			// The listener is registered before login() is called so the result reaches
			// loginState.
			UserManager.getInstance(getContext()).addLoginStateListener(this);
			UserManager.getInstance(getContext()).login();
		} else {
			ToastManager.getInstance(getContext()).show(
					getResources().getString(R.string.login_error_tip));
		}
	}

	@Override
	public void loginState(boolean state) {
		// The waiting dialog is hidden on both outcomes; on failure this screen stays open and
		// shows nothing more here.
		hideWaiting();
		if (state) {
			skipToActivity(AppUtil.getActClass(getContext()));
			finish();
		}
	}

	@Override
	public void leftClick(View v) {

	}

	@Override
	public void rightClick(View v) {

	}

	@Override
	public void onOtherClick(View v) {
		int id = v.getId();
		// Clicks are matched by view id against the two views registered with this listener in
		// setListener.
		if (id == mLoginButton.getId()) {
			prepareLogin();
		} else if (id == mForgetpwdTv.getId()) {
			skipToActivity(ESReSetPwdActivity.class);
			// Opening the reset screen also records an analytics event under the enum's name and
			// value.
			EventUtil.setMobclickAgentEvent(mContext,
					UMengDataDistribution.ES_USERLOGIN_FORHETPWD.name(),
					UMengDataDistribution.ES_USERLOGIN_FORHETPWD.value());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads both fields when the activity comes back to the front, so they match whatever is
		// currently saved in preferences.
		mAccountEdit.setText(SharedUtil.getString(getContext(),
				"PRE_LOGIN_ACCOUNT", ""));
		mPwdEdit.setText(SharedUtil.getString(getContext(),
				"PRE_LOGIN_PWD", ""));
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is handled, and only for touches no child view consumed; the keyboard
		// is hidden just when a focused view with a window token exists.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(boolean onFocus) {
		// Only gaining focus matters; isActive() with no argument reports whether the input method
		// is active for any view.
		if (onFocus) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager.isActive()) {
				SharedPreferences sp = getSharedPreferences("EmotionKeyboard",
						MODE_PRIVATE);
				int keyBoardHeight = ScreenUtils.getSupportSoftInputHeight(this);
				// A height of 0 or less means no usable reading, so the stored value is left
				// untouched; any height at or below MININPUT_HEIGHT is raised to MININPUT_HEIGHT
				// before saving, so a reading of 1 pixel is stored as MININPUT_HEIGHT.
				if (keyBoardHeight > 0) {
					if (keyBoardHeight <= ScreenUtils.MININPUT_HEIGHT) {
						keyBoardHeight = ScreenUtils.MININPUT_HEIGHT;
					}
					sp.edit()
							.putInt("soft_input_height",
									keyBoardHeight).apply();
				}
			}
		}
	}
}
