/*
 * Shows one teacher's attendance detail for a single day, with a morning half and an afternoon
 * half, and lets a group viewer reset a non-normal record to normal. When the center view is
 * created, all views are looked up and mSignDetailRunnable is handed to the RESTUtil executor;
 * reqSignDetail then fetches a TeacherSignDetail using the cached token and the record id and date
 * from the intent. refreshUI fills the header and, by record count, inflates the detail stubs
 * through showAmSign and showPmSign. The update buttons run an mDoSignRunnable, whose doSign call
 * posts the change and, on success, repaints the matching half as normal.
 */
package com.zenvotra.eschool.ui.teachersign;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.SignStatusType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.attendance.StatusReq;
import com.zenvotra.common.http.attendance.TeacherSignDetail;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SignActivity extends BaseTitleActivity {

    /**
     * Placeholders for the per-half detail rows; a ViewStub can be inflated only once, so
     * showAmSign and showPmSign must each run at most once per activity.
     */
    private ViewStub signAmVs, signPmVs;
    private RelativeLayout amLayout, pmLayout;

    private ImageView userIv;
    private TextView nameTv, deptTv, timeTv;

    private TextView amTv, pmTv, amTimeTv, pmTimeTv;
    private TextView amStatusTv, pmStatusTv, amUpdateTv, pmUpdateTv;
    private RelativeLayout mAmSignLayout, mPmSignLayout;

    private View lineV;

    /**
     * True only when the KEY_QUERY_TYPE extra equals "group"; it decides whether showAmSign and
     * showPmSign reveal the update buttons.
     */
    private boolean isGroup;

    /**
     * Wraps reqSignDetail so it can be handed to the RESTUtil task executor.
     */
    Runnable mSignDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqSignDetail();
        }
    };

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
    public int centerLayoutId() {
        return R.layout.activity_teacher_sign;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        signAmVs = (ViewStub) findViewById(R.id.vs_am_sign);
        signPmVs = (ViewStub) findViewById(R.id.vs_pm_sign);

        amLayout = (RelativeLayout) findViewById(R.id.rl_am_sign);
        pmLayout = (RelativeLayout) findViewById(R.id.rl_pm_sign);

        userIv = (ImageView) findViewById(R.id.civ_teacher_sign);
        nameTv = (TextView) findViewById(R.id.tv_teacher_sign_name);
        deptTv = (TextView) findViewById(R.id.tv_teacher_sign_dept);
        timeTv = (TextView) findViewById(R.id.tv_teacher_sign_time);

        amTv = (TextView) findViewById(R.id.tv_am_sign);
        pmTv = (TextView) findViewById(R.id.tv_pm_sign);

        amTimeTv = (TextView) findViewById(R.id.tv_am_sign_time);
        pmTimeTv = (TextView) findViewById(R.id.tv_pm_sign_time);

        amStatusTv = (TextView) findViewById(R.id.tv_am_sign_status);
        pmStatusTv = (TextView) findViewById(R.id.tv_pm_sign_status);

        amUpdateTv = (TextView) findViewById(R.id.tv_am_sign_update);
        pmUpdateTv = (TextView) findViewById(R.id.tv_pm_sign_update);

        lineV = findViewById(R.id.view_line);

        // Started only after every view field is assigned, because refreshUI writes into those
        // fields when the response arrives.
        RESTUtil.getRest().executeTask(mSignDetailRunnable);
    }

    @Override
    public void initParams() {
        // The KEY_QUERY_TYPE extra must be present, since equals is called on the value it
        // returns.
        isGroup = getIntent().getStringExtra("KEY_QUERY_TYPE").equals("group");
    }

    @Override
    public void setData() {
    }

    @Override
    public void setListener() {

    }

    /**
     * Swaps in the given layout and inflates it, returning the inflated view; a layoutId of 0
     * returns null, so callers that dereference the result must pass a real layout.
     */
    private View setChildLayout(ViewStub mStub, int layoutId) {
        View view = null;
        if (layoutId != 0) {
            mStub.setLayoutResource(layoutId);
            view = mStub.inflate();
        }
        return view;
    }

    private void reqSignDetail() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // The request is skipped when no login is cached or when showNetError returns true.
        if (mLoginResp != null && !showNetError()) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attn");
            String recordId = getIntent().getStringExtra("KEY_ID");
            String recordDate = getIntent().getStringExtra("KEY_DATE");

            // Record id and date come from the KEY_ID and KEY_DATE intent extras; the last
            // argument is the fixed string "M".
            Call<TeacherSignDetail> mCall = mRestService.getTeacherData(mLoginResp.getAccessToken(), recordId, recordDate, "M");
            mCall.enqueue(new Callback<TeacherSignDetail>() {
                @Override
                public void onResponse(Response<TeacherSignDetail> response, Retrofit retrofit) {

                    if (response.isSuccess()) {
                        final TeacherSignDetail mDetail = response.body();
                        if (mDetail != null) {
                            refreshUI(mDetail);
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // hideWaiting runs on both the success and the error path, and on failure as
                    // well.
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

    private void refreshUI(final TeacherSignDetail signDetail) {
        // Header fields are filled only when both the teacher and the attendance config are
        // present.
        if (signDetail.getTeacher() != null && signDetail.getAttnCfg() != null) {
            EaseUserUtils.setUserWebAvatar(getContext(), signDetail.getTeacher().getPhoto(), userIv);
            nameTv.setText(signDetail.getTeacher().getName());
            deptTv.setText(signDetail.getTeacher().getDeptName());
            timeTv.setText(signDetail.getAttnCfg().getDate() + " " + signDetail.getAttnCfg().getWeekday());
        }

        if (signDetail.getAttnRecord() != null && !signDetail.getAttnRecord().isEmpty()) {
            // One record fills only the morning half and hides the afternoon layout; two records
            // fill both halves; any larger list leaves both halves untouched.
            if (signDetail.getAttnRecord().size() == 1) {
                showAmSign(signDetail);
                pmLayout.setVisibility(View.GONE);
            } else if (signDetail.getAttnRecord().size() == 2) {
                showAmSign(signDetail);
                showPmSign(signDetail);
            }
        } else {
            // With no records at all, both halves are shown as missing punches with orange badges,
            // their punch times are hidden, and the divider height is set to 330 pixels.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineV.getLayoutParams();
            layoutParams.height = 330;
            lineV.setLayoutParams(layoutParams);

            amTimeTv.setVisibility(View.GONE);
            pmTimeTv.setVisibility(View.GONE);

            amStatusTv.setText("缺卡");
            pmStatusTv.setText("缺卡");

            amStatusTv.setVisibility(View.VISIBLE);
            pmStatusTv.setVisibility(View.VISIBLE);

            amStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
            pmStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
        }
    }

    private void showAmSign(final TeacherSignDetail signDetail) {
        // Record index 0 is the morning punch; showPmSign reads index 1 for the afternoon.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineV.getLayoutParams();
        View view = setChildLayout(signAmVs, R.layout.layout_teacher_sign_detail_item);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_sign_detail);
        TextView address = (TextView) layout.findViewById(R.id.tv_sign_detail_address);
        TextView remark = (TextView) layout.findViewById(R.id.tv_sign_detail_remark);
        TextView time = (TextView) layout.findViewById(R.id.tv_sign_detail_work_time);

        // The divider is stretched to the same 330 pixels used in the no-record case.
        layoutParams.height = 330;
        lineV.setLayoutParams(layoutParams);

        amStatusTv.setVisibility(View.VISIBLE);
        amStatusTv.setText(signDetail.getAttnRecord().get(0).getStatusName());

        // The update button appears only in group mode and when the status is not NORMAL. Its listener
        // is attached regardless of that.
        if (isGroup) {
            if (signDetail.getAttnRecord().get(0).getStatus() != SignStatusType.NORMAL.value())
                amUpdateTv.setVisibility(View.VISIBLE);
        }
        // Passes record 0's attendance id and status with type 0, which tells doSign to repaint
        // the morning views on success.
        amUpdateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // call update card API.
                RESTUtil.getRest().executeTask(new mDoSignRunnable(signDetail.getAttnRecord().get(0).getAttnId(), signDetail.getAttnRecord().get(0).getStatus(), 0));
            }
        });

        // Falls back to the out-of-range text when the record has no address.
        address.setText(TextUtils.isEmpty(signDetail.getAttnRecord().get(0).getAddress()) ? "未在打卡范围内"
                : signDetail.getAttnRecord().get(0).getAddress());
        // The remark link is hidden only when images are null and the remark is empty; an empty
        // images array still shows it.
        if (signDetail.getAttnRecord().get(0).getImages() == null
                && TextUtils.isEmpty(signDetail.getAttnRecord().get(0).getRemark())) {
            remark.setVisibility(View.INVISIBLE);
        } else {
            remark.setVisibility(View.VISIBLE);
            final TeacherSignDetail.AttnRecord record = signDetail.getAttnRecord().get(0);
            remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] images = record.getImages();
                    // Only the first image, if any, is passed to SignRemarkActivity, and both
                    // coordinate extras are fixed at "0.0".
                    skipToActivity(SignRemarkActivity.class, new String[]{"SIGN_REMARK", "SIGN_TIME", "SIGN_IMAGES",
                                    "SIGN_LITATUDE", "SIGN_LONGITUDE", "SIGN_ADDRESS"},
                            new String[]{record.getRemark(), record.getTime(), (images != null && images.length >= 1) ? images[0] : null,
                                    "0.0", "0.0", record.getAddress()});
                }
            });
        }
        amTimeTv.setText("打卡时间 " + signDetail.getAttnRecord().get(0).getTime());
        time.setText("上班时间 " + signDetail.getAttnCfg().getAmTime());
        // The status checks run after the remark setup so they can override its visibility: NORMAL
        // turns the badge blue and hides the remark, NO and ABSENTEEISM hide the punch time,
        // address and remark, and a status matching no branch keeps the layout's default badge
        // background.
        if (signDetail.getAttnRecord().get(0).getStatus() == SignStatusType.NORMAL.value()) {
            amStatusTv.setBackgroundResource(R.drawable.corner_sign_blue);
            remark.setVisibility(View.INVISIBLE);
        } else if (signDetail.getAttnRecord().get(0).getStatus() == SignStatusType.LATE.value()) {
            // 迟到
            amStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
        } else if (signDetail.getAttnRecord().get(0).getStatus() == SignStatusType.EARLY.value()) {
            // 早退
            amStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
        } else if (signDetail.getAttnRecord().get(0).getStatus() == SignStatusType.OUT.value()) {
            // 外岗
            amStatusTv.setBackgroundResource(R.drawable.corner_sign_other);
        } else if (signDetail.getAttnRecord().get(0).getStatus() == SignStatusType.NO.value()) {
            // 未打卡
            amTimeTv.setVisibility(View.GONE);
            amStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
            address.setVisibility(View.INVISIBLE);
            remark.setVisibility(View.INVISIBLE);
        } else if (signDetail.getAttnRecord().get(0).getStatus() == SignStatusType.ABSENTEEISM.value()) {
            // 缺卡
            amTimeTv.setVisibility(View.GONE);
            amStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
            address.setVisibility(View.INVISIBLE);
            remark.setVisibility(View.INVISIBLE);
        }

    }

    private void showPmSign(final TeacherSignDetail signDetail) {
        // Mirrors showAmSign for the afternoon, using record index 1, the PM work time and type 1
        // for doSign.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineV.getLayoutParams();
        View view = setChildLayout(signPmVs, R.layout.layout_teacher_sign_detail_item);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_sign_detail);
        TextView address = (TextView) layout.findViewById(R.id.tv_sign_detail_address);
        TextView remark = (TextView) layout.findViewById(R.id.tv_sign_detail_remark);
        TextView time = (TextView) layout.findViewById(R.id.tv_sign_detail_work_time);

        layoutParams.height = 330;
        lineV.setLayoutParams(layoutParams);

        pmStatusTv.setVisibility(View.VISIBLE);
        pmStatusTv.setText(signDetail.getAttnRecord().get(1).getStatusName());

        if (isGroup) {
            if (signDetail.getAttnRecord().get(1).getStatus() != SignStatusType.NORMAL.value())
                pmUpdateTv.setVisibility(View.VISIBLE);
        }
        // Passes record 1's attendance id and status with type 1, so doSign repaints the afternoon
        // views on success.
        pmUpdateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // call update card API
                RESTUtil.getRest().executeTask(new mDoSignRunnable(signDetail.getAttnRecord().get(1).getAttnId(), signDetail.getAttnRecord().get(1).getStatus(), 1));
            }
        });

        address.setText(TextUtils.isEmpty(signDetail.getAttnRecord().get(1).getAddress()) ? "未在打卡范围内"
                : signDetail.getAttnRecord().get(1).getAddress());
        // As in the morning half, only a null images array together with an empty remark hides the
        // remark link.
        if (signDetail.getAttnRecord().get(1).getImages() == null
                && TextUtils.isEmpty(signDetail.getAttnRecord().get(1).getRemark())) {
            remark.setVisibility(View.INVISIBLE);
        } else {
            remark.setVisibility(View.VISIBLE);
            final TeacherSignDetail.AttnRecord record = signDetail.getAttnRecord().get(1);
            remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] images = record.getImages();
                    // Only the first image is forwarded, and the coordinate extras are again fixed
                    // at "0.0".
                    skipToActivity(SignRemarkActivity.class, new String[]{"SIGN_REMARK", "SIGN_TIME", "SIGN_IMAGES",
                                    "SIGN_LITATUDE", "SIGN_LONGITUDE", "SIGN_ADDRESS"},
                            new String[]{record.getRemark(), record.getTime(), (images != null && images.length >= 1) ? images[0] : null,
                                    "0.0", "0.0", record.getAddress()});
                }
            });
        }
        pmTimeTv.setText("打卡时间 " + signDetail.getAttnRecord().get(1).getTime());
        time.setText("下班时间 " + signDetail.getAttnCfg().getPmTime());
        // Same override order as the morning half: a NORMAL status hides the remark after it was
        // shown, and NO or ABSENTEEISM hide time, address and remark.
        if (signDetail.getAttnRecord().get(1).getStatus() == SignStatusType.NORMAL.value()) {
            pmStatusTv.setBackgroundResource(R.drawable.corner_sign_blue);
            remark.setVisibility(View.INVISIBLE);
        } else if (signDetail.getAttnRecord().get(1).getStatus() == SignStatusType.LATE.value()) {
            // 迟到
            pmStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
        } else if (signDetail.getAttnRecord().get(1).getStatus() == SignStatusType.EARLY.value()) {
            // 早退
            pmStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
        } else if (signDetail.getAttnRecord().get(1).getStatus() == SignStatusType.OUT.value()) {
            // 外岗
            pmStatusTv.setBackgroundResource(R.drawable.corner_sign_other);
        } else if (signDetail.getAttnRecord().get(1).getStatus() == SignStatusType.NO.value()) {
            // 未打卡
            pmTimeTv.setVisibility(View.GONE);
            pmStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
            address.setVisibility(View.INVISIBLE);
            remark.setVisibility(View.INVISIBLE);
        } else if (signDetail.getAttnRecord().get(1).getStatus() == SignStatusType.ABSENTEEISM.value()) {
            // 缺卡
            pmTimeTv.setVisibility(View.GONE);
            pmStatusTv.setBackgroundResource(R.drawable.corner_sign_orange);
            address.setVisibility(View.INVISIBLE);
            remark.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Sends the update for record id with a request body carrying status 1, then repaints the half
     * chosen by type: 0 selects the morning views, and any other value selects the afternoon.
     */
    private void doSign(String id, int status, final int type) {
        StatusReq req = new StatusReq();
        req.setStatus(1);

        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attn");
        Call<ResultResp> mCall = mRestService.updateCunces(id, req, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ToastManager.getInstance(getContext()).show("考勤修改成功");
                    // On success the badge is set to the normal text in blue and the update button
                    // is hidden, so that record cannot be submitted again from this screen.
                    if (type == 0) {
                        amStatusTv.setText("正常");
                        amStatusTv.setBackgroundResource(R.drawable.corner_sign_blue);
                        amUpdateTv.setVisibility(View.GONE);
                    } else {
                        pmStatusTv.setText("正常");
                        pmStatusTv.setBackgroundResource(R.drawable.corner_sign_blue);
                        pmUpdateTv.setVisibility(View.GONE);
                    }
                } else {
                    // A rejected update shows the failure toast before the error body is parsed
                    // and reported.
                    ToastManager.getInstance(getContext()).show("考勤修改失败");
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                ToastManager.getInstance(getContext()).show("考勤修改失败");
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Carries the attendance id, status and half selector from an update button's click to doSign
     * on the RESTUtil executor.
     */
    private class mDoSignRunnable implements Runnable {

        private String attnId;
        private int status, type;

        private mDoSignRunnable(String attnId, int status, int type) {
            this.attnId = attnId;
            this.status = status;
            this.type = type;
        }

        @Override
        public void run() {
            doSign(attnId, status, type);
        }
    }
}
