// Stand-in for the Umeng update SDK's com.umeng.update.UpdateConfig (not served by any registry): only the
// debug switch, which makes the stand-in UmengUpdateAgent log its checks.
package com.umeng.update;

public class UpdateConfig {

    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    static boolean isDebug() {
        return sDebug;
    }
}
