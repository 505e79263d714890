/*
 * Tells whether any of several runtime permissions is missing: lacksPermissions checks the names
 * in order against the application context and stops at the first denied one.
 */
package com.zenvotra.common.zone.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 检查权限的工具类
 */
public class PermissionsChecker {

    private final Context mContext;

    public PermissionsChecker(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 判断权限集合，缺少任一权限时返回true
     */
    public boolean lacksPermissions(String... permissions) {
        // With no names given, the loop is skipped and false is returned.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}
