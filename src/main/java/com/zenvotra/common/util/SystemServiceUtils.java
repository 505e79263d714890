/*
 * Returns the system ActivityManager for a context, cast from getSystemService.
 */
package com.zenvotra.common.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 系统服务获取
 */
public class SystemServiceUtils {

    public static ActivityManager getActivityManager(Context context) {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
