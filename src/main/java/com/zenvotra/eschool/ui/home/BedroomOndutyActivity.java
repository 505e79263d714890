/*
 * Shows two lists of dormitory rooms: the signed-in account's own rooms on top and the remaining
 * rooms from a per-account cache below. On setData and on each restart, CacheAsyncTask reads the
 * cached MyBedRoomCloudList off the main thread, and refreshUI fills the lower list with it minus
 * the rooms already in the upper adapter. refreshUI then queues the "uc" request for the account's
 * rooms. Its response fills the upper list, strips matching rooms from the lower list, and queues
 * one "dormitory" status request per room, whose answer sets that room's patrol flag. Rooms are
 * matched only by number (getNo), and a swipe-delete edits the cache file and rebuilds the lists.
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
import com.zenvotra.common.db.bean.DormsData;
import com.zenvotra.common.db.bean.Patrol;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.MyBedRoomCloudList;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.widget.CircleTextView;
import com.zenvotra.eschool.ui.widget.RoundTextView;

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

/**
 * setData and setListener use the views looked up in onCenterViewCreated, so that method has to
 * run before them.
 */
public class BedroomOndutyActivity extends BaseTitleActivity {

    private ScrollView mScrollView;
    private ListView listView_myclass;
    private SwipeMenuXListView listView_otherclass;
    private TextView textView_myclass;
    private TextView textView_otherclass;
    private ClassDataAdapter myclassadapter;
    private OtherClassDataAdapter otherclassadapter;
    /**
     * Holds the account's own rooms and is shared with the "more" screen. It starts empty, is
     * replaced by the server list in reqmyclassList, and refreshUI resets it to the upper
     * adapter's data.
     */
    private List<DormsData> classDatas = new ArrayList<>();
    /**
     * Set to true when the own-room request returns no body or fails, and never set back to false
     * here. refreshUI reads it only when the cache is null, to decide on the no-data view.
     */
    private boolean IsNullMyclass;
    /**
     * Row icon colours are picked by row position modulo the array length, so row 5 gets 5 % 4 =
     * 1, the second colour.
     */
    private static final String CLASSROOM_ICON_COLOR[] = {"#8dd0f2", "#9bd4b8",
            "#e9c89d", "#bdcbf4"};

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // Opens the full room screen with whatever own-room list is current, which is empty if the
        // server has not answered yet.
        skipToActivity(BedroomOndutyAllRoomActivity.class,
                "KEY_COURSE_DETAIL", (Serializable) classDatas);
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
        mScrollView = (ScrollView) rootView;
        // Scrolls the root scroll view back to the top when the content view is created.
        mScrollView.smoothScrollTo(0, 0);
        showRightBtn();
        setRightBtnTxt("更多");
        hideNoData();
        listView_myclass = (ListView) findViewById(R.id.listview_myclass);
        listView_otherclass = (SwipeMenuXListView) findViewById(R.id.listview_otherclass);
        textView_otherclass = (TextView) findViewById(R.id.tv_otherclass);
        textView_myclass = (TextView) findViewById(R.id.tv_myclass);
        // The lower list sits inside the ScrollView root. It is told so, and pull-refresh and
        // load-more are turned off so it behaves as a plain list.
        listView_otherclass.setInScrollView(true);
        listView_otherclass.setPullRefreshEnable(false);
        listView_otherclass.setPullLoadEnable(false);
        listView_otherclass.setMenuCreator(createSwipeMenu());
    }

    private SwipeMenuCreator createSwipeMenu() {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each swiped row gets a single delete item, so the menu index passed to the click
                // listener is always 0.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color
                        .parseColor("#fc7a62")));
                // 72 dp is converted to pixels with the screen's display metrics; at a density of
                // 2.0 this gives 144 px.
                deleteItem.setWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,72, getActivity().getResources().getDisplayMetrics()));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
    }

    @Override
    public void initParams() {
    }

    @Override
    public void setData() {
        textView_myclass.setText("我的寝室");
        textView_otherclass.setText("其他寝室");
        // Both adapters inflate the same row layout and differ only in whether the row handles its
        // own clicks.
        myclassadapter = new ClassDataAdapter(listView_myclass, R.layout.layout_bedroom_onduty_item);
        otherclassadapter = new OtherClassDataAdapter(listView_otherclass, R.layout.layout_bedroom_onduty_item);
        listView_myclass.setAdapter(myclassadapter);
        listView_otherclass.setAdapter(otherclassadapter);
        // Starts the cache read, which then triggers the network refresh through refreshUI.
        AppUtil.executeTask(new CacheAsyncTask());
    }

    @Override
    public void setListener() {
        listView_otherclass.setOnMenuItemClickListener(new SwipeMenuXListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The key is the class name, an underscore and the account type value; for a type
                // value of 2 it ends in "_2". It is built the same way as in getclassCloudList, so
                // both read the same file.
                String cacheFileName = String.format("%s_%d", MyBedRoomCloudList.class.getName(), AppUtil.getAccountType(getContext()).value());
                MyBedRoomCloudList mclassCloudList = AppUtil.getCacheResp(getContext(), cacheFileName);
                // The room shown in the row is removed from the cached list by its number, and the
                // list is saved before the UI is rebuilt. refreshUI then filters out my rooms again
                // and fires another my-room request.
                String removedNo = otherclassadapter.getAllData().get(position).getNo();
                // The loop stops at the first match, so only one cached entry with that number is
                // removed.
                for (int i = 0; i < mclassCloudList.getInfos().size(); i++) {
                    if (mclassCloudList.getInfos().get(i).getNo().equals(removedNo)) {
                        mclassCloudList.getInfos().remove(i);
                        break;
                    }
                }
                // Saving must come before refreshUI, because refreshUI removes the account's own
                // rooms from this same list object. Saving afterwards would drop those rooms from
                // the cache file.
                AppUtil.saveObject(getContext(), mclassCloudList, cacheFileName);
                refreshUI(mclassCloudList);
            }
        });

        listView_otherclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MyBedRoomCloudList myClassCloudList = getclassCloudList();
                // This reads the adapter's displayed data, and the click position is reduced by
                // one before indexing it.
                DormsData mData = otherclassadapter.getAllData().get(position - 1);
                Intent intent = new Intent(getContext(), BedroomOndutyDataActivity.class);
                intent.putExtra("KEY_BEDROOM", mData);
                intent.putExtra("KEY_QUERY_TYPE", false);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen re-reads the cache and repeats the server request, so changes
        // made on other screens show up.
        AppUtil.executeTask(new CacheAsyncTask());
    }

    //获取我的寝室
    private void reqmyclassList() {
        // Without a cached login, no request is sent and both lists keep their current contents.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<List<DormsData>> mCall = mRestService.getdorms(mLoginResp.getAccessToken(), mLoginResp.getAccountId());
            mCall.enqueue(new Callback<List<DormsData>>() {
                @Override
                public void onResponse(Response<List<DormsData>> response, Retrofit retrofitInstance) {
                    if (response.isSuccess()) {
                        List<DormsData> mBaseResp = response.body();
                        if (mBaseResp != null) {
                            // Each room gets its initial letter and its own status request queued
                            // on RESTUtil's executor. Those requests later change these same
                            // objects after the adapter already holds them.
                            for (DormsData mDormsData : mBaseResp) {
                                mDormsData.setInitialLetter();
                                RESTUtil.getRest().executeTask(new ReferStatusRunnable(mDormsData));
                            }
                            myclassadapter.setData(mBaseResp);
                            classDatas = mBaseResp;
                            textView_myclass.setVisibility(View.VISIBLE);
                            // Drops other-room rows whose number equals any of the account's
                            // rooms. For example, own rooms A101 and other rooms A101, B202 leave
                            // only B202 in the lower list.
                            for (int i = 0; i < classDatas.size(); i++) {
                                for (int j = 0; j < otherclassadapter.getAllData().size(); j++)
                                    if (otherclassadapter.getAllData().get(j).getNo().equals(classDatas.get(i).getNo())) {
                                        otherclassadapter.getAllData().remove(j);
                                    }
                            }
                            otherclassadapter.notifyDataSetChanged();
                            // The lower header is hidden once filtering leaves nothing, but it is
                            // not shown again here when rows remain.
                            if (otherclassadapter.getAllData().size() == 0)
                                textView_otherclass.setVisibility(View.GONE);
                        } else {
                            // An empty body is treated like a failure: the upper header is hidden
                            // and the no-data flag is set for refreshUI.
                            textView_myclass.setVisibility(View.GONE);
                            IsNullMyclass = true;
                        }
                    } else {
                        // A server error is handed to ErrorParseHelper with the error body, and
                        // the lists stay as they were.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // The waiting indicator is hidden on every response path, whether success,
                    // empty body or error.
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    textView_myclass.setVisibility(View.GONE);
                    IsNullMyclass = true;
                    LogUtils.e(throwable.getLocalizedMessage());
                    hideWaiting();
                }
            });
        }
    }

    /**
     * Asks the "dormitory" service (on the 8083 service) whether a room was patrolled on the date
     * TimeParser.getDateOnly returns.
     */
    private void reqRefersStatus(final DormsData mDormsData) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("dormitory");
            Call<Patrol> mCall = mRestService.getdormstatus(mLoginResp.getAccessToken(), mDormsData.getId(), TimeParser.getDateOnly());
            mCall.enqueue(new Callback<Patrol>() {
                @Override
                public void onResponse(Response<Patrol> response, Retrofit retrofitInstance) {
                    if (response.isSuccess()) {
                        Patrol mBaseResp = response.body();
                        if (mBaseResp != null) {
                            // The flag is set on the object the upper adapter already holds, so a
                            // notify is enough to redraw the "patrolled" label.
                            mDormsData.setPatrol(mBaseResp.isPatrol());
                            myclassadapter.notifyDataSetChanged();
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    LogUtils.e(throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * 从缓存的寝室列表中去掉我的寝室，其余显示为其他寝室，然后请求我的寝室列表
     */
    private void refreshUI(MyBedRoomCloudList classCloudList) {
        // Clearing first removes old lower-list rows even when the cache turns out null or empty.
        otherclassadapter.getAllData().clear();
        if (classCloudList != null) {
            // With an empty cache the lower list stays cleared and the header visibility is left
            // unchanged.
            if (!classCloudList.isEmpty()) {
                // Uses whatever own rooms the upper adapter already holds. The reqmyclassList
                // response queued below filters the lower list again with fresh data.
                classDatas = myclassadapter.getAllData();
                for (int i = 0; i < classDatas.size(); i++) {
                    for (int j = 0; j < classCloudList.getInfos().size(); j++)
                        if (classCloudList.getInfos().get(j).getNo().equals(classDatas.get(i).getNo())) {
                            classCloudList.getInfos().remove(j);
                        }
                }
                // The filtered cache list itself becomes the lower adapter's data, so later
                // removals through getAllData change this object.
                otherclassadapter.setData(classCloudList.getInfos());
                if (classCloudList.getInfos().size() == 0)
                    textView_otherclass.setVisibility(View.GONE);
                else {
                    textView_otherclass.setVisibility(View.VISIBLE);
                    listView_otherclass.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // A null cache hides the lower section. The no-data view appears only if an earlier
            // own-room request already came back empty or failed.
            textView_otherclass.setVisibility(View.GONE);
            if (IsNullMyclass)
                showNoData("暂无数据");
        }
        // The own-room request is queued at the end whatever the cache held.
        RESTUtil.getRest().executeTask(mClassListRunnable);
    }

    /**
     * Never returns null: a missing cache file gives a new, empty list.
     */
    private MyBedRoomCloudList getclassCloudList() {
        String cacheFileName = String.format("%s_%d", MyBedRoomCloudList.class.getName(),
                AppUtil.getAccountType(getContext()).value());
        MyBedRoomCloudList mclassCloudList = AppUtil.getCacheResp(getContext(), cacheFileName);
        if (mclassCloudList == null) {
            mclassCloudList = new MyBedRoomCloudList();
        }
        return mclassCloudList;
    }

    /**
     * Wraps reqmyclassList so it can be handed to RESTUtil's executor.
     */
    Runnable mClassListRunnable = new Runnable() {

        @Override
        public void run() {
            reqmyclassList();
        }
    };

    /**
     * 读取寝室缓存列表的任务
     */
    private class CacheAsyncTask extends AsyncTask<Object, Void, MyBedRoomCloudList> {

        /**
         * The cache file is read on AsyncTask's background thread, and the result is applied to
         * the views in onPostExecute on the main thread.
         */
        @Override
        protected MyBedRoomCloudList doInBackground(Object... params) {
            return getclassCloudList();
        }

        @Override
        protected void onPostExecute(MyBedRoomCloudList result) {
            super.onPostExecute(result);
            refreshUI(result);
        }
    }

    /**
     * Adapter for the account's own rooms. Each row opens the room's detail screen from its own
     * click listener.
     */
    private class ClassDataAdapter extends CommonAdapter<DormsData> {

        public ClassDataAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(final ViewHolder mHolder, final DormsData item, boolean isScrolling) {
            int position = mHolder.getPosition();
            CircleTextView mCircleTextView = (CircleTextView) mHolder.findViewById(R.id.bedroom_icon);
            // Draws the row icon with a colour chosen by position and the first Chinese character
            // from the room number.
            mCircleTextView.isShowMoreWords(false).setCircleColor(CLASSROOM_ICON_COLOR[position % CLASSROOM_ICON_COLOR.length])
                    .setBigText(StringUtil.getFirstChinese(item.getNo())).drawView();
            ((RoundTextView) mHolder.findViewById(R.id.bedroom_ondutied)).setText("已巡查");
            // The "patrolled" label text is set on every bind, and only its visibility follows the
            // room's patrol flag.
            mHolder.setVisible(R.id.bedroom_ondutied, item.isPatrol());
            mHolder.setText(R.id.bedroom_desc, item.getHeaderString());
            mHolder.setOnClickListener(R.id.rllyt_bedroom, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sends a new DormsData carrying only the number and id, not the full object
                    // from the list.
                    DormsData mData = new DormsData(item.getNo());
                    mData.setId(item.getId());
                    mData.setNo(item.getNo());
                    Intent intent = new Intent(BedroomOndutyActivity.this.getContext(), BedroomOndutyDataActivity.class);
                    intent.putExtra("KEY_BEDROOM", mData);
                    intent.putExtra("KEY_QUERY_TYPE", false);
                    BedroomOndutyActivity.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * Adapter for the other rooms. Rows have no click listener of their own, so taps go through
     * the list's item click listener in setListener.
     */
    private class OtherClassDataAdapter extends CommonAdapter<DormsData> {

        public OtherClassDataAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, DormsData item, boolean isScrolling) {
            int position = mHolder.getPosition();
            CircleTextView mCircleTextView = (CircleTextView) mHolder.findViewById(R.id.bedroom_icon);
            mCircleTextView.isShowMoreWords(false).setCircleColor(CLASSROOM_ICON_COLOR[position % CLASSROOM_ICON_COLOR.length])
                    .setBigText(StringUtil.getFirstChinese(item.getNo())).drawView();
            ((RoundTextView) mHolder.findViewById(R.id.bedroom_ondutied)).setText("已巡查");
            mHolder.setVisible(R.id.bedroom_ondutied, item.isPatrol());
            mHolder.setText(R.id.bedroom_desc, item.getHeaderString());
        }
    }

    /**
     * Carries one room so that each status request can be queued on the executor separately.
     */
    private class ReferStatusRunnable implements Runnable {
        private DormsData mDormsData;

        private ReferStatusRunnable(DormsData mDormsData) {
            this.mDormsData = mDormsData;
        }

        @Override
        public void run() {
            reqRefersStatus(mDormsData);
        }
    }
}
