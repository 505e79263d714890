/*
 * Screen for writing a new campus-circle post with text, up to nine local pictures, and switches
 * for anonymity, likes and comments. Picked pictures arrive over EventBus into allSelectedPicture,
 * which drives both the picture grid and the enabled state of the commit button. Committing
 * validates the text and then stores the post as a ZonePublish database row before closing the
 * screen. A separate network path is started through maddNewZoneRunnable: it fetches an upload
 * token, uploads every picture to Qiniu in its own AsyncTask, collects the results into pathList
 * by index, and sends the AddZone request only after the last upload reports back.
 */
package com.zenvotra.common.zone.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.db.DBManager;
import com.zenvotra.common.db.bean.ZonePublish;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.IdResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.zone.AddZone;
import com.zenvotra.common.http.zone.ImageUploadToken;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.FunctionShowPopupWindow;
import com.zenvotra.common.util.JsonUtil;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.zone.emotion.EmotionMainFragment;
import com.zenvotra.common.zone.utils.NoScrollGridView;
import com.zenvotra.common.zone.utils.ZoneSelectPicturePopupWindow;
import com.zenvotra.common.zone.utils.ZoneSwitchButton;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 描述：校园圈发表新状态
 */
@SuppressWarnings("rawtypes")
public class ZoneAddNewActivity extends BaseTitleActivity {

    private NoScrollGridView gridview;
    /**
     * Filled from allSelectedPicture just before uploading, so each slot first holds a path and is
     * later replaced by that picture's upload result; this is why the element type is Object.
     */
    private List<Object> pathList;
    private ZoneSwitchButton zsbZan, zsbComment;
    /**
     * Set only in onCenterViewCreated; teachers skip the commit-button colour logic and can always
     * commit.
     */
    private boolean isTeacher;
    private boolean isStudentType;
    private List<File> imgFile;
    private GridAdapter gridAdapter;
    /**
     * Static so that the static closeBoard can read its window token; it is only valid after
     * onCenterViewCreated has run.
     */
    private static EditText edContent;
    /**
     * Local paths of the chosen pictures in grid order; the grid always shows one extra cell after
     * the last path.
     */
    private List<String> allSelectedPicture = new ArrayList<>();
    private CheckBox cbox;
    private TextView tvNum;
    private ImageView zoneIv;
    private EmotionMainFragment emotionMainFragment;
    /**
     * Gate checked by rightClick; teachers get true once, while for other users
     * setRightButtonEnable flips it as text and pictures come and go.
     */
    private boolean canSet = false;

    /**
     * 添加状态信息相关
     */
    private UploadManager uploadManager;
    /**
     * Counts finished uploads for the current send; addUploadedImageToArrayList compares it with
     * the picture count to know when to send.
     */
    private int mImageUploadedCount;
    /**
     * True from the start of a network publish until a response or failure arrives; while true,
     * rightClick only shows the "committing" toast.
     */
    private boolean mIsSendingZone;
    private LinearLayout mInputLayout;

