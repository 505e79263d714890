// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent (not served by any registry; the real one
// registers the device with the maker's push hosts). Here enabling push is only recorded on the device.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent sInstance;
    private final Context mContext;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void enable() {
        mContext.getSharedPreferences("umeng_push_standin", Context.MODE_PRIVATE)
                .edit().putBoolean("enabled", true).apply();
    }
}
