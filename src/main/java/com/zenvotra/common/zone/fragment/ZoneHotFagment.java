/*
 * Shows the "hot" zone feed in one of three time ranges (type 1, 2 or 3, picked by the now, week
 * and month radio buttons) and fetches each range from the server. A click handler hands a
 * ZoneListRunnable to RESTUtil's executor, which calls reqZoneList, and the Retrofit callback then
 * swaps the adapter's list and toggles the empty-state text. Opening an item saves its index in
 * SharedUtil and sets mSeeDetail, so that onResume can refresh that row. The waiting dialog opened
 * by a tab click is closed by either callback.
 */
package com.zenvotra.common.zone.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.zone.activity.ZoneDetailActivity;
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
 * 云圈--热门
 */
public class ZoneHotFagment extends Fragment implements RefreshListView.IHListViewListener {

    private RefreshListView mListView;
    private RadioButton nowRb, weekRb, monthRb;
    private Dialog waitingDialog;
    /**
     * Total reported by the last successful response; an empty-state choice only compares it with
     * zero.
     */
    private int mTotal;
    //是否为学生 默认为非学生
    private boolean isStudentType;
    /**
     * Replaced, not merged, by the rows of each successful response, so the list only ever holds
     * one time range.
     */
    private List<ZoneSchoolList> minfos = new ArrayList<>();
    private ZoneListAdapter mAdapter;
    private ImageFetcher mImageFetcher;
    private TextView showZone;
    /**
     * Set when a detail screen is opened and cleared in onResume after the row is refreshed, so a
     * plain resume does not touch the list.
     */
    private boolean mSeeDetail;

    public ZoneHotFagment() {

    }

