/*
 * Base activity for a paged, pull-to-refresh list on XListView under the shared title bar. setData
 * starts the first load. Pull gestures post delayed refresh or load-more tasks, which are skipped
 * while a request is in flight. loadData passes an AsyncDataHandler whose execute step picks the
 * page and calls the subclass's loadDataAsync. The subclass returns rows through addDataToAdapter,
 * which applies them on the main thread. It replaces the rows on refresh and appends otherwise,
 * then updates the empty-state text and stops the pull indicators.
 */
package com.zenvotra.common.base;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.async.DataRequestThreadHandler;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.widget.CommonMenuItem;

import java.util.ArrayList;
import java.util.List;

import library.xlistview.XListView;

public abstract class BaseXListViewActivity<T> extends BaseTitleActivity implements XListView.IXListViewListener,
        AdapterView.OnItemClickListener {

    public XListView mXListView;
    /**
     * True when the next load replaces the list from page 1, false when it appends the next page.
     */
    private boolean isOnRefresh = true;
    /**
     * Set in onPreExecute and cleared only in addToAdapter, so both pull tasks do nothing until
     * the subclass delivers rows.
     */
    private boolean isOnLoading = false;
    private boolean isLoadAllData = false;
    /**
     * True until the first delivery; decides whether a delivery hides the waiting view or stops
     * the pull indicators.
     */
    private boolean isOnFirstLoad;
    /**
     * 1-based page number; execute resets it to 1 on refresh and increments it on load more.
     */
    private int mCurrPage = 1;
    private int mPageSize = 10;
    public LinearLayout addViewLayout;
    private XListViewAdapter mAdapter;
    private DataRequestThreadHandler mRequestThreadHandler = new DataRequestThreadHandler();
    private CommonMenuItem mSharedFilesContainer;
    public LinearLayout layout_2;
    public LinearLayout layout2;
    private TextView textView;
    private ImageView imageView;
    private TextView mNoDataTv;
    private TextView mGoTv;
    /**
     * Main-looper handler used for the delayed pull tasks and to move delivered rows onto the main
     * thread.
     */
    private Handler mHandler;
    /**
     * Set in onDestroy so rows delivered afterwards are dropped.
     */
    private boolean mDestroyed;

    @Override
    public int centerLayoutId() {
        return R.layout.layout_xlistview;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        mXListView = (XListView) findViewById(R.id.xlistView);
        mSharedFilesContainer = (CommonMenuItem) findViewById(R.id.shared_files_container);
        layout_2 = (LinearLayout) findViewById(R.id.background_ll);
        layout2 = (LinearLayout) findViewById(R.id.background_ll_2);
        addViewLayout = (LinearLayout) findViewById(R.id.layout_add_view);
        textView = (TextView) findViewById(R.id.background_tv);
        imageView = (ImageView) findViewById(R.id.background_iv);
        mNoDataTv = (TextView) findViewById(R.id.tv_no_data);
        mGoTv = (TextView) findViewById(R.id.tv_no_go);
        // 是否启用加载
        mXListView.setPullLoadEnable(enablePullLoad());
        // 是否启用刷新
        mXListView.setPullRefreshEnable(enablePullRefresh());
        // List screens hide the right side of the title bar by default.
        hideRight();

    }

    @Override
    public void initParams() {
        // Created here because setData runs after initParams and its first load is delivered
        // through this handler.
        mHandler = new Handler(getMainLooper());
    }

    /**
     * Called from the execute step; the implementation must pass its rows to addDataToAdapter,
     * because execute returns null and onPostExecute ignores its argument.
     */
    public abstract void loadDataAsync(int mCurrPage, int mPageSize);

    public abstract int adapterLayoutId();

    public abstract void fillAdapterData(ViewHolder holder, T item, boolean isScrolling);

    public abstract boolean enablePullRefresh();

    public abstract boolean enablePullLoad();

    @Override
    public void setData() {
        // The adapter starts without data; rows arrive only through addDataToAdapter.
        mAdapter = new XListViewAdapter(adapterLayoutId(), null);
        mXListView.setAdapter(mAdapter);

        // Prepares the first load: refresh mode so page 1 is requested, the all-loaded flag
        // cleared, the waiting view shown and the no-data text blanked.
        isOnFirstLoad = true;
        setOnRefresh(true);
        setLoadAllData(false);
        showWaiting(null);
        showNoData("");

        loadData();
    }

    @Override
    public void setListener() {
        mXListView.setXListViewListener(this);
        mXListView.setOnItemClickListener(this);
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
        // Fast repeated taps are ignored, and positions whose item is null are skipped.
        if (!BtnClickUtils.isFastDoubleClick()) {
            T obj = (T) parent.getItemAtPosition(position);
            if (null != obj) {
                onItemClick(obj);
            }
        }
    }

    public abstract void onItemClick(T obj);

    /**
     * Inner class so it can hand mXListView to CommonAdapter and forward convert to the subclass's
     * fillAdapterData.
     */
    public class XListViewAdapter extends CommonAdapter<T> {

        public XListViewAdapter(int tempLayoutId, List<T> tempData) {
            super(mXListView, tempLayoutId, tempData);
        }

        @Override
        public void convert(ViewHolder holder, T item, boolean isScrolling) {

            fillAdapterData(holder, item, isScrolling);
        }

    }

    /**
     * Replaces the list with an image and text; while this layout is visible addToAdapter does not
     * show the no-data text.
     */
    public void showBackgroud(int drawId, String txt) {

        layout_2.setVisibility(View.VISIBLE);
        mXListView.setVisibility(View.GONE);
        textView.setText(txt);
        imageView.setBackgroundResource(drawId);

    }

    /**
     * Replaces the list with a message and an action link; student clients get a green link
     * background.
     */
    public void showBackgroud2(String message, String txt, View.OnClickListener listener) {
        hideNoData();
        layout2.setVisibility(View.VISIBLE);
        mXListView.setVisibility(View.GONE);
        mNoDataTv.setText(message);
        mGoTv.setText(txt);
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            mGoTv.setBackgroundResource(R.color.student_style_green);
        }
        mGoTv.setOnClickListener(listener);
    }

    /**
     * 下拉刷新
     */
    private Runnable mRefreshTask = new Runnable() {

        @Override
        public void run() {
            // Clears the all-loaded flag and shows the list again, which the background methods
            // may have hidden.
            if (!isOnLoading()) {
                setOnRefresh(true);
                setLoadAllData(false);
                loadData();
                mXListView.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * 上拉加载更多
     */
    private Runnable mLoadMoreTask = new Runnable() {

        @Override
        public void run() {
            if (!isOnLoading()) {
                // The all-loaded flag is kept, so the footer still reflects whether the end was
                // reached.
                setOnRefresh(false);
                loadData();
            }
        }
    };

    @Override
    public void onRefresh() {
        // Refresh runs after 1000 ms and load more after 2000 ms; onDestroy removes pending runs.
        mHandler.postDelayed(mRefreshTask, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(mLoadMoreTask, 2000);
    }

    public void setmSharedFilesContainerVisible() {
        mSharedFilesContainer.setMenuRightVisibility(false);
        mSharedFilesContainer.setEnabled(false);
        mSharedFilesContainer.setVisibility(View.VISIBLE);
    }

    private void loadData() {
        // On a network error nothing is requested, the loading flag stays unchanged and the pull
        // header and footer stop.
        if (showNetError()) {
            mXListView.stopRefresh();
            mXListView.stopLoadMore();
            return;
        }

        // Each call passes a new AsyncDataHandler, whose callbacks set the loading flag and choose
        // the page.
        mRequestThreadHandler.request(256, new AsyncDataHandler());
    }

    private class AsyncDataHandler implements DataRequestThreadHandler.AsyncDataHandler<List<T>> {

        @Override
        public void onPreExecute() {
            setOnLoading(true);
        }

        @Override
        public List<T> execute() {
            // Example: with the default page size, after pages 1 and 2 a load more calls
            // loadDataAsync(3, 10); a refresh calls loadDataAsync(1, 10).
            if (isOnRefresh()) {
                mCurrPage = 1;
                loadDataAsync(mCurrPage, mPageSize);
            } else {
                mCurrPage++;
                loadDataAsync(mCurrPage, mPageSize);
            }

            return null;
        }

        @Override
        public void onPostExecute(List<T> results) {
        }
    }

    /**
     * Posts to the main-looper handler so the adapter is touched only on the main thread, and
     * drops the rows if onDestroy has run.
     */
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

    private void addToAdapter(List<T> datas) {
        // On refresh the old rows are cleared before the new page is added.
        if (isOnRefresh()) {
            mAdapter.getAllData().clear();
        }
        // A null delivery counts as an empty page.
        if (datas == null) {
            datas = new ArrayList<>();
        }
        // Empty results show the no-data text only on refresh or first load and only when neither
        // background layout is visible; an empty load-more page keeps the existing rows and hides
        // the text.
        if ((isOnRefresh() || isOnFirstLoad) && datas.isEmpty()) {
            if (!(layout_2.getVisibility() == View.VISIBLE || layout2.getVisibility() == View.VISIBLE)) {
                showNoData("暂无数据");
            }
        } else {
            hideNoData();
        }
        mAdapter.addData(datas);
        // Clearing the loading flag re-enables the pull tasks.
        setOnLoading(false);
        if (isOnFirstLoad) {
            isOnFirstLoad = false;
            hideWaiting();
        } else {
            onLoad();
        }
        // The footer's end state comes from the last setLoadAllData call; a refresh resets it to
        // false before loading.
        mXListView.setLoadedAllData(isLoadAllData());
    }

    private void onLoad() {
        mXListView.setRefreshTime("刚刚");
        mXListView.stopRefresh();
        mXListView.stopLoadMore();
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

    public boolean isLoadAllData() {
        return isLoadAllData;
    }

    public void setLoadAllData(boolean isLoadAllData) {
        this.isLoadAllData = isLoadAllData;
    }

    public void setPageSize(int mPageSize) {
        this.mPageSize = mPageSize;
    }

    public int getPageSize() {
        return this.mPageSize;
    }

    public XListViewAdapter getAdapter() {
        return this.mAdapter;
    }

    public XListView getListView() {
        return this.mXListView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag covers deliveries already queued on the handler, which the removeCallbacks
        // calls below do not cancel.
        mDestroyed = true;
        mHandler.removeCallbacks(mRefreshTask);
        mHandler.removeCallbacks(mLoadMoreTask);
        mRequestThreadHandler.release();
    }
}
