/*
 * Collects a training-room booking. The user taps three fields in turn to pick a room, then a
 * class, then a date with its lesson sections. Each picker reports back through an EventBus
 * DataChanged<Bundle>, and onEventMainThread stores the result into traId, classId, weeksPlen and
 * sectionsStr and updates the field labels. The title bar's right button runs
 * mAddTrainRoomRunnable, which validates the form and sends a TrainApplyReq with the cached login
 * token. On success it posts a DataChanged result and closes, and the EventBus registration lasts
 * from initParams to onDestroy.
 */
package com.zenvotra.eschool.ui.trainroom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.OfficialDocStatusEnum;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.IdResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.officedoc.WeeksPlan;
import com.zenvotra.common.http.trainroom.TrainApplyReq;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.home.ClassroomReferAllClassActivity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TrainRoomApplyActivity extends BaseTitleActivity {
    private TextView roomTv;
    private TextView classTv;
    private EditText reasonEt;
    private TextView dateTv;
    private String traId;
    private String classId;
    private String date;
    private int[] sections;
    private String[] sectionsStr;
    /**
     * Circled numerals for sections 1 to 12: section index n maps to classNum[n - 1], so an index
     * outside 1–12 throws ArrayIndexOutOfBoundsException.
     */
    private String[] classNum = {"①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨", "⑩", "⑪", "⑫"};
    /**
     * Set to true only in the success callback, just before initEventData reads it, so the posted
     * event reports true.
     */
    private boolean mHandleSuccess = false;
    /**
     * Date/section slots chosen in the picker; submission takes the date from the first entry
     * only.
     */
    private List<WeeksPlan> weeksPlen;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // The submission goes through RESTUtil's task executor rather than running inside the
        // click handler.
        RESTUtil.getRest().executeTask(mAddTrainRoomRunnable);
    }
    @Override
    public int centerLayoutId() {
        return R.layout.activity_train_apply;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        showRightBtn();
        setRightBtnTxt("提交");
        roomTv = (TextView) findViewById(R.id.train_apply_room_tv);
        classTv = (TextView) findViewById(R.id.train_apply_class_tv);
        dateTv = (TextView) findViewById(R.id.train_apply_date_tv);
        reasonEt = (EditText) findViewById(R.id.train_apply_reason_et);
    }

    @Override
    public void initParams() {
        // Paired with the unregister in onDestroy; picker results posted before this registration
        // are not received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {
        roomTv.setOnClickListener(this);
        classTv.setOnClickListener(this);
        dateTv.setOnClickListener(this);
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        // KEY_QUERY_TYPE picks the branch. "class" and "room" carry a label in KEY_RESULT and an
        // id in KEY_ID. Any other non-null value is treated as the date picker and carries a
        // serializable List<WeeksPlan> in KEY_RESULT.
        Bundle mBundle = event.getMsg();
        if (mBundle != null && mBundle.getString("KEY_QUERY_TYPE") != null) {
            if (mBundle.getString("KEY_QUERY_TYPE").equals("class")) {
                classTv.setText(mBundle.getString("KEY_RESULT"));
                classTv.setTextColor(Color.BLACK);
                classId = mBundle.getString("KEY_ID");
            } else if (mBundle.getString("KEY_QUERY_TYPE").equals("room")) {
                roomTv.setText(mBundle.getString("KEY_RESULT"));
                roomTv.setTextColor(Color.BLACK);
                traId = mBundle.getString("KEY_ID");
            } else {
                // The list must be non-empty, since its first entry supplies the date.
                weeksPlen = (List<WeeksPlan>) mBundle.getSerializable("KEY_RESULT");
                date = (weeksPlen.get(0).getDate()) + " ";
                String num = "";
                sections = new int[weeksPlen.size()];
                sectionsStr = new String[weeksPlen.size()];
                for (int i = 0; i < weeksPlen.size(); i++) {
                    sections[i] = weeksPlen.get(i).getIndex();
                    // sectionsStr keeps the picker's order for the request; only sections is
                    // sorted, and only for display.
                    sectionsStr[i] = weeksPlen.get(i).getIndex() + "";
                }
                Arrays.sort(sections);
                for (int i = 0; i < sections.length; i++) {
                    num += classNum[sections[i] - 1] + " ";
                }
                date += num;
                // Each numeral plus its trailing space is two characters, so the colour span
                // covers size*2 characters from where num starts. Example: indexes 3 and 1 sort to
                // [1,3], num becomes "① ③ ", and the span covers four characters after the date
                // and its space.
                int fstart = date.indexOf(num);
                int fend = fstart + weeksPlen.size() * 2;
                SpannableStringBuilder style = new SpannableStringBuilder(date);
                style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.class_num)), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                dateTv.setText(style);
            }

        }
    }

    @Override
    public void onOtherClick(View v) {
        if (BtnClickUtils.isFastDoubleClick()) {
            // 双击后处理的事件 do nothing
        } else {
            // 单击后处理的事件
            int id = v.getId();
            if (id == roomTv.getId()) {
                skipToActivity(TrainRoomChooseActivity.class);
            } else if (id == classTv.getId()) {
                // The placeholder text still showing means no room was picked yet. A class can be
                // chosen only after a room, and the date only after a class.
                if (roomTv.getText().equals("请选择（必填）")) {
                    ToastManager.getInstance(getContext()).show("请选择实训室");
                } else {
                    Intent intent = new Intent(this, ClassroomReferAllClassActivity.class);
                    // The class picker is opened with a null course detail and the "apply" query
                    // type.
                    intent.putExtra("KEY_COURSE_DETAIL", (Serializable) null);
                    intent.putExtra("KEY_QUERY_TYPE", "apply");
                    startActivity(intent);
                }
            } else if (id == dateTv.getId()) {
                if (classTv.getText().equals("请选择（必填）")) {
                    ToastManager.getInstance(getContext()).show("请选择班级");
                } else {
                    skipToActivity(TrainRoomChooseClassActivity.class, "KEY_ID", traId);
                }
            }
        }
    }

    // 添加实训申请
    Runnable mAddTrainRoomRunnable = new Runnable() {
        @Override
        public void run() {
            addTrainRoom();
        }
    };

    private void addTrainRoom() {
        // With no cached login nothing happens. Otherwise the checks run in order: network,
        // non-empty trimmed content, then a chosen date. Each failed check shows a network error
        // or toast and stops before any request is sent.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            if (showNetError()) {
                return;
            }
            String content = reasonEt.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastManager.getInstance(getContext()).show("请填写实训内容");
                return;
            }
            if (dateTv.getText().equals("请选择（必填）")) {
                ToastManager.getInstance(getContext()).show("请选择日期节次");
                return;
            }
            TrainApplyReq req = new TrainApplyReq();
            req.setClassId(classId);
            req.setContent(content);
            // traId is set only by a "room" event; parseLong throws if it is null or not numeric.
            req.setTrId(Long.parseLong(traId));
            req.setSections(sectionsStr);
            // Every section in the request is sent under the first WeeksPlan's date.
            req.setDate(weeksPlen.get(0).getDate());
            RESTService mRestService = RESTUtil.getRest().getAskForService("tr");
            Call<IdResp> mCall = mRestService.addTrainRoom(req, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<IdResp>() {
                @Override
                public void onResponse(Response<IdResp> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        // This flag must be set before initEventData runs, so that listeners see a
                        // successful result.
                        mHandleSuccess = true;
                        ToastManager.getInstance(getContext()).show("实训室申请成功，请按时前往！");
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the result event. KEY_TASK_RESULT holds mHandleSuccess, and KEY_QUERY_TYPE holds the
     * WAIT status value as an int, unlike the string KEY_QUERY_TYPE this screen receives. WAIT is
     * the status of the pending tab in the approval list.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", mHandleSuccess);
        mBundle.putInt("KEY_QUERY_TYPE", OfficialDocStatusEnum.WAIT.value());
        return new DataChanged<Bundle>(mBundle);
    }
}
