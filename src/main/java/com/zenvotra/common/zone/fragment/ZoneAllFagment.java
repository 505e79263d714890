/*
 * Shows a paged feed of zone posts in a pull-to-refresh list. It first fills the list from a cache
 * saved on disk for each account type, then asks the server for newer pages (upOrDown 1) or older
 * pages (upOrDown 2) keyed by timeline ids. Posts still waiting in the local ZonePublish table
 * become placeholder rows at the top of the list and are handed to AddZoneService for upload.
 * Broadcasts from that upload mark a placeholder as failed, mark its images as done, or trigger a
 * refresh, and EventBus messages remove a deleted post or refresh after an add. The adapter's
 * mListInfo is the list that all of these callbacks read, replace and insert into.
 */
package com.zenvotra.common.zone.fragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.db.DBManager;
import com.zenvotra.common.db.bean.ZonePublish;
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
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.zone.activity.ZoneDetailActivity;
import com.zenvotra.common.zone.adapter.ZoneListAdapter;
import com.zenvotra.common.zone.model.ZoneCloudList;
import com.zenvotra.common.zone.refresh.RefreshListView;
import com.zenvotra.common.zone.service.AddZoneService;
import com.zenvotra.common.zone.utils.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ZoneAllFagment extends Fragment implements RefreshListView.IHListViewListener {
    private RefreshListView mListView;
    private TextView showZoneTv;
    private TextView showUpdateNumTv;
    private ZoneListAdapter mAdapter;
    /**
     * Chooses which pair of analytics event names onRefresh and onLoadMore log.
     */
    private boolean isStudentType;
    private ImageFetcher mImageFetcher;
    /**
     * Set the first time downloadNewZone sends the empty-timeline request, so later calls from
     * onResume, the cache task or a refresh do not send it again for this fragment instance.
     */
    private boolean isFirstReq;
    private int mPageSize = 10;
    /**
     * Static, so it is shared by every instance. It is set when a detail screen opens, and the
     * next onResume then redraws the row saved under lastPosition.
     */
    public static boolean mSeeDetail;
    private int mTotal;

    public static ZoneAllFagment newInstance() {
        ZoneAllFagment fragment = new ZoneAllFagment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //动态广播接收动态是否发布成功
        AppUtil.registBroadcast(getContext(), mBroadcastReceiver, "ZONE_ADD_SUCCESS", "ZONE_ADD_FAIL", "ZONE_ADD_IMGCHANGR");

        isStudentType = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
        View contentView = inflater.inflate(R.layout.view_zone_all, container, false);
        mListView = (RefreshListView) contentView.findViewById(R.id.list_zone_topic);
        showZoneTv = (TextView) contentView.findViewById(R.id.tv_no_zone);
        showUpdateNumTv = (TextView) contentView.findViewById(R.id.tv_show_update_num);
        // Paired with the unregister in onDestroyView; onEventMainThread receives delete and add
        // messages only while the view exists.
        EventBus.getDefault().register(this);
        mImageFetcher = new ImageFetcher(getActivity(), 300);
        mImageFetcher.setLoadingImage(R.drawable.zone_img_default);
        mAdapter = new ZoneListAdapter(getActivity(), new ArrayList(), mImageFetcher, mListView);
        mListView.setAdapter(mAdapter);
        mListView.setPullLoadEnable(true);
        mListView.setHListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of adapter indices, so tapping position 3 stores 2
                // and opens mListInfo[2].
                SharedUtil.putInt(getContext(), "lastPosition", position - 1);
                ZoneSchoolList info = mAdapter.mListInfo.get(position - 1);
                if (!isNetworkConnected(getContext())) {
                    ToastManager.getInstance(getContext()).show("当前无网络");
                } else if (info.isNewZone()) {
                    ToastManager.getInstance(getContext()).show("动态发布中，请稍后！");
                } else {
                    Intent intent = new Intent(getActivity(), ZoneDetailActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("zoneAll", info);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    mSeeDetail = true;
                }
            }
        });
        // Overrides the true set above. Load more stays off until reqZoneList receives a non-empty
        // page, so onLoadMore never runs on an empty list.
        mListView.setPullLoadEnable(false);
        // Reads the cached page off the main thread; its onPostExecute then shows the page and
        // merges pending posts.
        AppUtil.executeTask(new CacheAsyncTask());
        return contentView;
    }

    /**
     * 检查网络连接
     */
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context and when there is no active network.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    private void showZone() {
        if (mAdapter.mListInfo.isEmpty()) {
            showZoneTv.setVisibility(View.VISIBLE);
        } else {
            showZoneTv.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the id of the first row that is not pinned (top != 1) and has an id, or "" if there
     * is none. For rows [pinned "90", "85", "80"] it returns "85", which a refresh request sends
     * as its starting point.
     */
    private String getMaxTimelineId() {
        String maxTimelineId = "";
        final List<ZoneSchoolList> schoolTimelineList = mAdapter.mListInfo;
        for (ZoneSchoolList zone : schoolTimelineList) {
            if (zone.getTop() != 1 && !TextUtils.isEmpty(zone.getTimelineId())) {
                maxTimelineId = zone.getTimelineId();
                break;
            }
        }
        return maxTimelineId;
    }

    /**
     * Uses the last row's id as the cursor for older pages. The list must be non-empty here,
     * otherwise get throws IndexOutOfBoundsException.
     */
    private String getMinTimelineId() {
        final List<ZoneSchoolList> schoolTimelineList = mAdapter.mListInfo;
        return schoolTimelineList.get(schoolTimelineList.size() - 1).getTimelineId();
    }

    @Override
    public void onRefresh() {
        if (!isNetworkConnected(getContext())) {
            ToastManager.getInstance(getContext()).show("当前无网络");
        } else {
            ShowUpdateNumTv();
            final String maxTimelineId = getMaxTimelineId();
            // Sends a type 1 (newer) request. The handler in reqZoneList replaces the whole list
            // with the returned page.
            RESTUtil.getRest().executeTask(new ZoneListRunnable(maxTimelineId, 1));
            // Scrolls to position 1, which maps to the first adapter row.
            mListView.setSelection(1);
            if (isStudentType) {
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_REFRESH.name(), UMengDataDistribution.ES_STU_SDAY_REFRESH.value());
            } else {
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_REFRESH.name(), UMengDataDistribution.ES_SDAY_REFRESH.value());
            }
        }
    }

    public void ShowUpdateNumTv() {
        // Only sends the REFRESH_ABOUT broadcast; no receiver in this class reacts to it.
        Intent i = new Intent("REFRESH_ABOUT");
        getContext().sendBroadcast(i);
    }

    @Override
    public void onLoadMore() {
        final String minTimelineId = getMinTimelineId();
        RESTUtil.getRest().executeTask(new ZoneListRunnable(minTimelineId, 2));
        if (isStudentType) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_LOADMORE.name(), UMengDataDistribution.ES_STU_SDAY_LOADMORE.value());
        } else {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_LOADMORE.name(), UMengDataDistribution.ES_SDAY_LOADMORE.value());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        // Redraws only the row that was opened, so counts changed on the detail screen appear
        // without a reload. The empty check stops a redraw after the list has been cleared.
        if (mSeeDetail && !mAdapter.mListInfo.isEmpty()) {
            int positon = SharedUtil.getInt(getContext(), "lastPosition", 0);
            mAdapter.updateViewItem(positon, 1);
            mSeeDetail = false;
        }
        // Runs on every resume so that posts queued while away appear and their upload is
        // restarted.
        downloadNewZone();
    }

    private void downloadNewZone() {
        // Pending posts are kept in the local database until AddZoneService handles them.
        List<ZonePublish> zonePublishs = DBManager.initialized(getContext()).findAll(ZonePublish.class);
        if (!zonePublishs.isEmpty()) {
            updateNewZone(zonePublishs);
            // 开启服务
            boolean isWork = isServiceWork(getContext(), "com.zenvotra.common.zone.service.AddZoneService");
            if (isWork == false) {
                Intent intent = new Intent(getContext(), AddZoneService.class);
                getContext().startService(intent);
            }
        } else if (!isFirstReq) {
            isFirstReq = true;
            RESTUtil.getRest().executeTask(new ZoneListRunnable("", 1));
        }
    }

    /**
     * Builds one placeholder row for each pending post and inserts it at the top. Nothing happens
     * when the list is empty, so pending posts appear only after some page is shown.
     */
    public void updateNewZone(List<ZonePublish> zonePublishs) {
        if (!mAdapter.mListInfo.isEmpty()) {
            showZone();
            for (int i = 0; i < zonePublishs.size(); i++) {
                ZoneSchoolList data = new ZoneSchoolList();
                List<ZoneSchoolList.zoneImages> images = new ArrayList<>();
                data.setSex(zonePublishs.get(i).getSex());
                data.setType(zonePublishs.get(i).getType());
                data.setAvatar(zonePublishs.get(i).getPhoto());
                // The stored flags are ints, and only the value 1 counts as true.
                data.setAnonymous(zonePublishs.get(i).getAnonymous() == 1 ? true : false);
                data.setCanComment(zonePublishs.get(i).getComment() == 1 ? true : false);
                data.setComeFrom(zonePublishs.get(i).getComeFrom());
                data.setContent(zonePublishs.get(i).getZoneContent());
                data.setNickname(zonePublishs.get(i).getName());
                // Placeholder rows show the current time and zero counts until the server copy
                // replaces them on refresh.
                data.setPostTime(TimeParser.getDate("MM-dd HH:mm"));
                data.setCommentNum("0");
                data.setViewNum("0");
                data.setZanNum("0");
                data.setNewZone(true);
                // The userId field carries the ZonePublish id as text; the duplicate check below
                // compares on it.
                data.setUserId(zonePublishs.get(i).getId() + "");
                //读取图片地址数组
                String[] imgs = zonePublishs.get(i).getImgLocations().split(",");
                if (imgs.length > 0 && !TextUtils.isEmpty(imgs[0])) {
                    for (int j = 0; j < imgs.length; j++) {
                        ZoneSchoolList.zoneImages image = new ZoneSchoolList.zoneImages();
                        image.setThumbnailUrl(imgs[j]);
                        images.add(j, image);
                    }
                }
                // A post without pictures gets null rather than an empty list.
                if (images.isEmpty()) {
                    images = null;
                }
                data.setImages(images);
                int j = i;
                // Each pending post is compared with the row at its own index, where an earlier
                // pass put it. The insert at index i keeps database order at the top.
                if (j < mAdapter.mListInfo.size() && !mAdapter.mListInfo.get(j).getUserId().equals(data.getUserId())) {
                    mAdapter.mListInfo.add(i, data);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares the class names of up to 40 running services with serviceName and stops at the
     * first match.
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        AppUtil.unregistBroadcast(getContext(), mBroadcastReceiver);
    }

    /**
     * 处理动态删除与新增
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        // The message is expected to name ZONE_DELETE or ZONE_ADD under the key ZONE_MSG; any
        // other value is ignored.
        if (event.getMsg() instanceof Bundle) {
            Bundle mBundle = event.getMsg();
            String msgType = mBundle.getString("ZONE_MSG");
            switch (msgType) {
                case "ZONE_DELETE":
                    // Clears the flag so onResume does not redraw a row that is being removed.
                    mSeeDetail = false;
                    ZoneSchoolList result = (ZoneSchoolList) mBundle.getSerializable("ZONE_OBJECT");
                    mAdapter.DeleteZone(result);
                    break;
                case "ZONE_ADD":
                    // Same request as onRefresh, but without the network check, the broadcast or
                    // the analytics event.
                    final String maxTimelineId=getMaxTimelineId();
                    RESTUtil.getRest().executeTask(new ZoneListRunnable(maxTimelineId, 1));
                    mListView.setSelection(1);
                    break;
            }
        }
    }


    /**
     * timelineId is the cursor and upOrDown the direction (1 newer, 2 older). Nothing is requested
     * unless a cached LoginResp supplies the access token. The callback replaces the list on
     * refresh, appends on load more, and clears it on an error.
     */
    private void reqZoneList(final String timelineId, final int upOrDown) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            Call<ListResp<ZoneSchoolList>> mCall = mRestService.getZoneSchoolList(timelineId, mPageSize, upOrDown, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ListResp<ZoneSchoolList>>() {
                @Override
                public void onResponse(Response<ListResp<ZoneSchoolList>> response, Retrofit retrofit) {
                    // The reply can arrive after the fragment has left its activity; touching
                    // views or getString then would fail.
                    if (getActivity() == null) return;
                    if (response.isSuccess()) {
                        ListResp<ZoneSchoolList> mListResp = response.body();
                        if (mListResp != null) {
                            ZoneCloudList mHomeCache = getHomeCache();
                            // A non-empty page stops both indicators and turns load more on,
                            // because there are now rows to page from.
                            if (!mListResp.getRows().isEmpty()) {
                                final List<ZoneSchoolList> schoolTimelineList = mListResp.getRows();
                                mListView.stopLoadMore();
                                mListView.stopRefresh();
                                mListView.setPullLoadEnable(true);
                                if (upOrDown == 1) {
                                    // The server total becomes the banner count; for example, 3
                                    // gives a message saying 3 posts were updated, and 0 gives the
                                    // no-new-posts text.
                                    int num = mListResp.getTotal();
                                    if (num > 0) {
                                        showUpdateNumTv.setText("已更新" + num + "条动态");
                                    } else {
                                        showUpdateNumTv.setText(getString(R.string.nonewzone));
                                    }
                                    showUpdateNumTv.setVisibility(View.VISIBLE);
                                    // Hides the banner 2000 ms after it is shown.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showUpdateNumTv.setVisibility(View.GONE);
                                        }
                                    }, 2000);
                                    mHomeCache.setLists(schoolTimelineList);
                                    // The cache is kept per account type. For example, account
                                    // type value 2 gives
                                    // "com.zenvotra.common.zone.model.ZoneCloudList_2".
                                    // getHomeCache builds the same name.
                                    final String cacheFileName = String.format("%s_%d", ZoneCloudList.class.getName(), AppUtil.getAccountType(getContext()).value());
                                    AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);
                                    // The page replaces the list rather than being merged with it,
                                    // so any placeholder rows are dropped here.
                                    mAdapter.mListInfo = schoolTimelineList;
                                    mAdapter.notifyDataSetChanged();
                                    // Puts pending posts back on top of the new page and, if
                                    // needed, restarts their upload.
                                    downloadNewZone();
                                } else {
                                    // Older rows go to the end, after the current last row.
                                    mAdapter.addItemLast(schoolTimelineList);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty page on refresh keeps load more on while rows are
                                // shown (onLoadMore reads the last one). An empty page on load
                                // more means there is nothing older, so it is turned off.
                                if (upOrDown == 1) {
                                    mListView.setPullLoadEnable(!mAdapter.mListInfo.isEmpty());
                                } else {
                                    mListView.setPullLoadEnable(false);
                                }
                            }
                        }
                    } else {
                        // An unsuccessful reply clears the feed and turns load more off, so the
                        // empty-feed text shows after showZone.
                        mAdapter.mListInfo = new ArrayList<>();
                        mAdapter.notifyDataSetChanged();
                        mListView.setPullLoadEnable(false);
                        ToastManager.getInstance(getContext()).show(getString(R.string.reqfailed));
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // Runs on every path except the detached one, so the empty-feed text and the
                    // refresh indicator always match the final list.
                    showZone();
                    mListView.stopRefresh();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (getActivity() == null) return;
                    mListView.stopRefresh();
                    // The list is emptied before downloadNewZone runs, so updateNewZone adds
                    // nothing here; the call can still start the upload service or send the first
                    // request.
                    mAdapter.mListInfo = new ArrayList<>();
                    mAdapter.notifyDataSetChanged();
                    downloadNewZone();
                    mListView.setPullLoadEnable(false);
                    showZoneTv.setVisibility(View.VISIBLE);
                    ToastManager.getInstance(getContext()).show(getString(R.string.reqfailed));
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Reads the cache file for the current account type, which saveObject writes under the same
     * name. A new empty ZoneCloudList is returned when nothing is stored, so callers never get
     * null.
     */
    private ZoneCloudList getHomeCache() {
        final String cacheFileName = String.format("%s_%d", ZoneCloudList.class.getName(), AppUtil.getAccountType(getContext()).value());
        ZoneCloudList mHomeCache = AppUtil.getCacheResp(getContext(), cacheFileName);
        if (mHomeCache == null)
            mHomeCache = new ZoneCloudList();
        return mHomeCache;
    }

    /**
     * Passes one request to RESTUtil's executor; reqZoneList only queues the call, and its reply
     * comes through the callback.
     */
    private class ZoneListRunnable implements Runnable {
        private String timelineId;
        private int upOrDown;

        private ZoneListRunnable(String timelineId, int upOrDown) {
            this.timelineId = timelineId;
            this.upOrDown = upOrDown;
        }

        @Override
        public void run() {
            reqZoneList(timelineId, upOrDown);
        }
    }

    /**
     * Reads the cache in doInBackground and updates the adapter in onPostExecute.
     */
    private class CacheAsyncTask extends AsyncTask<Object, Void, ZoneCloudList> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ZoneCloudList doInBackground(Object... params) {
            return getHomeCache();
        }

        @Override
        protected void onPostExecute(ZoneCloudList result) {
            super.onPostExecute(result);
            // getHomeCache never returns null, so result is always a ZoneCloudList. Without a saved
            // page its list is null, and the adapter keeps its own empty list.
            if (!result.isEmpty()) {
                mAdapter.mListInfo = result.getLists();
            }
            mAdapter.notifyDataSetChanged();
            // Merges pending posts into the cached rows, or sends the first request when none are
            // pending.
            downloadNewZone();
        }
    }

    /**
     * 动态广播
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A successful upload refreshes the feed, which swaps the placeholder for the server
            // copy.
            if (action.equals("ZONE_ADD_SUCCESS")) {
                onRefresh();
            } else if (action.equals("ZONE_ADD_FAIL")) {
                // Pending posts are inserted at the top, so the failed upload is taken to be row
                // 0. An empty feed shows no pending post (updateNewZone), so there is none to mark.
                if (!mAdapter.mListInfo.isEmpty()) {
                    mAdapter.mListInfo.get(0).setAddFail(true);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (action.equals("ZONE_ADD_IMGCHANGR")) {
                try {
                    // Marks the image at index Addnum (default 0) of row 0 as uploaded. A missing
                    // row, null images or an index out of range throws, and the catch prints the
                    // exception and leaves the list unchanged.
                    mAdapter.mListInfo.get(0).getImages().get(intent.getIntExtra("Addnum", 0)).setDownLoad(true);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    };
}
