// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent (not served by any registry; the
// real one asks the maker's hosts for a newer build). Here the check always answers "no update": the
// settings are kept and update() shows nothing. The app's own update check (UpdateVersionUtil) is separate.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static boolean sUpdateOnlyWifi = true;
    private static boolean sUpdateCheckConfig = true;
    private static boolean sUpdateAutoPopup = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sUpdateOnlyWifi = onlyWifi;
    }

    public static void setUpdateCheckConfig(boolean check) {
        sUpdateCheckConfig = check;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sUpdateAutoPopup = autoPopup;
    }

    public static void update(Context context) {
        if (UpdateConfig.isDebug()) {
            Log.d("UmengUpdate", "update check (onlyWifi=" + sUpdateOnlyWifi + ", checkConfig="
                    + sUpdateCheckConfig + ", autoPopup=" + sUpdateAutoPopup + "): no update");
        }
    }
}
