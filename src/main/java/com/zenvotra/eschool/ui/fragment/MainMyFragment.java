/*
 * Shows the signed-in user's profile header (photo, name, sex icon) and a menu of account actions,
 * sending each tap by view id to an activity, a toast or a confirmation popup. Tourist mode, read
 * through AppUtil, decides whether a target opens or a toast says it is blocked. Profile data
 * comes from a cached UserInfo when loading, or is requested from UserManager when no cache
 * exists. It is redrawn whenever a USER_DATA_CHANGED broadcast names a cache file that holds a
 * UserInfo. The receiver is registered in initParams and unregistered in onDestroyView, so those
 * two calls must stay paired.
 */
package com.zenvotra.eschool.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.common.app.activity.ESRebindMobileActiviy;
import com.zenvotra.common.app.activity.myself.MyAboutActivity;
import com.zenvotra.common.app.activity.myself.MyFeedbackActivity;
import com.zenvotra.common.app.activity.myself.MyQRCodeActivity;
import com.zenvotra.common.app.activity.myself.SetPwdActivity;
import com.zenvotra.common.app.bussiness.UserManager;
import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.common.util.FunctionShowPopupWindow;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.common.widget.CommonMenuItem;
import com.zenvotra.common.zone.activity.ZoneMyDeatilActivity;
import com.zenvotra.eschool.R;
import com.squareup.picasso.Picasso;

public class MainMyFragment extends BaseDataFragment {
    /**
     * Menu rows and header views assigned in initWidget; setListener and onClick dereference every
     * one of them, so each must be found in the layout before listeners are attached.
     */
    private CommonMenuItem cmtAmendPwd, cmtFeedback, rebindMobile;
    private CommonMenuItem cmtPrivacy, cmtClearCache, cmtCommon;
    private CommonMenuItem cmtAbout;
    private RelativeLayout layout_userinfo;
    private ImageView my_user_code, my_user_sex;
    private CircleImageView mUserIcon;
    private TextView mUserName;
    private Button btnExit;

    @Override
    public int initLayoutId() {
        return R.layout.fragment_main_my;
    }

