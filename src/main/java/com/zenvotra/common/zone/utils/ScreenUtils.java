package com.zenvotra.common.zone.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen measures for laying out around the soft keyboard.
 */
public class ScreenUtils {

    /**
     * Smallest keyboard height (px) kept; lower measurements are raised to this.
     */
    public static final int MININPUT_HEIGHT = 600;

    /**
     * Height of the soft keyboard that covers the activity's window now, in px; 0 when it is
     * hidden. The navigation bar below the window is not counted.
     */
    public static int getSupportSoftInputHeight(Activity activity) {
        Rect r = new Rect();
        View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(r);
        int screenHeight = decorView.getRootView().getHeight();
        int softInputHeight = screenHeight - r.bottom;
        softInputHeight -= getSoftButtonsBarHeight(activity);
        return softInputHeight;
    }

    /**
     * Height of the navigation (soft buttons) bar in px, 0 when there is none.
     */
    private static int getSoftButtonsBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        return realHeight > usableHeight ? realHeight - usableHeight : 0;
    }
}
