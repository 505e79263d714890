/*
 * Lets the user change the nickname. The field is prefilled from the KEY_RESULT extra, and a text
 * watcher keeps canSet in step with the text length. A right title click checks that flag or the
 * current length before running the update on the REST executor. The update reads the cached
 * login, skips when the network check reports an error, and posts the text with the access token.
 * When the server result is true, it hides the keyboard, finishes, shows a toast and records an
 * analytics event chosen by client type.
 */
package com.zenvotra.common.zone.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.ClearEditText;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 修改昵称界面
 */

public class UpdateNickNameActivity extends BaseTitleActivity {


    private ClearEditText editText;
    /**
     * Starts false and tracks whether the edited text is between 1 and 8 characters.
     */
    private boolean canSet = false;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // Unedited text is accepted when its current length is between 1 and 8 characters.
        if (canSet || (editText.length() > 0 && editText.length() <= 8)) {
            // Example: 5 characters pass either test; 9 characters set canSet false and also fail
            // the length test, so a toast shows and nothing is sent.
            RESTUtil.getRest().executeTask(mNickRunnable);
        } else {
            ToastManager.getInstance(getContext()).show("昵称不能超过八个字！");
        }

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_nickname_update;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        showRightBtn();
        setRightBtnTxt("保存");
        editText = (ClearEditText) findViewById(R.id.cet_nickname);
    }

    @Override
    public void initParams() {
        editText.setText(getIntent().getStringExtra("KEY_RESULT"));
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text skips both branches, so canSet keeps the value from the last
                // non-empty text.
                if (s.length() > 0) {
                    if (s.length() > 8) {
                        canSet = false;
                    } else {
                        canSet = true;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    Runnable mNickRunnable = new Runnable() {
        @Override
        public void run() {
            UpdateNickName();
        }
    };

    /**
     * 写入服务器，更新昵称
     */
    private void UpdateNickName() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // When no login is cached or showNetError reports a problem, nothing is sent and no
        // message is shown here.
        if (mLoginResp != null && !showNetError()) {
            String content = editText.getText().toString();
            // This check matters because rightClick can let empty text through: after typing two
            // characters and deleting them, canSet is still true.
            if (TextUtils.isEmpty(content)) {
                ToastManager.getInstance(getContext()).show("请输入你的昵称");
            } else {
                RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
                // The text is sent exactly as typed, without trimming.
                Call<ResultResp> mCall = mRestService.Updatenickname(content, mLoginResp.getAccessToken());
                mCall.enqueue(new retrofit.Callback<ResultResp>() {
                    @Override
                    public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                        ResultResp mResultResp = response.body();
                        // A null body means an error response, which is parsed into a message. A
                        // body whose result is false closes nothing and shows nothing.
                        if (mResultResp != null) {
                            if (mResultResp.isResult()) {
                                //成功后关闭键盘并退出
                                closeBoard(getContext());
                                finish();
                                ToastManager.getInstance(getContext()).show("修改成功");
                                if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
                                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_MINE_NICK.name(), UMengDataDistribution.ES_STU_MINE_NICK.value());
                                } else {
                                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_NICK.name(), UMengDataDistribution.ES_MINE_NICK.value());
                                }
                            }
                        } else {
                            ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        }
                        // Reached for both body cases, so the waiting indicator goes away once a
                        // response comes back.
                        hideWaiting();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        hideWaiting();//彻底请求失败
                        // Failures are only logged; the user sees no toast.
                        LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                    }
                });
            }
        }
    }

    /**
     * 关闭键盘
     */
    public void closeBoard(Context mcontext) {
        InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the edit field's window token, and only when the input
        // method manager reports it is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

}