    public static ZoneHotFagment newInstance() {
        final ZoneHotFagment fragment = new ZoneHotFagment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The client type picks the student or non-student layout here and the analytics event set
        // in setUMengDataDistribution.
        isStudentType = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
        View contentView = inflater.inflate((AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)
                ? R.layout.view_zone_hot_student : R.layout.view_zone_hot), container, false);
        mListView = (RefreshListView) contentView.findViewById(R.id.list_zone_topic);
        nowRb = (RadioButton) contentView.findViewById(R.id.zone_now_rb);
        weekRb = (RadioButton) contentView.findViewById(R.id.zone_week_rb);
        monthRb = (RadioButton) contentView.findViewById(R.id.zone_month_rb);
        showZone = (TextView) contentView.findViewById(R.id.tv_no_zone);
        showZone.setText("当前还没有热门动态哦！");
        mImageFetcher = new ImageFetcher(getActivity(), 300);
        mImageFetcher.setLoadingImage(R.drawable.zone_img_default);
        mAdapter = new ZoneListAdapter(getActivity(), minfos,
                mImageFetcher, mListView);

        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setHListViewListener(this);
        mListView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The clicked position is lowered by one before storing and indexing the
                        // adapter's list, so position 1 maps to index 0 and onResume later
                        // refreshes that same index.
                        SharedUtil.putInt(getContext(), "lastPosition",
                                position - 1);
                        ZoneSchoolList info = mAdapter.mListInfo
                                .get(position - 1);
                        Intent intent = new Intent(getActivity(),
                                ZoneDetailActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("zoneAll", info);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        mSeeDetail = true;
                    }
                });
        // Pull loading and refreshing end up disabled, which overrides the earlier
        // setPullLoadEnable(true) and matches the empty onRefresh and onLoadMore.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        nowRb.setChecked(true);
        // The first load of type 1 runs without the waiting dialog; later tab clicks show it
        // before requesting.
        RESTUtil.getRest().executeTask(new ZoneListRunnable(1));
        nowRb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showWaiting(getString(R.string.zoneloading));
                RESTUtil.getRest().executeTask(new ZoneListRunnable(1));
                showZone.setText("当前还没有热门动态哦！");
                setUMengDataDistribution(0);
            }
        });
        weekRb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showWaiting(getString(R.string.zoneloading));
                RESTUtil.getRest().executeTask(new ZoneListRunnable(2));
                showZone.setText("本周还没有热门动态哦！");
                setUMengDataDistribution(1);
            }
        });
        monthRb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWaiting(getString(R.string.zoneloading));
                RESTUtil.getRest().executeTask(new ZoneListRunnable(3));
                showZone.setText("本月还没有热门动态哦！");
                setUMengDataDistribution(2);
            }
        });
        return contentView;
    }

    /**
     * Tab 0 and tab 1 send the current and weekly events, and any other value sends the monthly
     * one; students and other clients get separate event names.
     */
    private void setUMengDataDistribution(int tab) {
        if (!isStudentType) {
            if (tab == 0) {
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_HOT_CURRENT.name(), UMengDataDistribution.ES_SDAY_HOT_CURRENT.value());
            } else if (tab == 1) {
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_HOT_WEEK.name(), UMengDataDistribution.ES_SDAY_HOT_WEEK.value());
            } else {
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_HOT_MONTH.name(), UMengDataDistribution.ES_SDAY_HOT_MONTH.value());
            }
        } else {
            if (tab == 0) {
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_HOT_CURRENT.name(), UMengDataDistribution.ES_STU_SDAY_HOT_CURRENT.value());
            } else if (tab == 1) {
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_HOT_WEEK.name(), UMengDataDistribution.ES_STU_SDAY_HOT_WEEK.value());
            } else {
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_HOT_MONTH.name(), UMengDataDistribution.ES_STU_SDAY_HOT_MONTH.value());
            }
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        // The stored index defaults to 0 if none was saved; the emptiness check keeps a failed or
        // empty load from updating a row that is not there.
        if (mSeeDetail && !mAdapter.mListInfo.isEmpty()) {
            int positon = SharedUtil.getInt(getContext(), "lastPosition", 0);
            mAdapter.updateViewItem(positon, 1);
            mSeeDetail = false;
        }
    }

    /**
     * Without a cached LoginResp nothing is requested and neither callback runs; otherwise the
     * access token and range type go to getZoneHotList on the "sday" zone service.
     */
    private void reqZoneList(int type) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            Call<ListResp<ZoneSchoolList>> mCall = mRestService
                    .getZoneHotList(type, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ListResp<ZoneSchoolList>>() {

                @Override
                public void onResponse(Response<ListResp<ZoneSchoolList>> response,
                                       Retrofit retrofit) {
                    // The callback can arrive after the fragment has been detached, when
                    // getContext and the views are no longer usable, so it returns early.
                    if (getActivity() == null) return;
                    if (response.isSuccess()) {
                        ListResp<ZoneSchoolList> mListResp = response.body();
                        if (mListResp != null) {
                            mTotal = mListResp.getTotal();
                            minfos = mListResp.getRows();
                            // With rows present, the empty-state text is shown only when the total
                            // is not positive; for example, 5 rows with a total of 5 hide it.
                            if (!minfos.isEmpty()) {
                                if (mTotal > 0) {
                                    showZone.setVisibility(View.GONE);
                                } else {
                                    showZone.setVisibility(View.VISIBLE);
                                }
                                mAdapter.mListInfo = minfos;
                                mAdapter.notifyDataSetChanged();
                            } else {
                                showZone.setVisibility(View.VISIBLE);
                                mAdapter.mListInfo = new ArrayList<>();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // The error body is handed to ErrorParseHelper and the list is cleared, so
                        // an earlier range's rows never stay on screen under the new tab.
                        ToastManager.getInstance(getContext()).show(getString(R.string.reqfailed));
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        showZone.setVisibility(View.VISIBLE);
                        mAdapter.mListInfo = new ArrayList<>();
                        mAdapter.notifyDataSetChanged();
                    }
                    // Runs for every response while attached, so the dialog closes whether or not
                    // the body could be read.
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (getActivity() == null) return;
                    // Network or conversion failures get the same cleared list and empty text as
                    // an unsuccessful response.
                    showZone.setVisibility(View.VISIBLE);
                    mAdapter.mListInfo = new ArrayList<>();
                    mAdapter.notifyDataSetChanged();
                    ToastManager.getInstance(getContext()).show(getString(R.string.reqfailed));
                    hideWaiting();
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Carries the range type into the executor's thread; the Retrofit enqueue it triggers is
     * itself asynchronous, and the results come back through the callback.
     */
    private class ZoneListRunnable implements Runnable {

        private int type;

        private ZoneListRunnable(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            reqZoneList(type);
        }
    }

    /**
     * 显示等待框
     */
    protected void showWaiting(String text) {

        // The dialog is built lazily and reused across repeated shows until hideWaiting drops it;
        // being cancelable lets the back key close it while the field still holds the instance.
        if (waitingDialog == null) {
            waitingDialog = new Dialog(getContext(), R.style.progress_dialog);
            waitingDialog.setContentView(R.layout.common_waiting_dialog);
            waitingDialog.setCancelable(true);
        }

        TextView msg = ((TextView) waitingDialog.findViewById(R.id.id_tv_loadingmsg));
        // An empty or null text falls back to the generic loading string.
        msg.setText(TextUtils.isEmpty(text) ? getString(R.string.loading) : text);
        waitingDialog.show();
    }

    /**
     * 隐藏等待框
     */
    protected void hideWaiting() {
        // Cancelling and nulling the reference means a second call does nothing and the next
        // showWaiting builds a fresh dialog.
        if (waitingDialog != null) {
            waitingDialog.cancel();
            waitingDialog = null;
        }
    }
}
