/*
 * Shows a searchable, letter-indexed list of dorm rooms fetched from the server, leaving out rooms
 * whose numbers match those passed in through the intent, and marks the rooms patrolled today.
 * loadData queues a task that requests the dorm list. The callback hands the rows to refreshUI,
 * which filters them, sets their initial letters, builds a comma-joined id string and fills the
 * adapter. That id string drives a second request for today's patrol records, and each match sets
 * a room's patrol flag before the list is redrawn. The status request is repeated on restart, and
 * tapping a row opens the detail screen for that room.
 */
package com.zenvotra.eschool.ui.home;

import android.content.Intent;
import android.text.TextUtils;

import com.zenvotra.common.base.BaseSidebarActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.FilterData;
import com.zenvotra.common.db.bean.DormsData;
import com.zenvotra.common.db.bean.Patrol;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.widget.CircleTextView;
import com.zenvotra.eschool.ui.widget.RoundTextView;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class BedroomOndutyAllRoomActivity extends BaseSidebarActivity {

    /**
     * Row icon colors cycle by adapter position, so position 5 gets index 5 % 4 = 1.
     */
    private static final String[] BEDROOM_ICON_COLOR = {"#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4"};
    /**
     * Rows from the last dorm response; the status callback flags entries of this same list in
     * place.
     */
    private List<DormsData> mDormsDatas;
    /**
     * Rooms passed in by the caller; refreshUI dereferences this list whenever rows arrive, so the
     * extra must be present.
     */
    private List<DormsData> myClassDatas;

    @Override
    protected boolean showSearchView() {
        return true;
    }

    @Override
    protected boolean showSideBarView() {
        return true;
    }

    @Override
    public void initParams() {
        super.initParams();
        myClassDatas  = (List<DormsData>) getIntent().getSerializableExtra("KEY_COURSE_DETAIL");
        ///////////////////////////////////友盟统计//////////////////////////////////////////////
        EventUtil.setMobclickAgentEvent(getContext(),
                UMengDataDistribution.ES_MAIN_QSXC.name(),
                UMengDataDistribution.ES_MAIN_QSXC.value());
        ///////////////////////////////////友盟统计//////////////////////////////////////////////
    }

    @Override
    protected int adapterLayoutId() {
        return R.layout.layout_bedroom_onduty_item;
    }

    @Override
    protected void loadData() {
        // The request is not made on the calling thread; it is handed as a task to RESTUtil's
        // executor.
        RESTUtil.getRest().executeTask(mBedRoomList);
    }

    Runnable mBedRoomList = new Runnable() {
        @Override
        public void run() {
            reqBedRoomList();
        }
    };

    private void reqBedRoomList() {
        // Without a cached login no request is made at all.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<ListResp<DormsData>> mCall = mRestService.getAlldorms(
                    mLoginResp.getAccessToken(), 1000, 1);
            mCall.enqueue(new retrofit.Callback<ListResp<DormsData>>() {

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.e(throwable.getLocalizedMessage());
                    hideWaiting();
                    refreshUI(null);
                }

                @Override
                public void onResponse(Response<ListResp<DormsData>> response, Retrofit retrofitInstance) {
                    if (response.isSuccess()) {
                        ListResp<DormsData> mBaseResp = response.body();
                        if (mBaseResp != null) {
                            mDormsDatas = mBaseResp.getRows();

                            // Only a non-empty row list reaches refreshUI here; an empty or null
                            // list leaves the adapter as it was.
                            if (mDormsDatas != null && !mDormsDatas.isEmpty()) {
                                refreshUI(mDormsDatas);
                            }
                        } else {
                            refreshUI(null);
                        }
                    } else {
                        refreshUI(null);
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }
            });
        }
    }
    /**
     * Comma-joined ids of the listed rooms, built by refreshUI and reused by onRestart to request
     * patrol status again.
     */
    private String ids = "";
    @Override
    protected void onRestart() {
        super.onRestart();
        // The search text is cleared on return, and the status request runs again, picking up
        // rooms patrolled while another screen was open.
        setSearchText("");
        if (!TextUtils.isEmpty(ids)) {
            RESTUtil.getRest().executeTask(new ReferStatusRunnable(ids));
        }
    }

    private void refreshUI(List<DormsData> mDormsDatas) {
        if (mDormsDatas != null) {
            // A room is dropped when its number equals the number of any intent room. For [A, B,
            // C] with B in the intent, B is removed at i = 1, C shifts to index 1, and the step
            // back makes the loop test index 1 again.
            for (int i = 0; i < mDormsDatas.size(); i++) {
                for (int j = 0; j < myClassDatas.size(); j++) {
                    if (mDormsDatas.get(i).getNo().equals(myClassDatas.get(j).getNo())) {
                        mDormsDatas.remove(mDormsDatas.get(i));
                        // re-check the element that moved into this index
                        i--;
                        break;
                    }
                }
            }

            // Initial letters are set only after filtering, so only the remaining rooms are
            // prepared for the letter index.
            for (DormsData mDormsData : mDormsDatas) {
                mDormsData.setInitialLetter();
            }

            // Ids 3, 7 and 9 give "3,7,9". The loop appends to the field's current value rather
            // than starting from an empty string.
            for (int index = 0; index < mDormsDatas.size(); index++) {
                if (index == 0) {
                    ids += mDormsDatas.get(index).getId();
                } else {
                    ids += ("," + mDormsDatas.get(index).getId());
                }
            }
        }

        // A null list from the failure paths is passed through as well.
        addDataToAdapter(mDormsDatas);

        if (!TextUtils.isEmpty(ids)) {
            RESTUtil.getRest().executeTask(new ReferStatusRunnable(ids));
        }
    }

    private class ReferStatusRunnable implements Runnable {
        private String ids;

        private ReferStatusRunnable(String ids) {
            this.ids = ids;
        }

        @Override
        public void run() {
            reqRefersStatus(ids);
        }
    }

    private void reqRefersStatus(String ids) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            // Patrol status comes from the dormitory service and is queried with today's date.
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("dormitory");
            Call<List<Patrol>> mCall = mRestService.getAlldormstatus(
                    mLoginResp.getAccessToken(), ids, TimeParser.getDateOnly());
            mCall.enqueue(new retrofit.Callback<List<Patrol>>() {

                @Override
                public void onResponse(Response<List<Patrol>> response, Retrofit retrofitInstance) {
                    if (response.isSuccess()) {
                        List<Patrol> mBaseResp = response.body();
                        if (mBaseResp != null) {
                            // Each patrol record is matched by room id against every listed room.
                            // This path only sets flags to true and never clears them.
                            for (int i = 0; i < mBaseResp.size(); i++) {
                                for (int j = 0; j < mDormsDatas.size(); j++) {
                                    if (mBaseResp.get(i).getRoomId().equals(mDormsDatas.get(j).getId())) {
                                        mDormsDatas.get(j).setPatrol(true);
                                    }
                                }
                            }
                            // The rows are redrawn so that each room's patrolled badge follows its
                            // flag.
                            getAdapter().notifyDataSetChanged();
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

    @Override
    public <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling) {
        // The holder's position picks the icon color, so colors follow row order rather than the
        // room.
        int position = mHolder.getPosition();
        DormsData mData = (DormsData) item;

        CircleTextView mCircleTextView = (CircleTextView) mHolder.findViewById(R.id.bedroom_icon);
        // The circle shows the first Chinese character of the room number.
        mCircleTextView.isShowMoreWords(false).setCircleColor(BEDROOM_ICON_COLOR[position % BEDROOM_ICON_COLOR.length]).setBigText(StringUtil.getFirstChinese(mData.getNo())).drawView();
        RoundTextView mRoundTextView = (RoundTextView) mHolder.findViewById(R.id.bedroom_ondutied);
        mRoundTextView.setText("已巡查");
        // The "patrolled" badge is shown only for rooms flagged by the status request.
        mHolder.setVisible(R.id.bedroom_ondutied, mData.isPatrol());
        mHolder.setText(R.id.bedroom_desc, mData.getHeaderString());
    }

    /**
     * Left empty, so no letter header text is filled in for the list.
     */
    @Override
    protected void fillLetterHeader(ViewHolder mHolder, String aboveLetter, String letter) {
    }

    @Override
    public <T extends FilterData> void onItemClick(T item) {
        Intent intent = new Intent(getContext(), BedroomOndutyDataActivity.class);
        // The selected room is sent to the detail screen, together with the query-type flag set to
        // true.
        intent.putExtra("KEY_BEDROOM", (DormsData) item);
        intent.putExtra("KEY_QUERY_TYPE", true);
        startActivity(intent);
    }
}
