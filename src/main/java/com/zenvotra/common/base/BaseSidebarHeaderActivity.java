/*
 * Provides a base screen that lists FilterData rows, with an optional search box, letter sidebar
 * and floating letter, a morning/afternoon/night selector and four lesson radio buttons.
 * onCenterViewCreated inflates the optional stubs and binds the views, then setData creates a
 * DataFilterAdapter and calls the subclass's loadData. The subclass returns rows through
 * addDataToAdapter, which sorts each batch by letter and appends it on the main looper. Typing in
 * the search box runs the adapter's DataFilter over a backing copy of the data. The chosen slot
 * and lesson live in timeSlot and classIndex, getClassNum combines them, and each change reloads
 * through changeData.
 */
package com.zenvotra.common.base;

import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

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

public abstract class BaseSidebarHeaderActivity extends BaseTitleActivity
        implements AdapterView.OnItemClickListener, View.OnTouchListener, TextWatcher {

    /**
     * Created in setData with an empty list, so it is null until then; notifiDataSetChange and
     * onItemClick check for that.
     */
    private DataFilterAdapter<FilterData> mFilterAdapter;

    private ListView mListView;
    private Handler mHandler;

    private RadioButton rb_one, rb_two, rb_three, rb_four;
    private TextView tv_mor, tv_aft, tv_nig, tv_refer_content;
    /**
     * Lesson numbers that may be chosen. It stays null until setNum runs, and getClassView passes
     * it back into setNum, which turns null into {1}.
     */
    private int[] nums;
    /**
     * 节，morning默认为1，aft为2，nig为3
     */
    private int timeSlot = 1;
    /**
     * 第几节课
     */
    private int classIndex = 1;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_base_sidebar_header;
    }

    @Override
    public void onCenterViewCreated(View view) {
        // Runs first because initChildStub also looks up mListView, which setData and the adapter
        // constructor need.
        initChildStub();

        showRightBtn();
        setRightBtnTxt("提交");
        tv_refer_content = (TextView) findViewById(R.id.tv_refer_content);
        tv_mor = (TextView) findViewById(R.id.tv_mor);
        tv_aft = (TextView) findViewById(R.id.tv_aft);
        tv_nig = (TextView) findViewById(R.id.tv_nig);
        rb_one = (RadioButton) findViewById(R.id.rb_one);
        rb_two = (RadioButton) findViewById(R.id.rb_two);
        rb_three = (RadioButton) findViewById(R.id.rb_three);
        rb_four = (RadioButton) findViewById(R.id.rb_four);
        // Morning is the starting slot, matching timeSlot's initial value of 1, so its label
        // starts highlighted.
        tv_mor.setTextColor(Color.parseColor("#5AB8E9"));
    }

    /**
     * 根据实际条件设置搜索框、侧边导航条以及悬浮字母
     */
    private void initChildStub() {
        // 搜索框部分
        if (showSearchView()) {
            // The search box is inflated only when the subclass asks for it. This activity is its
            // TextWatcher, so each edit reaches onTextChanged and filters the adapter.
            ViewStub mSearchStub = (ViewStub) findViewById(R.id.search_stub);
            View mSearchInflate = setChildLayout(mSearchStub, R.layout.layout_search_view);
            EditText mSearchView = (EditText) mSearchInflate.findViewById(R.id.search_editview);
            mSearchView.addTextChangedListener(this);
        }
        mListView = (ListView) findViewById(R.id.listview);

        // 侧边导航条以及悬浮字母部分
        if (showSideBarView()) {
            // mListView is looked up before this block because the sidebar is bound to it.
            ViewStub mSidebarStub = (ViewStub) findViewById(R.id.sidebar_stub);
            ViewStub mFloatingStub = (ViewStub) findViewById(R.id.floating_stub);

            EaseSidebar mSidebarView = (EaseSidebar) setChildLayout(mSidebarStub, R.layout.layout_sidebar);
            setChildLayout(mFloatingStub, R.layout.layout_floatingview);
            mSidebarView.setListView(mListView);
        }

        //时间段（mor，aft，nig）部分
        if (!showTimeFrame()) {
            // The time-frame row and the lesson group are part of the base layout and are only
            // hidden, so the findViewById calls in onCenterViewCreated and the listeners in
            // setListener still find them.
            LinearLayout llyt_timeframe = (LinearLayout) findViewById(R.id.llyt_timeframe);
            llyt_timeframe.setVisibility(View.GONE);
        }

        //第几节
        if (!showCourseRadioGroup()) {
            RadioGroup rg_course = (RadioGroup) findViewById(R.id.rg_course);
            rg_course.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null and leaves the stub uninflated when layoutId is 0. The callers here pass layout
     * resources and use the result without a null check.
     */
    private View setChildLayout(ViewStub mStub, int layoutId) {
        View view = null;
        if (layoutId != 0) {
            mStub.setLayoutResource(layoutId);
            view = mStub.inflate();
        }
        return view;
    }


    /**
     * 获取课程号
     *
     * @return 如果返回1，证明课程号是第一节...
     */

    public int getClassNum() {
        // Maps the slot and the 1-based button index to a lesson number, four lessons per slot.
        // Afternoon (timeSlot 2) with the third button gives (2 - 1) * 4 + 3 = 7, which matches
        // the label 第7节 set in onOtherClick.
        return (timeSlot - 1) * 4 + classIndex;
    }

    /**
     * 设置哪些RadioButton可用，哪些不可用
     *
     * @param nums
     */
    public void setNum(int[] nums) {
        // Disables and greys all four buttons, then re-enables each button whose current label
        // equals 第n节 for some n in nums, white if it is checked and black if not. The labels must
        // already hold the current slot's numbers, which is why onOtherClick relabels the buttons
        // before getClassView. In the afternoon, nums {6, 8} enables only the second and fourth
        // buttons. With null input the buttons keep their state and the stored list becomes {1}.
        if (nums != null) {
            rb_one.setEnabled(false);
            rb_one.setTextColor(Color.GRAY);
            rb_two.setEnabled(false);
            rb_two.setTextColor(Color.GRAY);
            rb_three.setEnabled(false);
            rb_three.setTextColor(Color.GRAY);
            rb_four.setEnabled(false);
            rb_four.setTextColor(Color.GRAY);
            // The branches exclude each other, so each number enables at most one button. Numbers
            // outside the slot's range match none, and duplicates repeat the same update.
            for (int i = 0; i < nums.length; i++) {
                if (rb_one.getText().equals("第" + nums[i] + "节")) {
                    rb_one.setEnabled(true);
                    if (rb_one.isChecked()) {
                        rb_one.setTextColor(Color.WHITE);
                    } else {
                        rb_one.setTextColor(Color.BLACK);
                    }
                } else if (rb_two.getText().equals("第" + nums[i] + "节")) {
                    rb_two.setEnabled(true);
                    if (rb_two.isChecked()) {
                        rb_two.setTextColor(Color.WHITE);
                    } else {
                        rb_two.setTextColor(Color.BLACK);
                    }
                } else if (rb_three.getText().equals("第" + nums[i] + "节")) {
                    rb_three.setEnabled(true);
                    if (rb_three.isChecked()) {
                        rb_three.setTextColor(Color.WHITE);
                    } else {
                        rb_three.setTextColor(Color.BLACK);
                    }
                } else if (rb_four.getText().equals("第" + nums[i] + "节")) {
                    rb_four.setEnabled(true);
                    if (rb_four.isChecked()) {
                        rb_four.setTextColor(Color.WHITE);
                    } else {
                        rb_four.setTextColor(Color.BLACK);
                    }
                }
            }
            this.nums = nums;
        } else {
            this.nums = new int[]{1};
        }
    }

    /**
     * 设置选中第一个可用的按钮（课程号）
     */
    private void initFirstClassNum() {
        // Starts at 0, so no match leaves 0. The first entry of nums that matches any label wins,
        // so the result follows the order of nums, not button order. In the afternoon, nums {8, 6}
        // gives 4.
        classIndex = 0;
        for (int i = 0; i < nums.length; i++) {
            if (rb_one.getText().equals("第" + nums[i] + "节")) {
                classIndex = 1;
                break;
            } else if (rb_two.getText().equals("第" + nums[i] + "节")) {
                classIndex = 2;
                break;
            } else if (rb_three.getText().equals("第" + nums[i] + "节")) {
                classIndex = 3;
                break;
            } else if (rb_four.getText().equals("第" + nums[i] + "节")) {
                classIndex = 4;
                break;
            }
        }
    }

    /**
     * 设置搜索框下面的节选择的说明（键或关键字等）
     *
     * @param text
     */
    public void setContentTxt(String text) {
        tv_refer_content.setText(text);
    }

    @Override
    public void initParams() {
        // Binds to the main looper, so addDataToAdapter can be called from any thread. It must run
        // before any data is delivered.
        mHandler = new Handler(getMainLooper());
    }

    @Override
    public void setData() {
        // Passing null makes the adapter's backing copy a new empty list. notifyDataSetChanged
        // fills it from the displayed rows while it is still empty.
        mFilterAdapter = new DataFilterAdapter<FilterData>(adapterLayoutId(), null);
        mListView.setAdapter(mFilterAdapter);
        showWaiting(null);
        showNoData("");
        // loadData runs only when showNetError returns false. The waiting view shown above is
        // hidden by addToAdapter.
        if (!showNetError()) {
            loadData();
        }
    }

    /**
     * 改变时刷新adapter的数据
     */
    public void notifiDataSetChange() {
        if (mFilterAdapter != null) {
            mFilterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 改变时刷新数据
     */
    public void changeData() {
        // loadData runs before showWaiting. Rows delivered through addDataToAdapter are posted, so
        // hideWaiting still comes after this message even if loadData answers at once. The
        // subclass can read getClassNum to learn which lesson to load.
        notifiDataSetChange();
        loadData();
        showWaiting("加载数据中……");
    }

    @Override
    public void setListener() {
        mListView.setOnItemClickListener(this);
        // The touch listener only hides the keyboard and returns false, so the list still scrolls
        // and gets clicks.
        mListView.setOnTouchListener(this);
        tv_mor.setOnClickListener(this);
        tv_aft.setOnClickListener(this);
        tv_nig.setOnClickListener(this);
        rb_one.setOnClickListener(this);
        rb_two.setOnClickListener(this);
        rb_three.setOnClickListener(this);
        rb_four.setOnClickListener(this);
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
    }

    /**
     * 获取节展示
     */
    private void getClassView() {
        setNum(nums);
        // Selects the first enabled lesson of the slot; a slot without one keeps the first button.
        initFirstClassNum();
        if (classIndex == 0) {
            classIndex = 1;
        }
        if (classIndex != 0) {
            // setChecked does not fire click listeners, so onOtherClick is not re-entered. The
            // reload comes from the changeData call below.
            if (classIndex == 1) {
                rb_one.setChecked(true);
            } else if (classIndex == 2) {
                rb_two.setChecked(true);
            } else if (classIndex == 3) {
                rb_three.setChecked(true);
            } else if (classIndex == 4) {
                rb_four.setChecked(true);
            }
            changeData();
        } else {
            initFirstClassNum();
            mFilterAdapter.getAllData().clear();
            notifiDataSetChange();
        }
    }

    /**
     * Slot clicks relabel the four buttons with 1–4, 5–8 or 9–12 before getClassView, because
     * setNum and initFirstClassNum match nums against those labels. Button clicks only change
     * classIndex and reload, and the slot stays as it is. Disabled buttons send no clicks, so only
     * lessons enabled by setNum reach the button branches.
     */
    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        if (id == tv_mor.getId()) {
            //morning
            tv_mor.setTextColor(Color.parseColor("#5AB8E9"));
            tv_aft.setTextColor(Color.BLACK);
            tv_nig.setTextColor(Color.BLACK);
            rb_one.setText("第1节");
            rb_two.setText("第2节");
            rb_three.setText("第3节");
            rb_four.setText("第4节");
            // The classIndex set here is replaced by the selection in getClassView.
            timeSlot = 1;
            classIndex = 1;
            getClassView();

        } else if (id == tv_aft.getId()) {
            //afternoon
            tv_aft.setTextColor(Color.parseColor("#5AB8E9"));
            tv_mor.setTextColor(Color.BLACK);
            tv_nig.setTextColor(Color.BLACK);
            rb_one.setText("第5节");
            rb_two.setText("第6节");
            rb_three.setText("第7节");
            rb_four.setText("第8节");
            timeSlot = 2;
            classIndex = 1;
            getClassView();

        } else if (id == tv_nig.getId()) {
            //night
            tv_nig.setTextColor(Color.parseColor("#5AB8E9"));
            tv_mor.setTextColor(Color.BLACK);
            tv_aft.setTextColor(Color.BLACK);
            rb_one.setText("第9节");
            rb_two.setText("第10节");
            rb_three.setText("第11节");
            rb_four.setText("第12节");
            timeSlot = 3;
            classIndex = 1;
            getClassView();

        } else if (id == rb_one.getId()) {
            classIndex = 1;
            changeData();

        } else if (id == rb_two.getId()) {
            classIndex = 2;
            changeData();

        } else if (id == rb_three.getId()) {
            classIndex = 3;
            changeData();

        } else if (id == rb_four.getId()) {
            classIndex = 4;
            changeData();

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mFilterAdapter != null) {
            // Hands the tapped row to the subclass's typed onItemClick overload.
            onItemClick(mFilterAdapter.getItem(position));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed after the keyboard is hidden.
        AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
        return false;
    }

    /**
     * 是否显示搜索框
     *
     * @return
     */
    protected abstract boolean showSearchView();

    /**
     * 是否显示侧边导航以及悬浮字母窗体
     *
     * @return
     */
    protected abstract boolean showSideBarView();

    /**
     * When false, initChildStub hides the morning/afternoon/night row.
     */
    protected abstract boolean showTimeFrame();

    /**
     * When false, initChildStub hides the lesson radio group.
     */
    protected abstract boolean showCourseRadioGroup();

    /**
     * Adapter加载的Item布局类型
     *
     * @return
     */
    protected abstract int adapterLayoutId();

    /**
     * Item加载的头布局填充处理
     *
     * @param mHolder           Item布局的ViewHolder
     * @param previousLetter    前一个字母
     * @param currentHeadLetter 当前的字母
     */
    protected abstract void fillLetterHeader(ViewHolder mHolder, String previousLetter, String currentHeadLetter);

    /**
     * Item加载的布局填充数据处理
     *
     * @param mHolder     Item布局的ViewHolder
     * @param item        数据
     * @param isScrolling 是否在滚动
     */
    protected abstract <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling);

    /**
     * Item点击事件处理
     *
     * @param item 数据
     */
    protected abstract <T extends FilterData> void onItemClick(T item);

    /**
     * 加载数据处理 （建议使用异步加载数据）
     */
    protected abstract void loadData();

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit reruns the filter over the full backing copy. Filter runs performFiltering
        // off the UI thread and publishResults on it.
        mFilterAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * FilterData数据集的Adapter
     */
    public class DataFilterAdapter<T extends FilterData> extends CommonAdapter<T> implements SectionIndexer, Filterable {
        /**
         * Unfiltered rows that searches run against. Each filter result replaces the displayed
         * list (getAllData), not this one.
         */
        private List<T> copyData;
        private DataFilterAdapter<T>.DataFilter mDataFilter;

        private SparseIntArray sectionOfPosition;// 实现按头字母搜索的关键_头字母对
        /**
         * 实现按头字母搜索的关键_头字母对
         */
        private SparseIntArray positionOfSection;


        /**
         * As an inner class it reads the activity's mListView, which must already be set by
         * initChildStub.
         */
        public DataFilterAdapter(int itemLayoutResId, List<T> list) {

            super(mListView, itemLayoutResId, list);
            copyData = list == null ? new ArrayList<T>() : list;
        }

        /**
         * Rebuilds both maps on each call. Section 0 is the search header string and owns position
         * 0. Each later row whose letter differs from the last section title opens a new section.
         * Rows with letters A, A, B give sections [header, A, B], with A at position 1 and B at 2.
         * Letters are compared only with the previous section, so sortData keeping equal letters
         * together stops titles from repeating.
         */
        @Override
        public Object[] getSections() {
            positionOfSection = new SparseIntArray();
            sectionOfPosition = new SparseIntArray();
            int count = getCount();
            List<String> list = new ArrayList<String>();
            list.add(BaseSidebarHeaderActivity.this.getContext().getString(R.string.search_header));
            positionOfSection.put(0, 0);// key为字母位置，value是列表位置
            sectionOfPosition.put(0, 0);// key为列表位置，value为字母位置
            for (int i = 1; i < count; i++) {
                String letter = getItem(i).getLetter();
                int size = list.size() - 1;//确保索引
                String tmp = list.get(size);
                if (!TextUtils.isEmpty(tmp)) {
                    if (!tmp.equals(letter)) {
                        list.add(letter);
                        size = size + 1;
                        positionOfSection.put(size, i);// key为字母位置，value是列表位置
                    }
                }
                sectionOfPosition.put(i, size);// key为列表位置，value是字母位置
            }
            return list.toArray(new String[list.size()]);
        }

        /**
         * Reads the map built by the last getSections call. SparseIntArray returns 0 for missing
         * keys, so unknown sections map to position 0.
         */
        @Override
        public int getPositionForSection(int section) {
            return positionOfSection.get(section);
        }

        @Override
        public int getSectionForPosition(int pos) {
            return sectionOfPosition.get(pos);
        }

        @Override
        public Filter getFilter() {

            // Created once and reused for every search.
            if (mDataFilter == null) {
                mDataFilter = new DataFilter();
            }
            return mDataFilter;
        }

        @Override
        public void convert(ViewHolder mHolder, T item, boolean isScrolling) {
            int position = mHolder.getPosition();
            // The first row gets "" as its previous letter, so fillLetterHeader can compare
            // neighbours for every row.
            String previousStr = position == 0 ? "" : getItem(position - 1).getLetter();
            String currentStr = item.getLetter();
            fillLetterHeader(mHolder, previousStr, currentStr);
            fillAdapterData(mHolder, item, isScrolling);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // copyData is filled only while empty, so the first loaded data becomes the search
            // base. Later filter results, which also end here, do not overwrite it once it has
            // content.
            if (copyData != null && copyData.isEmpty()) {
                copyData.clear();
                copyData.addAll(getAllData());
            }
        }

        protected class DataFilter extends Filter {
            @Override
            protected synchronized FilterResults performFiltering(CharSequence prefix) {

                FilterResults results = new FilterResults();
                if (TextUtils.isEmpty(prefix)) {
                    // An empty query returns copyData itself, which restores the full list.
                    results.values = copyData;
                    results.count = copyData.size();
                } else {
                    // Spaces are removed and case is folded on both the query and the header. "li
                    // s" becomes "lis" and matches a header "Li Si" ("lisi").
                    String prefixString = prefix.toString().trim().replace(" ", "").toLowerCase();
                    final int count = copyData.size();
                    final List<FilterData> newValues = new ArrayList<FilterData>();
                    for (int i = 0; i < count; i++) {
                        FilterData value = copyData.get(i);
                        String blurString = value.getHeaderString().trim().replace(" ", "").toLowerCase();
                        // Both branches add the row, so any substring match is kept, in copyData
                        // order.
                        if (blurString.startsWith(prefixString)) {
                            newValues.add(value);
                        } else if (blurString.contains(prefixString)) {
                            newValues.add(value);
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
                // The displayed list is cleared before addAll. This works for the empty-query case
                // because copyData is a different list from the displayed one.
                getAllData().clear();
                getAllData().addAll((List<T>) results.values);
                notifyDataSetChanged();
            }

        }

    }

    public DataFilterAdapter<FilterData> getAdapter() {
        return mFilterAdapter;
    }

    public <T extends FilterData> void addDataToAdapter(final List<T> mDatas) {
        // Posts to the handler created in initParams, so callers on a loading thread are handled
        // on the main looper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                addToAdapter(mDatas);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends FilterData> void addToAdapter(List<T> mDatas) {
        // Null or empty input shows the no-data message. It still goes through sorting and addData
        // with an empty list, so the waiting view is hidden either way.
        if (mDatas == null || mDatas.isEmpty()) {
            mDatas = new ArrayList<T>();
            showNoData("暂无数据");
        } else {
            hideNoData();
        }
        hideWaiting();
        // Sorts only this batch before appending. Rows from earlier batches are not re-sorted with
        // it.
        sortData(mDatas);
        // The raw cast is allowed because T extends FilterData and generic types are erased at
        // runtime.
        mFilterAdapter.addData((List<FilterData>) (List) mDatas);
    }

    /**
     * 排序数据
     *
     * @param mDatas
     */
    private <T extends FilterData> void sortData(List<T> mDatas) {
        if (showSearchView() || showSideBarView()) {
            // Groups rows by letter, puts "#" after every other letter, and orders rows with the
            // same letter by header string. Letters B, #, A sort to A, B, #. This runs only when a
            // search box or sidebar is shown.
            Collections.sort(mDatas, new Comparator<FilterData>() {
                @Override
                public int compare(FilterData lhs, FilterData rhs) {
                    if (lhs.getLetter().equals(rhs.getLetter())) {
                        return lhs.getHeaderString().compareTo(rhs.getHeaderString());
                    } else if ("#".equals(lhs.getLetter())) {
                        return 1;
                    } else if ("#".equals(rhs.getLetter())) {
                        return -1;
                    }
                    return lhs.getLetter().compareTo(rhs.getLetter());
                }
            });
        }
    }
}
