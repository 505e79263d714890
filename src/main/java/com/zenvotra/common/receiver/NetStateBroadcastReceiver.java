/*
 * Listens for system connectivity broadcasts and reacts only when the network type differs from
 * the last one seen. On each change it may first pause video downloads, then rebroadcast the new
 * type under its own action. The last seen type is static, so every instance of this receiver
 * shares it.
 */
package com.zenvotra.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenvotra.common.enums.NetWorkType;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.SharedUtil;

import library.xutils.bussiness.download.DownloadVideoManager;

public class NetStateBroadcastReceiver extends BroadcastReceiver {

    public static final String NET_STATE_CHANGED_ACTION = "NET_STATE_CHANGED_ACTION";

    private NetWorkType netWorkType;
    /**
     * Static and null at first, so the first connectivity broadcast differs from it unless the
     * lookup also yields null.
     */
    private static NetWorkType lastNetWorkType;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            netWorkType = AppUtil.getNetWorkType(context);
            // Repeated broadcasts for the same type are ignored, so downloads are not stopped
            // again and listeners are not notified twice.
            if (netWorkType != lastNetWorkType) {
                lastNetWorkType = netWorkType;
                this.verifyDownload(context, netWorkType);
                this.notifyNetStateChanged(context, netWorkType);
            }
        }
    }

    private void verifyDownload(Context mContext, NetWorkType netWorkType) {
        if (netWorkType != NetWorkType.NET_INVALID) {
            DownloadVideoManager downloadVideoManager = DownloadVideoManager.getDownloadVideoManager(mContext);
            boolean allowNotWifiTodo = SharedUtil.getBoolean(mContext, "PRE_ALLOW_NOT_WIFI_TODO", false);
            // The preference defaults to false, so without an explicit opt-in any connected
            // non-Wi-Fi network stops all downloads and then backs up the download list.
            if (!allowNotWifiTodo && netWorkType != NetWorkType.NET_WIFI) {
                downloadVideoManager.stopAllDownload();
                downloadVideoManager.backupDownloadInfoList();
            }
        }
    }

    private void notifyNetStateChanged(Context mContext, NetWorkType netWorkType) {
        if (netWorkType != NetWorkType.NET_INVALID) {
            Intent intent = new Intent(NET_STATE_CHANGED_ACTION);
            // Listeners read the new type's int value from the "KEY_NET_STATE" extra; no broadcast
            // is sent when the network is invalid.
            intent.putExtra("KEY_NET_STATE", netWorkType.value());
            mContext.sendBroadcast(intent);
        }
    }

}
