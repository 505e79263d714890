package com.zenvotra.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 构建打开文件的Intent
 */
public class IntentHelper {

    /**
     * 按扩展名选MIME类型打开文件；文件不存在时返回null
     */
    public static Intent openFile(Context context, File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtil.getSuffix(file.getName()));
        if (type == null) {
            type = "*/*";
        }
        return getFileIntent(file, type);
    }

    /**
     * 安装apk的Intent
     */
    public static Intent getApkFileIntent(String filePath) {
        return getFileIntent(new File(filePath), "application/vnd.android.package-archive");
    }

    private static Intent getFileIntent(File file, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        return intent;
    }
}
