// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (its real counterpart reports
// to the maker's fixed public hosts). Here events are only recorded on the device: a count per
// event id and label in the preferences file "umeng_analytics_standin".
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public class MobclickAgent {

    private static final String PREFS = "umeng_analytics_standin";

    public static void onEvent(Context context, String eventId, String label) {
        SharedPreferences prefs = prefs(context);
        String key = eventId + "|" + label;
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /** Closes the session record before the caller kills its process, so it is written at once. */
    public static void onKillProcess(Context context) {
        prefs(context).edit().putLong("session_end", System.currentTimeMillis()).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
