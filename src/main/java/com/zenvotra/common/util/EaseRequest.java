/*
 * Starts IM login and logout on the chat SDK's manager and reports the outcome only through log
 * lines. Callers get no result, so they cannot tell whether the session is up.
 */
package com.zenvotra.common.util;

import com.easemob.chat.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.zenvotra.common.logger.LogUtils;

/**
 * 环信即时通讯的登录和退出
 * <p>
 * The IM account is the user's account id, and its password is the same id.
 */
public class EaseRequest {

    /**
     * 登录环信，结果只记录日志
     */
    public static void IMlogin(final String user) {
        EMChatManager.getInstance().login(user, user, new EMCallBack() {
            @Override
            public void onSuccess() {
                // The log tag comes from the calling frame, here the anonymous callback, giving a
                // tag such as "EaseRequest$1".
                LogUtils.d("IM login success: " + user);
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.e("IM login failed: " + code + " " + message);
            }

            // Progress reports are ignored.
            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 退出环信
     */
    public static void logout() {
        // Logout takes no account, only the callback.
        EMChatManager.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.d("IM logout success");
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.e("IM logout failed: " + code + " " + message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
