/*
 * Shows one user's posts in a pull-to-refresh list topped by a profile header, with chat and
 * add-contact buttons below it. The user id and title come from the launching intent; setData
 * builds the header and adapter, then schedules a profile request and a post request, each of
 * which needs a cached login. The profile response fills the header and then wires the two buttons
 * through addContact. Paging refetches from index 1 with a growing page size, and each post
 * response replaces the whole adapter list, so page and isLoad are shared between the pull
 * callbacks and that response handler.
 */
package com.zenvotra.common.zone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.exceptions.EaseMobException;
import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.ease.DemoHelper;
import com.zenvotra.common.ease.ui.ChatActivity;
import com.zenvotra.common.ease.ui.LinkmanDetailsActivity;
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
import com.zenvotra.common.util.FunctionEditPopupWindow;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CircleImageView;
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
 * Acts as its own refresh and load-more listener, so onRefresh and onLoadMore drive every post
 * request after the first one from setData.
 */
public class ZoneUserListActivity extends BaseTitleActivity implements
        RefreshListView.IHListViewListener {

    private RefreshListView mListView;
    private ZoneListAdapter mAdapter;
    private View headView;
    private ViewHeadHolder mHolder;
    private ZoneSchoolList mInfo;
    /**
     * Count of 10-row pages meant to be shown; onLoadMore raises it before requesting, and failed
     * or empty load-more responses lower it again, so the next request size stays page * 10.
     */
    private int page = 1;
    /**
     * True while the latest post request came from load more; the response handler uses it to
     * decide whether to roll back page and whether to keep the scroll position.
     */
    private boolean isLoad;
    /**
     * Set when a post is opened, so that onResume refreshes that one row when the user comes back.
     */
    private boolean mSeeDetail;
    private String title;
    private String userId;
    /**
     * Number of rows in the latest response, not the server total that is shown in the count
     * label.
     */
    private int mTotal;
    private ImageFetcher mImageFetcher;
    /**
     * Backs the adapter; a successful post response replaces it with the returned rows instead of
     * appending to it.
     */
    private List<ZoneSchoolList> minfos = new ArrayList<ZoneSchoolList>();
    private TextView mNoZone;
    private TextView mZoneNum;
    private TextView mTalkTv;
    private TextView mContackTv;
    private ImageView mTalkIv;
    private ImageView mContackIv;
    private LinearLayout mTalkContackLayout;
    private RelativeLayout mTalkLayout;
    private RelativeLayout mContackLayout;

    @Override
    public void initParams() {
        // Both extras must be read before setData, which compares title and passes userId to both
        // requests.
        title = getIntent().getStringExtra("KEY_TITLE");
        userId = getIntent().getStringExtra("KEY_ID");
        // The client type picks which analytics event name and value are reported for opening this
        // list.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_STU_SDAY_MINELIST.name(),
                    UMengDataDistribution.ES_STU_SDAY_MINELIST.value());
        } else {
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_SDAY_MINELIST.name(),
                    UMengDataDistribution.ES_SDAY_MINELIST.value());
        }
    }

    @Override
    public void setData() {
        // When the title passed in is the literal 个人动态, the bar shows 我的动态 instead; addHeadView
        // makes the same check to hide the user card.
        if (title.equals("个人动态")) {
            setMiddleTxt("我的动态");
        } else {
            setMiddleTxt(title);
        }
        // Each call inflates a new header, which is why onNewIntent removes the old one before
        // calling setData again.
        addHeadView();
        mAdapter = new ZoneListAdapter(getActivity(), minfos, mImageFetcher,
                mListView);
        mListView.setAdapter(mAdapter);
        // The profile and first-page requests are scheduled independently, so either may answer
        // first; both write into views created just above.
        RESTUtil.getRest().executeTask(mreqDetailRunnable);
        RESTUtil.getRest().executeTask(
                new ZoneListRunnable(userId, 1, 10));
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the following getIntent calls return the new extras rather than the ones
        // that first started the activity.
        setIntent(intent);
        title = getIntent().getStringExtra("KEY_TITLE");
        final String newUid = getIntent().getStringExtra("KEY_ID");
        // Only a different user resets the screen; the same id keeps the current list, page and
        // scroll position.
        if (!newUid.equals(userId)) {
            userId = newUid;
            page = 1;
            isLoad = false;
            // The fresh list is handed to the new adapter that setData builds, so old rows do not
            // show under the new user.
            minfos = new ArrayList<ZoneSchoolList>();
            // addContact may have hidden this bar for the previous user's own profile, so it is
            // shown again before the new profile loads.
            mTalkContackLayout.setVisibility(View.VISIBLE);
            // Without this removal the second setData would stack a second header above the list.
            mListView.removeHeaderView(headView);
            setData();
        }

    }

    @Override
    public int centerLayoutId() {
        return R.layout.view_zone_users;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        // setData relies on mListView and mImageFetcher being assigned here, so this method has to
        // run before it.
        mListView = (RefreshListView) findViewById(R.id.list_zone_topic);
        mNoZone = (TextView) findViewById(R.id.tv_no_zone);
        mZoneNum = (TextView) findViewById(R.id.zone_user_nums);
        mTalkTv = (TextView) findViewById(R.id.tv_zone_talk);
        mContackTv = (TextView) findViewById(R.id.tv_zone_add_contact);
        mTalkIv = (ImageView) findViewById(R.id.iv_zone_talk);
        mContackIv = (ImageView) findViewById(R.id.iv_add_contact);
        mTalkLayout = (RelativeLayout) findViewById(R.id.rlyt_zone_talk);
        mContackLayout = (RelativeLayout) findViewById(R.id.rlyt_zone_add_contact);
        mTalkContackLayout = (LinearLayout) findViewById(R.id.layout_zone_list_contack);
        // Student clients get green text and student icons for the chat and contact buttons; other
        // clients keep the layout's defaults.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            mTalkTv.setTextColor(getResources().getColor(
                    R.color.student_style_green));
            mTalkIv.setImageResource(R.drawable.zone_talk_student);
            mContackTv.setTextColor(getResources().getColor(
                    R.color.student_style_green));
            mContackIv.setImageResource(R.drawable.zone_add_contact_student);
        }
        mImageFetcher = new ImageFetcher(getActivity(), 300);
        mImageFetcher.setLoadingImage(R.drawable.zone_img_default);
        // Enabling and then disabling leaves load more off until the first non-empty post response
        // turns it on.
        mListView.setPullLoadEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setHListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions below 2 are treated as header rows and ignored; position 5, for
                // example, opens adapter item 3.
                if (position >= 2) {
                    // The adapter index is kept in SharedUtil rather than a field; onResume reads
                    // it back with a default of 0.
                    SharedUtil.putInt(getContext(), "lastPosition",
                            position - 2);
                    ZoneSchoolList info = mAdapter.mListInfo.get(position - 2);
                    Intent intent = new Intent(getActivity(),
                            ZoneDetailActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("zoneAll", info);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                    mSeeDetail = true;
                }

            }
        });
        mListView.setOnScrollListener(new RefreshListView.OnXScrollListener() {
            @Override
            public void onXScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView absListView,
                                             int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Once the first two rows have scrolled out of view, the floating count label is
                // shown; it carries the same text as the header's count, since reqZoneList sets
                // both together.
                if (firstVisibleItem > 1) {
                    mZoneNum.setVisibility(View.VISIBLE);
                } else {
                    mZoneNum.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Inflates a new header and binds its views into a fresh ViewHeadHolder; the name, department
     * and avatar stay empty until the profile response fills them.
     */
    private void addHeadView() {
        headView = getLayoutInflater().inflate(R.layout.view_zone_header, null);
        mHolder = new ViewHeadHolder();
        mHolder.mUserIcon = (CircleImageView) headView
                .findViewById(R.id.my_user_icon);
        mHolder.mUserName = (TextView) headView.findViewById(R.id.my_user_name);
        mHolder.mDeptName = (TextView) headView.findViewById(R.id.my_user_dept);
        mHolder.mZoneNum = (TextView) headView.findViewById(R.id.zone_user_nums);
        mHolder.mSex = (ImageView) headView.findViewById(R.id.my_user_sex);
        mHolder.layout = (RelativeLayout) headView
                .findViewById(R.id.layout_user);

        if (title.equals("个人动态")) {
            mHolder.layout.setVisibility(View.GONE);
        }
        // The user card background follows the client type, the same student check used for the
        // button colors.
        mHolder.layout
                .setBackgroundResource(AppUtil.getClientType(getContext())
                        .equals(ClientType.STUDENT) ? R.drawable.new_my_backgroud_student
                        : R.drawable.new_my_backgroud);
        mListView.addHeaderView(headView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        // The row saved on click is refreshed once and the flag cleared; if the list is empty the
        // flag stays set and the refresh waits for a later resume.
        if (mSeeDetail) {
            if (!mAdapter.mListInfo.isEmpty()) {
                int positon = SharedUtil.getInt(getContext(), "lastPosition", 0);
                mAdapter.updateViewItem(positon, 2);
                mSeeDetail = false;
            }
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
        // page is left unchanged here, so after three loads a refresh shows 10 rows and the next
        // load more asks for 40.
        isLoad = false;
        RESTUtil.getRest().executeTask(
                new ZoneListRunnable(userId, 1, 10));
    }

    @Override
    public void onLoadMore() {
        // Asks for index 1 with page * 10 rows rather than for the next 10 alone; page 2, for
        // example, requests the first 20 rows, and the response then replaces the whole list.
        page++;
        isLoad = true;
        RESTUtil.getRest().executeTask(
                new ZoneListRunnable(userId, 1, page * 10));
    }

    /**
     * 根据是否已是好友设置聊天和添加好友按钮
     *
     * @param mInfo
     */
    public void addContact(final ZoneSchoolList mInfo) {

        // When the profile belongs to the logged-in IM user, the chat and contact bar is hidden,
        // though the listeners below are still set.
        if (EMChatManager.getInstance().getCurrentUser()
                .equals(mInfo.getImId())) {
            mTalkContackLayout.setVisibility(View.GONE);
        }

        mTalkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chat opens with the profile's IM id and nickname passed as the userId and title
                // extras.
                skipToActivity(
                    ChatActivity.class, new String[]{"userId",
                        "title"}, new String[]{mInfo.getImId(),
                        mInfo.getNickname()});
            }
        });
        if (DemoHelper.getInstance().getContactList()
                .containsKey(mInfo.getImId())) {
            // 判断是否已经是好友
            mContackIv.setImageResource(AppUtil.getClientType(getContext())
                    .equals(ClientType.STUDENT) ? R.drawable.zone_contact_student
                    : R.drawable.zone_contact);
            // This friend state is decided only when the profile loads, so it does not change on
            // screen after a request is sent from the popup.
            mContackTv.setText("已是好友");
            mContackTv.setTextColor(getResources().getColor(R.color.text_color_03));

            mContackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For an existing friend, the contact button opens the contact details screen
                    // for the same IM id.
                    skipToActivity(
                        LinkmanDetailsActivity.class,
                            new String[]{"userId"},
                            new String[]{mInfo.getImId()});
                }
            });

        } else {
            mContackLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // For anyone else, the contact button opens a popup, and only its second
                    // choice sends the request.
                    FunctionEditPopupWindow popupWindow = new FunctionEditPopupWindow(
                            getContext()){
                        @Override
                        public void chooseTwo() {
                            super.chooseTwo();
                            try {
                                // The text typed into the popup is sent as the reason for the
                                // contact request.
                                final String reason = getContent();
                                EMContactManager.getInstance().addContact(
                                        mInfo.getImId(), reason);
                                // Both toasts go through runOnUiThread so they are shown on the UI
                                // thread whichever thread chooseTwo runs on.
                                ZoneUserListActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastManager.getInstance(ZoneUserListActivity.this.getContext())
                                                .show(ZoneUserListActivity.this.getResources().getString(
                                                R.string.send_successful));
                                    }
                                });
                            } catch (final EaseMobException e) {
                                // A thrown EaseMobException is reported with its message appended
                                // to the failure text, and nothing is retried.
                                ZoneUserListActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastManager
                                                .getInstance(
                                                        ZoneUserListActivity.this.getApplicationContext())
                                                .show(ZoneUserListActivity.this.getResources().getString(
                                                R.string.Request_add_buddy_failure)
                                                        + e.getMessage());
                                    }
                                });
                            }
                        }
                    };
                    // The popup is anchored to the decor view, and the cast expects getContext to
                    // return this activity.
                    popupWindow.show(((Activity) getContext()).getWindow()
                            .getDecorView());
                }

            });
        }
    }

    /**
     * Wraps reqDetail so it can be passed to executeTask in the same way as the post requests.
     */
    Runnable mreqDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqDetail();
        }
    };

    /**
     * Needs the cached LoginResp for its access token; without one no request is sent and the
     * header stays blank.
     */
    private void reqDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
                LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            Call<ZoneSchoolList> mCall = mRestService.getMyDetail(
                    mLoginResp.getAccessToken(), userId);
            mCall.enqueue(new Callback<ZoneSchoolList>() {

                @Override
                public void onResponse(Response<ZoneSchoolList> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ZoneSchoolList mListResp = response.body();
                        if (mListResp != null) {
                            // The profile is kept in mInfo before the header is filled and
                            // addContact is wired from it.
                            mInfo = mListResp;
                            mHolder.mUserName.setText(mInfo.getNickname());
                            mHolder.mDeptName.setText(mInfo.getComeFrom());
                            EaseUserUtils.setUserWebAvatar(getContext(),
                                    mInfo.getAvatar(), mHolder.mUserIcon);
                            // A sex value of 0 selects the sex_formale icon; any other value
                            // selects sex_male.
                            if (mInfo.getSex() == 0) {
                                mHolder.mSex
                                        .setImageResource(R.drawable.sex_formale);
                            } else {
                                mHolder.mSex
                                        .setImageResource(R.drawable.sex_male);
                            }
                            // The buttons are wired only after a successful, non-empty profile
                            // response; an error or failure leaves them without listeners.
                            addContact(mInfo);
                        }
                    } else {
                        // On an error status, only the parsed error body is reported, and the
                        // header keeps whatever it showed before.
                        ErrorParseHelper.parseErrorMsg(getContext(),
                                response.errorBody());
                    }

                }

                @Override
                public void onFailure(Throwable throwable) {
                    ToastManager.getInstance(getContext()).show("请求失败");
                }

            });
        }
    }

    /**
     * Like reqDetail, sends nothing without a cached login, and in that case none of the list or
     * indicator updates below take place.
     */
    private void reqZoneList(String uId, int pageIndex, int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
                LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            Call<ListResp<ZoneSchoolList>> mCall = mRestService.getZoneUsersList(
                    uId, pageIndex, pageSize, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ListResp<ZoneSchoolList>>() {
                @Override
                public void onResponse(Response<ListResp<ZoneSchoolList>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ListResp<ZoneSchoolList> mListResp = response.body();
                        if (mListResp != null) {
                            // A size of 0 sends the response down the empty branch further below.
                            mTotal = mListResp.getRows().size();
                            if (mTotal > 0) {
                                // Rows replace the list outright, which fits onLoadMore asking for
                                // everything from index 1 again.
                                minfos = mListResp.getRows();
                                mListView.stopLoadMore();
                                mListView.stopRefresh();
                                mListView.setPullLoadEnable(true);
                                // The adapter's list is pointed at the new rows before
                                // notifyDataSetChanged runs below.
                                mAdapter.mListInfo = minfos;
                                // The label uses the server's total count, so it can read higher
                                // than the number of rows loaded.
                                mHolder.mZoneNum.setText("个人动态 ("
                                        + mListResp.getTotal() + ")");
                                mZoneNum.setText("个人动态 ("
                                        + mListResp.getTotal() + ")");
                                // A short final batch turns off load more. With page 3, 25 rows,
                                // or the same 20 rows again, disable it, while exactly 30 rows
                                // leave it on, so one more pull is needed to find the end. A
                                // refresh asks for 10 rows whatever the page, so it disables load
                                // more only when its rows partly fill the current page.
                                if (mTotal < (page * 10)
                                        && (isLoad || mTotal > ((page - 1) * 10))) {
                                    mListView.setPullLoadEnable(false);
                                }
                                // The adapter is notified; after load more, the list is also kept
                                // at its last visible row.
                                if (isLoad) {
                                    mAdapter.notifyDataSetChanged();
                                    mListView.setSelection(mListView
                                            .getLastVisiblePosition());
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                                mNoZone.setVisibility(View.GONE);
                            } else {
                                // An empty body shows the no-posts text and turns load more off;
                                // after a load more, page goes back, so page 3 becomes 2 again.
                                mNoZone.setVisibility(View.VISIBLE);
                                mListView.setPullLoadEnable(false);
                                if (isLoad) {
                                    page--;
                                }
                            }
                        }
                    } else {
                        // On an error status the no-posts text is shown even if older rows are
                        // still listed, and page is rolled back just as in the empty case.
                        mNoZone.setVisibility(View.VISIBLE);
                        ToastManager.getInstance(getContext()).show("请求失败");
                        ErrorParseHelper.parseErrorMsg(getContext(),
                                response.errorBody());
                        if (isLoad) {
                            page--;
                        }
                    }
                    // Runs for every response, including errors and an empty body, so neither the
                    // refresh nor the load-more indicator stays spinning.
                    mListView.stopRefresh();
                    mListView.stopLoadMore();

                }

                @Override
                public void onFailure(Throwable throwable) {
                    // onFailure stops both indicators itself, because the stop calls at the end of
                    // onResponse are not reached on this path.
                    mListView.stopRefresh();
                    mListView.stopLoadMore();
                    if (isLoad) {
                        page--;
                    }
                    mNoZone.setVisibility(View.VISIBLE);
                    ToastManager.getInstance(getContext()).show("请求失败");
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }

            });
        }
    }

    /**
     * Holds the current header's views so both response handlers can update them; it is replaced
     * every time addHeadView runs.
     */
    class ViewHeadHolder {
        private TextView mUserName;
        private CircleImageView mUserIcon;
        private TextView mDeptName;
        private TextView mZoneNum;
        private ImageView mSex;
        private RelativeLayout layout;
    }

    /**
     * Captures the user id, index and size when the task is created, so later changes to page or
     * userId do not alter a request that is already queued.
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
}
