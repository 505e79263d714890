/*
 * Opens a file in whatever app handles its type, and shows a toast instead when that fails.
 */
package com.zenvotra.common.util;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * 用系统中能处理该类型的应用打开文件
 */
public class OpenFileUtil {

    /**
     * 文件不存在或没有应用能打开时提示
     */
    public static void openFile(Context context, File file) {
        Intent intent = IntentHelper.openFile(context, file);
        if (intent == null) {
            ToastManager.getInstance(context).show("文件不存在");
            return;
        }
        try {
            // The intent carries FLAG_ACTIVITY_NEW_TASK, so a non-activity context works here.
            // With no matching app, startActivity throws ActivityNotFoundException, which is
            // caught below.
            context.startActivity(intent);
        } catch (Exception e) {
            ToastManager.getInstance(context).show("没有可以打开该文件的应用");
        }
    }
}
