/*
 * Shows a paged list of courses for one category, whose id and column type come from the intent
 * extras, filtered by a tag and ordered by a rank. setData requests the rank options. Their
 * response fills the order tab and the popup list, and makes the first rank the current one. Each
 * tab or popup choice stores its id in tempTagId or tempRandkId and refreshes the list.
 * loadDataAsync queues a CourseInfoRunnable, whose callback updates mTotal and the count text and
 * passes rows to addDataToAdapter. Server requests are sent only when a login response is cached;
 * otherwise nothing is requested and no result reaches the adapter.
 */
package com.zenvotra.veducloud.activity;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.CourseInfoResp;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.VeduRanks;
import com.zenvotra.common.http.model.VeduTags;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.SkipActivity;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.expandtab.ExpandEntity;
import com.zenvotra.common.widget.expandtab.ExpandTabContentView;
import com.zenvotra.common.widget.expandtab.ExpandTabView;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 课程列表
 */
public class VeduCloudMoreActivity extends BaseXListViewActivity<CourseInfoResp> {

    /**
     * Read from KEY_TITLE in initParams; shown as the screen title and matched against fixed
     * labels to pick an analytics event.
     */
    private String mTitle;
    private ExpandTabView mExpandTabView;
    /**
     * Category id from KEY_ID, "0" when absent; sent with the tag request and the course request,
     * and passed on to the search screen.
     */
    private String mCategoryId;
    /**
     * Read from the int extra KEY_LEAVE_ID, and sent back under the same key when opening search.
     */
    private int columnType;

    private ExpandTabContentView mAllClassTab;

    private PopupWindow mPopWindow;
    private ExpandTabContentView mOrderTab;
    /**
     * Both are found in the header inflated in onCenterViewCreated. classifyTv's text doubles as
     * the marker of which popup rank is highlighted.
     */
    private TextView numberTv, classifyTv;

    List<String> mTabTitles = new ArrayList<>();
    List<View> mContentViews = new ArrayList<>();

    /**
     * Replaced on each response rather than appended to, so they hold only the latest server
     * lists; the popup reads veduRankses when it opens.
     */
    private List<VeduTags> veduTagses = new ArrayList<>();
    private List<VeduRanks> veduRankses = new ArrayList<>();

    /**
     * Filter ids sent with every course request; tempTagId stays 0 until a tag is chosen,
     * tempRandkId is set to the first rank once ranks load.
     */
    private int tempTagId;
    private int tempRandkId;
    /**
     * Total course count from the latest course response, 0 before any arrives; loadDataAsync uses
     * it to decide whether another page exists.
     */
    private int mTotal;

    @Override
    public int topCenterLayoutId() {
        return R.layout.layout_expand_tab;
    }

    @Override
    public void onTopCenterViewCreated(View rootView) {
        // Two tabs are set up in matching order: index 0 is the tag list and index 1 is the rank
        // list. setListener's setTitle and setTextColor calls rely on these indexes.
        mExpandTabView = (ExpandTabView) rootView;

        mAllClassTab = new ExpandTabContentView(getContext());
        mOrderTab = new ExpandTabContentView(getContext());

        mTabTitles.add("全部课程");
        mTabTitles.add("默认");
        mContentViews.add(mAllClassTab);
        mContentViews.add(mOrderTab);
        mExpandTabView.setValue(mTabTitles, mContentViews);
        // The tab bar is built but hidden; rank selection is reached through the header's
        // classifyTv popup instead.
        mExpandTabView.setVisibility(View.GONE);
        // Compares mTitle against fixed titles, so it depends on initParams having already read
        // KEY_TITLE.
        setTitleUmengDataDistribution();

    }

