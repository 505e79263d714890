// Stand-in for the Easemob chat SDK's EMChat (the SDK is not served by any registry): the entry point
// of the local chat service that runs in the app's process. It keeps the app key and the context, and
// knows where the school's REST stand-in is, which keeps the contacts and groups (see LocalChatServer.rest).
package com.easemob.chat;

import android.content.Context;

public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    private String appkey;
    private Context appContext;

    private EMChat() {
    }

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getAppkey() {
        return appkey;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().isLoggedIn();
    }

    /**
     * Base URL of the school's user service (".../api/uc/v0.1/"): the system property "easemob.rest",
     * else the host the app itself was pointed at (com.zenvotra.common.config.AppConfig.SERVER_HOST).
     * Null when neither is set.
     */
    String getRestBaseUrl() {
        String url = System.getProperty("easemob.rest");
        if (url == null) {
            try {
                Object host = Class.forName("com.zenvotra.common.config.AppConfig").getField("SERVER_HOST").get(null);
                if (host != null) {
                    url = "http://" + host + "/api/uc/v0.1/";
                }
            } catch (Exception e) {
                return null;
            }
        }
        if (url != null && !url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }
}
