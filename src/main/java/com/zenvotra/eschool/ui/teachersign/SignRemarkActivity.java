/*
 * Shows one clock-in record with a remark and an optional photo, in one of two modes that
 * initParams picks from the intent's SIGN_REMARK extra. With a remark the screen is read-only: the
 * stored time, address, remark and photo are shown, and tapping the photo opens it full size.
 * Without one, the teacher types a remark and may take a camera photo. upload sends that photo and
 * keeps the returned URL in mImages. rightClick then posts a TeacherSign with the intent's
 * coordinates, and on success it broadcasts a DataChanged event and closes the screen.
 */
package com.zenvotra.eschool.ui.teachersign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.app.activity.ImageDetailActivity;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.attendance.TeacherSign;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.JsonUtil;
import com.zenvotra.common.util.TimeParser;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.eschool.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import library.xutils.HttpSyncListener;
import library.xutils.bussiness.upload.UploadManager;
import library.xutils.http.http.ResponseStream;

import org.greenrobot.eventbus.EventBus;

import photo.select.library.ImageSelector;
import photo.select.library.inter.PictuerSelecterListener;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 打卡备注界面
 */
public class SignRemarkActivity extends BaseTitleActivity implements PictuerSelecterListener {
    private TextView timeTv;
    private TextView addressTv;
    private EditText dataEt;
    private ImageView photoIv;

    private String mAttnId;
    private String mAddress;
    private String mSignTime;
    private String mRemark;
    private double latitude;
    private double longitude;
    /**
     * Image URL. It starts as the intent's SIGN_IMAGES value and is replaced by the first URL
     * returned from a successful upload; rightClick sends it only when it is non-null.
     */
    private String mImages;
    /**
     * True when the screen opened with a remark; setData checks it so the read-only values set in
     * initParams are not overwritten by the current time.
     */
    private boolean mRemarkView;

