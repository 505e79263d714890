/*
 * Shows the user's own classes from the server and a list of other classes kept in a local cache,
 * and lets the user delete cached entries with a swipe menu. setData and onRestart run
 * CacheAsyncTask, which reads the cache off the main thread and hands it to refreshUI. refreshUI
 * fills the other-class list without names already among the user's classes, then always queues
 * reqmyclassList. When that request returns, it fills the user's list and strips those names from
 * the other list again. classDatas holds the user's classes and is passed to the all-class screen
 * from the title bar's right button.
 */
package com.zenvotra.eschool.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.db.bean.ClassData;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.AllClassResp;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.MyClassCloudList;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.widget.CircleTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import library.swipemenu.SwipeMenu;
import library.swipemenu.SwipeMenuCreator;
import library.swipemenu.SwipeMenuItem;
import library.xlistview.SwipeMenuXListView;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ClassroomReferActivity extends BaseTitleActivity {
    /**
     * Both adapters pick an icon circle color by row position modulo the array length, so rows
     * cycle through the four colors; row 5 gets index 5 % 4 = 1.
     */
    private static final String[] CLASSROOM_ICON_COLOR = new String[]{"#8dd0f2", "#9bd4b8", "#e9c89d",
            "#bdcbf4"};
    private ClassDataAdapter myclassadapter;
    private OtherClassDataAdapter otherclassadapter;
    private ListView listView_myclass;
    private SwipeMenuXListView listView_otherclass;
    /**
     * The user's classes: replaced by server rows in reqmyclassList and by the my-class adapter's
     * data in refreshUI, and sent to the all-class screen so it can leave them out.
     */
    private List<ClassData> classDatas = new ArrayList<>();
    private ScrollView mScrollView;
    private TextView textView_otherclass;
    private TextView textView_myclass;


    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        Intent intent = new Intent(this, ClassroomReferAllClassActivity.class);
        // The receiving screen reads this list back under the same key and drops classes with
        // matching ids; the query type refer gives it the more-classes title and makes taps open
        // the detail screen.
        intent.putExtra("KEY_COURSE_DETAIL", (Serializable) classDatas);
        intent.putExtra("KEY_QUERY_TYPE", "refer");
        startActivity(intent);
    }

    @Override
    public void onOtherClick(View v) {

    }


    @Override
    public int centerLayoutId() {
        return R.layout.activity_classrefer;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // The center layout's root is the ScrollView holding both lists, so scrolling it to the
        // top starts the screen at the first list.
        mScrollView = (ScrollView) rootView;
        mScrollView.smoothScrollTo(0, 0);
        showRightBtn();
        setRightBtnTxt("更多");
        hideNoData();
        listView_myclass = (ListView) findViewById(R.id.listview_myclass);
        listView_otherclass = (SwipeMenuXListView) findViewById(R.id.listview_otherclass);
        textView_otherclass = (TextView) findViewById(R.id.tv_otherclass);
        textView_myclass = (TextView) findViewById(R.id.tv_myclass);
        // The other-class list sits inside the ScrollView, so it is told it is nested and its
        // pull-to-refresh and load-more are turned off.
        listView_otherclass.setInScrollView(true);
        listView_otherclass.setPullRefreshEnable(false);
        listView_otherclass.setPullLoadEnable(false);
        listView_otherclass.setMenuCreator(createSwipeMenu());
    }

    /**
     * Gives each row a single delete action; its 72 dp width is converted to pixels with the
     * screen's display metrics, so it keeps the same physical size on any density.
     */
    private SwipeMenuCreator createSwipeMenu() {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem mSwipeMenuItem = new SwipeMenuItem(getActivity());
                mSwipeMenuItem.setBackground(new ColorDrawable(Color
                        .parseColor("#fc7a62")));
                mSwipeMenuItem.setWidth((int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 72, getActivity()
                                .getResources().getDisplayMetrics()));
                mSwipeMenuItem.setTitle("删除");
                mSwipeMenuItem.setTitleSize(18);
                mSwipeMenuItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(mSwipeMenuItem);
            }
        };
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
        // Both lists share one row layout, and the cache load starts only after the adapters exist
        // because refreshUI writes into them.
        myclassadapter = new ClassDataAdapter(listView_myclass, R.layout.layout_classroom_refer_item);
        otherclassadapter = new OtherClassDataAdapter(listView_otherclass, R.layout.layout_classroom_refer_item);
        listView_myclass.setAdapter(myclassadapter);
        listView_otherclass.setAdapter(otherclassadapter);
        AppUtil.executeTask(new CacheAsyncTask());

    }

    @Override
    public void setListener() {
        listView_otherclass.setOnMenuItemClickListener(new SwipeMenuXListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The key is the cache class name plus the account type value, the same key
                // getclassCloudList reads, so each account type keeps its own list.
                String cacheFileName = String.format("%s_%d", MyClassCloudList.class.getName(), AppUtil
                        .getAccountType(getContext()).value());
                MyClassCloudList mclassCloudList = AppUtil.getCacheResp(getContext(), cacheFileName);
                // The shown row is matched to its cache entry by name and by its order among
                // shown rows with that name.
                List<AllClassResp> shownList = otherclassadapter.getAllData();
                String shownName = shownList.get(position).getName();
                int sameNameBefore = 0;
                for (int j = 0; j < position; j++) {
                    if (shownList.get(j).getName().equals(shownName)) {
                        sameNameBefore++;
                    }
                }
                // Example: shown rows [A, B, A] and a tap on position 2 give sameNameBefore 1; in
                // a cache [A, C, B, A] the first A only drops the count to 0, and the A at index 3
                // is removed. This matching holds because the name filter in refreshUI removes
                // every entry of a name or none, so same-name order is kept.
                for (int j = 0; j < mclassCloudList.getInfos().size(); j++) {
                    if (mclassCloudList.getInfos().get(j).getName().equals(shownName) && sameNameBefore-- == 0) {
                        mclassCloudList.getInfos().remove(j);
                        break;
                    }
                }
                // Saving comes before refreshUI, which then removes names of the user's own
                // classes from this same object in memory.
                AppUtil.saveObject(getContext(), mclassCloudList, cacheFileName);
                refreshUI(mclassCloudList);
            }
        });
        listView_otherclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyClassCloudList myClassCloudList = getclassCloudList();
                // The click position is one ahead of the shown list index, so position 1 opens the
                // first shown entry.
                AllClassResp mData = otherclassadapter.getAllData().get(position - 1);
                Intent intent = new Intent(getContext(), NewClassroomReferDataActivity.class);
                intent.putExtra("KEY_BEDROOM", mData);
                intent.putExtra("KEY_QUERY_TYPE", false);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the screen reloads the cache and, through refreshUI, fetches the user's
        // classes again, so changes made on screens opened from here show up.
        AppUtil.executeTask(new CacheAsyncTask());
    }

    private class ClassDataAdapter extends CommonAdapter<ClassData> {

        public ClassDataAdapter(AbsListView view,
                                int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void convert(ViewHolder mHolder, final ClassData item, boolean isScrolling) {
            int position = mHolder.getPosition();
            ((CircleTextView) mHolder.findViewById(R.id.classroom_icon))
                    .isShowMoreWords(false)
                    .setCircleColor(
                            CLASSROOM_ICON_COLOR[position
                                    % CLASSROOM_ICON_COLOR.length])
                    .setBigText(StringUtil.getFirstChinese(item.getName())).drawView();
            mHolder.setText(R.id.classroom_special, item.getName());
            mHolder.setOnClickListener(R.id.rllt_referclass, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The server's ClassData is turned into an AllClassResp carrying only name and
                    // id, so the detail screen gets the same extra type as from the other list;
                    // false matches the other list's click.
                    AllClassResp mData = new AllClassResp();
                    mData.setClassName(item.getName());
                    mData.setClassId(item.getId());
                    Intent intent = new Intent(getContext(), NewClassroomReferDataActivity.class);
                    intent.putExtra("KEY_BEDROOM", mData);
                    intent.putExtra("KEY_QUERY_TYPE", false);
                    startActivity(intent);
                }
            });
        }
    }


    /**
     * Queued by refreshUI on the REST executor, so the class request starts every time the cached
     * list is shown.
     */
    Runnable mClassListRunnable = new Runnable() {

        @Override
        public void run() {
            reqmyclassList();
        }
    };
    /**
     * Set when the user's class request fails or returns no rows, and not cleared anywhere in this
     * class. refreshUI runs before the request it queues, so it reads the result of an earlier
     * request.
     */
    private boolean IsNullMyclass;

    private void reqmyclassList() {
        // Without a cached login nothing is requested and neither list changes.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
                LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<ListResp<ClassData>> mCall = mRestService.getclass(mLoginResp
                    .getAccessToken(), mLoginResp.getAccountId(), 1000, 1);
            mCall.enqueue(new Callback<ListResp<ClassData>>() {

                @Override
                public void onFailure(Throwable throwable) {
                    // A failed request hides the my-class header and marks the list empty, but
                    // rows already in the adapter stay.
                    textView_myclass.setVisibility(View.GONE);
                    IsNullMyclass = true;
                    LogUtils.e(throwable.getLocalizedMessage());
                    hideWaiting();
                }

                @Override
                public void onResponse(Response<ListResp<ClassData>> response, Retrofit retrofitClient) {
                    if (response.isSuccess()) {
                        ListResp<ClassData> mBaseResp = response.body();
                        if (mBaseResp != null) {
                            if (null == mBaseResp.getRows() || mBaseResp.getRows().isEmpty()) {
                                textView_myclass.setVisibility(View.GONE);
                                IsNullMyclass = true;
                            } else {
                                myclassadapter.setData(mBaseResp.getRows());
                                classDatas = mBaseResp.getRows();
                                textView_myclass.setVisibility(View.VISIBLE);
                                //将已添加入班的记录去重
                                for (int i = 0; i < classDatas.size(); i++) {
                                    for (int j = 0; j < otherclassadapter.getAllData().size(); j++) {
                                        if (otherclassadapter.getAllData().get(j).getName().equals(classDatas.get(i).getName())) {
                                            otherclassadapter.getAllData().remove(j);
                                            j--;
                                        }
                                    }
                                }
                                // The removals above go through getAllData, so the list is redrawn
                                // afterwards.
                                otherclassadapter.notifyDataSetChanged();
                                //判断所有班级列表数量是否为0
                                if (otherclassadapter.getAllData().size() == 0) {
                                    textView_otherclass.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            textView_myclass.setVisibility(View.GONE);
                            IsNullMyclass = true;
                        }
                    } else {
                        // A non-success response only reports the parsed error, and headers, the
                        // flag and both lists stay as they were.
                        ErrorParseHelper.parseErrorMsg(getContext(),
                                response.errorBody());
                    }
                    hideWaiting();
                }
            });
        }
    }

    private class CacheAsyncTask extends AsyncTask<Object, Void, MyClassCloudList> {

        @Override
        protected MyClassCloudList doInBackground(Object... params) {
            // Runs off the main thread; getclassCloudList never returns null, since it falls back
            // to an empty list.
            return getclassCloudList();
        }

        @Override
        protected void onPostExecute(MyClassCloudList result) {
            super.onPostExecute(result);
            refreshUI(result);
        }
    }

    private void refreshUI(MyClassCloudList classCloudList) {
        // The other list is emptied first, so an empty cached list leaves it empty while the
        // header keeps its last visibility.
        otherclassadapter.getAllData().clear();
        if (null != classCloudList) {
            if (!classCloudList.isEmpty()) {
                // The names to leave out come from the my-class adapter, which holds the last
                // server result, or nothing before the first one arrives.
                this.classDatas = myclassadapter.getAllData();
                //排除入班记录重复的条目
                for (int i = 0; i < classDatas.size(); i++) {
                    for (int j = 0; j < classCloudList.getInfos().size(); j++) {
                        if (classCloudList.getInfos().get(j).getName().equals(classDatas.get(i).getName())) {
                            classCloudList.getInfos().remove(j);
                            j--;
                        }
                    }
                }
                otherclassadapter.setData(classCloudList.getInfos());
                if (classCloudList.getInfos().size() == 0) {
                    textView_otherclass.setVisibility(View.GONE);
                } else {
                    textView_otherclass.setVisibility(View.VISIBLE);
                    listView_otherclass.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no cached list the header is hidden, and the no-data view shows only if the
            // user's class request had also come back empty.
            textView_otherclass.setVisibility(View.GONE);
            if (IsNullMyclass) {
                showNoData("暂无数据");
            }
        }
        // Runs on every call, including after a swipe delete, so each refresh of the other list
        // also fetches the user's classes again.
        RESTUtil.getRest().executeTask(mClassListRunnable);

    }

    /**
     * Reads the per-account-type cache file that the delete handler writes, and returns a new
     * empty MyClassCloudList when none is stored, so callers always get an object.
     */
    private MyClassCloudList getclassCloudList() {
        String cacheFileName = String.format("%s_%d", MyClassCloudList.class.getName(), AppUtil
                .getAccountType(getContext()).value());
        MyClassCloudList mclassCloudList = AppUtil.getCacheResp(getContext(), cacheFileName);
        if (mclassCloudList == null) {
            mclassCloudList = new MyClassCloudList();
        }
        return mclassCloudList;
    }

    private class OtherClassDataAdapter extends CommonAdapter<AllClassResp> {

        public OtherClassDataAdapter(AbsListView view,
                                     int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void convert(ViewHolder mHolder, final AllClassResp item,
                            boolean isScrolling) {
            // No click listener is set here; taps on these rows go through the list's onItemClick
            // with its one-ahead position.
            int position = mHolder.getPosition();
            ((CircleTextView) mHolder.findViewById(R.id.classroom_icon))
                    .isShowMoreWords(false)
                    .setCircleColor(
                            CLASSROOM_ICON_COLOR[position
                                    % CLASSROOM_ICON_COLOR.length])
                    .setBigText(StringUtil.getFirstChinese(item.getName())).drawView();
            mHolder.setText(R.id.classroom_special, item.getName());
        }
    }

}
