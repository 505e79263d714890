/*
 * Base screen that builds the layout, tracks itself in AppManager, and offers a waiting dialog, an
 * empty-state view, a network check and navigation helpers. onCreate inflates the top, topCenter
 * and center layouts into activity_base and calls the hook of each one that was inflated. It then
 * calls onActivityCreated, so subclasses can rely on their views existing there. showNoData and
 * hideNoData toggle the center view against the no-data view. startActivity and finish add a fade
 * unless it is turned off, and showNetError moves its UI changes onto the main thread through
 * mHandler.
 */
package com.zenvotra.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ToastManager;

import java.io.Serializable;

/**
 * 所有Activity的父类
 * <p>
 * The screen is built from up to three layouts: top, topCenter and center, each inflated into
 * its own container of R.layout.activity_base. A zero id leaves its container empty.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Message code that mHandler handles by showing the default no-data text and closing the
     * dialog.
     */
    private static final int SHOW_NET_ERROR = 5;

    private Dialog waitingDialog;
    /**
     * Kept here so a dialog created later still receives the last value given to
     * setCanceledOnTouchOutside.
     */
    private boolean canceledOnTouchOutside = true;
    private TextView mNoDataView;
    private View mCenterView;
    /**
     * Read by startActivity and finish; PermissionsActivity turns it off.
     */
    private boolean isOpenCloseAnimation = true;

    /**
     * 顶部布局
     *
     * @return 布局ID，为0时不加载
     */
    public abstract int topLayoutId();

    /**
     * 顶部下方布局
     *
     * @return 布局ID，为0时不加载
     */
    public abstract int topCenterLayoutId();

    /**
     * 内容布局
     *
     * @return 布局ID，为0时不加载
     */
    public abstract int centerLayoutId();

    public abstract void onTopViewCreated(View rootView);

    public abstract void onTopCenterViewCreated(View rootView);

    public abstract void onCenterViewCreated(View rootView);

    /**
     * Runs once all three layouts are in place and their hooks have run.
     */
    public abstract void onActivityCreated();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any layout work; onDestroy removes it again.
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_base);

        View topView = setLayout((ViewGroup) findViewById(R.id.base_top_container), topLayoutId());
        View topCenterView = setLayout((ViewGroup) findViewById(R.id.base_top_center_container),
                topCenterLayoutId());
        mCenterView = setLayout((ViewGroup) findViewById(R.id.base_center_container), centerLayoutId());
        // base_no_data sits in activity_base, so it exists even when centerLayoutId is 0.
        mNoDataView = (TextView) findViewById(R.id.base_no_data);

        // Hooks run in the order top, topCenter, center, and only for layouts that were inflated.
        if (topView != null) {
            onTopViewCreated(topView);
        }
        if (topCenterView != null) {
            onTopCenterViewCreated(topCenterView);
        }
        if (mCenterView != null) {
            onCenterViewCreated(mCenterView);
        }
        onActivityCreated();
    }

    /**
     * Inflates layoutId into parent, attached, and returns the inflated view; null for id 0.
     */
    private View setLayout(ViewGroup parent, int layoutId) {
        if (layoutId == 0) {
            // Set to GONE rather than left empty, so the container takes no space.
            parent.setVisibility(View.GONE);
            return null;
        }
        // Inflating against the parent without attaching gives the root the parent's layout
        // params; addView then attaches it.
        View layoutView = LayoutInflater.from(this).inflate(layoutId, parent, false);
        parent.addView(layoutView);
        return layoutView;
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * 是否启用打开、关闭动画
     */
    public void setOpenCloseAnimation(boolean isOpenCloseAnimation) {
        this.isOpenCloseAnimation = isOpenCloseAnimation;
    }

    @Override
    public void startActivity(Intent intent) {
        // overridePendingTransition must follow the start or finish call to apply to that
        // transition.
        super.startActivity(intent);
        if (isOpenCloseAnimation) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (isOpenCloseAnimation) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed and pending handler messages are dropped before unregistering, so
        // no SHOW_NET_ERROR runs on a destroyed screen.
        hideWaiting();
        mHandler.removeCallbacksAndMessages(null);
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 显示等待Dialog
     *
     * @param waitText 提示文字，为空时显示默认文字
     */
    public void showWaiting(String waitText) {
        if (isFinishing()) {
            return;
        }
        if (waitingDialog == null) {
            // Created on first use. hideWaiting drops it, so each show after a hide builds a new
            // dialog and sets it cancelable again.
            waitingDialog = new Dialog(this, R.style.progress_dialog);
            waitingDialog.setContentView(R.layout.common_waiting_dialog);
            waitingDialog.setCancelable(true);
        }
        waitingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        TextView msg = (TextView) waitingDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(TextUtils.isEmpty(waitText) ? "正在加载中..." : waitText);
        waitingDialog.show();
    }

    /**
     * 隐藏等待Dialog
     */
    public void hideWaiting() {
        if (waitingDialog != null) {
            waitingDialog.cancel();
            waitingDialog = null;
        }
    }

    /**
     * Applies to the waiting dialog now showing and to the ones shown later.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        if (waitingDialog != null) {
            waitingDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    /**
     * 显示无数据提示，隐藏内容布局
     *
     * @param emptyMsg 提示信息
     */
    public void showNoData(String emptyMsg) {
        if (mCenterView != null) {
            // The center layout is hidden only if one was inflated; with id 0, only the no-data
            // view changes.
            mCenterView.setVisibility(View.GONE);
        }
        // Clears any drawable left by showCustomNoData, so the plain form shows text only.
        mNoDataView.setCompoundDrawables(null, null, null, null);
        mNoDataView.setVisibility(View.VISIBLE);
        mNoDataView.setText(TextUtils.isEmpty(emptyMsg) ? "" : emptyMsg);
    }

    /**
     * 显示默认无数据提示
     */
    public void showDefaultNoData() {
        showNoData(getResources().getString(R.string.no_data));
    }

    /**
     * 显示自定义无数据提示，图片在文字上方
     */
    public void showCustomNoData(String emptyMsg) {
        showCustomNoData(emptyMsg, 2, R.drawable.no_zone);
    }

    /**
     * @param emptyMsg 提示信息
     * @param location 位置 1左 2上 3右 4下
     * @param PhotoId  图片ID
     */
    public void showCustomNoData(String emptyMsg, int location, int PhotoId) {
        showNoData(emptyMsg);
        Drawable drawable = getResources().getDrawable(PhotoId);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // A location outside 1 to 4 sets no drawable, though the padding below is still applied.
        if (location == 1) {
            mNoDataView.setCompoundDrawables(drawable, null, null, null);
        } else if (location == 2) {
            mNoDataView.setCompoundDrawables(null, drawable, null, null);
        } else if (location == 3) {
            mNoDataView.setCompoundDrawables(null, null, drawable, null);
        } else if (location == 4) {
            mNoDataView.setCompoundDrawables(null, null, null, drawable);
        }
        // Gap of 6 pixels between the image and the text.
        mNoDataView.setCompoundDrawablePadding(6);
    }

    /**
     * 隐藏无数据提示，显示内容布局
     */
    public void hideNoData() {
        if (mCenterView != null) {
            mCenterView.setVisibility(View.VISIBLE);
        }
        mNoDataView.setVisibility(View.GONE);
    }

    /**
     * 判断网络是否ok，不可用时提示并显示无数据
     *
     * @return 网络不可用时返回true
     */
    public boolean showNetError() {
        // Returns true only when AppUtil reports no network, after the toast and the queued
        // no-data message; otherwise nothing is shown.
        boolean netError = false;
        if (!AppUtil.checkNetState(getContext())) {
            ToastManager.getInstance(getContext()).show(AppUtil.getNetWorkType(getContext()).parse());
            // The no-data view and dialog are changed on the main thread; callers may run here
            // from a worker thread.
            mHandler.sendEmptyMessage(SHOW_NET_ERROR);
            netError = true;
        }
        return netError;
    }

    /**
     * Bound to the main looper, so messages sent from any thread are handled on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_NET_ERROR:
                    showDefaultNoData();
                    hideWaiting();
                    break;
                default:
                    break;
            }
        }
    };

    public void skipToActivity(Class<?> cls) {
        // Goes through the overridden startActivity, so the fade applies to every skipToActivity
        // form.
        startActivity(new Intent(this, cls));
    }

    public void skipToActivity(Class<?> cls, String name, String value) {
        Intent mIntent = new Intent(this, cls);
        mIntent.putExtra(name, value);
        startActivity(mIntent);
    }

    public void skipToActivity(Class<?> cls, String name, Serializable value) {
        Intent mIntent = new Intent(this, cls);
        mIntent.putExtra(name, value);
        startActivity(mIntent);
    }

    /**
     * values must be at least as long as names.
     */
    public void skipToActivity(Class<?> cls, String[] names, String[] values) {
        Intent mIntent = new Intent(this, cls);
        // Pairs names[i] with values[i]; empty arrays start the screen with no extras.
        for (int i = 0; i < names.length; i++) {
            mIntent.putExtra(names[i], values[i]);
        }
        startActivity(mIntent);
    }
}
