/*
 * A form for booking a meeting room. The room picker and the time grid both answer through
 * DataChanged<Bundle> events, and KEY_QUERY_TYPE tells them apart. Those events fill roomId,
 * begtime and endtime, which addConferenceRoom then reads when submitting on RESTUtil's executor.
 * After a successful submit, the form posts a result event and closes.
 */
package com.zenvotra.eschool.ui.conferenceroom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.DpStatusEnum;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.conference.AddConferenceRoom;
import com.zenvotra.common.http.model.IdResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ConferenceRoomApplyActivity extends BaseTitleActivity {

    private TextView roomTv;
    private TextView begtimeTv;
    private TextView endtimeTv;
    private TextView addroomTv;
    private TextView addressTv;
    private EditText meetingEt;
    private EditText reasonEt;
    /**
     * Set from the room event; it is needed before the time grid can open.
     */
    private String roomId;
    /**
     * Built as "yyyy-MM-dd HH:mm:ss" from the time event. It is reset to null together with
     * endtime whenever the room changes.
     */
    private String begtime;
    private String endtime;
    /**
     * Set only by a successful response and carried in the result event.
     */
    private boolean mHandleSuccess = false;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // The waiting dialog is shown before the task is queued. It is hidden by the validation
        // branches or by the request callbacks in addConferenceRoom.
        if (!BtnClickUtils.isFastDoubleClick()) {
            showWaiting("正在提交您的申请");
            RESTUtil.getRest().executeTask(mAddConferenceRoomRunnable);
        } else {
            ToastManager.getInstance(getContext()).show("请勿重复提交！");
        }
    }

    @Override
    public void onOtherClick(View v) {
        // The same fast-click guard stops the pickers from opening twice.
        if (BtnClickUtils.isFastDoubleClick()) {
            ToastManager.getInstance(getContext()).show("请勿重复提交");
            return;
        }
        int i = v.getId();
        if (i == roomTv.getId()) {
            skipToActivity(ConferenceRoomChooseActivity.class);
        } else if (i == addroomTv.getId()) {
            // The time grid loads the bookings of one room, so it cannot open without a room id.
            if (roomId == null) {
                ToastManager.getInstance(getContext()).show("请选择会议室");
            } else {
                skipToActivity(ClassRecyclerviewActivity.class, "KEY_ID", roomId);
            }

        }
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_conference_apply;
    }

    @Override
    public void onCenterViewCreated(View rootView) {

        showRightBtn();
        setRightBtnTxt("提交");
        roomTv = (TextView) findViewById(R.id.conference_apply_room_tv);
        addressTv= (TextView) findViewById(R.id.conference_apply_address_tv);
        begtimeTv = (TextView) findViewById(R.id.conference_apply_begtime_tv);
        endtimeTv = (TextView) findViewById(R.id.conference_apply_endtime_tv);
        addroomTv = (TextView) findViewById(R.id.conference_add_room_tv);
        meetingEt = (EditText) findViewById(R.id.conference_apply_meeting_et);
        reasonEt = (EditText) findViewById(R.id.train_apply_reason_et);
    }

    @Override
    public void initParams() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {
        roomTv.setOnClickListener(this);
        addroomTv.setOnClickListener(this);
    }

    //添加会议
    private void addConferenceRoom() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null || showNetError())
            return;
        if (roomId == null) {
            ToastManager.getInstance(getContext()).show("请选择会议室");
            hideWaiting();
            return;
        }
        // begtime and endtime are set and cleared together in the event handler, so both being
        // null means no slot was chosen.
        if (begtime == null && endtime == null) {
            ToastManager.getInstance(getContext()).show("请选择会议室时间");
            hideWaiting();
            return;
        }


        AddConferenceRoom req = new AddConferenceRoom();

        req.setBegDate(begtime);
        req.setEndDate(endtime);
        req.setMrId(Long.parseLong(roomId));
        String meet = meetingEt.getText().toString().trim();
        // Blank theme and remark are left unset on the request.
        if (!TextUtils.isEmpty(meet)) {
            req.setTheme(meet);
        }

        String content = reasonEt.getText().toString().trim();
        if (!TextUtils.isEmpty(content)) {
            req.setRemark(content);
        }

        RESTService mRestService = RESTUtil.getRest().getAskForService("mra");
        Call<IdResp> mCall = mRestService.addConferenceRoom(req, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<IdResp>() {
            @Override
            public void onResponse(Response<IdResp> response, Retrofit retrofitInstance) {
                // On success, the result event is posted and the form closes; hideWaiting still
                // runs afterwards.
                if (response.isSuccess()) {
                    mHandleSuccess = true;
                    ToastManager.getInstance(getContext()).show("会议室申请成功，请按时前往！");
                    EventBus.getDefault().post(initEventData());
                    finish();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /*****************************************************************************************************
     ******************************************** 网络请求 *************************************************
     *****************************************************************************************************/

    //提交会议室申请
    Runnable mAddConferenceRoomRunnable = new Runnable() {
        @Override
        public void run() {
            addConferenceRoom();
        }
    };

    /*****************************************************************************************************
     ******************************************** 事件回调 *************************************************
     *****************************************************************************************************/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        if (mBundle != null) {
            // Picking a new room also clears the chosen times, because a slot only applies to the
            // room whose schedule it came from.
            if (mBundle.getString("KEY_QUERY_TYPE").equals("room")) {
                roomId = mBundle.getString("KEY_ID");
                roomTv.setText(mBundle.getString("KEY_RESULT"));
                addressTv.setText(mBundle.getString("KEY_BEDROOM"));
                begtimeTv.setText("");
                endtimeTv.setText("");
                begtime=null;
                endtime=null;
            }else if(mBundle.getString("KEY_QUERY_TYPE").equals("time")){
                // The list holds the start and end times and the column index. With KEY_DATE as
                // day D and a start of "09:00", begtime becomes "D 09:00:00".
                List<String> dates = (List<String>) mBundle.getSerializable("KEY_RESULT");
                String  week= mBundle.getString("KEY_DATE");
                begtime=week+" "+dates.get(0)+":00";
                // A slot that ends at "24:00" is stored as "D 23:59:00" so the end stays on the
                // same day.
                if(dates.get(1).equals("24:00")){
                    endtime=week+" 23:59:00";
                }else {
                    endtime=week+" "+dates.get(1)+":00";
                }
                begtimeTv.setText(begtime);
                endtimeTv.setText(endtime);
            }
        }
    }

    /**
     * Reports the outcome, with the query type taken from DpStatusEnum.WAIT so receivers can tell
     * this event apart from the picker events.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", mHandleSuccess);
        mBundle.putString("KEY_QUERY_TYPE", DpStatusEnum.WAIT.value());
        return new DataChanged<>(mBundle);
    }

}
