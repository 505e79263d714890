/*
 * Static helpers shared across the app: account type stored in shared preferences, network and
 * display queries, keyboard control, and broadcast registration. It also handles package lookups
 * and launching activities, running AsyncTasks on a shared pool, and restarting the process.
 * Objects are cached as serialized files in the app's private files directory. Reads and writes of
 * those files go through readObject and saveObject, keyed by a file name or by a name derived from
 * a class.
 */
package com.zenvotra.common.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zenvotra.common.app.activity.ESLoginActivity;
import com.zenvotra.common.app.activity.ESMainActivity;
import com.zenvotra.common.base.AppManager;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.NetWorkType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppUtil {

    /**
     * Created when the class loads and shared by every executeTask call, so at most 20 tasks run
     * at the same time.
     */
    private static ExecutorService TASK_EXECUTOR_LIMITED = Executors.newFixedThreadPool(20);

    public static ClientType getClientType(Context mContext) {
        // When nothing has been stored, the default TOURIST value is read.
        int mTerminal = SharedUtil.getInt(mContext, "PRE_CLIENT_TYPE", ClientType.TOURIST.value());
        return ClientType.valueOf(mTerminal);
    }

    public static boolean isTouristMode(Context mContext) {
        // This reads the account type, not the client type.
        ClientType mTerminal = getAccountType(mContext);
        return ClientType.TOURIST == mTerminal;
    }

    public static ClientType getAccountType(Context mContext) {
        int mTerminal = SharedUtil.getInt(mContext, "PRE_ACCOUNT_TYPE", ClientType.TOURIST.value());
        return ClientType.valueOf(mTerminal);
    }

    /**
     * Maps "1" to STUDENT, "2" to TEACHER and "3" to PARENT; "4", null or any other string, for
     * example "5", stores TOURIST.
     */
    public static void setAccountType(Context mContext, String accountType) {
        if ("1".equals(accountType)) {
            AppUtil.setAccountType(mContext, ClientType.STUDENT);
        } else if ("2".equals(accountType)) {
            AppUtil.setAccountType(mContext, ClientType.TEACHER);
        } else if ("3".equals(accountType)) {
            AppUtil.setAccountType(mContext, ClientType.PARENT);
        } else if ("4".equals(accountType)) {
            AppUtil.setAccountType(mContext, ClientType.TOURIST);
        } else {
            AppUtil.setAccountType(mContext, ClientType.TOURIST);
        }
    }

    private static void setAccountType(Context mContext, ClientType accountType) {
        SharedUtil.putInt(mContext, "PRE_ACCOUNT_TYPE", accountType.value());
    }

    public static boolean checkSDCard() {
        // Only a mounted read-write state counts, so a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean checkNetState(Context context) {
        return NetStateUtil.isNetworkAvailable(context);
    }

    public static NetWorkType getNetWorkType(Context context) {
        int type = NetStateUtil.getNetWorkType(context);
        return NetWorkType.valueOf(type);
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static void hideKeyBoard(Context context, View v) {
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void showKeyBoard(Context context, View v) {
        //显示软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even when the user has not explicitly requested it.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    public static void registBroadcast(Context context, BroadcastReceiver mReceiver, String... actions) {
        try {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            // Registration uses the application context, so it is not tied to the lifetime of the
            // caller's activity. unregistBroadcast must be given the same receiver instance, and
            // it also unregisters through the application context.
            context.getApplicationContext().registerReceiver(mReceiver, filter);
        } catch (Exception e) {

        }
    }

    public static void unregistBroadcast(Context context, BroadcastReceiver mReceiver) {
        try {
            // Any exception, such as unregistering a receiver that is not registered, is
            // swallowed.
            context.getApplicationContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        // Integer.MAX_VALUE asks for every running service; the match is made against the fully
        // qualified class name.
        List<ActivityManager.RunningServiceInfo> list = SystemServiceUtils.getActivityManager(context).getRunningServices(Integer.MAX_VALUE);
        if (list == null || list.size() == 0) {
            return isRunning;
        }
        for (ActivityManager.RunningServiceInfo info : list) {
            if (serviceName.equals(info.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static Class<?> getActClass(Context context) {
        // The class is resolved through ClassUtil against ESMainActivity rather than being
        // returned directly.
        return ClassUtil.getAbsoluteClass(context, ESMainActivity.class);
    }

    public static Class<?> getLoginClass(Context context) {
        return ClassUtil.getAbsoluteClass(context, ESLoginActivity.class);
    }

    public static String getCurrAppName(Context context) {
        String appName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appName = info.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Falls back to the package name when the lookup fails or the label is empty.
        if (TextUtils.isEmpty(appName)) {
            appName = context.getPackageName();
        }
        return appName;
    }

    public static String getCurrentVersion(Context context) {
        String versionName = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
            // The fallback is used only when the app's own package cannot be found; otherwise
            // versionName is returned as the manifest gives it.
            versionName = "1.0.0";
        }
        return versionName;
    }

    public static void installApk(Context context, String apkFilePath) {
        File apkfile = new File(apkFilePath);
        // If the file is missing, the method returns without starting an activity.
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    public static boolean checkPackage(Context context, String packageName) {
        boolean isOK = false;
        try {
            // Any exception, including an uninstalled package, leaves the result false.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (info == null) {
                isOK = false;
            } else {
                isOK = true;
            }
        } catch (Exception e) {

        }
        return isOK;
    }

    public static synchronized void executeTask(AsyncTask<?, ?, ?> task) {
        // On API 11 and above, tasks run on the shared 20-thread pool so they can run in parallel;
        // older releases use AsyncTask's default execute.
        if (AppUtil.isMethodsCompat(Build.VERSION_CODES.HONEYCOMB)) {
            task.executeOnExecutor(TASK_EXECUTOR_LIMITED);
        } else {
            task.execute();
        }
    }


    public static boolean isMethodsCompat(int VersionCode) {
        int currentVersion = Build.VERSION.SDK_INT;
        // For example, SDK 21 checked against 11 returns true, and SDK 10 checked against 11
        // returns false.
        return currentVersion >= VersionCode;
    }

    public static void exitApplication(Context context) {
        AppManager.getAppManager().exitApp(context);
    }


    public static void restartApp(Context mContext) {
        Intent it = getSelfLauncher(mContext);
        // setFlags replaces the CLEAR_TOP flag set by getSelfLauncher; NEW_TASK is included
        // because mContext may not be an activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(it);
        // Analytics is told the process is ending before the process kills itself, which ends the
        // app right after the launcher activity is requested.
        MobclickAgent.onKillProcess(mContext);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static Intent getSelfLauncher(Context context) {
        Intent intent = null;
        PackageManager packageManager = context.getPackageManager();

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Every launcher activity on the device is listed, then sorted by display name and
        // reversed into descending order.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                resolveIntent, 0);
        Collections.sort(resolveInfo,
                new ResolveInfo.DisplayNameComparator(packageManager));

        Collections.reverse(resolveInfo);

        for (ResolveInfo ri : resolveInfo) {
            // The first entry from this package wins, so with several launcher activities, the one
            // whose label sorts last is chosen. Null is returned when none matches.
            if (context.getPackageName().contentEquals(ri.activityInfo.packageName)) {

                String clzzName = ri.activityInfo.name;
                String packageName = ri.activityInfo.packageName;

                intent = new Intent(Intent.ACTION_MAIN);

                ComponentName cn = new ComponentName(packageName, clzzName);
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            }
        }
        return intent;
    }

    //读取缓存查看数据
    public static <T> T getCacheResp(Context mContext, String cacheFileName) {
        // The cast is unchecked, so a wrong T fails at the caller's assignment rather than here.
        // The file is deserialized twice, once by isReadDataCache and once here.
        T respCache = null;
        try {
            if (!TextUtils.isEmpty(cacheFileName) && isReadDataCache(mContext, cacheFileName)) {
                respCache = (T) readObject(mContext, cacheFileName);
            }
        } catch (Exception e) {
        }
        return respCache;
    }

    public static <T> T getCacheResp(Context mContext, Class<T> cacheFileName) {
        // The cache file name is derived from the class through StringUtil.getClassName, so
        // saveObject and this overload meet on the same file.
        return getCacheResp(mContext, StringUtil.getClassName(cacheFileName));
    }

    private static boolean isReadDataCache(Context context, String cacheFileName) {
        return readObject(context, cacheFileName) != null;
    }

    public static <T extends Serializable> boolean saveObject(Context context, T ser, Class<?> cacheFileName) {
        return saveObject(context, ser, StringUtil.getClassName(cacheFileName));
    }

    public static <T extends Serializable> boolean saveObject(Context context, T ser, String cacheFileName) {
        boolean isSuccess = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file of the same name in the app's private files
            // directory.
            fos = context.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            // True is returned only after both the write and the flush succeed.
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If opening failed, the streams are null; the resulting exceptions from close are
            // swallowed.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }

    private static <T extends Serializable> T readObject(Context context, String cacheFileName) {
        // Returns null when the file is absent or when any read error occurs.
        if (!isExistDataCache(context, cacheFileName))
            return null;
        T t = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(cacheFileName);
            ois = new ObjectInputStream(fis);
            t = (T) ois.readObject();
        } catch (Exception e) {
            // An InvalidClassException means the stored class no longer matches the current one,
            // so the file is deleted and later reads find no cache.
            if (e instanceof InvalidClassException) {
                File data = context.getFileStreamPath(cacheFileName);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return t;
    }

    private static boolean isExistDataCache(Context context, String cacheFileName) {
        boolean exist = false;
        File data = context.getFileStreamPath(cacheFileName);
        if (data.exists())
            exist = true;
        return exist;
    }

    /**
     * 清除过期的缓存数据文件
     */
    public static void deleteDataCache(Context context) {
        // Passing the current time deletes every file in the files directory modified before now,
        // including caches written by saveObject.
        clearCacheFolder(context.getFilesDir(), System.currentTimeMillis());
    }

    /**
     * 清除缓存目录
     *
     * @param dir     目录
     * @param curTime 当前系统时间
     * @return 删除的文件数
     */
    private static int clearCacheFolder(File dir, long curTime) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // Subdirectories are emptied first, so the directory itself can then be deleted.
                // The count includes files removed at every level, and a null listing is caught by
                // the surrounding catch.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, curTime);
                    }
                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

}