    @Override
    public void onCenterViewCreated(View view) {
        super.onCenterViewCreated(view);
        showRight();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Student clients get their own header layout; both layouts must contain tv_search_number
        // and tv_classify_arrow, or the findViewById results below are null.
        View addview = inflater.inflate(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.layout.vedu_more_item_layout_stu : R.layout.vedu_more_item_layout, null);
        numberTv = (TextView) addview.findViewById(R.id.tv_search_number);
        classifyTv = (TextView) addview.findViewById(R.id.tv_classify_arrow);
        addview.setLayoutParams(layoutParams);
        // addViewLayout is supplied by the base list activity; the header sits there above the
        // list.
        addViewLayout.addView(addview);
        classifyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopView();
            }
        });
    }

    /**
     * 检索
     */
    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        // Passes the current column type and category id so the search screen searches the same
        // scope.
        skipToActivity(NewVeduSearchActivity.class,
                new String[]{"KEY_LEAVE_ID", "KEY_LEAVE_TYPE"},
                new String[]{columnType + "", mCategoryId});
    }


    public void showRight() {
        showRightImg();
        // Picks the search icon variant matching the client type, the same student-or-not test
        // used for layouts and colours.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            setRightImgResource(R.drawable.new_vudu_search_stu);
        } else {
            setRightImgResource(R.drawable.new_vudu_search);
        }
    }

    private mBaseAdapter adapter;
    private ListView mProvinceListView;

    /**
     * Builds a new popup and adapter on every open, so the list always reflects the current
     * veduRankses and the current classifyTv text. If ranks have not loaded yet, the list is
     * empty.
     */
    private void showPopView() {
        View popView = View.inflate(getContext(), R.layout.vedu_select_classify_popupwindow, null);
        mProvinceListView = (ListView) popView.findViewById(R.id.province);
        adapter = new mBaseAdapter(mProvinceListView, R.layout.vedu_popup_item_choose);
        mProvinceListView.setAdapter(adapter);
        adapter.addData(veduRankses);

        mPopWindow = new PopupWindow(
                popView, 400, 610);
        // The sizes passed to the constructor are replaced here; the popup fills the screen.
        mPopWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        // A background drawable is set together with outside-touch and focus, so touches outside
        // the content or the back key can dismiss the window.
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setTouchable(true);
        mPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Set after showing; the listener only acts for clicks from this list view.
        mProvinceListView.setOnItemClickListener(itemListener);

    }

    /**
     * 下拉列表列表数据
     */
    private class mBaseAdapter extends CommonAdapter<VeduRanks> {

        public mBaseAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, VeduRanks item, boolean isScrolling) {
            mHolder.setText(R.id.tv_choose, item.getName());
            // Highlights the row whose name equals the label currently shown in classifyTv, in the
            // client type's accent colour; every other row uses the normal text colour.
            if (classifyTv.getText().toString().equals(item.getName())) {
                mHolder.setTextColor(R.id.tv_choose,
                        AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? getResources().getColor(R.color.student_style_green) : getResources().getColor(R.color.zone_bule));
            } else {
                mHolder.setTextColor(R.id.tv_choose, getResources().getColor(R.color.text_color_02));
            }
        }
    }

    // 下拉列表 item 点击事件
    AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // mProvinceListView is replaced on each popup open, so only clicks from the latest
            // popup's list pass this check.
            if (parent == mProvinceListView) {
                mPopWindow.dismiss();
                // Reads the tapped rank from the adapter's own data, which is the list handed to
                // it when the popup opened.
                tempRandkId = adapter.getAllData().get(position).getRankId();
                classifyTv.setText(adapter.getAllData().get(position).getName());
                showWaiting("数据加载中……");
                onRefresh();
                // Scrolls back to the top so the refreshed first page is visible instead of the
                // old scroll position.
                mXListView.setSelection(0);
            }
        }
    };

    @Override
    public void initParams() {
        super.initParams();
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mTitle = mBundle.getString("KEY_TITLE");
            setMiddleTxt(mTitle);
            mCategoryId = mBundle.getString("KEY_ID", "0");
            // Missing extras leave mTitle and mCategoryId null and columnType 0.
            columnType = mBundle.getInt("KEY_LEAVE_ID");
        }
    }

    @Override
    public void setData() {
        super.setData();
        // Queues the rank request on the REST executor; the request itself is then enqueued
        // asynchronously, and its callback fills the order tab and popup.
        RESTUtil.getRest().executeTask(new VeduRunksRunnable());
    }

    @Override
    public void setListener() {
        super.setListener();
        mAllClassTab.setOnSelectListener(new ExpandTabContentView.OnSelectListener() {

            @Override
            public void onItemSeleted(ExpandEntity mSeletedItem) {
                // Closes the open dropdown, writes the chosen label into tab 0, and highlights tab
                // 0 while resetting tab 1 to black.
                mExpandTabView.onPressBack();
                mExpandTabView.setTitle(mSeletedItem.getLabel(), 0);
                mExpandTabView.setTextColor(0, Color.parseColor("#58b8e8"));
                mExpandTabView.setTextColor(1, getResources().getColor(R.color.black));
                // The tag id is only replaced when the entry carries a VeduTags object; otherwise
                // the previous tag filter stays and the list still refreshes.
                if (mSeletedItem.getRealData() instanceof VeduTags) {
                    tempTagId = ((VeduTags) mSeletedItem.getRealData()).getTagId();
                }
                showWaiting("");
                onRefresh();
            }
        });
        mOrderTab.setOnSelectListener(new ExpandTabContentView.OnSelectListener() {

            @Override
            public void onItemSeleted(ExpandEntity mSeletedItem) {
                mExpandTabView.onPressBack();
                // Mirrors the tag listener for tab 1, storing a rank id instead of a tag id, and
                // also logs an analytics event for the chosen order label.
                mExpandTabView.setTitle(mSeletedItem.getLabel(), 1);
                mExpandTabView.setTextColor(0, getResources().getColor(R.color.black));
                mExpandTabView.setTextColor(1, Color.parseColor("#58b8e8"));
                if (mSeletedItem.getRealData() instanceof VeduRanks) {
                    tempRandkId = ((VeduRanks) mSeletedItem.getRealData()).getRankId();
                }
                showWaiting("");
                onRefresh();
                setOrderUmengDataDistribution(mSeletedItem.getLabel());
            }
        });
    }

    private void setOrderUmengDataDistribution(String order) {
        // Only two order labels send an event; any other label is ignored.
        if ("最新".equals(order)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_NEW.name(), UMengDataDistribution.ES_ELN_NEW.value());
        } else if ("热门".equals(order)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_HOT.name(), UMengDataDistribution.ES_ELN_HOT.value());
        }
    }

    private void setTitleUmengDataDistribution() {
        // The literal is compared first, so a null mTitle matches no branch instead of throwing.
        if ("教师继续教育".equals(mTitle)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_TEACHER.name(), UMengDataDistribution.ES_ELN_TEACHER.value());
        } else if ("学生学习".equals(mTitle)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_STUDENT.name(), UMengDataDistribution.ES_ELN_STUDENT.value());
        } else if ("APP达人".equals(mTitle)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_APP.name(), UMengDataDistribution.ES_ELN_APP.value());
        } else if ("专业技能".equals(mTitle)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_TEC.name(), UMengDataDistribution.ES_ELN_TEC.value());
        } else if ("慕课微课".equals(mTitle)) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_MOOC.name(), UMengDataDistribution.ES_ELN_MOOC.value());
        }
    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.layout_vedu_video_item;
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 is always requested. A later page is requested only while earlier pages have not
        // covered mTotal. For example, with mTotal 25 and pageSize 10, page 3 is fetched (25 > 20)
        // but page 4 is not (25 > 30 fails).
        if (1 == nextPage || mTotal > (nextPage - 1) * pageSize) {
            RESTUtil.getRest().executeTask(new CourseInfoRunnable(mCategoryId, columnType, tempTagId, tempRandkId, nextPage, pageSize));
        } else {
            // Marks the list complete and passes null so the base list can end its load-more state
            // without new rows.
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, CourseInfoResp item,
                                boolean isScrolling) {
        // Each row shows the title, cover image, the chapter count with the course time, and the
        // view count.
        mHolder.setText(R.id.video_title, item.getName())
                .setImagePicUrl(R.id.video_pic, item.getPhotoUrl())
                .setText(R.id.video_used_scope, item.getChapterNum() + "课时，" + item.getCourseTime())
                .setText(R.id.video_date, item.getView() + "人学习");
    }

    @Override
    public void onItemClick(CourseInfoResp item) {
        Bundle mBundle = new Bundle();
        // The detail screen receives only the course id under KEY_ID.
        mBundle.putString("KEY_ID", item.getCourseId());
        SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open expand-tab dropdown. Only when onPressBack reports
                // false is the keyboard hidden and the activity finished. The key is consumed in
                // both cases.
                if (!mExpandTabView.onPressBack()) {
                    AppUtil.hideKeyBoard(this, getWindow().getDecorView());
                    this.finish();// 返回上一次Activity
                }
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private class VeduTagsRunnable implements Runnable {
        @Override
        public void run() {
            reqVeduTags();
        }
    }

    private class VeduRunksRunnable implements Runnable {
        @Override
        public void run() {
            reqRunksTags();
        }
    }

    /**
     * Captures the filter and paging values when loadDataAsync runs, so a later tag or rank change
     * cannot alter a request already queued.
     */
    private class CourseInfoRunnable implements Runnable {

        private String categoryId;
        private int columnType;
        private int tagId;
        private int rankId;
        private int nextPage;
        private int pageSize;

        private CourseInfoRunnable(String categoryId, int columnType,
                                   int tagId, int rankId, int nextPage, int pageSize) {
            this.categoryId = categoryId;
            this.columnType = columnType;
            this.tagId = tagId;
            this.rankId = rankId;
            this.nextPage = nextPage;
            this.pageSize = pageSize;

        }

        @Override
        public void run() {
            reqCourseInfoList(categoryId, columnType, tagId, rankId, nextPage,
                    pageSize);
        }
    }

    /**
     * Fetches the tags for mCategoryId and loads their names into the tag tab, keeping the objects
     * as each entry's real data.
     */
    private void reqVeduTags() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
            Call<List<VeduTags>> mCall = mRestService.getTags(mCategoryId, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<List<VeduTags>>() {
                @Override
                public void onResponse(Response<List<VeduTags>> response, Retrofit retrofitInstance) {
                    // The list is reset before the result is checked, so an error response leaves
                    // no stale tags behind.
                    veduTagses = new ArrayList<>();
                    if (response.isSuccess()) {
                        veduTagses = response.body();
                        if (veduTagses != null) {
                            // Builds a name array parallel to the list, so index i in the tab maps
                            // to veduTagses.get(i).
                            String[] mAllClass = new String[veduTagses.size()];
                            for (int i = 0; i < veduTagses.size(); i++) {
                                mAllClass[i] = veduTagses.get(i).getName();
                            }
                            mAllClassTab.setData(mAllClass, veduTagses);
                        } else {
                            ToastManager.getInstance(getContext()).show("无分类详情");
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }

    private void reqRunksTags() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
            Call<List<VeduRanks>> mCall = mRestService.getRanks(mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<List<VeduRanks>>() {
                @Override
                public void onResponse(Response<List<VeduRanks>> response, Retrofit retrofitInstance) {
                    // Reset first, so a failed response clears any earlier ranks instead of
                    // keeping them for the popup.
                    veduRankses = new ArrayList<>();
                    if (response.isSuccess()) {
                        veduRankses = response.body();
                        if (veduRankses != null && !veduRankses.isEmpty()) {
                            String[] mOrder = new String[veduRankses.size()];
                            for (int i = 0; i < veduRankses.size(); i++) {
                                mOrder[i] = veduRankses.get(i).getName();
                            }
                            mOrderTab.setData(mOrder, veduRankses);
                            // The first rank becomes the default order and its name becomes the
                            // header label. That label also decides which popup row is
                            // highlighted.
                            tempRandkId = veduRankses.get(0).getRankId();
                            classifyTv.setText(veduRankses.get(0).getName());
                        } else {
                            // An empty or missing rank list leaves tempRandkId and the header
                            // label unchanged.
                            ToastManager.getInstance(getContext()).show("无排序分类");
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());

                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }

    private void reqCourseInfoList(final String categoryId, int columnType, int tagId, int rankId,
                                   final int nextPage, final int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
            Call<ListResp<CourseInfoResp>> mCall = mRestService.getMoreCourseList(categoryId, columnType, tagId, rankId,
                    nextPage, pageSize, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ListResp<CourseInfoResp>>() {
                @Override
                public void onResponse(Response<ListResp<CourseInfoResp>> response, Retrofit retrofitInstance) {
                    if (response.isSuccess()) {
                        ListResp<CourseInfoResp> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            // Marks the list complete when this page reaches the total. For
                            // example, total 25 with page 3 of 10 gives 25 < 30, so it stops.
                            // Total 20 with page 2 gives 20 < 20 false, so one more load is
                            // attempted, and loadDataAsync then ends it because 20 > 20 fails.
                            if (mTotal < nextPage * getPageSize()) {
                                setLoadAllData(true);
                            }
                            List<CourseInfoResp> course = mListResp.getRows();
                            // The count text is updated from the returned total on every page.
                            numberTv.setText("共" + mTotal + "门相关课程");
                            // An empty page still calls addDataToAdapter, with null, so the base
                            // list leaves its loading state.
                            if (course != null && !course.isEmpty()) {
                                addDataToAdapter(course);
                            }else{
                                addDataToAdapter(null);
                            }
                            hideWaiting();
                        } else {
                            // Every failure path hides the waiting dialog and passes null to the
                            // adapter, keeping pull-refresh and load-more from staying stuck.
                            hideWaiting();
                            addDataToAdapter(null);
                        }
                    } else {
                        hideWaiting();
                        addDataToAdapter(null);
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    addDataToAdapter(null);
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }

}