    @Override
    public int centerLayoutId() {
        // Students get their own layout; every other client type shares the default one.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            return R.layout.activity_zone_add_new_student;
        } else {
            return R.layout.activity_zone_add_new;
        }
    }

    @Override
    public void leftClick(View view) {
        // Closes silently only when there is neither text nor a picture; otherwise the user must
        // confirm discarding the draft.
        if (edContent.getText().length() == 0 && allSelectedPicture.size() == 0) {
            this.finish();
        } else {
            showRevokePopup();
        }
    }

    @Override
    public void rightClick(View view) {
        // Drops rapid repeat taps and taps made before any content has enabled the button.
        if (BtnClickUtils.isFastDoubleClick() || !canSet) {
            return;
        }
        if (mIsSendingZone) {
            ToastManager.getInstance(getContext()).show(getString(R.string.zonecmmitting));
        } else {
            String content = edContent.getText().toString().trim();
            // The content is trimmed first, so text made only of spaces counts as empty and needs
            // at least one picture.
            if (allSelectedPicture.isEmpty() && TextUtils.isEmpty(content)) {
                ToastManager.getInstance(getContext()).show(getString(R.string.valuenotnull));
                mIsSendingZone = false;
                hideWaiting();
            } else if (!TextUtils.isEmpty(content)
                    && content.length() > 140) {
                ToastManager.getInstance(getContext()).show(getString(R.string.lengthmax));
                mIsSendingZone = false;
                hideWaiting();
            } else {
                // The anonymous statistics event fires here, before the draft is saved, only when
                // the box is ticked.
                if (cbox.isChecked()) {
                    EventUtil.setMobclickAgentEvent(getBaseContext(),
                            UMengDataDistribution.ES_STU_SDAY_ANONYMOUS.name(),
                            UMengDataDistribution.ES_STU_SDAY_ANONYMOUS.value());
                }
                showWaiting(getString(R.string.zonecmmitting));
                // Keeps the waiting dialog from being dismissed by an outside touch while the row
                // is written.
                ZoneAddNewActivity.this.setCanceledOnTouchOutside(false);
                saveSQLite();
            }
        }
    }

    /**
     * 保存发表的状态：临时保存到数据库，包括图片路径和文字
     */
    private void saveSQLite() {
        String imgKeys = "";
        String imgLocations = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        // Combines a readable timestamp with the epoch milliseconds, so two saves in the same
        // second still get different values.
        String time = formatter.format(new Date()) + "_" + Calendar.getInstance().getTimeInMillis();
        ZonePublish mZonePublish = new ZonePublish();
        mZonePublish.setName(SharedUtil.getString(getContext(), "zoneName", ""));
        mZonePublish.setAnonymous(cbox.isChecked() ? 1 : 0);
        mZonePublish.setComeFrom(SharedUtil.getString(getContext(), "zoneComeFrom", ""));
        mZonePublish.setPhoto(SharedUtil.getString(getContext(), "zonePhoto", ""));
        mZonePublish.setSex(SharedUtil.getInt(getContext(), "zoneSex", 1));
        mZonePublish.setComment(zsbComment.isSwitchOpen() ? 1 : 0);
        // Builds parallel comma-separated lists; for pictures "/a.jpg" and "/b.jpg" with time T
        // the keys become "T0,T1" and the locations "/a.jpg,/b.jpg".
        for (int i = 0; i < allSelectedPicture.size(); i++) {
            if (i == 0) {
                imgKeys = time + i;
                imgLocations = allSelectedPicture.get(i);
            } else {
                imgKeys = imgKeys + "," + time + i;
                imgLocations = imgLocations + "," + allSelectedPicture.get(i);
            }
        }
        mZonePublish.setImgKeys(imgKeys);
        // The upload count and post status are fixed at 1 for every new draft.
        mZonePublish.setImgLoadNum(1);
        mZonePublish.setImgLocations(imgLocations);
        mZonePublish.setTime(time);
        mZonePublish.setPostStatus(1);
        mZonePublish.setZan(zsbZan.isSwitchOpen() ? 1 : 0);
        // Type 2 marks a post with pictures and type 1 a text-only post.
        mZonePublish.setType(!allSelectedPicture.isEmpty() ? 2 : 1);
        mZonePublish.setZoneContent(edContent.getText().toString().trim());
        // Tab 2 records the publish statistics event.
        setUMengDataDistribution(2);
        DBManager.initialized(getContext()).save(mZonePublish);
        hideWaiting();
        this.finish();
    }

    private void showRevokePopup() {
        // Only the second button gets custom behaviour: it discards the draft, closes the screen
        // and records the cancel event; the first button keeps editing.
        FunctionShowPopupWindow popupwindow = new FunctionShowPopupWindow(getContext()) {
            @Override
            public void chooseTwo() {
                super.chooseTwo();
                // 1-取消
                ZoneAddNewActivity.this.finish();
                setUMengDataDistribution(1);
            }
        };
        popupwindow.setTitle("提示");
        popupwindow.setContent(getString(R.string.zonecancelpub));
        popupwindow.setBtn1(getString(R.string.zonecontineedit));
        popupwindow.setBtn2(getString(R.string.zonebutcancel));
        popupwindow.show(((Activity) getContext()).getWindow().getDecorView());
    }

    @Override
    public void onOtherClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with the keyboard hidden even though the text field is on screen.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Configures the shared ImageLoader that GridAdapter uses for thumbnails: low thread
        // priority, one cached size per image, a disk cache of up to 100 MB or 300 files named by
        // MD5, with the newest requests loaded first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .diskCacheFileCount(300).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCenterViewCreated(View view) {
        hideLeft();
        hideRight();
        // Replaces the default title-bar actions with text buttons for cancel and commit.
        showLeftBtn();
        showRightBtn();
        setLeftBtnTxt(getString(R.string.zonecancel));
        setRightBtnTxt(getString(R.string.zonecommit));
        gridview = (NoScrollGridView) findViewById(R.id.gridview_add);
        edContent = (EditText) findViewById(R.id.et_add_new_zone);
        cbox = (CheckBox) findViewById(R.id.cb_add_new);
        zsbZan = (ZoneSwitchButton) findViewById(R.id.switch_btn_zan);
        zsbComment = (ZoneSwitchButton) findViewById(R.id.switch_btn_pinglun);
        tvNum = (TextView) findViewById(R.id.tv_add_new_txtnum);
        zoneIv = (ImageView) findViewById(R.id.iv_add_new_biaoqing);
        gridAdapter = new GridAdapter();
        gridview.setAdapter(gridAdapter);
        imgFile = new ArrayList<>();
        pathList = new ArrayList<>();
        mInputLayout = (LinearLayout) findViewById(R.id.input_content_ly);
        // Teachers cannot post anonymously, so the box is hidden but keeps its space, and the
        // commit button is usable from the start.
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            cbox.setVisibility(View.INVISIBLE);
            isTeacher = true;
            canSet = true;
        }
        // Must run after edContent and zoneIv are found, because the emotion fragment is bound to
        // both.
        initEmotionMainFragment();
    }

    /**
     * 参数: 0-新校园圈 1-取消 2-发表 3-不赞 4-不允许评论 其他-图片
     */
    private void setUMengDataDistribution(int tab) {
        if (!isStudentType) {
            if (tab == 0) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_SDAY_NEWPUB.name(),
                        UMengDataDistribution.ES_SDAY_NEWPUB.value());
            } else if (tab == 1) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_SDAY_CANCELPUB.name(),
                        UMengDataDistribution.ES_SDAY_CANCELPUB.value());
            } else if (tab == 2) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_SDAY_PUBLISH.name(),
                        UMengDataDistribution.ES_SDAY_PUBLISH.value());
            } else if (tab == 3) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_SDAY_NOPRIASE.name(),
                        UMengDataDistribution.ES_SDAY_NOPRIASE.value());
            } else if (tab == 4) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_SDAY_NOCOMMENT.name(),
                        UMengDataDistribution.ES_SDAY_NOCOMMENT.value());
            } else {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_SDAY_IMAGES.name(),
                        UMengDataDistribution.ES_SDAY_IMAGES.value());
            }
        } else {
            if (tab == 0) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_STU_SDAY_NEWPUB.name(),
                        UMengDataDistribution.ES_STU_SDAY_NEWPUB.value());
            } else if (tab == 1) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_STU_SDAY_CANCELPUB.name(),
                        UMengDataDistribution.ES_STU_SDAY_CANCELPUB.value());
            } else if (tab == 2) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_STU_SDAY_PUBLISH.name(),
                        UMengDataDistribution.ES_STU_SDAY_PUBLISH.value());
            } else if (tab == 3) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_STU_SDAY_NOPRIASE.name(),
                        UMengDataDistribution.ES_STU_SDAY_NOPRIASE.value());
            } else if (tab == 4) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_STU_SDAY_NOCOMMENT.name(),
                        UMengDataDistribution.ES_STU_SDAY_NOCOMMENT.value());
            } else {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_STU_SDAY_IMAGES.name(),
                        UMengDataDistribution.ES_STU_SDAY_IMAGES.value());
            }
        }
    }

    public void initEmotionMainFragment() {
        Bundle bundle = new Bundle();
        // The emotion panel is not tied to its own text field and its bar's text field and button
        // are hidden; emoji input goes to edContent instead.
        bundle.putBoolean("bind_to_edittext", false);
        bundle.putBoolean("hide bar's editText and btn", true);
        emotionMainFragment = (EmotionMainFragment) EmotionMainFragment.newInstance(EmotionMainFragment.class, bundle);
        emotionMainFragment.bindToContentView(edContent);
        emotionMainFragment.bindShowView(zoneIv);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fl_emotionview_main, emotionMainFragment);
        // Adds the fragment transaction to the back stack, so a Back press first pops the emotion
        // panel.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void initParams() {
        // Registration lets onEventMainThread receive picked picture paths; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Reads isTeacher, so the grey starting colour is right only if onCenterViewCreated has
        // already run.
        if (!isTeacher) {
            setRightBtnTxtColor(getResources().getColor(R.color.text_color_02));
        }
        isStudentType = AppUtil.getClientType(getContext()).equals(
                ClientType.STUDENT);
        // Tab 0 records that the new-post screen was opened.
        setUMengDataDistribution(0);
    }

    @Override
    public void setData() {
    }

    @Override
    public void setListener() {
        edContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The counter shows the characters left, which goes negative when over: 150
                // characters gives "-10字" in red, and 100 gives "40字" in blue.
                if (s.length() > 0) {
                    tvNum.setText(140 - s.length() + "字");
                    if (s.length() > 140) {
                        tvNum.setTextColor(Color.RED);
                    } else {
                        tvNum.setTextColor(ZoneAddNewActivity.this.getResources().getColor(
                                R.color.zone_bule));
                    }
                    // Any text enables the commit button, even over the limit; rightClick rejects
                    // over-long text later.
                    setRightButtonEnable(true);
                } else {
                    tvNum.setText("140字");
                    // With the text cleared, the button stays enabled only while at least one
                    // picture is selected.
                    setRightButtonEnable(!allSelectedPicture.isEmpty());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Each tap flips the like switch; its final state is read when the post is saved or sent.
        zsbZan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (zsbZan.isSwitchOpen()) {
                    zsbZan.closeSwitch();
                } else {
                    zsbZan.openSwitch();
                }
            }
        });
        zsbComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (zsbComment.isSwitchOpen()) {
                    zsbComment.closeSwitch();
                } else {
                    zsbComment.openSwitch();
                }
            }
        });
    }

    private void selectClick() {
        // The keyboard is hidden first so the picker popup is not covered.
        closeBoard(getContext());
        // 启动弹窗
        ZoneSelectPicturePopupWindow mPopupWindow = new ZoneSelectPicturePopupWindow(
                getContext());
        mPopupWindow.show(this.getWindow().getDecorView());
        // Passes the current picture count to the picker, presumably so it can limit further
        // choices.
        mPopupWindow.setNum(allSelectedPicture.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters to match the register in initParams; then hides the keyboard using the
        // static edContent.
        EventBus.getDefault().unregister(this);
        closeBoard(getContext());
    }

    public static void closeBoard(Context mcontext) {
        // 获取输入法管理器，并强制键盘弹下
        InputMethodManager beginIMM = (InputMethodManager) mcontext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (beginIMM.isActive()) {
            beginIMM.hideSoftInputFromWindow(edContent.getWindowToken(), 0); // 强制隐藏键盘
        }
    }

    @Subscribe
    public <T> void onEventMainThread(List<String> path) {
        if (path != null && !path.isEmpty()) {
            for (int i = 0; i < path.size(); i++) {
                allSelectedPicture.remove(path.get(i));
                allSelectedPicture.add(path.get(i));
            }
            // 刷新grideview
            gridview.setAdapter(gridAdapter);
            setRightButtonEnable(true);
        } else {
            // A null or empty event disables the commit button whatever is already selected.
            setRightButtonEnable(false);
        }
    }

    /**
     * The parameter shadows the canSet field, hence the this. prefix; for teachers this method
     * changes nothing.
     */
    private void setRightButtonEnable(boolean canSet) {
        if (!isTeacher) {
            if (canSet) {
                setRightBtnTxtColor(getResources().getColor(R.color.student_style_green));
                this.canSet = true;
            } else {
                setRightBtnTxtColor(getResources().getColor(R.color.text_color_02));
                this.canSet = false;
            }
        }
    }

    /**
     * 为了能同步多个图片，使用了AsyncTask。 所以新的图片添加/上传方法
     */
    private void publishNewZone() {
        // Needs a cached login for the access token, and stops early when showNetError() returns
        // true.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null || showNetError()) {
            return;
        }

        // With no pictures the request goes out at once with pathList, which is empty at that
        // point.
        if (allSelectedPicture.isEmpty()) {
            sendZone(pathList);
        } else {
            setUMengDataDistribution(5);
            // The upload token comes from the "sday" zone service; the pictures are uploaded only
            // once a non-empty token arrives.
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            Call<ImageUploadToken> call = mRestService.getZoneImageUploadPermission(mLoginResp.getAccessToken());
            call.enqueue(new retrofit.Callback<ImageUploadToken>() {
                @Override
                public void onResponse(Response<ImageUploadToken> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ImageUploadToken imageUploadToken = response.body();
                        if (TextUtils.isEmpty(imageUploadToken.getToken())) {
                            ToastManager.getInstance(getContext()).show(getString(R.string.imageuploaderror));
                            // A missing token ends the send so the user can retry; the flag is
                            // cleared but the waiting dialog is left as is.
                            mIsSendingZone = false;

                        } else {
                            uploadSelectedImageList(imageUploadToken.getToken());
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        mIsSendingZone = false;
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    hideWaiting();
                    LogUtils.e("onFailure " + t.getLocalizedMessage());
                    mIsSendingZone = false;
                }
            });

        }
    }

    private List<Object> uploadSelectedImageList(String token) {
        // Creates the shared UploadManager once; each UploadAsyncTask still makes its own.
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        // The returned list is only presized and stays empty; upload results collect in pathList
        // instead.
        List<Object> imageInfoList = new ArrayList<>(allSelectedPicture.size());
        asyncUploadAllImages(token);
        return imageInfoList;
    }

    /**
     * 向服务器发送添加状态请求
     *
     * @param imageList
     */
    private void sendZone(List<Object> imageList) {
        AddZone req = new AddZone();
        req.setContent(edContent.getText().toString().trim());
        req.setAnonymous(cbox.isChecked() ? 1 : 0);
        req.setZan(zsbZan.isSwitchOpen() ? 1 : 0);
        req.setComment(zsbComment.isSwitchOpen() ? 1 : 0);
        req.setImages(imageList);
        // Type depends on whether a list is passed at all: an empty list still gives type 2.
        req.setType(imageList != null ? 2 : 1);
        // Records separate statistics events for likes switched off and comments switched off.
        if (!zsbZan.isSwitchOpen()) {
            setUMengDataDistribution(3);
        }
        if (!zsbComment.isSwitchOpen()) {
            setUMengDataDistribution(4);
        }
        // 添加状态信息，学生才能匿名
        if (cbox.isChecked()) {
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_STU_SDAY_ANONYMOUS.name(),
                    UMengDataDistribution.ES_STU_SDAY_ANONYMOUS.value());
        }
        // Reads the cached login again, so it assumes the login checked in publishNewZone is still
        // cached.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<IdResp> mCall = mRestService.addNewZone(req, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<IdResp>() {
            @Override
            public void onResponse(Response<IdResp> response, Retrofit retrofit) {
                if (!response.isSuccess()) {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    // On a rejected request, collected image results and the upload count are
                    // reset so a new attempt starts from fresh paths.
                    pathList.clear();
                    mImageUploadedCount = 0;
                }
                // 无论成功失败，都结束发送状态
                hideWaiting();
                mIsSendingZone = false;
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
                mIsSendingZone = false;
            }
        });
    }

    /**
     * 异步上传所有的图片
     *
     * @return
     */
    private boolean asyncUploadAllImages(String token) {
        // pathList must hold one slot per picture before any upload finishes, because
        // addUploadedImageToArrayList uses set(index), which fails on a missing index.
        if (!allSelectedPicture.isEmpty()) {
            pathList.addAll(allSelectedPicture);
        }
        int i = 0;
        // One task per non-empty path, each given the token and its position; the index i counts
        // only the paths actually uploaded.
        for (String imagePath : allSelectedPicture) {
            if (!TextUtils.isEmpty(imagePath)) {
                UploadAsyncTask uploadTask = new UploadAsyncTask();
                uploadTask.execute(imagePath, token, i++);
            }
        }
        // Always returns true; upload outcomes are reported through callbacks, not through this
        // value.
        return true;
    }

    /**
     * 将上传七牛的图片信息添加到集合中，所有图片都上传完毕后才发送状态。
     */
    public void addUploadedImageToArrayList(int index, Object imgInfo) {
        if (pathList != null) {
            // Replaces the path at index with the upload result, so the order of pathList follows
            // the grid order, not the finishing order.
            pathList.set(index, imgInfo);
            mImageUploadedCount++;
            // With three pictures, the third completed upload raises the count to 3 and triggers
            // the send; a failed upload never counts, so the send waits.
            if (mImageUploadedCount >= allSelectedPicture.size()) {
                sendZone(pathList);
            }
        }
    }

    /**
     * Target for deserialising a serialised JSONObject; only its nameValuePairs member, the
     * uploaded file's response fields, is kept and sent to the server.
     */
    class ResponseObject {
        Object nameValuePairs;

        public Object getNameValuePairs() {
            return nameValuePairs;
        }

        public void setNameValuePairs(Object nameValuePairs) {
            this.nameValuePairs = nameValuePairs;
        }
    }

    /**
     * Parameters are, in order, the local file path, the upload token and the picture's index in
     * pathList.
     */
    private class UploadAsyncTask extends AsyncTask<Object, Void, JSONObject> {

        private JSONObject mResponseObject;

        @SuppressWarnings("unchecked")
        @Override
        protected JSONObject doInBackground(Object... params) {
            // The storage key uses the same timestamp-plus-milliseconds scheme as saveSQLite,
            // without the index suffix.
            File imgFile = new File(params[0].toString());
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd-HH:mm:ss");
            String key = formatter.format(new Date()) + "_"
                    + Calendar.getInstance().getTimeInMillis();
            UploadManager uploadManager = new UploadManager();
            uploadManager.put(imgFile, key, params[1].toString(),
                    new UpCompletionHandler() {

                        @Override
                        public void complete(String key, ResponseInfo info,
                                             JSONObject responseObj) {
                            // On success the Qiniu response object is converted to JSON and back
                            // to extract its fields before being stored at the picture's index.
                            if (info.isOK()) {
                                String imgInfo = JsonUtil.objectToJson(responseObj);
                                ResponseObject imageObj = JsonUtil.jsonToBean(imgInfo, ResponseObject.class);
                                ZoneAddNewActivity.this.addUploadedImageToArrayList((Integer) params[2],
                                        imageObj.getNameValuePairs());
                            } else {
                                mResponseObject = null;
                            }
                        }
                    }, null);
            // mResponseObject is only ever set to null, so this task's own result carries no
            // upload data; results travel through addUploadedImageToArrayList.
            return mResponseObject;
        }

    }

    class GridAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater;

        public GridAdapter() {
            layoutInflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // One cell per selected picture plus the trailing add-picture cell.
            return allSelectedPicture.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Copied into a final local so the delete listener removes the picture at the position
            // this cell was bound for.
            final int index = position;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Views are inflated once and reused through the ViewHolder tag, so every state
                // set below must be set again on reuse.
                convertView = layoutInflater.inflate(R.layout.childgrid_item, null);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.child_iv);
                holder.btn = (Button) convertView
                        .findViewById(R.id.child_delete);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cell just past the last picture is the add button: it shows the add icon, hides
            // the delete button and opens the picker.
            if (position == allSelectedPicture.size()) {
                holder.image
                        .setImageBitmap(BitmapFactory.decodeResource(getContext()
                                .getResources(), R.drawable.zone_add_new_photo));
                holder.btn.setVisibility(View.GONE);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectClick();
                    }
                });
                // With nine pictures the add cell sits at position 9 and is hidden, which caps the
                // grid at nine pictures.
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                String filepath = "file://" + allSelectedPicture.get(position);
                ImageLoader.getInstance()
                        .displayImage(filepath, holder.image);

                holder.btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes the path from the selection, then resets the adapter so every
                        // cell is rebuilt with shifted positions.
                        imgFile.remove(allSelectedPicture.get(index));
                        allSelectedPicture.remove(index);
                        gridview.setAdapter(gridAdapter);
                    }
                });
            }
            return convertView;
        }

    }

    public class ViewHolder {
        public Button btn;
        public ImageView image;
    }

    /**
     * Starts a network publish: it marks sending as in progress and zeroes the upload count before
     * any upload can report back.
     */
    Runnable maddNewZoneRunnable = new Runnable() {
        @Override
        public void run() {
            mIsSendingZone = true;
            mImageUploadedCount = 0;
            publishNewZone();
        }
    };

    /**
     * Builds the change notice with ZONE_MSG set to ZONE_ADD, wrapped in a DataChanged for
     * listeners of the zone list.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle b = new Bundle();
        b.putString("ZONE_MSG", "ZONE_ADD");
        return new DataChanged<>(b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only the first touch of a gesture; the event is always passed on, so the touched
        // view still gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * True when the focused view is an EditText and the touch lies outside its window bounds. For
     * a field at left 0, top 200, 720 wide and 100 high, a touch at y 350 returns true and one at
     * y 250 returns false.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            //点击的是输入框区域，保留点击EditText的事件
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A view with no window has a null token, and then nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS keeps a keyboard that the user opened explicitly.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
