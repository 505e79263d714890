/*
 * Reads and writes string, int and boolean values, all in one private preferences file.
 */
package com.zenvotra.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具：所有键存在同一个文件中
 */
public class SharedUtil {

    private static final String PREFS_NAME = "eschool_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes to disk synchronously on the calling thread and returns whether it
        // succeeded; that result is discarded here and in the other put methods.
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        // Reading a key that was stored under a different type throws ClassCastException; defValue
        // covers only missing keys.
        return getPrefs(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }
}
