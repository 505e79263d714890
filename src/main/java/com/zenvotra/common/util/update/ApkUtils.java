/*
 * Builds the view intent that hands an apk file to the package installer.
 */
package com.zenvotra.common.util.update;

import android.content.Context;
import android.content.Intent;

import com.zenvotra.common.util.IntentHelper;

import java.io.File;

/**
 * apk安装工具
 */
public class ApkUtils {

    /**
     * 安装apk文件的Intent
     */
    public static Intent getInstallIntent(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The URI comes from the app's FileProvider, so the file must lie under a path it shares.
        // The read-grant flag lets the installer open it, and FLAG_ACTIVITY_NEW_TASK allows
        // starting it from a non-activity context.
        intent.setDataAndType(IntentHelper.getFileUri(context, file), "application/vnd.android.package-archive");
        return intent;
    }
}
