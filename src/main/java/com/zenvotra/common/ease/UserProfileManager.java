/*
 * Stores the current chat user's nickname in shared preferences, under one key per logged-in
 * account.
 */
package com.zenvotra.common.ease;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.zenvotra.common.util.SharedUtil;

/**
 * 当前IM用户的资料(昵称)
 */
public class UserProfileManager {

    private static final String KEY_NICK = "IM_CURRENT_USER_NICK_";

    /**
     * 修改当前用户的昵称，保存在本地
     */
    public boolean updateCurrentUserNickName(String nickname) {
        Context context = DemoHelper.getInstance().getAppContext();
        if (context == null) {
            return false;
        }
        // The key is the prefix plus the current SDK user, so each account keeps its own nickname.
        // Returns false when DemoHelper has no context yet.
        SharedUtil.putString(context, KEY_NICK + EMChatManager.getInstance().getCurrentUser(), nickname);
        return true;
    }
}
