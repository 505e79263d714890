/*
 * Runs phone-number registration: the user fills in phone, verification code and two password
 * fields, and the register button checks them locally before a background task enqueues the
 * register call. A successful response stores the account and password under the same preference
 * keys that ESWelcomeActivity reads for auto-login, then starts a login through UserManager. Its
 * loginState callback finishes every activity and opens the main screen. A single Timer drives the
 * 180-second countdown on the get-code label and is cancelled in onDestroy. PwdWatcher keeps the
 * shared length flag that prepareRegist reads.
 */
package com.zenvotra.common.app.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.app.bussiness.UserManager;
import com.zenvotra.common.base.AppManager;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.IdResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.common.util.ToastManager;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ESRegisterActivity extends BaseTitleActivity implements UserManager.LoginStateListener {
	private EditText etIphone;
	private EditText etAuthCode;
	private EditText etPassword;
	private EditText etRePassword;

	private View viewIphone;
	private View viewAuthCode;
	private View viewPassword;
	private View viewRePassword;

	private Button regBtn;

	private TextView tv_authcode;
	/**
	 * The current countdown task, kept in a field so the tick itself can cancel it once the count
	 * reaches zero.
	 */
	TimerTask task;

	//创建Timer对象
	private Timer timer = new Timer();
	/**
	 * Seconds left in the countdown; it is written in onOtherClick and decremented only on the UI
	 * thread inside the posted tick.
	 */
	private int time;
	//密码长度是否在6-12位之间
	private boolean localVerifyAccess = false;

	@Override
	public int centerLayoutId() {
		return R.layout.activity_register_new;
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		initView();
	}

	private void initView() {
		setMiddleTxt(getResources().getString(R.string.reg_user_register));

		tv_authcode = (TextView) findViewById(R.id.tv_reg_authcode);  //获取验证码
		hideRight();

		etIphone = (EditText) findViewById(R.id.et_iphone);  //手机账号
		etAuthCode = (EditText) findViewById(R.id.et_authCode); //验证码
		etPassword = (EditText) findViewById(R.id.et_password); //密码
		etRePassword = (EditText) findViewById(R.id.et_rePassword); //重复密码


		viewIphone = findViewById(R.id.view_iphone);
		viewAuthCode = findViewById(R.id.view_authCode);
		viewPassword = findViewById(R.id.view_password);
		viewRePassword = findViewById(R.id.view_rePassword);

		regBtn = (Button) findViewById(R.id.reg_btn);
	}

	@Override
	public void initParams() {

	}

	@Override
	public void setData() {

	}

	@Override
	public void setListener() {
		tv_authcode.setOnClickListener(this);
		regBtn.setOnClickListener(this);

		etPassword.addTextChangedListener(new PwdWatcher(etPassword));
		etRePassword.addTextChangedListener(new PwdWatcher(etRePassword));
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
		int id = v.getId();
		// Disabling the label first means a second tap cannot start another countdown until this
		// one ends.
		if (id == tv_authcode.getId()) {
			tv_authcode.setEnabled(false);

			task = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The first tick runs at once and shows 180, and each later tick one
							// second on shows one less. When the count reaches 0, 180 seconds
							// after the tap, the label is re-enabled, its text is reset and the
							// task stops.
							if (time <= 0) {
								tv_authcode.setEnabled(true);
								tv_authcode.setText("立即获取");
								task.cancel();
							} else {
								tv_authcode.setText("" + time);
							}
							time--;
						}
					});
				}
			};
			time = 180;
			timer.schedule(task, 0, 1000);
		}
		else if (id == regBtn.getId()) {
			prepareRegist();
		}
	}

	/**
	 * Checks run in a fixed order and only the first failing one is reported, with focus moved to
	 * that field. The verification code is not checked here.
	 */
	private void prepareRegist() {
		String username = etIphone.getText().toString().trim();
		String code = etAuthCode.getText().toString().trim();
		String pwd = etPassword.getText().toString().trim();
		String confirmPwd = etRePassword.getText().toString().trim();

		if (TextUtils.isEmpty(username)) {
			ToastManager.getInstance(getContext()).show(getResources().getString(R.string.User_name_cannot_be_empty));
			etIphone.requestFocus();
		} else if (!StringUtil.checkIsMobile(username)) {
			ToastManager.getInstance(getContext()).show(getResources().getString(R.string.reg_intput_right_number));
			etIphone.requestFocus();
		} else if (TextUtils.isEmpty(pwd)) {
			ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Password_cannot_be_empty));
			etPassword.requestFocus();
		} else if (TextUtils.isEmpty(confirmPwd)) {
			ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Confirm_password_cannot_be_empty));
			etRePassword.requestFocus();
		} else if (!pwd.equals(confirmPwd)) {
			ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Two_input_password));
		} else if (!localVerifyAccess) {
			ToastManager.getInstance(getContext()).show("密码长度需在6-12位之间");
		} else {
			showWaiting(getResources().getString(R.string.Is_the_registered));
			// The waiting dialog stays up until reqRegist's callback or loginState hides it.
			RESTUtil.getRest().executeTask(new RegistRunnable(username, pwd, code));
		}
	}

	private void reqRegist(final String username, final String pwd, String code) {
		RESTService mRestService = RESTUtil.getRest().getService("uc");
		// The username is sent both as the account and as the last argument, and the client type
		// is always TOURIST.
		Call<IdResp> mCall = mRestService.register(username, pwd, ClientType.TOURIST.value(), username);
		mCall.enqueue(new retrofit.Callback<IdResp>() {
			@Override
			public void onResponse(Response<IdResp> response, Retrofit retrofit) {
				if (response.isSuccess()) {
					// These keys are the credentials UserManager's login and ESWelcomeActivity's
					// isLogined look up, so they must be written before login() is called.
					SharedUtil.putString(getContext(), "PRE_LOGIN_ACCOUNT", username);
					SharedUtil.putString(getContext(), "PRE_LOGIN_PWD", pwd);
					UserManager.getInstance(getContext()).addLoginStateListener(ESRegisterActivity.this);
					UserManager.getInstance(getContext()).login();
				} else {
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
				hideWaiting();
			}

			@Override
			public void onFailure(Throwable throwable) {
				hideWaiting();
				ToastManager.getInstance(getContext()).show(getResources().getString(R.string.Registration_failed));
				LogUtils.d(throwable.getLocalizedMessage());
			}
		});
	}

	@Override
	public void loginState(boolean state) {
		hideWaiting();
		if (state) {
			// Clearing the activity stack before opening the main screen means Back cannot return
			// to registration or login.
			AppManager.getAppManager().finishAllActivity();
			skipToActivity(AppUtil.getActClass(getContext()));
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops any countdown still running so no tick touches views after
		// the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity clears the error markers on both password fields.
		etPassword.setError(null);
		etRePassword.setError(null);
		return super.onTouchEvent(event);
	}

	/**
	 * Carries the trimmed values captured at validation time to the REST executor, so the task
	 * does not read the fields again.
	 */
	private class RegistRunnable implements Runnable {

		private String username;
		private String pwd;
		private String code;

		private RegistRunnable(String username, String pwd, String code) {
			this.username = username;
			this.pwd = pwd;
			this.code = code;
		}

		@Override
		public void run() {
			reqRegist(username, pwd, code);
		}
	}

	private class PwdWatcher implements TextWatcher {

		private EditText mEditTxt;

		public PwdWatcher(EditText mEditTxt) {
			this.mEditTxt = mEditTxt;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The length is of the raw text, spaces included. For example, 5 characters give
			// false, 6 or 12 give true, and 13 give false.
			if (s.length() >= 6 && s.length() <= 12) {
				localVerifyAccess = true;
			} else {
				localVerifyAccess = false;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
