// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (push service SDK, not served by any
// registry; the real one keeps a connection to the maker's push hosts). Here nothing leaves the machine:
// alias, tags and the stopped flag are kept in the app's preferences, and pushes are delivered with
// deliverMessage / deliverNotification / openNotification as the same broadcasts (actions and extras) the
// real SDK sends to the app's receiver, addressed to the app's own package.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static final String PREFS = "jpush_standin";
    private static final String CHANNEL = "jpush_standin";
    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        prefs(context).edit().putBoolean("inited", true).apply();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /**
     * A null alias or null tags leave the stored value as it is. The callback gets code 0 and the
     * values asked for, on the main thread.
     */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias != null) {
            editor.putString("alias", alias);
        }
        if (tags != null) {
            editor.putStringSet("tags", new LinkedHashSet<String>(tags));
        }
        editor.apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    /** A custom message, as the push service hands it over: text plus the JSON extras. */
    public static void deliverMessage(Context context, String message, String extrasJson) {
        Intent intent = pushIntent(context, ACTION_MESSAGE_RECEIVED, extrasJson);
        intent.putExtra(EXTRA_MESSAGE, message);
        send(context, intent);
    }

    /**
     * A notification arriving on the device: it is shown in the status bar (a tap sends
     * ACTION_NOTIFICATION_OPENED) and ACTION_NOTIFICATION_RECEIVED is broadcast.
     */
    public static void deliverNotification(Context context, String alert, String extrasJson) {
        if (isPushStopped(context)) {
            return;
        }
        Intent opened = pushIntent(context, ACTION_NOTIFICATION_OPENED, extrasJson);
        opened.putExtra(EXTRA_ALERT, alert);
        int id = (int) (System.currentTimeMillis() & 0x7fffffff);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened, flags);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(alert)
                .setAutoCancel(true)
                .setContentIntent(tap);
        nm.notify(id, builder.build());

        Intent intent = pushIntent(context, ACTION_NOTIFICATION_RECEIVED, extrasJson);
        intent.putExtra(EXTRA_ALERT, alert);
        send(context, intent);
    }

    /** The user tapping a notification (what the status bar entry's tap sends). */
    public static void openNotification(Context context, String alert, String extrasJson) {
        Intent intent = pushIntent(context, ACTION_NOTIFICATION_OPENED, extrasJson);
        intent.putExtra(EXTRA_ALERT, alert);
        send(context, intent);
    }

    private static Intent pushIntent(Context context, String action, String extrasJson) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_EXTRA, TextUtils.isEmpty(extrasJson) ? "{}" : extrasJson);
        return intent;
    }

    private static void send(Context context, Intent intent) {
        if (isPushStopped(context)) {
            if (sDebug) {
                android.util.Log.d("JPushStandIn", "push stopped, dropped " + intent.getAction());
            }
            return;
        }
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
