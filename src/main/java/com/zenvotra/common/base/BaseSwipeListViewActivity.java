/*
 * Provides a base screen with a pull-to-refresh, load-more list whose rows can show swipe menus,
 * paging its data through a subclass. setData builds the adapter with one or several item layouts
 * and starts the first load. Pulls schedule mRefreshTask or mLoadMoreTask two seconds later, and
 * each load hands an AsyncDataHandler to DataRequestThreadHandler, whose execute sets the page and
 * calls loadDataAsync. The subclass returns rows through addDataToAdapter, which posts to the main
 * looper, replaces or appends according to isOnRefresh, and ends the waiting view or the pull
 * indicators. isOnLoading makes pull tasks skip while a load is pending, and mDestroyed drops rows
 * that arrive after onDestroy.
 */
package com.zenvotra.common.base;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.zenvotra.common.R;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.async.DataRequestThreadHandler;
import com.zenvotra.common.util.BtnClickUtils;

import java.util.ArrayList;
import java.util.List;

import library.swipemenu.SwipeMenuCreator;
import library.xlistview.SwipeMenuXListView;

public abstract class BaseSwipeListViewActivity<T> extends BaseTitleActivity
        implements SwipeMenuXListView.IXListViewListener, AdapterView.OnItemClickListener,
        SwipeMenuXListView.OnMenuItemClickListener {
    private SwipeMenuXListView mSwipeXListView;
    private BaseSwipeListViewActivity<T>.SwipeXListViewAdapter mAdapter;

    private Handler mHandler;
    private boolean mDestroyed;

    /**
     * isOnRefresh chooses page 1 with a cleared list, or the next page appended. isOnLoading
     * becomes true in onPreExecute and false once rows are added.
     */
    private boolean isOnRefresh = true;
    private boolean isOnLoading = false;
    private boolean isOnFirstLoad;
    /**
     * Changed only in execute: reset to 1 on refresh, incremented on load more.
     */
    private int mCurrPage = 1;
    private int mPageSize = 10;

    private DataRequestThreadHandler mRequestThreadHandler = new DataRequestThreadHandler();

    /**
     * The check runs when the delayed task fires, not when the pull happens. The mode is set just
     * before loadData so execute reads it.
     */
    private Runnable mRefreshTask = new Runnable() {
        public void run() {
            if (!isOnLoading()) {
                setOnRefresh(true);
                loadData();
            }
        }
    };

    private Runnable mLoadMoreTask = new Runnable() {
        public void run() {
            if (!isOnLoading()) {
                setOnRefresh(false);
                loadData();
            }
        }
    };

    @Override
    public int centerLayoutId() {
        return R.layout.layout_swipe_xlistview;
    }

    @Override
    public void onCenterViewCreated(View view) {
        mSwipeXListView = (SwipeMenuXListView) findViewById(R.id.xlistView);
        mSwipeXListView.setPullLoadEnable(enablePullLoad());
        mSwipeXListView.setPullRefreshEnable(enablePullRefresh());
        mSwipeXListView.setMenuCreator(createSwipeMenu());
        hideRight();
    }

    @Override
    public void initParams() {
        mHandler = new Handler(getMainLooper());
    }

    @Override
    public void setData() {
        // A non-zero single layout wins. Otherwise the multi-layout constructor is used and
        // getItemViewType defers to adapterItemViewType.
        if (adapterLayoutId() != 0) {
            mAdapter = new SwipeXListViewAdapter(adapterLayoutId(), null);
        } else {
            mAdapter = new SwipeXListViewAdapter(adapterLayoutIds(), null);
        }
        mSwipeXListView.setAdapter(mAdapter);
        // Sends the first result to hideWaiting instead of the pull indicators.
        isOnFirstLoad = true;
        setOnRefresh(true);
        showWaiting(null);
        showNoData("");
        loadData();
    }

    @Override
    public void setListener() {
        mSwipeXListView.setXListViewListener(this);
        mSwipeXListView.setOnItemClickListener(this);
        mSwipeXListView.setOnMenuItemClickListener(this);
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
    }

    @Override
    public void onOtherClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Fast repeated taps are dropped, and a null item is ignored.
        if (!BtnClickUtils.isFastDoubleClick()) {
            T data = (T) parent.getItemAtPosition(position);
            if (data != null) {
                onItemClick(data);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Runs on the main looper after 2000 ms. onDestroy removes tasks that are still pending.
        mHandler.postDelayed(mRefreshTask, 2000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(mLoadMoreTask, 2000);
    }

    private void loadData() {
        // On a network error no request is made. The first load only hides the waiting view, and
        // later loads stop the pull animations.
        if (!showNetError()) {
            mRequestThreadHandler.request(256, new AsyncDataHandler());
        } else if (isOnFirstLoad) {
            isOnFirstLoad = false;
            hideWaiting();
        } else {
            mSwipeXListView.stopRefresh();
            mSwipeXListView.stopLoadMore();
        }
    }

    public void addDataToAdapter(final List<T> mDatas) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    addToAdapter(mDatas);
                }
            }
        });
    }

    private void addToAdapter(List<T> mDatas) {
        // Clearing on refresh makes a refresh replace the list, while load more appends to it.
        if (isOnRefresh()) {
            mAdapter.getAllData().clear();
        }
        if (mDatas == null) {
            mDatas = new ArrayList<T>();
        }
        // The no-data message appears only when a refresh or the first load returns nothing. An
        // empty load-more page keeps the existing rows.
        if ((isOnRefresh() || isOnFirstLoad) && mDatas.isEmpty()) {
            showNoData("暂无数据");
        } else {
            hideNoData();
        }
        mAdapter.addData(mDatas);
        // The busy flag is cleared here because onPostExecute is empty. Each loadDataAsync must
        // end with addDataToAdapter, or later pull tasks keep skipping.
        setOnLoading(false);
        if (isOnFirstLoad) {
            isOnFirstLoad = false;
            hideWaiting();
        } else {
            onLoad();
        }
    }

    private void onLoad() {
        mSwipeXListView.setRefreshTime("刚刚");
        mSwipeXListView.stopRefresh();
        mSwipeXListView.stopLoadMore();
    }

    public boolean isOnRefresh() {
        return isOnRefresh;
    }

    private void setOnRefresh(boolean isOnRefresh) {
        this.isOnRefresh = isOnRefresh;
    }

    public boolean isOnLoading() {
        return isOnLoading;
    }

    public void setOnLoading(boolean isOnLoading) {
        this.isOnLoading = isOnLoading;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    public BaseSwipeListViewActivity<T>.SwipeXListViewAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * 是否可以上拉
     *
     * @return
     */
    public abstract boolean enablePullLoad();

    /**
     * 是否可以下拉
     *
     * @return
     */
    public abstract boolean enablePullRefresh();

    /**
     * 创建滑动菜单项
     *
     * @return
     */
    public abstract SwipeMenuCreator createSwipeMenu();

    /**
     * Adapter加载的Item布局类型
     *
     * @return
     */
    public abstract int adapterLayoutId();

    /**
     * Adapter加载的Item布局类型（多类布局）
     *
     * @return
     */
    public abstract int[] adapterLayoutIds();

    /**
     * 指定位置Item的布局类型（多类布局）
     *
     * @return
     */
    public abstract int adapterItemViewType(int position);

    /**
     * 异步加载数据
     *
     * @param page     当前加载第几页
     * @param pageSize 当前加载页面数据大小
     */
    public abstract void loadDataAsync(int page, int pageSize);

    /**
     * Item加载的布局填充数据处理
     *
     * @param mHolder     Item布局的ViewHolder
     * @param item        数据
     * @param isScrolling 是否在滚动
     */
    public abstract void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling);

    /**
     * Item点击事件处理
     *
     * @param item 数据
     */
    public abstract void onItemClick(T item);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runnables already posted by addDataToAdapter check this flag and skip adding rows.
        // Pending pull tasks are removed and the request handler is released.
        mDestroyed = true;
        mHandler.removeCallbacks(mRefreshTask);
        mHandler.removeCallbacks(mLoadMoreTask);
        mRequestThreadHandler.release();
    }

    private class AsyncDataHandler implements DataRequestThreadHandler.AsyncDataHandler<List<T>> {

        @Override
        public void onPreExecute() {
            setOnLoading(true);
        }

        @Override
        public List<T> execute() {
            if (isOnRefresh()) {
                mCurrPage = 1;
                loadDataAsync(mCurrPage, mPageSize);
            } else {
                mCurrPage++;
                loadDataAsync(mCurrPage, mPageSize);
            }
            // Returns null because rows come back through addDataToAdapter, not through this
            // value.
            return null;
        }

        @Override
        public void onPostExecute(List<T> result) {
        }

    }

    public class SwipeXListViewAdapter extends CommonAdapter<T> {

        public SwipeXListViewAdapter(int itemLayoutResId, List<T> mData) {
            super(mSwipeXListView, itemLayoutResId, mData);
        }

        public SwipeXListViewAdapter(int[] layoutIds, List<T> mData) {
            super(mSwipeXListView, layoutIds, mData);
        }

        @Override
        public int getItemViewType(int position) {
            // Without layoutIds the base view type is used; otherwise the subclass maps each
            // position to a type.
            if (layoutIds == null) {
                return super.getItemViewType(position);
            }
            return adapterItemViewType(position);
        }

        @Override
        public void convert(ViewHolder mHolder, T item, boolean isScrolling) {
            fillAdapterData(mHolder, item, isScrolling);
        }

    }
}
