/*
 * Finds, for an Activity, Service or BroadcastReceiver base class, the first component of that
 * kind declared in this app's package whose class is assignable to it. getAbsoluteClass chooses
 * the lookup by kind and caches each non-null result in a static map keyed by the base class name.
 * Later calls for that base class return the cached class without querying PackageManager.
 */
package com.zenvotra.common.util;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.HashMap;

public class ClassUtil {
    /**
     * Entries are added only by getAbsoluteClass and never removed, so a resolution holds for the
     * life of the process.
     */
    private static HashMap<String, Class<?>> mClasses =
            new HashMap();

    /**
     * Returns null for a null argument or for a base class of none of the three kinds; that null
     * is not cached, so such calls repeat the kind checks each time. For a handled kind the result
     * is never null, because the base class itself comes back when nothing matches.
     */
    public static Class<?> getAbsoluteClass(Context context, Class<?> baseClass) {
        if ((context != null) && (baseClass != null)) {
            String className = baseClass.getName();
            Class resolvedClass = mClasses.get(className);
            if (resolvedClass == null) {
                if (Activity.class.isAssignableFrom(baseClass)) {
                    resolvedClass = getActivityChild(context, baseClass);
                } else if (Service.class.isAssignableFrom(baseClass)) {
                    resolvedClass = getServiceChild(context, baseClass);
                } else if (BroadcastReceiver.class.isAssignableFrom(baseClass)) {
                    resolvedClass = getReceiverChild(context, baseClass);
                }
                if (resolvedClass != null) {
                    mClasses.put(className, resolvedClass);
                }
            }
            return resolvedClass;
        }
        return null;
    }

    private static Class<?> getActivityChild(Context context, Class<?> baseClass) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String packageName = appInfo.packageName;
        try {
            // Lists the package's declared activities; a missing list or an unknown package
            // returns the base class unchanged.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activityInfos = packageInfo.activities;
            if (activityInfos == null) {
                return baseClass;
            }
            for (int i = 0; i < activityInfos.length; i++) {
                Class loadedClass;
                try {
                    // Class.forName loads and initializes the class through this class's loader;
                    // names that cannot be loaded are skipped.
                    loadedClass = Class.forName(activityInfos[i].name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                // The first assignable class in the listed order wins; isAssignableFrom is also
                // true for the class itself, so a declared base class can match itself.
                if (baseClass.isAssignableFrom(loadedClass)) {
                    baseClass = loadedClass;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return baseClass;
        }
        return baseClass;
    }

    private static Class<?> getReceiverChild(Context context,
                                             Class<?> baseClass) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String packageName = appInfo.packageName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_RECEIVERS);
            // PackageInfo describes receivers with ActivityInfo objects, hence the type; the
            // search matches the activity one but uses GET_RECEIVERS.
            ActivityInfo[] receiverInfos = packageInfo.receivers;
            if (receiverInfos == null) {
                return baseClass;
            }
            for (int i = 0; i < receiverInfos.length; i++) {
                Class loadedClass;
                try {
                    loadedClass = Class.forName(receiverInfos[i].name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                if (baseClass.isAssignableFrom(loadedClass)) {
                    baseClass = loadedClass;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return baseClass;
        }
        return baseClass;
    }

    private static Class<?> getServiceChild(Context context, Class<?> baseClass) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        String packageName = appInfo.packageName;
        try {
            // Same search as for activities, over the services listed with GET_SERVICES.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SERVICES);
            ServiceInfo[] serviceInfos = packageInfo.services;
            if (serviceInfos == null) {
                return baseClass;
            }
            for (int i = 0; i < serviceInfos.length; i++) {
                Class loadedClass;
                try {
                    loadedClass = Class.forName(serviceInfos[i].name);
                } catch (ClassNotFoundException e) {
                    continue;
                }
                if (baseClass.isAssignableFrom(loadedClass)) {
                    baseClass = loadedClass;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return baseClass;
        }
        return baseClass;
    }
}
