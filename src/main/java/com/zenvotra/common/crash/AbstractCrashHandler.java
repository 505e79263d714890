/*
 * Turns an uncaught exception into a report. Version and device lines plus the stack trace are
 * written to a log file, which is read back and passed to the subclass's sendReport. After that,
 * the previously installed default handler runs, or the process is killed if there was none. The
 * constructor saves the old handler before installing this one, so a handler created later wraps
 * this one. Any failure while building or sending the report is swallowed, so the crash still
 * reaches closeApp.
 */
package com.zenvotra.common.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zenvotra.common.crash.log.CrashListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃处理：未捕获的异常写入日志文件后交给sendReport发送，然后交回系统原来的处理
 * <p>
 * Creating a handler installs it as the default uncaught exception handler. Log files go to
 * the "crash" folder of the app's files directory.
 */
public abstract class AbstractCrashHandler implements Thread.UncaughtExceptionHandler, CrashListener {

    private final Context mContext;
    /**
     * The default handler in place when this object was created; it may be null, in which case
     * closeApp kills the process itself.
     */
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public AbstractCrashHandler(Context context) {
        mContext = context;
        // Read before replacing, otherwise the saved handler would be this object and closeApp
        // would call back into itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 发送崩溃报告
     *
     * @param title 标题
     * @param body  内容（设备信息和异常堆栈）
     * @param file  日志文件
     */
    protected abstract void sendReport(String title, String body, File file);

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Everything is wrapped so that a second failure while reporting cannot stop the original
        // crash from reaching closeApp.
        try {
            String body = collectCrashDeviceInfo() + "\n" + getStackTrace(e);
            File file = saveCrashFile(body);
            // If the log could not be saved, sendReport is not called at all.
            if (file != null) {
                sendFile(file);
            }
        } catch (Throwable ignored) {
        }
        closeApp(t, e);
    }

    @Override
    public void sendFile(File f) {
        // The body sent is the file's own contents, so sendFile gives the same text for any log
        // file passed to it.
        sendReport(getTitle(), readBody(f), f);
    }

    @Override
    public void closeApp(Thread t, Throwable e) {
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public String collectCrashDeviceInfo() {
        StringBuilder info = new StringBuilder();
        // If the package lookup fails, a single unknown-version line is written; the build lines
        // below are still added.
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            info.append("versionName=").append(pi.versionName).append('\n');
            info.append("versionCode=").append(pi.versionCode).append('\n');
        } catch (Exception e) {
            info.append("versionName=unknown\n");
        }
        info.append("MODEL=").append(Build.MODEL).append('\n');
        info.append("MANUFACTURER=").append(Build.MANUFACTURER).append('\n');
        info.append("SDK_INT=").append(Build.VERSION.SDK_INT).append('\n');
        info.append("RELEASE=").append(Build.VERSION.RELEASE).append('\n');
        return info.toString();
    }

    private String getTitle() {
        return mContext.getPackageName() + " crash";
    }

    private String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        printWriter.close();
        return writer.toString();
    }

    /**
     * Writes the report to files/crash/crash-yyyyMMdd-HHmmss.log (-2, -3… when that name is taken); null if it
     * cannot be written.
     */
    private File saveCrashFile(String body) {
        File dir = new File(mContext.getFilesDir(), "crash");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "crash-" + time + ".log");
        for (int i = 2; file.exists(); i++) { // another crash within the same second keeps its own report
            file = new File(dir, "crash-" + time + "-" + i + ".log");
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Written as UTF-8, matching the decoding in readBody.
            fos.write(body.getBytes("UTF-8"));
            return file;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    private String readBody(File f) {
        try {
            java.io.FileInputStream fis = new java.io.FileInputStream(f);
            try {
                // The buffer is sized from the file length. A read that ends early stops the loop,
                // and only the bytes actually read are decoded.
                byte[] data = new byte[(int) f.length()];
                int read = 0;
                while (read < data.length) {
                    int n = fis.read(data, read, data.length - read);
                    if (n < 0) break;
                    read += n;
                }
                return new String(data, 0, read, "UTF-8");
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            // Any read error gives an empty body rather than stopping the report.
            return "";
        }
    }
}
