/*
 * Shows the signed-in user's profile from the cached UserInfo and lets the user replace the avatar
 * and the mobile number. setData fills the screen from the cache, or asks UserManager to fetch
 * when the cache is empty; the receiver refreshes the screen whenever a "USER_DATA_CHANGED"
 * broadcast names a cache file. Edits arrive as EventBus events (a list of picture paths or a
 * mobile string) and collect in modifyData. A new picture is uploaded first, and the server's
 * returned path replaces the local one before reqModifyUserInfo sends mobile and photo to the
 * teacher or student endpoint. EventBus and receiver registration in initParams are undone in
 * onDestroy.
 */
package com.zenvotra.common.app.activity.myself;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.app.activity.ImageDetailActivity;
import com.zenvotra.common.app.bussiness.UserManager;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.ModifyData;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.JsonUtil;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.common.widget.bottom.BottomPopup;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;

import library.xutils.HttpSyncListener;
import library.xutils.bussiness.upload.UploadManager;
import library.xutils.http.http.ResponseStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class PersonInfoActivity extends BaseTitleActivity {

    private RelativeLayout mHeadParent;
    private CircleImageView mUserIcon;
    private TextView mNameView;
    private TextView mSexView;
    private TextView mDepartmentView;
    private TextView mJobNumberView;
    private TextView mPhoneView;
    private TextView mStunoView;
    private TextView mMajorView;
    private TextView mClassNameView;
    private TextView mSchoolView;
    private TextView mRxndView;
    private TextView mBirthdayView;
    private TextView mCardIdView;
    private TextView mFamilyAddrView;

    /**
     * Separator views placed next to the rows; refreshTeacherInfo and refreshStudentInfo make them
     * visible together with their rows.
     */
    private View mSexLine;
    private View mDepartmentLine;
    private View mJobNumberLine;
    private RelativeLayout mPhoneParent;
    private View mStunoLine;
    private View mMajorLine;
    private View mClassNameLine;
    private View mSchoolLine;
    private View mRxndLine;
    private View mBirthdayLine;
    private View mCardIdLine;
    private View mFamilyAddrLine;

    /**
     * The info last shown by refreshUI, which sets it to null when the cached UserInfo holds none;
     * onOtherClick and the picture handler read it.
     */
    private UserInfo.Info mInfo;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_person_info;
    }

    @Override
    public void onCenterViewCreated(View v) {
        mHeadParent = (RelativeLayout) findViewById(R.id.head_parent);
        mUserIcon = (CircleImageView) findViewById(R.id.head_portrait);
        mNameView = (TextView) findViewById(R.id.name);
        mSexView = (TextView) findViewById(R.id.gender);
        mSexLine = findViewById(R.id.sex_line);

        mDepartmentView = (TextView) findViewById(R.id.departmentName);
        mDepartmentLine = findViewById(R.id.department_line);
        mJobNumberView = (TextView) findViewById(R.id.jobNumber);
        mJobNumberLine = findViewById(R.id.jobNumber_line);

        mPhoneParent = (RelativeLayout) findViewById(R.id.phoe_parent);

        mPhoneView = (TextView) findViewById(R.id.phone_set);

        mStunoView = (TextView) findViewById(R.id.stuno);
        mStunoLine = findViewById(R.id.stuno_line);
        mMajorView = (TextView) findViewById(R.id.major);
        mMajorLine = findViewById(R.id.major_line);
        mClassNameView = (TextView) findViewById(R.id.classname);
        mClassNameLine = findViewById(R.id.classname_line);
        mSchoolView = (TextView) findViewById(R.id.school);
        mSchoolLine = findViewById(R.id.school_line);
        mRxndView = (TextView) findViewById(R.id.rxnd);
        mRxndLine = findViewById(R.id.rxnd_line);
        mBirthdayView = (TextView) findViewById(R.id.birthday);
        mBirthdayLine = findViewById(R.id.birahday_line);
        mCardIdView = (TextView) findViewById(R.id.cardid);
        mCardIdLine = findViewById(R.id.cardid_line);
        mFamilyAddrView = (TextView) findViewById(R.id.familyaddr);
        mFamilyAddrLine = findViewById(R.id.familyaddr_line);
        showRightBtn();
        setRightBtnTxt("完成");
    }

    @Override
    public void setData() {
        // On a cache miss the screen stays unfilled here and only updates once the receiver gets a
        // broadcast naming a cache file that loads.
        UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
        if (mUserInfo == null) {
            UserManager.getInstance(getContext()).getUserInfo(false);
        } else {
            refreshUI(mUserInfo);
        }
    }

    private void refreshUI(UserInfo mUserInfo) {
        mInfo = mUserInfo.getUserInfo();
        // When the cached UserInfo has no info, no field is touched, but mInfo is still
        // overwritten with null.
        if (mInfo != null) {
            String icon = mInfo.getPhoto();
            if (!TextUtils.isEmpty(icon)) {
                // A remote photo is scaled to 96x96 with centerInside, and the default drawable
                // serves both as placeholder and on load error.
                Picasso.with(getContext()).load(icon).placeholder(R.drawable.info_moren)
                        .error(R.drawable.info_moren).resize(96, 96).centerInside().into(mUserIcon);
            } else {
                Picasso.with(getContext()).load(R.drawable.info_moren).into(mUserIcon);
            }
            String mUsername = mInfo.getName();
            // An empty name falls back to the saved login account, and to "游客" when no account was
            // saved.
            mNameView.setText(TextUtils.isEmpty(mUsername) ? SharedUtil.getString(getContext(), "PRE_LOGIN_ACCOUNT", "游客") : mUsername);
            mSexView.setText(mInfo.getSex());
            mPhoneView.setText(mInfo.getPhone());
            mStunoView.setText(mInfo.getStudNo());
            mMajorView.setText(mInfo.getMajorName());
            mDepartmentView.setText(mInfo.getDepartmentName());
            mJobNumberView.setText(mInfo.getJobNumber());
            mClassNameView.setText(mInfo.getClassName());
            mSchoolView.setText(mInfo.getSchoolName());
            mRxndView.setText(mInfo.getRxnd());
            mBirthdayView.setText(mInfo.getBirthday());
            // The card id is shown only after StringUtil.hiddenCardId masks it with '*', so the
            // raw value never reaches the view.
            mCardIdView.setText(StringUtil.hiddenCardId(mInfo.getCardId(), 4, '*'));
            mFamilyAddrView.setText(mInfo.getFamilyAddress());
            // Rows are only ever switched to visible, never hidden, so what a repeated refresh
            // shows depends only on the layout's initial state.
            refreshInfo();
        }
    }

    private void refreshInfo() {
        // Row selection uses getAccountType, while reqModifyUserInfo picks the endpoint with
        // getClientType; any other type leaves every row as the layout set it.
        ClientType mClientType = AppUtil.getAccountType(getContext());
        if (mClientType == ClientType.TEACHER) {
            refreshTeacherInfo();
        } else if (mClientType == ClientType.STUDENT) {
            refreshStudentInfo();
        }
    }

    private void refreshTeacherInfo() {
        // Teachers get the sex, department and job number rows.
        setVisiable(mSexView, true);
        mSexLine.setVisibility(View.VISIBLE);
        setVisiable(mDepartmentView, true);
        mDepartmentLine.setVisibility(View.VISIBLE);
        setVisiable(mJobNumberView, true);
        mJobNumberLine.setVisibility(View.VISIBLE);
    }

    private void refreshStudentInfo() {
        // Students get sex, student number, major, class and school; the phone, rxnd, birthday,
        // card id and address rows are not toggled by either branch.
        setVisiable(mSexView, true);
        mSexLine.setVisibility(View.VISIBLE);
        setVisiable(mStunoView, true);
        mStunoLine.setVisibility(View.VISIBLE);
        setVisiable(mMajorView, true);
        mMajorLine.setVisibility(View.VISIBLE);
        setVisiable(mClassNameView, true);
        mClassNameLine.setVisibility(View.VISIBLE);
        setVisiable(mSchoolView, true);
        mSchoolLine.setVisibility(View.VISIBLE);
    }

    /**
     * Acts on the parent row, not the TextView, so label and value hide together; false gives
     * GONE, so the row takes no space, and each view passed in must sit directly inside a
     * ViewGroup.
     */
    private void setVisiable(View v, boolean visiable) {
        ViewGroup parent = (ViewGroup) v.getParent();
        parent.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initParams() {
        hideRight();
        // Both registrations are paired with the unregister calls in onDestroy.
        EventBus.getDefault().register(this);
        AppUtil.registBroadcast(getContext(), mUserReceiver, "USER_DATA_CHANGED");
    }

    @Override
    public void setListener() {
        mUserIcon.setOnClickListener(this);
        mHeadParent.setOnClickListener(this);
        // The phone row gets no click listener here and is made non-clickable.
        mPhoneParent.setClickable(false);
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // The mobile is validated only when it changed, and an empty mobile skips the format
        // check.
        if (modifyData.isMobileChanged()) {
            if (!TextUtils.isEmpty(modifyData.mobile) && !StringUtil.checkIsMobile(modifyData.mobile)) {
                ToastManager.getInstance(getContext()).show("输入正确的手机号");
                return;
            }
        }
        // The waiting dialog appears only when something changed; every later path ends in
        // hideWaiting.
        if (modifyData.isMobileChanged() || modifyData.isPhotoChanged()) {
            showWaiting("正在修改用户信息...");
        }
        // An existing local photo file is uploaded first, and the modify request runs from
        // upload's onFinished; a photo that is already a server path fails the exists check and
        // goes straight to the request.
        if (modifyData.isPhotoChanged() && new File(modifyData.photo).exists()) {
            upload(new File(modifyData.photo));
        } else if (modifyData.isMobileChanged() || modifyData.isPhotoChanged()) {
            RESTUtil.getRest().executeTask(modifyUserInfoRunnable);
        }
        // The analytics event is recorded on every tap, including when nothing changed.
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_SUBMIT.name(), UMengDataDistribution.ES_MINE_SUBMIT.value());
    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        if (id == mHeadParent.getId()) {//头像旁边的
            new BottomPopup(getContext()).show(getWindow().getDecorView());
        } else if (id == mUserIcon.getId()) {//点击用户头像
            String[] keys = new String[]{"KEY_IMG_URL"};
            // Without a new photo and without loaded info there is no image to show, so the tap is
            // ignored.
            if (!modifyData.isPhotoChanged() && mInfo == null) {
                return;
            }
            // A changed photo may be a local file path or, after an upload, the path returned by
            // the server.
            String photoUrl = modifyData.isPhotoChanged() ? modifyData.photo : mInfo.getPhoto();
            String[] values = new String[]{photoUrl};
            skipToActivity(ImageDetailActivity.class, keys, values);
        } else if (id == mPhoneParent.getId()) {//修改手机号码
            skipToActivity(ChangePhoneActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppUtil.unregistBroadcast(getContext(), mUserReceiver);
    }

    /**
     * Loads the UserInfo from the cache file named in the "KEY_CACHE_NAME" extra; a cache that
     * does not load is ignored.
     */
    BroadcastReceiver mUserReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("USER_DATA_CHANGED".equals(action)) {
                String fileName = intent.getStringExtra("KEY_CACHE_NAME");
                UserInfo mUserInfo = (UserInfo) AppUtil.getCacheResp(context, fileName);
                if (mUserInfo != null) {
                    refreshUI(mUserInfo);//刷新UI
                }
            }
        }
    };

    /**
     * Only the first path is used; the old photo URL is evicted from Picasso's cache, the new file
     * is previewed with centerCrop, and the upload starts at once rather than waiting for the
     * right button.
     */
    @Subscribe
    public <T> void onEventMainThread(List<String> picturePaths) {
        if (picturePaths != null && !picturePaths.isEmpty()) {
            if (mInfo != null && !TextUtils.isEmpty(mInfo.getPhoto())) {
                Picasso.with(getContext()).invalidate(mInfo.getPhoto());
            }
            modifyData.setPhoto(picturePaths.get(0));
            Picasso.with(getContext()).load(new File(modifyData.photo)).placeholder(R.drawable.info_moren)
                    .error(R.drawable.info_moren).resize(96, 96).centerCrop().into(mUserIcon);
            upload(new File(modifyData.photo));
        }
    }

    @Subscribe
    public void onEventMainThread(String event) {
        modifyData.setMobile(event);
        mPhoneView.setText(modifyData.mobile);
    }

    /**
     * Pending edits; photo holds a local path until a successful upload replaces it with the
     * server's path.
     */
    private ModifyData modifyData = new ModifyData();

    /**
     * Wrapped in a Runnable so both rightClick and upload's onFinished can hand the request to
     * RESTUtil's task executor.
     */
    private Runnable modifyUserInfoRunnable = new Runnable() {
        @Override
        public void run() {
            reqModifyUserInfo();
        }
    };

    private void reqModifyUserInfo() {
        // With no cached login, nothing is sent.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<ResultResp> mCall = null;
            ClientType mClientType = AppUtil.getClientType(getContext());
            if (ClientType.TEACHER == mClientType) {
                mCall = mRestService.modifyTeacherInfo(mLoginResp.getAccountId(), modifyData.mobile, modifyData.photo, mLoginResp.getAccessToken());
            } else if (ClientType.STUDENT == mClientType) {
                mCall = mRestService.modifyStudentInfo(mLoginResp.getAccountId(), modifyData.mobile, modifyData.photo, mLoginResp.getAccessToken());
            }
            // A client type that is neither teacher nor student has no endpoint, so the dialog is
            // closed and nothing is sent.
            if (mCall == null) {
                hideWaiting();
                return;
            }
            mCall.enqueue(new retrofit.Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofitInstance) {
                    // A successful HTTP response whose result is false shows nothing; an HTTP
                    // error has its error body parsed for a message; the dialog is hidden in every
                    // case.
                    if (response.isSuccess()) {
                        ResultResp mResultResp = response.body();
                        if (mResultResp != null && mResultResp.isResult()) {
                            ToastManager.getInstance(getContext()).show("修改成功");
                            // Passes true to getUserInfo so the user info is reloaded after a
                            // change.
                            UserManager.getInstance(getContext()).getUserInfo(true);
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A network failure only closes the dialog and logs; the user gets no message.
                    hideWaiting();
                    LogUtils.e(throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Uploads the chosen image with the cached access token and expects a JSON list of paths,
     * keeping the first in modifyData.photo; with no cached login nothing happens.
     */
    private void upload(final File uploadFile) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            UploadManager mUploadManager = new UploadManager(getContext(), null);
            mUploadManager.addNewSyncUpload(uploadFile, mLoginResp.getAccessToken(), new HttpSyncListener() {
                @Override
                public boolean onResponse(ResponseStream stream) {
                    boolean success;
                    try {
                        // The local file is deleted before the response is read, so afterwards
                        // rightClick's exists check on that path fails and it goes to the request
                        // without uploading again.
                        uploadFile.delete();
                        String result = stream.readString();
                        List<String> paths = JsonUtil.jsonToList(result);
                        if (paths != null && !paths.isEmpty()) {
                            modifyData.setPhoto(paths.get(0));
                            success = true;
                        } else {
                            success = false;
                        }
                    } catch (IOException e) {
                        // A read failure, like an empty or unparsable path list, counts as a
                        // failed upload.
                        success = false;
                    }
                    return success;
                }

                @Override
                public void onFinished(Boolean result) {
                    // Success starts the modify request with the returned path; failure closes the
                    // dialog and reports that the avatar change failed.
                    if (result) {
                        RESTUtil.getRest().executeTask(modifyUserInfoRunnable);
                    } else {
                        hideWaiting();
                        ToastManager.getInstance(getContext()).show("修改用户头像失败");
                    }
                }

            });
        }
    }
}
