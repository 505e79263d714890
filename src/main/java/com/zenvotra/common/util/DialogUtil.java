/*
 * Holds one process-wide helper that shows a caller's view as a screen-width AlertDialog and lets
 * callers fill and wire its child views by id with chained calls. Only one dialog is live at a
 * time: each show call first dismisses the previous one, and dismissDialog drops the root view and
 * the cached lookups. setText, setTexts, setOnClickListener and findViewById need a show call
 * first to set the root view.
 */
package com.zenvotra.common.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.common.R;

public class DialogUtil {

    /**
     * 单例
     */
    private static DialogUtil instance;

    /**
     * Maps a view id to the view found under mRootView; cleared by dismissDialog.
     */
    private final SparseArray<View> mViews;

    private AlertDialog mAlertDialog;
    private View mRootView;
    private Context mContext;

    private DialogUtil(Context context) {
        mViews = new SparseArray<View>();
        mContext = context;
    }

    public static DialogUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (DialogUtil.class) {
                if (instance == null)
                    instance = new DialogUtil(context);
            }
        }
        // Every call replaces the Context, even for an existing instance, so the next dialog is
        // built with the Context from the latest call.
        instance.mContext = context;
        return instance;
    }

    /**
     * Builds a cancelable dialog that ignores outside touches. The EditText passed to the builder
     * is only a placeholder: after show(), setContentView replaces the content with views,
     * matching the width and wrapping the height.
     */
    public DialogUtil showDialog(View views) {
        dismissDialog();

        mRootView = views;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.custom_dialog);
        builder.setCancelable(true);
        EditText edt = new EditText(mContext);
        builder.setView(edt);
        mAlertDialog = builder.create();

        mAlertDialog.setCanceledOnTouchOutside(false);
        // When the overlay permission is granted, an overlay window type shows the dialog above
        // other app windows.
        applyOverlayType();
        // Sets the window width to the screen width before show().
        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        lp.width = AppUtil.getScreenWidth(mContext);
        mAlertDialog.getWindow().setAttributes(lp);
        mAlertDialog.show();
        mAlertDialog.setContentView(views, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Like showDialog, but not cancelable, and its key listener consumes every key event. Search
     * only closes the dialog; any other key, back included, closes it and exits the application
     * through AppUtil.
     */
    public DialogUtil showDialogNew(View views) {
        dismissDialog();

        mRootView = views;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.custom_dialog);
        builder.setCancelable(false);
        EditText edt = new EditText(mContext);
        builder.setView(edt);
        mAlertDialog = builder.create();

        mAlertDialog.setCanceledOnTouchOutside(false);
        applyOverlayType();
        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        lp.width = AppUtil.getScreenWidth(mContext);
        mAlertDialog.getWindow().setAttributes(lp);
        mAlertDialog.show();
        mAlertDialog.setContentView(views, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    mAlertDialog.dismiss();
                } else {
                    mAlertDialog.dismiss();
                    AppUtil.exitApplication(mContext);
                }
                return true;
            }
        });
        return this;
    }

    /**
     * Safe to call when nothing is shown. Clearing mRootView and mViews keeps ids from an old
     * dialog from reaching its views.
     */
    public DialogUtil dismissDialog() {
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
            mAlertDialog.cancel();
            mAlertDialog = null;
            mRootView = null;
            mViews.clear();
        }
        return this;
    }

    public <T extends View> T findViewById(int viewId) {
        return retrieveView(viewId);
    }

    /**
     * Looks in mViews first, then falls back to mRootView.findViewById and caches the result. The
     * cast is unchecked, so asking for the wrong view type fails with ClassCastException where the
     * result is used; with no dialog shown, mRootView is null and the lookup throws
     * NullPointerException.
     */
    private <T extends View> T retrieveView(int viewId) {
        View view = mViews.get(viewId);
        // 如果没有的话
        if (view == null) {
            view = mRootView.findViewById(viewId);
            // 同时我们保存当前的View
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 设置文字
     *
     * @param viewId
     * @param text
     * @return
     */
    public DialogUtil setText(int viewId, String text) {
        TextView view = retrieveView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * viewIds and texts are parallel arrays; texts must be at least as long as viewIds.
     */
    public DialogUtil setTexts(int[] viewIds, String[] texts) {
        for (int i = 0; i < viewIds.length; i++) {
            TextView view = retrieveView(viewIds[i]);
            view.setText(texts[i]);
        }
        return this;
    }

    /**
     * 为view添加事件监听
     *
     * @param viewId
     * @param listener
     * @return
     */
    public DialogUtil setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = retrieveView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    private void applyOverlayType() {
        // On O and later the overlay type is used only with overlay permission. From M to before O
        // the system-alert type also needs that permission, and below M it is applied
        // unconditionally; otherwise the dialog keeps its default window type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Settings.canDrawOverlays(mContext)) {
                mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(mContext)) {
            mAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }
}
