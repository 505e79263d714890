/*
 * Handles the first step of a password reset: the user enters a phone number, asks for a
 * verification code, types it in, and once the server accepts it the activity opens
 * ESReSetPwdEnsureActivity with "code" and "phone" extras and finishes. Requesting a code disables
 * the button and starts a countdown on a Timer that updates the button each second on the UI
 * thread and re-enables it at zero; a failed request sets time to 0 so the next tick ends the
 * countdown early. Both requests are handed to RESTUtil's executor and sent with retrofit's
 * enqueue on the "uc" service. The timer is cancelled in onDestroy.
 */
package com.zenvotra.common.app.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.common.util.ToastManager;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ESReSetPwdActivity extends BaseTitleActivity{
	//忘记密码页面	
	//获取验证码按钮
	private TextView tv_authcode; 
	//下一步按钮
	private Button btn_next;
	//输入手机号的edittext
	private EditText etIphone;
	//获取验证码edittext
	private EditText etAuthCode;
	//手机号和验证码的下划线
	private View viewIphone,viewAuthCode;

	/**
	 * The countdown task now running; its own UI step cancels it through this field when time
	 * reaches zero.
	 */
	TimerTask task;

	/**
	 * Reads the phone field when it runs on the REST executor, not when the click happened.
	 */
	Runnable mGetCodeRunnable = new Runnable() {
		
		@Override
		public void run() {
			String iphone = etIphone.getText().toString().trim();
			reqgetnote(iphone);			
		}
	};
	@Override
	public int centerLayoutId() {
		// Students get their own layout; every other client type shares the other one.
		return AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.layout.activity_reset_pwd_new_student
				: R.layout.activity_reset_pwd_new;
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		setMiddleTxt("忘记密码");
		tv_authcode = (TextView) findViewById(R.id.tv_reset_authcode);
		btn_next = (Button) findViewById(R.id.btn_next_step);
		etIphone = (EditText) findViewById(R.id.et_reset_iphone);
		etAuthCode = (EditText) findViewById(R.id.et_reset_authcode);
		viewIphone = findViewById(R.id.view_reset_iphone_underline);
		viewAuthCode = findViewById(R.id.view_reset_authcode_underline);
		hideRight();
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
		btn_next.setOnClickListener(this);
	}

	@Override
	public void leftClick(View v) {
		finish();
	}

	@Override
	public void rightClick(View v) {

	}

	/**
	 * One timer for the life of the activity; cancelling it in onDestroy stops any countdown ticks
	 * still pending.
	 */
	private Timer timer = new Timer();

	/**
	 * Seconds left in the countdown; written by the UI ticks and by the failed-request callback.
	 */
	private int time;

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onOtherClick(View v) {
		// Rapid repeated clicks are dropped before any branch runs.
		if(BtnClickUtils.isFastDoubleClick()){
			return;
		}
		int id = v.getId();
		if (id==tv_authcode.getId()) {
			String iphone = etIphone.getText().toString().trim();
			// Empty input and a bad mobile format give different messages; the bad-format case
			// also moves focus back to the phone field.
			if (TextUtils.isEmpty(iphone)) {
				ToastManager.getInstance(getContext()).show("请输入手机号码");
			}else if(!StringUtil.checkIsMobile(iphone)){
				ToastManager.getInstance(
						getContext()).show(getResources().getString(R.string.reg_intput_right_number));
				etIphone.requestFocus();
			}else{
				//发送验证码
				tv_authcode.setEnabled(false);
				// Each tick steps over to the UI thread because it changes the button, which only
				// that thread may touch.
				task = new TimerTask() {
					
					@Override
					public void run() {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// time is checked before it is decremented: starting at 60, the
								// ticks show 60, 59 and so on down to 1, and the 61st tick sees 0,
								// re-enables the button and cancels the task, about 60 seconds
								// after the click.
								if(time<=0){
									tv_authcode.setEnabled(true);
									tv_authcode.setText("获取验证码");
									tv_authcode.setTextColor(Color.parseColor("#5CB9EA"));
									tv_authcode.setBackgroundColor(Color.WHITE);
									task.cancel();
								}else{
									tv_authcode.setText("重新获取(" + time + ")");
									tv_authcode.setTextColor(Color.parseColor("#999999"));
									tv_authcode.setBackgroundColor(Color.parseColor("#f6f6f6"));
								}
								time--;
							}
						});
					}

				};
				// Set before scheduling because a delay of 0 makes the first tick run at once.
				time = 60;
				timer.schedule(task, 0, 1000);// 每间隔1000 milliseconds重复执行；
				// The countdown starts before the request is sent, so the button stays disabled
				// while the request is in flight.
				RESTUtil.getRest().executeTask(mGetCodeRunnable);
			}
		}else if(id==btn_next.getId()){
			//点击下一步
			String iphone = etIphone.getText().toString().trim();
			String authcode = etAuthCode.getText().toString().trim();
			// In this step both fields are only checked for emptiness; the phone format is not
			// checked again.
			if (TextUtils.isEmpty(iphone)) {
				ToastManager.getInstance(
						getContext()).show(getResources().getString(R.string.User_name_cannot_be_empty));
			} 
			else if (TextUtils.isEmpty(authcode)) {
				ToastManager.getInstance(
						getContext()).show(getResources().getString(R.string.security_cannot_be_empty));
			} else {
				//校验验证码
				RESTUtil.getRest().executeTask(new ValidityRunnable(iphone, authcode));
			}
		}
	}

	/**
	 * 发送验证码
	 */
	private void reqgetnote(String phone) {
		RESTService mRestService = RESTUtil.getRest().getService("uc");
		Call<ResultResp> mCall = mRestService.getnote(phone, 1, "");
		mCall.enqueue(new retrofit.Callback<ResultResp>() {

			@Override
			public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
				if (response.isSuccess()) {
					ResultResp mResultResp = response.body();
					// A successful HTTP response with a null body or a false result shows no
					// message.
					if (mResultResp != null && mResultResp.isResult()) {
						ToastManager.getInstance(getContext())
								.show("获取验证码成功");
					} 
				} else {
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				ToastManager.getInstance(getContext()).show(
						"获取验证码失败");
				// Ending the countdown lets the user ask for a code again without waiting the full
				// 60 seconds.
				time = 0;
				LogUtils.d(throwable.getLocalizedMessage());
			}
		});
	}

	/**
	 * 验证验证码
	 */
	private void reqValidity(String phone, String code) {
		RESTService mRestService = RESTUtil.getRest().getService("uc");
		Call<ResultResp> mCall = mRestService.validity(phone, code);
		mCall.enqueue(new retrofit.Callback<ResultResp>() {

			@Override
			public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
				if (response.isSuccess()) {
					ResultResp mResultResp = response.body();
					if(mResultResp!=null && mResultResp.isResult()){
						// The checked code and phone go to the next screen as extras named "code"
						// and "phone"; this screen closes only when the server accepts the code.
						skipToActivity(ESReSetPwdEnsureActivity.class,
								new String[]{"code", "phone"}, new String[]{code, phone});
						ESReSetPwdActivity.this.finish();
					}
				}else {
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
				// The waiting dialog is hidden after every response, whether or not it succeeded.
				hideWaiting();
			}

			@Override
			public void onFailure(Throwable throwable) {
				ToastManager.getInstance(getContext()).show(
						"验证码验证失败");
				LogUtils.d(throwable.getLocalizedMessage());
				hideWaiting();
			}
		});
	}

	/**
	 * Carries the phone and code read at click time, so the request uses those values even if the
	 * fields change before it runs.
	 */
	private class ValidityRunnable implements Runnable{
		private String phone;
		private String code;
		public ValidityRunnable(String phone, String code){
			this.phone = phone;
			this.code = code;
		}
		@Override
		public void run() {
			reqValidity(phone, code);
		}
	}
}
