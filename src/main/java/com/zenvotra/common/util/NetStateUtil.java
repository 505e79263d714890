/*
 * Sorts the active network into codes 0 to 4: not connected, WAP (mobile behind a proxy), slow
 * mobile, any other connected network, and wifi. The constants are private, so callers compare
 * against the plain numbers listed on getNetWorkType.
 */
package com.zenvotra.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 网络状态工具；getNetWorkType的返回值与NetWorkType的编号一致
 */
public class NetStateUtil {

    private static final int NET_INVALID = 0;
    private static final int NET_WAP = 1;
    private static final int NET_2G = 2;
    private static final int NET_3G = 3;
    private static final int NET_WIFI = 4;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @return 0无网络，1 WAP，2 2G，3 3G及以上，4 WIFI
     */
    public static int getNetWorkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NET_INVALID;
        }
        // Wifi is checked before mobile, so a wifi connection always gives 4.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            String proxyHost = android.net.Proxy.getDefaultHost();
            // On mobile, a default proxy host marks the connection as WAP before its speed is
            // checked.
            if (!TextUtils.isEmpty(proxyHost)) {
                return NET_WAP;
            }
            return isFastMobileNetwork(info.getSubtype()) ? NET_3G : NET_2G;
        }
        // Connected types other than wifi and mobile, such as ethernet, are reported as 3.
        return NET_3G;
    }

    private static boolean isFastMobileNetwork(int subtype) {
        switch (subtype) {
            // These older subtypes count as 2G; every other subtype, unknown ones included, counts
            // as fast.
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
