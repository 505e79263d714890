/*
 * Reports whether a tap falls within 500 ms of the last accepted one, keeping that time in one
 * static field shared by every button.
 */
package com.zenvotra.common.util;

/**
 * 防止按钮连续点击
 */
public class BtnClickUtils {

    private static final long MIN_CLICK_INTERVAL = 500;
    private static long mLastClickTime;

    /**
     * 距上次点击不足500毫秒时返回true
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long interval = time - mLastClickTime;
        // A fast tap does not update mLastClickTime, so the window counts from the last accepted
        // tap. A negative interval, such as after the clock was set back, counts as accepted.
        if (interval >= 0 && interval < MIN_CLICK_INTERVAL) {
            return true;
        }
        mLastClickTime = time;
        return false;
    }
}
