/*
 * Gathers file helpers: app storage directories created on demand, free and total external
 * storage, size formatting, measuring and clearing the app's cache directories, and recognizing
 * file kinds by extension. getSuffix feeds both hasSuffix and IntentHelper's MIME lookup, so every
 * kind check follows its rules: lower-case, no dot, and empty when the last dot lies before the
 * last slash.
 */
package com.zenvotra.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * Entries are lower-case and have no dot, matching what getSuffix returns.
     */
    private static final String[] IMG_SUFFIXES = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] PDF_SUFFIXES = {"pdf"};
    private static final String[] PPT_SUFFIXES = {"ppt", "pptx"};
    private static final String[] WORD_SUFFIXES = {"doc", "docx"};
    private static final String[] VIDEO_SUFFIXES = {"mp4", "3gp", "avi", "rmvb", "rm", "mkv", "flv", "wmv", "mov"};

    /**
     * 清除缓存的过程回调，两个方法都在主线程调用
     */
    public interface CacheClearListener {
        void onTasking();

        void onFinished();
    }

    /**
     * 下载（接收）文件的目录，不存在时创建
     */
    public static String getReceivedFileDir(Context context) {
        return getAppDir(context, "received").getAbsolutePath();
    }

    /**
     * 保存图片的目录，不存在时创建
     */
    public static String getPictureFileDir(Context context) {
        return getAppDir(context, Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    /**
     * The app's directory on external storage, or in its internal files when there is none.
     */
    private static File getAppDir(Context context, String name) {
        // getExternalFilesDir returns null when shared storage is unavailable; the fallback then
        // lives under the internal files directory.
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so callers get the path either way.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * SD卡可用空间（字节）
     */
    public static long getSDAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both getters return long, so the product stays exact on large volumes.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * SD卡总空间（字节）
     */
    public static long getSDTotalSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * 格式化文件大小，如 1536 -> "1.50KB"
     */
    public static String formatFileSize(double size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Each branch divides by the unit just below the next threshold: 5242880 is at least
        // 1048576 and below 1073741824, so it prints as 5242880 / 1048576 = "5.00MB".
        if (size < 1024) {
            return df.format(size) + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            // 1024 * 1024 * 1024 is 1073741824, which is still within int range.
            return df.format(size / (1024 * 1024)) + "MB";
        }
        return df.format(size / (1024 * 1024 * 1024)) + "GB";
    }

    /**
     * 缓存大小（内部和外部缓存目录），已格式化
     */
    public static String getAppCacheSize(Context context) {
        // getExternalCacheDir may return null; getDirSize counts that as 0.
        long size = getDirSize(context.getCacheDir()) + getDirSize(context.getExternalCacheDir());
        return formatFileSize(size);
    }

    /**
     * 在工作线程中清空内部和外部缓存目录
     */
    public static void clearAppCache(final Context context, final CacheClearListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // onTasking runs synchronously on the calling thread before the worker starts. onFinished
        // is posted to the main looper only after both directories have been cleared.
        listener.onTasking();
        new Thread() {
            @Override
            public void run() {
                clearDir(context.getCacheDir());
                clearDir(context.getExternalCacheDir());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinished();
                    }
                });
            }
        }.start();
    }

    private static long getDirSize(File dir) {
        // A null or missing path adds 0, a plain file adds its length, and a directory adds the
        // sum of its children, found recursively.
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then counts as empty.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside dir, keeping dir itself.
     */
    private static void clearDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // A subdirectory is emptied first because File.delete does not remove a non-empty
                // directory. Delete results are ignored, so files that cannot be removed stay.
                if (child.isDirectory()) {
                    clearDir(child);
                }
                child.delete();
            }
        }
    }

    /**
     * 不带路径和扩展名的文件名，如 "a/b/report.doc" -> "report"
     */
    public static String getFileNameNoFormat(String filePath) {
        if (filePath == null) {
            return "";
        }
        int start = filePath.lastIndexOf('/') + 1;
        int end = filePath.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, so the name runs to the end:
        // "a.b/readme" gives start 4 and end 1, then end 10 and "readme". ".hidden" gives start 0
        // and end 0, so the result is "".
        if (end < start) {
            end = filePath.length();
        }
        return filePath.substring(start, end);
    }

    public static boolean isImgFile(String fileName) {
        return hasSuffix(fileName, IMG_SUFFIXES);
    }

    public static boolean isPdfFile(String fileName) {
        return hasSuffix(fileName, PDF_SUFFIXES);
    }

    public static boolean isPptFile(String fileName) {
        return hasSuffix(fileName, PPT_SUFFIXES);
    }

    public static boolean isWordFile(String fileName) {
        return hasSuffix(fileName, WORD_SUFFIXES);
    }

    public static boolean isVideoFile(String fileName) {
        return hasSuffix(fileName, VIDEO_SUFFIXES);
    }

    /**
     * 扩展名（小写，不含点），没有时为""
     */
    static String getSuffix(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // "photo.JPG" gives "jpg". "a.b/readme", "readme" and "name." all give "".
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /**
     * Compares exact strings, so "JPEG" matches only because getSuffix has already lower-cased it.
     */
    private static boolean hasSuffix(String fileName, String[] suffixes) {
        String suffix = getSuffix(fileName);
        for (String s : suffixes) {
            if (s.equals(suffix)) {
                return true;
            }
        }
        return false;
    }
}
