/*
 * Base activity for a list screen with an optional search box and an optional letter sidebar;
 * subclasses choose which to show, supply the row layout, load the data and fill each row.
 * onCenterViewCreated inflates the chosen stubs, setData creates the adapter and calls loadData,
 * and the subclass later hands results to addDataToAdapter, which posts them to the main thread,
 * sorts them by letter and adds them to the adapter. Typing in the search box runs DataFilter over
 * the adapter's backup list and replaces the visible rows. getSections builds the letter sections
 * the sidebar navigates by. initParams must run before addDataToAdapter, because it creates the
 * Handler used there.
 */
package com.zenvotra.common.base;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.easemob.easeui.widget.EaseSidebar;
import com.zenvotra.common.R;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.FilterData;
import com.zenvotra.common.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 包含侧边选择栏的Activity
 */
public abstract class BaseSidebarActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener,
        View.OnTouchListener, TextWatcher {

    /**
     * Assigned only when showSearchView() returns true; otherwise it stays null.
     */
    private EditText mSearchView;

    /**
     * Bound to the main looper, so adapter updates posted through it run on the UI thread.
     */
    private Handler mHandler;
    private ListView mListView;

    /**
     * Null until setData runs; onItemClick checks for that.
     */
    private DataFilterAdapter<FilterData> mFilterAdapter;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_base_sidebar;
    }

    @Override
    public void onCenterViewCreated(View centerView) {
        // 隐藏右边View
        hideRight();
        initChildStub();
    }

    /**
     * The list view is looked up whether or not the stubs are used, and the sidebar is given that
     * list to work against.
     */
    private void initChildStub() {
        if (showSearchView()) {
            ViewStub mSearchStub = (ViewStub) findViewById(R.id.search_stub);
            mSearchView = (EditText) setChildLayout(mSearchStub,
                    R.layout.layout_search_view).findViewById(R.id.search_editview);
            mSearchView.addTextChangedListener(this);
        }
        mListView = (ListView) findViewById(R.id.listview);
        if (showSideBarView()) {
            ViewStub mSidebarStub = (ViewStub) findViewById(R.id.sidebar_stub);
            ViewStub mFloatingStub = (ViewStub) findViewById(R.id.floating_stub);
            EaseSidebar mSidebarView = (EaseSidebar) setChildLayout(mSidebarStub,
                    R.layout.layout_sidebar);
            setChildLayout(mFloatingStub, R.layout.layout_floatingview);
            mSidebarView.setListView(mListView);
        }
    }

    /**
     * 加载ViewStub的布局并返回生成的子View
     *
     * @param mStub 当前的父ViewStub
     * @param resId 要显示的布局id,为0时不加载并返回null
     */
    private View setChildLayout(ViewStub mStub, int resId) {
        View mChildView = null;
        // A resId of 0 skips inflation and returns null, so callers that dereference the result
        // must pass a real layout.
        if (resId != 0) {
            mStub.setLayoutResource(resId);
            mChildView = mStub.inflate();
        }
        return mChildView;

    }

    /**
     * 是否显示搜索框
     *
     * @return
     */
    protected abstract boolean showSearchView();

    /**
     * 是否显示侧边栏
     *
     * @return
     */
    protected abstract boolean showSideBarView();

    /**
     * 设置搜索框的提示文字
     *
     * @param hint
     */
    public void setHint(String hint) {
        // Needs mSearchView, which exists only when showSearchView() returned true.
        mSearchView.setHint(hint);
    }

    /**
     * 设置搜索栏中的文字
     *
     * @param mText
     */
    public void setSearchText(String mText) {
        // Setting text fires onTextChanged, so this also filters the list.
        mSearchView.setText(mText);
    }

    /**
     * @see com.zenvotra.common.base.BaseTitleActivity#initParams()
     */
    @Override
    public void initParams() {
        mHandler = new Handler(getMainLooper());
    }

    /**
     * @see com.zenvotra.common.base.BaseTitleActivity#setData()
     */
    @Override
    public void setData() {
        // Passing null makes the adapter start with an empty backup list, which
        // notifyDataSetChanged fills once data first arrives.
        mFilterAdapter = new DataFilterAdapter<FilterData>(adapterLayoutId(), null);
        mListView.setAdapter(mFilterAdapter);
        // 设置等待加载效果
        showWaiting(null);
        showNoData("");
        // 加载网络数据
        if (!showNetError()) {
            loadData();
        }
    }

    /**
     * @see com.zenvotra.common.base.BaseTitleActivity#setListener()
     */
    @Override
    public void setListener() {
        // 添加ListView的Item点击事件
        mListView.setOnItemClickListener(this);
        // The touch listener only hides the keyboard; see onTouch.
        mListView.setOnTouchListener(this);
    }

    /**
     * @see com.zenvotra.common.base.BaseTitleActivity#leftClick(android.view.View)
     */
    @Override
    public void leftClick(View v) {
        finish();
    }

    /**
     * @see com.zenvotra.common.base.BaseTitleActivity#rightClick(android.view.View)
     */
    @Override
    public void rightClick(View v) {

    }

    /**
     * @see com.zenvotra.common.base.BaseTitleActivity#onOtherClick(android.view.View)
     */
    @Override
    public void onOtherClick(View v) {

    }

    protected abstract int adapterLayoutId();

    /**
     * 加载数据
     */
    protected abstract void loadData();

    /**
     * 此方法时向mAdapter填充数据
     *
     * @param mHolder
     * @param mData
     */
    protected abstract <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T mData,
                                                                   boolean isScrolling);

    /**
     * item点击事件
     *
     * @param mContact
     */
    protected abstract <T extends FilterData> void onItemClick(T mContact);

    /**
     * 填充拼音索引headview
     *
     * @param mHolder
     * @param preLetter
     * @param letter
     */
    protected abstract void fillLetterHeader(ViewHolder mHolder, String preLetter, String letter);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mFilterAdapter != null) {
            onItemClick(mFilterAdapter.getItem(position));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
        // Returning false leaves the event unconsumed, so the list still scrolls and receives
        // clicks.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filter.filter runs performFiltering off the UI thread and then publishResults on it, so
        // rapid typing doesn't block input.
        mFilterAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 获取Adapter
     *
     * @return
     */
    public DataFilterAdapter<FilterData> getAdapter() {
        return mFilterAdapter;
    }

    /**
     * 加载数据,并在主线程中安全添加到adapter
     */
    public <T extends FilterData> void addDataToAdapter(final List<T> mDatas) {
        // Lets loadData deliver results from any thread; mHandler comes from initParams.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                addToAdapter(mDatas);
            }
        });
    }

    /**
     * 真实填充操作最终方法
     *
     * @param mDatas
     */
    private <T extends FilterData> void addToAdapter(List<T> mDatas) {
        // Null or empty input becomes an empty list so sorting and adding still run, and the
        // default no-data view is shown.
        if (mDatas == null || mDatas.isEmpty()) {
            mDatas = new ArrayList<T>();
            showDefaultNoData();
        } else {
            hideNoData();
        }
        // The waiting indicator is hidden in both cases, even when nothing was loaded.
        hideWaiting();
        // 判断是否需要排序
        sortData(mDatas);

        // Cast through the raw List type because List<T> isn't assignable to List<FilterData>.
        mFilterAdapter.addData((List<FilterData>) (List) mDatas);
    }

    /**
     * 排序数据
     *
     * @param mDatas
     */
    private <T extends FilterData> void sortData(List<T> mDatas) {
        // Sorting only matters when letters are used by search or sidebar; otherwise the caller's
        // order is kept. Collections.sort reorders the caller's list in place.
        if (showSearchView() || showSideBarView()) {
            // 排序
            Collections.sort(mDatas, new Comparator<FilterData>() {

                @Override
                public int compare(FilterData lhs, FilterData rhs) {
                    // Different letters: "#" always goes last, others sort by String.compareTo.
                    // For letters B, #, A the order becomes A, B, #.
                    if (!lhs.getLetter().equals(rhs.getLetter())) {
                        if ("#".equals(lhs.getLetter())) {
                            return 1;
                        }
                        if ("#".equals(rhs.getLetter())) {
                            return -1;
                        }
                        return lhs.getLetter().compareTo(rhs.getLetter());
                    } else {
                        // Same letter falls back to comparing header strings, so rows inside a
                        // section are ordered too.
                        return lhs.getHeaderString().compareTo(rhs.getHeaderString());
                    }
                }
            });
        }
    }

    /**
     * 过滤数据的Adapter
     *
     * @param <T>
     */
    public class DataFilterAdapter<T extends FilterData> extends CommonAdapter<T> implements
            SectionIndexer, Filterable {

        /**
         * Section index to first adapter position; built in getSections.
         */
        private SparseIntArray positionOfSection;
        /**
         * Adapter position to section index; built in getSections.
         */
        private SparseIntArray sectionOfPosition;
        private DataFilter mDataFilter;

        /*
         * 备份
         */
        private List<T> copyData;

        public DataFilterAdapter(int itemLayoutId, List<T> datas) {
            super(mListView, itemLayoutId, datas);
            // When datas is non-null the backup is that same list object.
            copyData = datas == null ? new ArrayList<T>() : datas;
        }

        @Override
        public Object[] getSections() {
            // Both maps are rebuilt on every call, so getPositionForSection and
            // getSectionForPosition rely on getSections having run first.
            positionOfSection = new SparseIntArray();
            sectionOfPosition = new SparseIntArray();
            int count = getCount();
            List<String> list = new ArrayList<String>();
            list.add(BaseSidebarActivity.this.getContext().getString(R.string.search_header));
            // Section 0 is always the search header label and starts at position 0.
            positionOfSection.put(0, 0);
            sectionOfPosition.put(0, 0);
            // Position 0 always stays in section 0, so the first item's letter never opens a
            // section of its own.
            for (int i = 1; i < count; i++) {
                String letter = getItem(i).getLetter();
                String tmp;
                tmp = list.get(list.size() - 1);
                // A new section opens when the letter differs from the last label. With letters A,
                // A, B and a header label other than "A", sections are header, A, B, starting at
                // positions 0, 1 and 2. After an empty letter is added, no later section is
                // opened.
                if (!TextUtils.isEmpty(tmp) && !tmp.equals(letter)) {
                    list.add(letter);
                    positionOfSection.put(list.size() - 1, i);
                }
                sectionOfPosition.put(i, list.size() - 1);
            }
            return list.toArray(new String[list.size()]);
        }

        @Override
        public int getPositionForSection(int section) {
            // SparseIntArray.get returns 0 for a missing key, so unknown sections map to the top
            // of the list.
            return positionOfSection.get(section);
        }

        @Override
        public int getSectionForPosition(int position) {
            return sectionOfPosition.get(position);
        }

        @Override
        public Filter getFilter() {
            // Created on first request and reused, so every keystroke goes through the same filter
            // instance.
            if (mDataFilter == null) {
                mDataFilter = new DataFilter();
            }
            return mDataFilter;
        }

        @Override
        public void convert(ViewHolder mHolder, T mData, boolean isScrolling) {
            // 当前item的位置
            int position = mHolder.getPosition();
            // 上一个item的字母,位置为0时没有上一个
            String preLetter = position == 0 ? "" : getItem(position - 1).getLetter();
            String letter = mData.getLetter();

            // preLetter is "" for the first row, so the subclass can compare it with letter to
            // decide whether to show a letter header.
            fillLetterHeader(mHolder, preLetter, letter);
            fillAdapterData(mHolder, mData, isScrolling);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The backup is refilled only while it is empty, so it keeps the first non-empty data
            // set seen here; filtered results published later don't overwrite it.
            if (!(copyData != null && copyData.isEmpty())) {
                return;
            }
            copyData.clear();
            copyData.addAll(getAllData());
        }

        /**
         * 过滤器,用于搜索
         *
         */
        protected class DataFilter extends Filter {

            @Override
            protected synchronized FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                // An empty query restores the full backup list.
                if (TextUtils.isEmpty(prefix)) {
                    results.values = copyData;
                    results.count = copyData.size();
                } else {
                    // Query and header are both trimmed, stripped of spaces and lowercased: " Zh
                    // a" becomes "zha" and matches "Zhang San" as "zhangsan".
                    String prefixString = prefix.toString().trim().replace(" ", "")
                            .toLowerCase();
                    int count = copyData.size();
                    List<FilterData> newValues = new ArrayList<FilterData>();

                    for (int i = 0; i < count; i++) {
                        FilterData mFilterData = copyData.get(i);
                        String headerString = mFilterData.getHeaderString().trim().replace(" ", "")
                                .toLowerCase();
                        // An item is kept when its normalized header contains the query anywhere,
                        // and matches stay in backup order.
                        if (headerString.startsWith(prefixString)) {
                            newValues.add(mFilterData);
                        } else if (headerString.contains(prefixString)) {
                            newValues.add(mFilterData);
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @Override
            protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces the shown rows with the result. The backup
                // stays unchanged because it is already non-empty.
                getAllData().clear();
                getAllData().addAll((List<T>) results.values);
                notifyDataSetChanged();
            }
        }
    }
}
