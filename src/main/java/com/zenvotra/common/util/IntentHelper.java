package com.zenvotra.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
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
        return getFileIntent(context, file, type);
    }

    /**
     * 安装apk的Intent
     */
    public static Intent getApkFileIntent(Context context, String filePath) {
        return getFileIntent(context, new File(filePath), "application/vnd.android.package-archive");
    }

    /**
     * The file as a content URI of the app's FileProvider (res/xml/file_paths: the received files), which
     * the app it is handed to may read. Android 7 and later refuse a file URI in an intent to another app.
     */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    private static Intent getFileIntent(Context context, File file, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(getFileUri(context, file), type);
        return intent;
    }
}
