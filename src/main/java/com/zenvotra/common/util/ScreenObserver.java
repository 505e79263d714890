/*
 * Registers a broadcast receiver for screen on and off and forwards each event to one listener.
 * requestScreenStateUpdate must come before stopScreenStateUpdate, and both use the same receiver
 * instance and context.
 */
package com.zenvotra.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕亮灭
 */
public class ScreenObserver {

    private final Context mContext;
    private final ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();
    /**
     * Replaced on each requestScreenStateUpdate call and never cleared; stopScreenStateUpdate only
     * unregisters the receiver.
     */
    private ScreenStateListener mScreenStateListener;

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    public ScreenObserver(Context context) {
        mContext = context;
    }

    /**
     * 开始监听屏幕亮灭广播
     */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mScreenStateListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered at runtime, hence
        // registerReceiver rather than a manifest entry.
        mContext.registerReceiver(mScreenReceiver, filter);
    }

    /**
     * 停止监听，与requestScreenStateUpdate成对调用
     */
    public void stopScreenStateUpdate() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so calling this twice, or before requesting, throws.
        mContext.unregisterReceiver(mScreenReceiver);
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before a listener is set are dropped.
            if (mScreenStateListener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                mScreenStateListener.onScreenOff();
            }
        }
    }
}
