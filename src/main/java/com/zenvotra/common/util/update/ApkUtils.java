package com.zenvotra.common.util.update;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * apk安装工具
 */
public class ApkUtils {

    /**
     * 安装apk文件的Intent
     */
    public static Intent getInstallIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        return intent;
    }
}