    /**
     * Wraps reqRemarkDetail for the record named by mAttnId so the request can be handed to code
     * that runs Runnables.
     */
    Runnable mDetailRunnable = new Runnable() {

        @Override
        public void run() {
            reqRemarkDetail(mAttnId);
        }
    };

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // A tap inside the fast-double-click window does not resubmit; it shows the already-signed
        // toast instead.
        if (!BtnClickUtils.isFastDoubleClick()) {
            showWaiting(getString(R.string.remark_note_waiting));
            TeacherSign teacherSign = new TeacherSign();
            // Coordinates go out as the decimal text of the doubles parsed in initParams, so 31.2
            // becomes "31.2".
            teacherSign.setLatitude(latitude + "");
            teacherSign.setLongitude(longitude + "");
            teacherSign.setRemark(dataEt.getText().toString().trim());
            // The server receives a one-element array holding the single stored URL; with no photo
            // the images field is left unset.
            if (mImages != null) {
                teacherSign.setImages(new String[]{mImages});
            }
            teacherSign.setAdId("1");

            // The access token from the cached login authorizes the sign request to the attn
            // service.
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attn");
            Call<ResultResp> mCall = mRestService.Sign(mLoginResp.getAccessToken(), teacherSign);
            mCall.enqueue(new Callback<ResultResp>() {

                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                    // On success, the DataChanged event tells subscribers that the sign task
                    // finished before this screen closes. The waiting dialog shown above is hidden
                    // on every path through both callbacks.
                    if (response.isSuccess()) {
                        ToastManager.getInstance(getContext()).show(getString(R.string.remark_sign_success));
                        EventBus.getDefault().post(initEventData());
                        finish();
                    } else {
                        ToastManager.getInstance(getContext()).show(getString(R.string.remark_sign_failed));
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    ToastManager.getInstance(getContext())
                            .show(getString(R.string.remark_sign_failed));
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        } else {
            ToastManager.getInstance(getContext()).show(getString(R.string.remark_signed));
        }
    }

    @Override
    public void onOtherClick(View v) {
        // The photo view serves both modes. In read-only mode it opens the stored image URL in
        // ImageDetailActivity; otherwise it launches the camera, whose result comes back through
        // onPictuerSelected.
        if (v.getId() == R.id.iv_sign_photo) {
            if (mRemark != null) {
                skipToActivity(ImageDetailActivity.class, new String[]{"KEY_IMG_URL"}, new String[]{mImages});
            } else {
                ImageSelector.selectPictureByCamera(getContext(), this, false);
            }
        }
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_sign_remark;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        timeTv = (TextView) findViewById(R.id.tv_sign_remark_time);
        addressTv = (TextView) findViewById(R.id.tv_sign_remark_address);
        dataEt = (EditText) findViewById(R.id.ed_sign_remark_reason);
        photoIv = (ImageView) findViewById(R.id.iv_sign_photo);

    }

    @Override
    public void initParams() {
        mRemarkView = false;
        // Both coordinate extras must be present and parseable decimal strings, because
        // Double.parseDouble throws on null or malformed text. This method also uses the views
        // that onCenterViewCreated assigns.
        latitude = Double.parseDouble(getIntent().getStringExtra("SIGN_LITATUDE"));
        longitude = Double.parseDouble(getIntent().getStringExtra("SIGN_LONGITUDE"));
        mAddress = getIntent().getStringExtra("SIGN_ADDRESS");
        mRemark = getIntent().getStringExtra("SIGN_REMARK");
        mSignTime = getIntent().getStringExtra("SIGN_TIME");
        mImages = getIntent().getStringExtra("SIGN_IMAGES");
        // A non-null remark selects read-only mode: the submit button is hidden, the remark box is
        // disabled, and the photo view is removed when no image URL was passed.
        if (mRemark != null) {
            hideRight();
            mRemarkView = true;
            timeTv.setText("打卡时间： " + mSignTime);
            // A null or empty address shows the out-of-range text instead of a blank place.
            addressTv.setText("打卡地点： " + ((mAddress == null || TextUtils.isEmpty(mAddress)) ? "当前不在打卡范围内" : mAddress));
            dataEt.setText(mRemark);
            dataEt.setEnabled(false);
            if (mImages == null) {
                photoIv.setVisibility(View.GONE);
            } else {
                EaseUserUtils.setUserWebAvatar(getContext(), mImages, photoIv);
            }
        } else {
            // Edit mode labels the right title button as the submit action that rightClick
            // handles.
            setRightBtnTxt("提交");
            showRightBtn();
        }
    }

    @Override
    public void setData() {
        // In edit mode the time shown is the device clock when the screen fills, formatted
        // HH:mm:ss, for example 08:05:30. Unlike initParams, only a null address falls back to the
        // out-of-range text here, so an empty address shows a blank place.
        if (!mRemarkView) {
            timeTv.setText("打卡时间： " + TimeParser.getDate("HH:mm:ss"));
            addressTv.setText(mAddress == null ? "打卡地点： 当前不在打卡范围内" : "打卡地点： " + mAddress);
        }
    }

    @Override
    public void setListener() {
        photoIv.setOnClickListener(this);
    }

    @Override
    public void onPictuerSelected(List<String> picturePaths) {
        // Only the first path is uploaded; a null or empty list does nothing.
        if (picturePaths != null && !picturePaths.isEmpty()) {
            upload(new File(picturePaths.get(0)));
        }
    }

    /**
     * The event payload is a Bundle with KEY_TASK_RESULT set to true, posted on the default
     * EventBus after a successful sign.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", true);
        return new DataChanged<Bundle>(mBundle);
    }

    /**
     * Fetches the stored sign record for attnId and fills the time, address and remark views,
     * loading the first entry of its image array into photoIv. Error responses are parsed and
     * shown; transport failures are only logged.
     */
    private void reqRemarkDetail(String attnId) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);

        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attn");
        Call<TeacherSign> mCall = mRestService.getSign(mLoginResp.getAccessToken(), attnId);
        mCall.enqueue(new Callback<TeacherSign>() {

            @Override
            public void onResponse(Response<TeacherSign> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    TeacherSign teacherSign = response.body();
                    timeTv.setText("打卡时间： " + teacherSign.getTime());
                    addressTv.setText("打卡地点:  " + teacherSign.getAddress());
                    dataEt.setText(teacherSign.getRemark());
                    EaseUserUtils.setUserWebAvatar(getContext(), teacherSign.getImages()[0], photoIv);

                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    private void upload(File uploadFile) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login no upload starts, and the camera photo is dropped without any
        // message.
        if (mLoginResp != null) {
            UploadManager mUploadManager = new UploadManager(getContext(), null);
            mUploadManager.addNewSyncUpload(uploadFile,
                    mLoginResp.getAccessToken(), new HttpSyncListener() {

                        @Override
                        public boolean onResponse(ResponseStream response) {
                            boolean success = false;
                            try {
                                String mResult = response.readString();
                                List<String> mPaths = JsonUtil.jsonToList(mResult);
                                if (mPaths != null && !mPaths.isEmpty()) {
                                    mImages = mPaths.get(0);
                                    success = true;
                                } else {
                                    success = false;
                                }
                            } catch (IOException e) {
                                LogUtils.e("upload read failed " + e.getLocalizedMessage());
                            }
                            return success;
                        }

                        @Override
                        public void onFinished(Boolean successed) {
                            // A successful upload shows the new URL in photoIv, and the next
                            // submit sends it. A failure hides any waiting dialog and shows an
                            // upload-failed toast.
                            if (successed) {
                                EaseUserUtils.setUserWebAvatar(getContext(), mImages, photoIv);
                            } else {
                                hideWaiting();
                                ToastManager.getInstance(getContext()).show("图片上传失败");
                            }
                        }
                    });
        }
    }
}
