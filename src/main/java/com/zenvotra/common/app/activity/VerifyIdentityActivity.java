/*
 * Verifies a student's identity against a school before phone binding. The school id and name
 * arrive as intent extras. The submit button runs validateRunnable on the REST executor, which
 * checks that both fields are filled and enqueues a validate call. A response with a body opens
 * BundlingMobileActivity with the returned account id and key. The title bar's back and right
 * buttons are hidden and their handlers do nothing, so the flow can only go forward.
 */
package com.zenvotra.common.app.activity;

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
import com.zenvotra.common.http.model.ValidateResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class VerifyIdentityActivity extends BaseTitleActivity {

	private String accountId; // 账号id
	private String key; // 验证返回的key
	private String schoolId; // 学校id

	private EditText verfy_username_et;
	private EditText verfy_code_et;
	private Button btn_verfy_submit;
	private TextView tv_school;

	@Override
	public void initParams() {
		// The school id arrives under KEY_ID and is sent with every validate request.
		schoolId = getIntent().getStringExtra("KEY_ID"); // 取得学校id
	}

	@Override
	public void setData() {
		// Students get the green button style and every other client type gets the blue one.
		btn_verfy_submit.setBackgroundResource(
				AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
						R.drawable.common_item_corners_click_green_selector : R.drawable.common_item_corners_click_blue_selector);
	}

	@Override
	public void setListener() {
		btn_verfy_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				RESTUtil.getRest().executeTask(validateRunnable);
			}
		});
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
	public int centerLayoutId() {
		return R.layout.activty_verfyldentity;
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		hideLeft();
		hideRight();
		//实例化组件对象
		tv_school= ((TextView) findViewById(R.id.tv_schoolname));
		btn_verfy_submit = (Button) findViewById(R.id.btn_verfy_submit);
		verfy_username_et = (EditText) findViewById(R.id.verfy_username_et);
		verfy_code_et = (EditText) findViewById(R.id.verfy_code_et);
		// The school name to display arrives under KEY_TITLE.
		tv_school.setText(getIntent().getStringExtra("KEY_TITLE"));
	}

	Runnable validateRunnable = new Runnable() {
		@Override
		public void run() {
			validate();
		}
	};

	private void validate() {
		String name = verfy_username_et.getText().toString().trim();
		String code = verfy_code_et.getText().toString().trim();
		// Name is checked before code, and only the first missing one is reported.
		if (TextUtils.isEmpty(name)) {
			ToastManager.getInstance(getActivity()).show("请输入你的姓名");
		} else if (TextUtils.isEmpty(code)) {
			ToastManager.getInstance(getActivity()).show("请输入你的学号或身份证后6位");
		} else {
			RESTService mRestService = RESTUtil.getRest().getService("uc");
			Call<ValidateResp> mCall = mRestService.validate(name, code, schoolId);
			mCall.enqueue(new retrofit.Callback<ValidateResp>() {
				@Override
				public void onResponse(Response<ValidateResp> response, Retrofit retrofit) {
					if (response.isSuccess()) {
						ValidateResp resp = response.body();
						if (resp != null) {
							accountId = resp.getAccountId();
							key = resp.getKey();
							// The returned account id goes under KEY_ID and the key under
							// KEY_TITLE, reusing the same extra names this screen received.
							skipToActivity(BundlingMobileActivity.class,
									new String[]{"KEY_ID", "KEY_TITLE"},
									new String[]{accountId, key});
						}
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
					// A successful response with an empty body opens nothing and only dismisses
					// the waiting state.
					hideWaiting();
				}

				@Override
				public void onFailure(Throwable throwable) {
					ToastManager.getInstance(getContext()).show("验证失败，请向老师反馈！");
					LogUtils.e("onFailure " + throwable.getLocalizedMessage());
					hideWaiting();
				}
			});
		}
	}
}
