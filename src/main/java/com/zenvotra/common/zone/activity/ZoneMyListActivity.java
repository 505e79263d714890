/*
 * Lists the zone posts liked by the user given in KEY_ID, under the KEY_TITLE heading. Every
 * request goes through a ZoneListRunnable on RESTUtil's executor to getZoneZansList, always with
 * page index 1. A refresh asks for 10 rows, and a load-more asks for page*10 rows, so each
 * non-empty response replaces the whole list instead of appending to it. Tapping an item saves its
 * index under "lastPosition" and opens ZoneDetailActivity. The next onResume then asks the adapter
 * to update that row.
 */
package com.zenvotra.common.zone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.zone.adapter.ZoneListAdapter;
import com.zenvotra.common.zone.refresh.RefreshListView;
import com.zenvotra.common.zone.utils.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 我点赞的
 *
 */
public class ZoneMyListActivity extends BaseTitleActivity implements
        RefreshListView.IHListViewListener {

    private RefreshListView mListView;
    private ZoneListAdapter mAdapter;
    /**
     * 是否为加载更多
     */
    private boolean isLoad;
    /**
     * Number of 10-row pages shown. onLoadMore increments it, and it is decremented again when
     * that load-more returns no rows or fails.
     */
    private int page = 1;

    /**
     * Row count of the last response, not a server-side total.
     */
    private int mTotal;
    /**
     * 当前访问用户id
     */
    private String userId;
    /**
     * 是否进了详情activity
     */
    private boolean mSeeDetail;
    private TextView mNoZone;
    /**
     * Replaced by each non-empty response and assigned to the adapter's mListInfo, so both refer
     * to the same list.
     */
    private List<ZoneSchoolList> minfos = new ArrayList<>();
    private ImageFetcher mImageFetcher;

    @Override
    public void initParams() {
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
        userId = getIntent().getStringExtra("KEY_ID");
    }

    @Override
    public void setData() {
        // The first load asks for 10 rows, matching page 1.
        RESTUtil.getRest().executeTask(new ZoneListRunnable(userId, 1, 10));
    }

    @Override
    public void setListener() {
    }

    @Override
    public int centerLayoutId() {
        return R.layout.view_zone_all;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        mListView = (RefreshListView) findViewById(R.id.list_zone_topic);
        mNoZone = (TextView) findViewById(R.id.tv_no_zone_left);
        mNoZone.setText("我还没有点过赞哦！");
        mImageFetcher = new ImageFetcher(getActivity(), 300);
        mImageFetcher.setLoadingImage(R.drawable.zone_img_default);
        mAdapter = new ZoneListAdapter(getActivity(), minfos, mImageFetcher, mListView);
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setHListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // position is shifted down by one to index mListInfo; the same shifted index is
                // saved for onResume.
                SharedUtil.putInt(getContext(), "lastPosition", position - 1);
                ZoneSchoolList info = mAdapter.mListInfo.get(position - 1);
                Intent intent = new Intent(getActivity(), ZoneDetailActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("zoneAll", info);
                intent.putExtras(mBundle);
                startActivity(intent);
                // Set so that the next onResume knows it is returning from the detail screen.
                mSeeDetail = true;
            }
        });
        // Load-more starts disabled and is re-enabled only by a non-empty response.
        mListView.setPullLoadEnable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        // Acts only after a detail visit with a non-empty list. It reads the saved index (default
        // 0), has the adapter update that item, and clears the flag.
        if (mSeeDetail && !mAdapter.mListInfo.isEmpty()) {
            int positon = SharedUtil.getInt(getContext(), "lastPosition", 0);
            mAdapter.updateViewItem(positon, 1);
            mSeeDetail = false;
        }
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
    public void onRefresh() {
        // A refresh does not reset page and always asks for the first 10 rows.
        isLoad = false;
        RESTUtil.getRest().executeTask(new ZoneListRunnable(userId, 1, 10));
    }

    @Override
    public void onLoadMore() {
        // Example: going from page 1 to 2 requests index 1 with size 20, which covers the 10 rows
        // already shown plus the next 10.
        page++;
        isLoad = true;
        RESTUtil.getRest().executeTask(new ZoneListRunnable(userId, 1, page * 10));
    }

    /**
     * Captures the request arguments when it is created, so later changes to page do not alter a
     * queued request.
     */
    private class ZoneListRunnable implements Runnable {

        private String uId;
        private int pageIndex;
        private int pageSize;

        private ZoneListRunnable(String uId, int pageIndex, int pageSize) {
            this.uId = uId;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqZoneList(uId, pageIndex, pageSize);
        }

    }

    /**
     * Does nothing unless a cached login exists, so the list indicators keep running.
     */
    private void reqZoneList(String uId, int pageIndex, int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
                LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest()
                    .getZoneService("sday");
            Call<ListResp<ZoneSchoolList>> mCall = mRestService.getZoneZansList(uId, pageIndex,
                    pageSize, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ListResp<ZoneSchoolList>>() {

                @Override
                public void onResponse(
                        Response<ListResp<ZoneSchoolList>> response, Retrofit retrofit1) {
                    if (response.isSuccess()) {
                        ListResp<ZoneSchoolList> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getRows().size();
                            if (mTotal > 0) {
                                minfos = mListResp.getRows();
                                mListView.stopLoadMore();
                                mListView.stopRefresh();
                                mListView.setPullLoadEnable(true);
                                mAdapter.mListInfo =minfos;
                                // Turns load-more off when a load-more response does not fill
                                // the current page. With page 2, 15 rows or the same 10 rows
                                // again turn it off, while exactly 20 rows leave it on. A refresh
                                // asks for 10 rows whatever the page, so it turns load-more off
                                // only when its rows partly fill the current page.
                                if (mTotal < page * 10 && (isLoad || mTotal > (page - 1) * 10)) {
                                    mListView.setPullLoadEnable(false);
                                }
                                // Both branches notify the adapter; a load-more also jumps to the
                                // last visible position.
                                if (isLoad) {
                                    mAdapter.notifyDataSetChanged();
                                    mListView.setSelection(mListView.getLastVisiblePosition());
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                                mNoZone.setVisibility(View.GONE);
                            } else {
                                // An empty result disables load-more and shows the empty text but
                                // leaves the adapter's rows as they were. The page increment from
                                // a load-more is undone.
                                mListView.setPullLoadEnable(false);
                                mNoZone.setVisibility(View.VISIBLE);
                                if (isLoad) {
                                    page--;
                                }
                            }
                        }

                    } else {
                        // Undoes the load-more page increment, shows the empty text and a toast,
                        // and passes the error body to ErrorParseHelper.
                        if (isLoad) {
                            page--;
                        }
                        mNoZone.setVisibility(View.VISIBLE);
                        ToastManager.getInstance(getContext()).show("请求失败");
                        ErrorParseHelper.parseErrorMsg(getContext(),
                                response.errorBody());
                    }
                    // Stops the refresh and load-more indicators for every response, including a null body.
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A transport failure also undoes the load-more page increment before stopping
                    // both indicators.
                    if (isLoad) {
                        page--;
                    }
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    mNoZone.setVisibility(View.VISIBLE);
                    ToastManager.getInstance(getContext()).show("请求失败");
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());

                }
            });
        }

    }
}
