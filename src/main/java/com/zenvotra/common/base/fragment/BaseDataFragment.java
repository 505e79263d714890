/*
 * Fragment base that inflates a shared frame holding two ViewStubs, fills the content stub with
 * the subclass layout, and then calls the subclass hooks initWidget, initParams and setListener in
 * that order. loadData runs at most once per view creation, through lazyLoad, and only once the
 * view is prepared, the isVisible flag from BaseFragment is set and the first load is still
 * pending. Helpers show or dismiss a reusable waiting dialog and swap the content view for a
 * no-data text view. The network check routes its UI changes through a Handler message.
 */
package com.zenvotra.common.base.fragment;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ToastManager;

/**
 * 功能：BaseDataFragment
 */
public abstract class BaseDataFragment extends BaseFragment implements View.OnClickListener {

    private Dialog waitingDialog;
    private ViewStub mEmptyStub;
    private TextView mNoDataView;
    private View mContentView;
    /**
     * Guarantees a single loadData per view; onViewCreated resets it, so a recreated view loads
     * again.
     */
    private boolean isFirstLoad = true;
    /**
     * Starts true, so showWaiting works before the first onResume; after onStop it suppresses new
     * dialogs.
     */
    private boolean isActivityShow = true;
    private boolean isPrepared;

    private static final int SHOW_WAITING = 1;
    private static final int HIDE_WAITING = 2;
    private static final int SHOW_NO_DATA = 3;
    private static final int HIDE_NO_DATA = 4;
    private static final int SHOW_NET_ERROR = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The returned frame must contain the content_sub and nodata_sub stubs looked up in
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_base, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewStub mContentStub = (ViewStub) view.findViewById(R.id.content_sub);
        mEmptyStub = (ViewStub) view.findViewById(R.id.nodata_sub);
        // A layout id of 0 leaves mContentView null, and the no-data helpers call setVisibility on
        // it, so subclasses using those helpers need a real layout.
        mContentView = setLayout(mContentStub, initLayoutId());
        initWidget(mContentView,savedInstanceState);
        // lazyLoad checks this flag, so any earlier call does nothing.
        isPrepared = true;
        isFirstLoad = true;
        initParams();
        setListener();
    }

    /**
     * 设置Layout
     *
     * @param mStub    内容占位
     * @param layoutId 布局ID，为0时不加载
     * @return 加载出的View
     */
    private View setLayout(ViewStub mStub, int layoutId) {
        View layoutView =null;
        if (layoutId != 0) {
            mStub.setLayoutResource(layoutId);
            layoutView = mStub.inflate();
        }
        return layoutView;
    }

    /**
     * 绑定布局
     *
     * @return 布局ID
     */
    protected abstract int initLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void initWidget(View view,Bundle savedInstanceState);

    /**
     * 初始化参数
     */
    protected abstract void initParams();

    /**
     * 绑定监听器
     */
    protected abstract void setListener();

    /**
     * 加载数据
     */
    protected abstract void loadData();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // All three conditions must hold. For example, with isVisible false the call returns
        // early, and a later call made while visible loads once.
        if (!isPrepared || !isVisible || !isFirstLoad) {
            return;
        }
        // Cleared before loadData, so a lazyLoad triggered again during loading does not start a
        // second load.
        isFirstLoad = false;
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityShow = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivityShow = false;
    }

    /**
     * 显示等待Dialog
     */
    protected void showWaiting(String waitText) {

        if (isActivityShow) {
            // Built lazily and reused while shown; hideWaiting drops it, so the next show builds a
            // fresh dialog.
            if (waitingDialog == null) {
                waitingDialog = new Dialog(getContext(), R.style.progress_dialog);
                waitingDialog.setContentView(R.layout.common_waiting_dialog);
                waitingDialog.setCancelable(true);
            }
            TextView msg = (TextView) waitingDialog.findViewById(R.id.id_tv_loadingmsg);
            // Null or empty text falls back to the default loading message.
            msg.setText(TextUtils.isEmpty(waitText) ? "正在加载中..." : waitText);
            waitingDialog.show();
        }
    }
    /**
     * 隐藏等待Dialog
     */
    protected void hideWaiting() {
        if (waitingDialog != null) {
            waitingDialog.cancel();
            waitingDialog = null;
        }
    }

    /**
     * 显示无数据提示
     *
     * @param emptyMsg 提示信息
     */
    protected void showNoData(String emptyMsg) {
        mContentView.setVisibility(View.GONE);
        // A ViewStub can be inflated only once, so later calls reuse mNoDataView and just make it
        // visible. The nodata layout's root must be a TextView for this cast.
        if (mNoDataView == null && mEmptyStub != null) {
            mNoDataView = (TextView) mEmptyStub.inflate();
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
        }
        mNoDataView.setText(TextUtils.isEmpty(emptyMsg) ? "" : emptyMsg);
    }

    /**
     *
     * @param emptyMsg 提示信息
     * @param location 位置 1左 2上 3右 4下
     * @param PhotoId  图片ID
     */
    protected void showCustomNoData(String emptyMsg, int location, int PhotoId) {
        // Resets visibility first, then hides the content again below.
        hideNoData();
        mContentView.setVisibility(View.GONE);
        if (mNoDataView == null) {
            mNoDataView = (TextView) mEmptyStub.inflate();
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
            Drawable drawable = getResources().getDrawable(PhotoId);
            // setCompoundDrawables needs explicit bounds, taken here from the drawable's minimum
            // size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Location 1 puts the image left, 2 top, 3 right and 4 bottom; any other value leaves
            // the compound drawables as they were.
            if (location == 1) {
                mNoDataView.setCompoundDrawables(drawable, null, null, null);
            } else if (location == 2) {
                mNoDataView.setCompoundDrawables(null, drawable, null, null);
            } else if (location == 3) {
                mNoDataView.setCompoundDrawables(null, null, drawable, null);
            } else if (location == 4) {
                mNoDataView.setCompoundDrawables(null, null, null, drawable);
            }
            mNoDataView.setCompoundDrawablePadding(6);
        }
        mNoDataView.setText(TextUtils.isEmpty(emptyMsg) ? "" : emptyMsg);
    }

    /**
     * 显示默认无数据提示
     */
    protected void showDefaultNoData() {
        showNoData(getContext().getResources().getString(R.string.no_data));
    }

    /**
     * 隐藏无数据提示
     */
    protected void hideNoData() {
        mContentView.setVisibility(View.VISIBLE);
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    /**
     * 判断网络是否ok，不可用时提示并显示无数据
     *
     * @return 网络不可用时返回true
     */
    protected boolean showNetError() {
        boolean netError = false;
        // AppUtil reports false when no network is usable; the toast text comes from AppUtil's
        // network type.
        if (!AppUtil.checkNetState(getContext())) {
            ToastManager.getInstance(getContext()).show(AppUtil.getNetWorkType(getContext()).parse());
            // The no-data and dialog changes go through mHandler rather than being applied
            // directly here.
            mHandler.sendEmptyMessage(SHOW_NET_ERROR);
            netError = true;
        }
        return netError;
    }

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A network error replaces the content with the default no-data text and dismisses
                // any waiting dialog.
                case SHOW_NET_ERROR:
                    showDefaultNoData();
                    hideWaiting();
                    break;
                default:
                    break;
            }
        }
    };

}
