/*
 * Shows toasts through one process-wide instance. Each message is posted to the main looper, and
 * the toast still showing is cancelled before the new one appears, so rapid calls replace one
 * another instead of queueing.
 */
package com.zenvotra.common.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 * 
 * @file ToastManager.java
 * @function 用于短时间多次弹出Toast。弹出新的Toast前先取消上一个Toast。
 * 			 show时，消息要以string形式传入。
 */
public class ToastManager {

    private Context mContext;
    private Handler mHandler;
    private static Toast toast;
    private static ToastManager instance;

    private ToastManager(Context context) {
        mContext = context;
    }

    /**
     * Only the context from the first call is kept. Contexts passed on later calls are ignored.
     */
    public static ToastManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ToastManager.class) {
                if (instance == null) {
                    instance = new ToastManager(context);
                    // The handler is bound to the main looper, so show may be called from any
                    // thread and the toast is still built on the UI thread.
                    instance.mHandler = new Handler(context.getMainLooper());
                }
            }
        }
        return instance;
    }

    public void show(String toastMsg) {
        mHandler.post(new ToastRunnable(toastMsg));
    }

    private class ToastRunnable implements Runnable {
        public String toastMsg;

        public ToastRunnable(String toastMsg) {
            this.toastMsg = toastMsg;
        }

        @Override
        public void run() {
            // toast is static and shared by every runnable, which is how each new message cancels
            // the previous one.
            if (toast != null) {
                toast.cancel();
                toast = null;
            }

            toast = Toast.makeText(mContext.getApplicationContext(), toastMsg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

}