    @Override
    public void initWidget(View view, Bundle savedInstanceState) {
        // Views are looked up only when there is no saved state or its isConflict flag is false;
        // when the flag is true the view fields keep their previous values, which are null on a
        // fresh instance.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("isConflict", false)) {
            layout_userinfo = (RelativeLayout) view.findViewById(R.id.layout_user);//用户信息布局
            mUserIcon = (CircleImageView) view.findViewById(R.id.my_user_icon);//用户头像
            mUserName = (TextView) view.findViewById(R.id.my_user_name);//用户姓名
            my_user_code = (ImageView) view.findViewById(R.id.my_user_code);// 二维码图标
            my_user_sex = (ImageView) view.findViewById(R.id.my_user_sex);// 性别图标

            cmtAmendPwd = (CommonMenuItem) view.findViewById(R.id.cmtAmendPwd);
            rebindMobile = (CommonMenuItem) view.findViewById(R.id.rebind_mobile);
            cmtPrivacy = (CommonMenuItem) view.findViewById(R.id.cmtPrivacy);
            cmtClearCache = (CommonMenuItem) view.findViewById(R.id.cmtClearCache);
            cmtCommon = (CommonMenuItem) view.findViewById(R.id.cmtCommon);
            cmtFeedback = (CommonMenuItem) view.findViewById(R.id.my_feedback);
            cmtAbout = (CommonMenuItem) view.findViewById(R.id.my_about);
            btnExit = (Button) view.findViewById(R.id.btnExit);
        }
    }

    @Override
    protected void initParams() {
        // Uses the same action string the receiver checks, so renaming one side without the other
        // stops profile refreshes.
        AppUtil.registBroadcast(getContext(), mUserReceiver, "USER_DATA_CHANGED");
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE.name(), UMengDataDistribution.ES_MINE.value());

    }

    @Override
    protected void setListener() {
        layout_userinfo.setOnClickListener(this);
        my_user_code.setOnClickListener(this);
        cmtAmendPwd.setOnClickListener(this);
        rebindMobile.setOnClickListener(this);
        cmtPrivacy.setOnClickListener(this);
        cmtCommon.setOnClickListener(this);
        cmtFeedback.setOnClickListener(this);
        cmtAbout.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        cmtClearCache.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked id is compared with each field's id in order and the first match wins. The
        // allowSkip flag passed to judgeSkipToActivity decides what a tourist may open: the
        // profile header and phone rebinding pass false, while password, feedback, about and the
        // QR code pass true.
        int id = v.getId();
        if (id == layout_userinfo.getId()) {
            judgeSkipToActivity(ZoneMyDeatilActivity.class, false);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_HEAD.name(), UMengDataDistribution.ES_MINE_HEAD.value());

        } else if (id == cmtAmendPwd.getId()) {
            judgeSkipToActivity(SetPwdActivity.class, true);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_PASSWORD.name(), UMengDataDistribution.ES_MINE_PASSWORD.value());

        } else if (id == rebindMobile.getId()) {    //重新绑定手机
            judgeSkipToActivity(ESRebindMobileActiviy.class, false);

        } else if (id == cmtPrivacy.getId()) {
            // The privacy and common-settings rows only show a toast.
            ToastManager.getInstance(getContext()).show("敬请期待");

        } else if (id == cmtCommon.getId()) {
            ToastManager.getInstance(getContext()).show("敬请期待");

        } else if (id == cmtFeedback.getId()) {
            judgeSkipToActivity(MyFeedbackActivity.class, true);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_FEEDBACK.name(), UMengDataDistribution.ES_MINE_FEEDBACK.value());

        } else if (id == cmtAbout.getId()) {
            judgeSkipToActivity(MyAboutActivity.class, true);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_ABOUT.name(), UMengDataDistribution.ES_MINE_ABOUT.value());

        } else if (id == my_user_code.getId()) {
            judgeSkipToActivity(MyQRCodeActivity.class, true);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_EWM.name(), UMengDataDistribution.ES_MINE_EWM.value());

        } else if (id == btnExit.getId()) {
            // Index 0 selects the logout form of the popup; the cache row below passes 1 for cache
            // clearing.
            showLogoutPopup(0);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_LOGOUT.name(), UMengDataDistribution.ES_MINE_LOGOUT.value());
        } else if (cmtClearCache.getId() == id) {
            // Cache clearing checks tourist mode itself rather than through judgeSkipToActivity,
            // because it opens a popup, not an activity.
            if (AppUtil.isTouristMode(getContext())) {
                ToastManager.getInstance(getContext()).show("您现在是游客模式，不能使用其它功能");
            } else {
                showLogoutPopup(1);
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_CLEAR.name(), UMengDataDistribution.ES_MINE_CLEAR.value());

            }
        }
    }

    //判断当前是否为游客模式从而决定点击出跳转到相应的activity
    private void judgeSkipToActivity(Class<?> clzz, boolean allowSkip) {
        // Outside tourist mode allowSkip is ignored and the activity always opens. In tourist
        // mode, for example with allowSkip false from the profile header, only the toast appears.
        if (AppUtil.isTouristMode(getContext())) {
            if (allowSkip) {
                skipToActivity(clzz);
            } else {
                ToastManager.getInstance(getContext()).show("您现在是游客模式，不能使用其它功能");
            }

        } else {
            skipToActivity(clzz);
        }
    }

    /**
     * Builds a confirmation dialog from an inflated layout, using the exit strings for its title
     * and body. Cancel only dismisses the dialog, while ensure logs out through UserManager and
     * then dismisses it.
     */
    private void showLogoutDialog() {
        final View view = View.inflate(getContext(), R.layout.layout_base_new_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        TextView title = (TextView) view.findViewById(R.id.dialog_update_desc);
        TextView tv = (TextView) view.findViewById(R.id.dialog_update_content);
        title.setText(getString(R.string.exit_app));
        tv.setText(getString(R.string.exit_app_confirm));
        mDialogUtil
                .showDialog(view)
                .setOnClickListener(R.id.dialog_update_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogUtil.dismissDialog();
                    }
                })
                .setOnClickListener(R.id.dialog_update_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserManager.getInstance(getContext()).logout();
                        mDialogUtil.dismissDialog();
                    }
                });
    }

    /**
     * selectNum picks both the popup text and the action run from chooseTwo: 0 logs out, and any
     * other value clears the app cache. It is final so the anonymous subclass can read it when the
     * choice is made.
     */
    private void showLogoutPopup(final int selectNum){
        FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext()){
            @Override
            public void chooseTwo() {
                super.chooseTwo();
                if(selectNum == 0){
                    UserManager.getInstance(MainMyFragment.this.getContext()).logout();
                }else{
                    // Clearing reports through callbacks: onTasking shows a waiting indicator, and
                    // onFinished hides it and replaces the size label with the plain clear-cache
                    // string, so the old size is no longer shown.
                    FileUtil.clearAppCache(MainMyFragment.this.getContext(), new FileUtil.CacheClearListener() {
                        @Override
                        public void onTasking() {
                            MainMyFragment.this.showWaiting(MainMyFragment.this.getString(R.string.clear_localdata));
                        }

                        @Override
                        public void onFinished() {
                            MainMyFragment.this.hideWaiting();
                            cmtClearCache.setMenuText(MainMyFragment.this.getString(R.string.clear_localdata));
                        }
                    });
                }
            }
        };
        // Title and content are set after construction but before show, so the popup appears with
        // the text for the chosen action.
        if(selectNum == 0){
            popupWindow.setTitle(getString(R.string.exit_app));
            popupWindow.setContent(getString(R.string.exit_app_confirm));
        }else{
            popupWindow.setTitle(getString(R.string.clear_localdata));
            popupWindow.setContent(getString(R.string.clear_localdata_confirm));
        }
        // Casts getContext() to Activity to anchor the popup on its window's decor view, which
        // requires the fragment to be attached to an Activity.
        popupWindow.show(((Activity) getContext()).getWindow().getDecorView());
    }

    @Override
    public void loadData() {

            // A cached UserInfo is drawn at once. When there is none, UserManager is asked to
            // fetch it, and the header stays as it is until refreshUserInfo is called, for example
            // by mUserReceiver.
            UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
            if (mUserInfo == null) {
                UserManager.getInstance(getContext()).getUserInfo(false);
            } else {
                refreshUserInfo(mUserInfo);
            }
        // The menu text is the label, nine tab characters, then the size string from FileUtil,
        // which puts the size to the right of the label on one row.
        cmtClearCache.setMenuText(String.format("清除缓存\t\t\t\t\t\t\t\t\t%s", FileUtil.getAppCacheSize(getContext())));
    }

    /**
     * Created with the fragment instance, so it exists before initParams registers it. Only
     * USER_DATA_CHANGED is handled: the extra KEY_CACHE_NAME names the cache file to read, and a
     * null result leaves the header unchanged.
     */
    BroadcastReceiver mUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("USER_DATA_CHANGED".equals(action)) {
                String fileName = intent.getStringExtra("KEY_CACHE_NAME");
                UserInfo mUserInfo = AppUtil.getCacheResp(context, fileName);
                if (mUserInfo != null) {
                    refreshUserInfo(mUserInfo);
                }
            }
        }
    };

    public void refreshUserInfo(UserInfo mUserInfo) {
        // mUserInfo must be non-null because it is dereferenced here; a null inner Info skips
        // every update below.
        UserInfo.Info mInfo = mUserInfo.getUserInfo();//获取用户详细信息
        if (mInfo != null) {
            String icon = mInfo.getPhoto();//设置用户头像
            if (!TextUtils.isEmpty(icon)) {
                // The remote photo is scaled to fit inside 96 by 96, and the default drawable is
                // shown while it loads and if loading fails.
                Picasso.with(getContext()).load(icon).placeholder(R.drawable.info_moren).error(R.drawable.info_moren).resize(96, 96).centerInside().into(mUserIcon);
            } else {
                Picasso.with(getContext()).load(R.drawable.info_moren).into(mUserIcon);
            }
            // Exactly "男" shows the male icon, any other non-empty value shows the other icon, and
            // an empty or null value falls back to the male icon.
            if (!TextUtils.isEmpty(mInfo.getSex())) {//设置用户性别
                if (mInfo.getSex().equals("男"))
                    my_user_sex.setImageDrawable(getResources().getDrawable(R.drawable.sex_male));
                else {
                    my_user_sex.setImageDrawable(getResources().getDrawable(R.drawable.sex_formale));
                }
            } else {
                my_user_sex.setImageDrawable(getResources().getDrawable(R.drawable.sex_male));

            }
            String userName = mInfo.getName();//设置用户姓名
            // An empty name falls back to the account saved under PRE_LOGIN_ACCOUNT, or to "匿名"
            // when nothing is saved there.
            mUserName.setText(TextUtils.isEmpty(userName) ? SharedUtil.getString(getContext(), "PRE_LOGIN_ACCOUNT", "匿名") : userName);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the receiver registered in initParams so broadcasts stop calling refreshUserInfo
        // once the views are torn down.
        AppUtil.unregistBroadcast(getContext(), mUserReceiver);
    }

}
