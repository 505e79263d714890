/*
 * Turns the back key into a two-press exit. The first press sets isOnKeyBacking, shows a toast and
 * posts a reset for 2 s later. A second press before the reset runs finishes every activity
 * through AppManager and then the host activity.
 */
package com.zenvotra.common.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.zenvotra.common.base.AppManager;

/**
 * 双击返回键退出程序：第一次按下提示，2秒内再按则关闭所有页面
 */
public class DoubleClickExitHelper {

    private static final long EXIT_INTERVAL = 2000;

    private final Activity mActivity;
    private boolean isOnKeyBacking;
    /**
     * Bound to the main looper, so the reset runnable runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DoubleClickExitHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * 处理返回键；其他键返回false
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (isOnKeyBacking) {
            // Cancels the pending reset so it cannot run after the exit has begun.
            mHandler.removeCallbacks(onBackTimeRunnable);
            isOnKeyBacking = false;
            AppManager.getAppManager().finishAllActivity();
            mActivity.finish();
        } else {
            isOnKeyBacking = true;
            ToastManager.getInstance(mActivity).show("再按一次退出程序");
            mHandler.postDelayed(onBackTimeRunnable, EXIT_INTERVAL);
        }
        // Back presses are consumed in both branches, so the activity's default back handling
        // never runs.
        return true;
    }

    private final Runnable onBackTimeRunnable = new Runnable() {
        @Override
        public void run() {
            isOnKeyBacking = false;
        }
    };
}
