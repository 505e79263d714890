// Stand-in for the Umeng share SDK's com.umeng.socialize.utils.Log (not served by any registry): writes to
// the platform log.
package com.umeng.socialize.utils;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
