/*
 * Paged list fragment built on XListView. loadData creates the adapter, shows the waiting dialog
 * and an empty placeholder, then starts a request through DataRequestThreadHandler whose
 * AsyncDataHandler calls the subclass's loadDataAsync with a page number and page size. The
 * subclass returns results through addDataToAdapter, which posts to a main-looper handler and then
 * either replaces or appends the adapter rows depending on refresh mode. Pull-to-refresh and
 * load-more gestures post 2-second delayed tasks that set the mode and reload unless a load is in
 * progress. onDestroy cancels those tasks, releases the request handler and makes later deliveries
 * be dropped.
 */
package com.zenvotra.common.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.zenvotra.common.R;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.async.DataRequestThreadHandler;

import java.util.ArrayList;
import java.util.List;

import library.xlistview.XListView;

/**
 * 功能：BaseXListViewFragment
 */
public abstract class BaseXListViewFragment<T> extends BaseDataFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * True means the next delivery replaces the list and page 1 is requested; false means the next
     * page is appended.
     */
    private boolean isOnRefresh = true;
    /**
     * Set in onPreExecute and cleared only when results reach addToAdapter; while it is true,
     * gestures are ignored, so a subclass that never delivers blocks later refreshes.
     */
    private boolean isOnLoading = false;
    /**
     * Set by the subclass to say no more pages exist; it is pushed to the XListView after each
     * delivery.
     */
    private boolean isLoadAllData = false;

    private XListViewAdapter mAdapter;
    private XListView mXListView;

    /**
     * Marks the first delivery after loadData, which ends the waiting dialog instead of the pull
     * indicators.
     */
    private boolean isOnFirstLoad;

    /**
     * One-based page number: a refresh resets it to 1, and each load-more increments it before
     * requesting.
     */
    private int mCurrPage = 1;
    private int mPageSize = 20;
    private Handler mHandler;
    /**
     * Set in onDestroy and checked by posted deliveries so late results are discarded.
     */
    private boolean mDestroyed;

    /**
     * 是否启用加载更多
     *
     * @return true启用
     */
    public abstract boolean enablePullLoad();

    /**
     * 是否启用下拉刷新
     *
     * @return true启用
     */
    public abstract boolean enablePullRefresh();

    /**
     * 返回Adapter的Layout
     *
     * @return 布局ID
     */
    public abstract int adapterLayoutId();

    /**
     * ListView Item点击事件
     *
     * @param data 点击数据
     */
    public abstract void onItemClick(T data);

    /**
     * 填充Adapter中的数据
     *
     * @param holder      获取Item中的View
     * @param t           ListView中的数据
     * @param isScrolling 列表是否正在滚动
     */
    public abstract void fillAdapterData(ViewHolder holder, T t, boolean isScrolling);

    @Override
    protected int initLayoutId() {
        return R.layout.layout_xlistview;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        mXListView = (XListView) view.findViewById(R.id.xlistView);
        mXListView.setPullLoadEnable(enablePullLoad());
        mXListView.setPullRefreshEnable(enablePullRefresh());
    }

    @Override
    protected void initParams() {
        // Bound to the main looper, so addToAdapter runs on the UI thread whichever thread calls
        // addDataToAdapter.
        mHandler = new Handler(getContext().getMainLooper());
    }

    @Override
    protected void setListener() {
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        // A new adapter is created per loadData; null data becomes an empty list. Its constructor
        // registers it as mXListView's scroll listener, so initWidget must have run first.
        mAdapter = new XListViewAdapter(adapterLayoutId(), null);
        mXListView.setAdapter(mAdapter);
        isOnFirstLoad = true;
        setOnRefresh(true);
        setLoadAllData(false);
        showWaiting(null);
        // The empty placeholder hides the content until the first delivery decides what to show.
        showNoData("");
        onLoadData();
    }

    /**
     * 网络请求数据
     */
    private void onLoadData() {
        // When offline, showNetError already showed the no-data state, so only the pull indicators
        // are stopped.
        if (!showNetError()) {
            mRequestThreadHandler.request(512, new AsyncDataHandler());
        } else {
            mXListView.stopRefresh();
            mXListView.stopLoadMore();
        }
    }

    public abstract void loadDataAsync(int page, int pageSize);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final T data = (T) parent.getItemAtPosition(position);
        // Rows whose item is null are ignored.
        if (data != null) {
            onItemClick(data);
        }
    }

    @Override
    public void onRefresh() {
        // isOnLoading is checked when the task runs, 2000 ms later, not at post time.
        mHandler.postDelayed(mRefreshTask, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(mLoadMoreTask, 2000);
    }

    /**
     * 添加数据到Adapter
     *
     * @param mData List<T>集合
     */
    public void addDataToAdapter(final List<T> mData) {
        // May be called from any thread; the destroyed check drops results that arrive after
        // onDestroy.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    addToAdapter(mData);
                }
            }
        });
    }

    private void addToAdapter(List<T> mData) {
        if (isOnRefresh()) {
            // A refresh clears the old rows before appending, so its results replace the list.
            mAdapter.getAllData().clear();
        }
        if (mData == null) {
            mData = new ArrayList<>();
        }

        // On the first load or a refresh, an empty result shows the default no-data text. On
        // load-more the earlier rows remain, so an empty page such as page 3 still hides the
        // placeholder.
        if (isOnRefresh() || isOnFirstLoad) {
            if (!mData.isEmpty()) {
                hideNoData();
            } else {
                showDefaultNoData();
            }
        } else {
            hideNoData();
        }

        mAdapter.addData(mData);
        setOnLoading(false);
        // The first delivery only dismisses the waiting dialog; later ones stop the refresh and
        // load-more indicators.
        if (isOnFirstLoad) {
            isOnFirstLoad = false;
            hideWaiting();
        } else {
            onLoadUI();
        }
        mXListView.setLoadedAllData(isLoadAllData());
    }

    private void onLoadUI() {
        mXListView.setRefreshTime("刚刚");
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
    }

    /**
     * 获取ListView
     *
     * @return ListView
     */
    public XListView getListView() {
        return mXListView;
    }

    /**
     * 是否为下拉刷新
     *
     * @return true刷新 false加载更多
     */
    public boolean isOnRefresh() {
        return isOnRefresh;
    }

    /**
     * 设置是否为下拉刷新
     *
     * @param isOnRefresh 是否为下拉刷新
     */
    private void setOnRefresh(boolean isOnRefresh) {
        this.isOnRefresh = isOnRefresh;
    }

    /**
     * 是否正在加载
     *
     * @return true正在加载
     */
    public boolean isOnLoading() {
        return isOnLoading;
    }

    /**
     * 设置是否正在加载
     *
     * @param isOnLoading 是否加载
     */
    public void setOnLoading(boolean isOnLoading) {
        this.isOnLoading = isOnLoading;
    }

    /**
     * 是否加载完毕
     *
     * @return true已加载全部数据
     */
    public boolean isLoadAllData() {
        return isLoadAllData;
    }

    /**
     * 设置是否加载完毕
     *
     * @param isLoadAllData 是否加载完毕
     */
    public void setLoadAllData(boolean isLoadAllData) {
        this.isLoadAllData = isLoadAllData;
    }

    /**
     * 设置加载条数
     *
     * @param pageSize page条数
     */
    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public int getPageSize() {
        return mPageSize;
    }

    /**
     * 获取Adapter
     *
     * @return Adapter
     */
    public XListViewAdapter getAdapter() {
        return mAdapter;
    }

    public class XListViewAdapter extends CommonAdapter<T> {

        public XListViewAdapter(int itemLayoutResId, List<T> mData) {
            // Uses the outer mXListView, so this adapter can be constructed only after initWidget.
            super(mXListView, itemLayoutResId, mData);
        }

        @Override
        public void convert(ViewHolder mHolder, T t, boolean isScrolling) {
            fillAdapterData(mHolder, t, isScrolling);
        }
    }

    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (!isOnLoading()) {
                setOnRefresh(true);
                // A refresh clears the all-loaded flag so load-more works again; load-more below
                // leaves it unchanged.
                setLoadAllData(false);
                onLoadData();
            }
        }
    };

    private Runnable mLoadMoreTask = new Runnable() {
        @Override
        public void run() {
            if (!isOnLoading()) {
                setOnRefresh(false);
                onLoadData();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        mHandler.removeCallbacks(mRefreshTask);
        mHandler.removeCallbacks(mLoadMoreTask);
        // Runs after the pending tasks are removed so no new request starts during release.
        mRequestThreadHandler.release();
    }

    private DataRequestThreadHandler mRequestThreadHandler = new DataRequestThreadHandler();

    private class AsyncDataHandler implements DataRequestThreadHandler.AsyncDataHandler<List<T>> {

        @Override
        public void onPreExecute() {
           setOnLoading(true);
        }

        @Override
        public List<T> execute() {
            // Refresh requests page 1; load-more increments first, so the load after the initial
            // one asks for page 2. Results reach the list through addDataToAdapter rather than
            // this return value.
            if (isOnRefresh()) {
                loadDataAsync((mCurrPage = 1), mPageSize);
            } else {
                loadDataAsync(++mCurrPage, mPageSize);
            }
            return null;
        }

        @Override
        public void onPostExecute(List<T> ts) {

        }
    }

}
