/*
 * Keeps the app's login session as a singleton. login() checks the network and hands reqLogin to
 * the REST executor. On a good response, reqLogin caches the LoginResp, sets up chat, stores
 * school info, records an analytics event, queues push tag and alias setup through mHandler,
 * closes open activities and queues the user-info and detail requests. reqUserinfo, reqDetail and
 * reqLogout read the token from that cached LoginResp, so they do nothing until a login has been
 * cached. Each login result is written to a preference flag and sent once to every registered
 * LoginStateListener.
 */
package com.zenvotra.common.app.bussiness;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.chat.EMChat;
import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.app.activity.WelcomeStudentActivity;
import com.zenvotra.common.base.AppManager;
import com.zenvotra.common.db.DBManager;
import com.zenvotra.common.ease.DemoHelper;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.EaseRequest;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ExampleUtil;
import com.zenvotra.common.util.MD5;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.SkipActivity;
import com.zenvotra.common.util.ToastManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class UserManager {

    /**
     * Each runnable wraps one request method so it can be passed to RESTUtil's executeTask instead
     * of being called on the caller's thread.
     */
    Runnable logoutRunnable = new Runnable() {
        @Override
        public void run() {
            reqLogout();
        }
    };
    Runnable userinfoRunnable = new Runnable() {
        @Override
        public void run() {
            reqUserinfo();
        }
    };
    Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            reqLogin();
        }
    };
    Runnable mreqDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqDetail();
        }
    };
    /**
     * Created lazily by getInstance and kept for the process, together with the Context passed on
     * the first call.
     */
    private static UserManager instance;
    private Context mContext;
    /**
     * Holds only listeners waiting for the next login result, because notifyLoginStateListener
     * removes each one after calling it.
     */
    private List<LoginStateListener> mLoginStateListeners;

    private UserManager(Context context) {
        mContext = context;
        mLoginStateListeners = new ArrayList<LoginStateListener>();
    }

    public interface LoginStateListener {
        public void loginState(boolean state);
    }

    /**
     * A listener that is already registered (by equals) is not added again, so it is called once
     * per result even if it registers twice.
     */
    public void addLoginStateListener(LoginStateListener mStateListener) {
        initNullArray();
        if (!mLoginStateListeners.contains(mStateListener)) {
            mLoginStateListeners.add(mStateListener);
        }
    }

    /**
     * Matches by reference, not equals; a null argument removes nothing.
     */
    private void removeLoginStateListener(LoginStateListener mStateListener) {
        initNullArray();
        Iterator<LoginStateListener> iter = mLoginStateListeners.iterator();
        while (iter.hasNext()) {
            LoginStateListener listener = iter.next();
            if (mStateListener != null && listener == mStateListener) {
                iter.remove();
            }
        }
    }

    /**
     * Every listener is called once with the result and then unregistered, so a caller that wants
     * the result of a later login must call addLoginStateListener again.
     */
    private void notifyLoginStateListener(boolean loginState) {
        initNullArray();
        // iterate over a copy, listeners are removed while notifying
        for (LoginStateListener mStateListener : new ArrayList<LoginStateListener>(mLoginStateListeners)) {
            mStateListener.loginState(loginState);
            removeLoginStateListener(mStateListener);
        }
    }

    /**
     * Recreates the list if it is null, so the add, remove and notify methods can run without a
     * null check of their own.
     */
    private void initNullArray() {
        if (mLoginStateListeners == null) {
            mLoginStateListeners = new ArrayList<LoginStateListener>();
        }
    }

    /** 结果返回给本地 */
    public void login() {
        // With no network, no request is sent, but the flag is still set to false and listeners
        // are still notified, so callers waiting on login() always get an answer.
        if (!AppUtil.checkNetState(mContext)) {
            ToastManager.getInstance(mContext).show(AppUtil.getNetWorkType(mContext).parse());
            saveLoginState(false);
            notifyLoginStateListener(false);
            return;
        }
        // Only queues reqLogin; the result arrives later through the listeners and the
        // PRE_APP_IS_LOGIN preference.
        RESTUtil.getRest().executeTask(loginRunnable);
    }

    /** 请求用户详细介绍 */
    private void reqDetail() {
        // Without a cached LoginResp this returns at once, with no request and no callback.
        LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp != null) {
            // Uses the zone service named "sday" rather than the "uc" service used for login,
            // logout and user info.
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            Call<ZoneSchoolList> mCall = mRestService.getMyDetail(mLoginResp.getAccessToken(),
                    mLoginResp.getAccountId());
            mCall.enqueue(new Callback<ZoneSchoolList>() {
                @Override public void onResponse(Response<ZoneSchoolList> response, Retrofit retrofit1) {
                    if (response.isSuccess()) {
                        ZoneSchoolList mListResp = response.body();
                        if (mListResp != null) {
                            // Profile fields go under the keys zoneName, zoneComeFrom, zonePhoto
                            // and zoneSex; a failed or empty response leaves the earlier values in
                            // place.
                            SharedUtil.putString(mContext, "zoneName", mListResp.getNickname());
                            SharedUtil.putString(mContext, "zoneComeFrom", mListResp.getComeFrom());
                            SharedUtil.putString(mContext, "zonePhoto", mListResp.getAvatar());
                            SharedUtil.putInt(mContext, "zoneSex", mListResp.getSex());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.e(throwable.getLocalizedMessage());
                }
            });
        }

    }

    /**
     * 退出
     */
    public void logout() {
        // The local state is cleared and the next screen opened before the server logout is
        // queued; reqLogout then needs the cached LoginResp for its access token.
        doLogout();
        RESTUtil.getRest().executeTask(logoutRunnable);
        JPushInterface.stopPush(mContext);
    }

    /**
     * 与服务器交互执行登入方法
     */
    private void reqLogin() {
        // Reads the saved credentials, defaulting to empty strings; the password is stored as
        // entered and hashed with MD5 only when the request is built.
        String account = SharedUtil.getString(mContext, "PRE_LOGIN_ACCOUNT", "");
        String tmpPwd = SharedUtil.getString(mContext, "PRE_LOGIN_PWD", "");
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        // The client type enum's numeric value is sent as a string.
        Call<LoginResp> mCall = mRestService.login(String.valueOf(AppUtil.getClientType(mContext).value()), account, MD5.md5(tmpPwd));
        mCall.enqueue(new Callback<LoginResp>() {
            @Override
            public void onResponse(retrofit.Response<LoginResp> response, retrofit.Retrofit retrofit) {
                LoginResp mLoginResp = null;
                boolean loginState = false;
                // Login counts as successful only when the HTTP call succeeded and returned a
                // body; on an HTTP error the error body is parsed to show a message, and the state
                // stays false.
                if (response.isSuccess()) {
                    mLoginResp = response.body();
                    loginState = mLoginResp == null ? false : true;
                } else {
                    ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                }
                if (loginState) {
                    if (mLoginResp != null) {
                        // The chat app key must be set here, before EaseRequest.IMlogin runs
                        // further down.
                        initChatConfig(mLoginResp);
                        AppUtil.setAccountType(mContext, mLoginResp.getAccountType());
                        // The response is cached under its class name before the user-info and
                        // detail runnables are queued, because both read it back from that cache
                        // to get the token and account id.
                        AppUtil.saveObject(mContext, mLoginResp, LoginResp.class.getName());
                        RESTUtil.getRest().executeTask(userinfoRunnable);
                        SharedUtil.putBoolean(mContext, "PRE_APP_IS_FIRST_LAUNCH", false);
                        // Only the first school entry is stored; a null or empty list leaves the
                        // old schoolName and schoolLogo as they were.
                        if (mLoginResp.getSchoolInfo() != null && !mLoginResp.getSchoolInfo().isEmpty()) {
                            //学校名称
                            SharedUtil.putString(mContext, "schoolName", mLoginResp.getSchoolInfo().get(0).getSchoolName());
                            //学校logo
                            SharedUtil.putString(mContext, "schoolLogo", mLoginResp.getSchoolInfo().get(0).getSchoolLogo());
                        }
                        // The switch reads the account type saved two lines above, so it matches
                        // this response; a type with no case records no event.
                        switch (AppUtil.getAccountType(mContext)) {
                            case TEACHER:
                                EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_USERLOGIN_TEACHER.name(),
                                        UMengDataDistribution.ES_USERLOGIN_TEACHER.value());
                                break;
                            case STUDENT:
                                EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_USERLOGIN_STUDENT.name(),
                                        UMengDataDistribution.ES_USERLOGIN_STUDENT.value());
                                break;
                            case TOURIST:
                                EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_USERLOGIN_YK.name(),
                                        UMengDataDistribution.ES_USERLOGIN_YK.value());
                                break;
                        }
                        // If the push data or its group list is null, the exception is caught
                        // here, push setup is skipped and the rest of the login still runs.
                        try {
                            Set<String> tagSet_now = new LinkedHashSet<String>();
                            for (int i = 0; i < mLoginResp.getPush().getGroup().size(); i++) {
                                tagSet_now.add(mLoginResp.getPush().getGroup().get(i));
                            }
                            // Tags and alias go out as two separate handler messages, each setting
                            // one value and passing null for the other.
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet_now));
                            mHandler.sendMessage(
                                    mHandler.obtainMessage(MSG_SET_ALIAS, mLoginResp.getPush().getAlias()));
                            JPushInterface.resumePush(mContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Every tracked activity is finished before the IM login and the detail
                        // request; no new screen is opened here.
                        AppManager.getAppManager().finishAllActivity();
                        EaseRequest.IMlogin(String.valueOf(mLoginResp.getAccountId()));
                        RESTUtil.getRest().executeTask(mreqDetailRunnable);
                    }
                }
                // Runs for any HTTP response, success or error, so listeners get exactly one
                // result for each request that completes.
                saveLoginState(loginState);
                notifyLoginStateListener(loginState);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A transport failure is reported like a rejected login: the flag is set to false
                // and listeners get false.
                saveLoginState(false);
                notifyLoginStateListener(false);
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Takes the first school's IM domain as the chat app key. An empty key, a null school list or
     * an empty school list throws inside the try, so chat setup is skipped and login continues.
     */
    private void initChatConfig(LoginResp mLoginResp) {
        try {
            //设置AppKey 然后初始化EMC,必须在使用之前
            String mChatAppKey = mLoginResp.getSchoolInfo().get(0).getImDomain();
            if (TextUtils.isEmpty(mChatAppKey)) {
                throw new NullPointerException("设置环信AppKey");
            }
            EMChat.getInstance().setAppkey(mChatAppKey);
            DemoHelper.getInstance().init(mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 退出请求发送给服务器
     */
    private void reqLogout() {
        // Without a cached LoginResp no server logout is sent; the local cleanup in doLogout has
        // already run either way.
        LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<ResultResp> mCall = mRestService.logout(mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ResultResp>() {
                @Override
                public void onResponse(retrofit.Response<ResultResp> response, retrofit.Retrofit retrofit) {
                    if (response.isSuccess()) {
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // The only feedback to the user is a toast on transport failure, since the
                    // local logout is already done.
                    ToastManager.getInstance(mContext).show("退出失败，请稍后再试");
                    LogUtils.e(throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * 退出本地操作
     */
    private void doLogout() {
        // The flag is cleared and the stored password is blanked, so a later login() would send
        // the hash of an empty password; the account name is kept.
        saveLoginState(false);
        EaseRequest.logout();
        SharedUtil.putString(mContext, "PRE_LOGIN_PWD", "");
        // The database is released before the activities close.
        DBManager.initialized(mContext).release();
        AppManager.getAppManager().finishAllActivity();
        // Teacher clients go back to the login screen; every other client type goes to the student
        // welcome screen.
        if (AppUtil.getClientType(mContext).equals(ClientType.TEACHER)) {
            SkipActivity.get(mContext).skipToActivity(ESLoginActivity.class);
        } else {
            SkipActivity.get(mContext).skipToActivity(WelcomeStudentActivity.class);
        }
    }

    private void saveLoginState(boolean loginState) {
        SharedUtil.putBoolean(mContext, "PRE_APP_IS_LOGIN", loginState);
    }

    /**
     * Double-checked creation; once the instance exists, the context argument of later calls is
     * ignored.
     */
    public static UserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * With refresh false and a cached UserInfo, only the change broadcast is sent; otherwise a
     * fresh request is queued, and its own broadcast follows once data arrives.
     */
    public void getUserInfo(boolean refresh) {
        String fileName = UserInfo.class.getName();
        if (AppUtil.getCacheResp(mContext, fileName) != null && !refresh) {
            notifyDataChanged("USER_DATA_CHANGED", fileName);
        } else {
            RESTUtil.getRest().executeTask(userinfoRunnable);
        }
    }

    /**
     * 数据保持到本地
     */
    private void reqUserinfo() {
        LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<UserInfo> mCall = mRestService.userInfo(mLoginResp.getAccountId(), mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<UserInfo>() {
                @Override
                public void onResponse(retrofit.Response<UserInfo> response, retrofit.Retrofit retrofit) {
                    if (response.isSuccess()) {
                        UserInfo mUserInfo = response.body();
                        if (mUserInfo != null) {
                            // The UserInfo is saved before the broadcast, because receivers get
                            // only the cache file name and must load the data from that cache.
                            AppUtil.saveObject(mContext, mUserInfo, UserInfo.class.getName());
                            LogUtils.e(mUserInfo.toString());
                            notifyDataChanged("USER_DATA_CHANGED", UserInfo.class.getName());
                            notifyChat(mUserInfo);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.e(throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Receivers tell events apart by the action and find the data through the KEY_CACHE_NAME
     * extra.
     */
    private void notifyDataChanged(String action, String fileName) {
        Intent mIntent = new Intent(action);
        mIntent.putExtra("KEY_CACHE_NAME", fileName);
        mContext.sendBroadcast(mIntent);
    }

    /**
     * 更新环信nickName
     */
    private void notifyChat(final UserInfo mUserInfo) {
        // The nickname update runs on its own thread, and any exception it throws is dropped
        // without a log.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DemoHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(mUserInfo.getAccountId());
                } catch (Exception e) {}
            }
        }).start();
    }

    /**
     * 极光推送
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the UserManager, and push setup and its retries run on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(mContext, (String) msg.obj, null, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(mContext, null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };
    /**
     * Code 0 is accepted as is. On code 6002, if the device is connected, the same alias is sent
     * again after 1000 * 60 = 60000 ms. Any other code is not retried.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    // 建议这里往 SharePreference 里写一个成功设置的状态
                    break;
                case 6002:
                    if (ExampleUtil.isConnected(mContext)) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
        }
    };
    /**
     * Handles tag results the same way: on code 6002 with a connection, the same tag set is resent
     * after 60000 ms; other non-zero codes are not retried.
     */
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    // 建议这里往 SharePreference 里写一个成功设置的状态
                    break;
                case 6002:
                    if (ExampleUtil.isConnected(mContext)) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
            }
        }
    };

}
