/*
 * Shows the signed-in user's zone profile screen, with avatar, nickname and sex icon, and menu
 * entries for personal info, own timeline, liked posts and own comments. setData draws the avatar
 * from the cached UserInfo when there is one, and always requests the zone detail, which fills in
 * the nickname, sex icon and avatar. onResume repeats that request on every resume after the
 * first. A List<String> of picture paths received over EventBus starts an avatar change: the local
 * file is shown, uploaded, and its server path is sent as the new photo through the
 * client-type-specific profile update. EventBus and the USER_DATA_CHANGED receiver are registered
 * in initParams and released in onDestroy.
 */
package com.zenvotra.common.zone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.app.activity.myself.PersonInfoActivity;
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
import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.JsonUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.common.widget.CommonMenuItem;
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
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 我的空间详情
 *
 */
public class ZoneMyDeatilActivity extends BaseTitleActivity {

	/** 头像 **/
	private CircleImageView mUserIcon;
	/** 昵称 **/
	private TextView mUserName;
	/** 性别 **/
	private ImageView mSex;
	/** 我的详情 **/
	private CommonMenuItem cmtDeatil;
	/** 我的空间 **/
	private CommonMenuItem cmtZone;
	/** 我点过的赞 **/
	private CommonMenuItem cmt_zan;
	/** 我的评论 **/
	private CommonMenuItem cmt_pinlun;
	/** 是否学生端 **/
	private boolean isStudentType;
	/**
	 * Its background drawable is picked by client type in onCenterViewCreated.
	 */
	private RelativeLayout mUserLayout;
	/**
	 * Latest zone detail from reqDetail; stays null until a successful response, so until then a
	 * nickname tap does nothing. It is also passed whole to the comments screen.
	 */
	private ZoneSchoolList mInfos;
	/**
	 * Holds the photo sent by reqModifyUserInfo: first the local file path, then the server path
	 * returned by the upload. Its mobile field is sent as it stands.
	 */
	private ModifyData modifyData = new ModifyData();
	/**
	 * Inner info of the cached UserInfo; its photo URL is evicted from Picasso before a newly
	 * picked avatar is drawn.
	 */
	private UserInfo.Info mInfo;
	/**
	 * Set by setData from the cache or by the USER_DATA_CHANGED receiver; its account id is the
	 * KEY_ID for the timeline and liked lists.
	 */
	private UserInfo mUserInfo;
	/**
	 * False until the first onResume, so that resume does not repeat the detail request setData
	 * has just queued. Every later resume refetches the detail.
	 */
	private boolean isUpdate=false;

	@Override
	public void initParams() {
		// Must be paired with the unregister calls in onDestroy, or the activity stays registered
		// after it is destroyed.
		EventBus.getDefault().register(this);
		AppUtil.registBroadcast(getContext(), mUserReceiver, "USER_DATA_CHANGED");
		// Chooses between the student and non-student analytics events in
		// setUMengDataDistribution.
		isStudentType = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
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
		int id = v.getId();
		// Ids are compared against the views bound in onCenterViewCreated, so that method must run
		// before any click arrives.
		if (id == mUserIcon.getId()) {
			new BottomPopup(getContext()).show(getWindow().getDecorView());
		} else if (id == mUserName.getId()) {
			if (mInfos != null) {
				// The current nickname is handed to the edit screen under KEY_RESULT.
				skipToActivity(UpdateNickNameActivity.class, "KEY_RESULT", mInfos.getNickname());
			}
		} else if (id == cmtDeatil.getId()) {
			skipToActivity(PersonInfoActivity.class);
		} else if (id == cmtZone.getId()) {
			// Tab codes: 0 is the timeline, 1 is likes, and 2 is comments.
			setUMengDataDistribution(0);
			skipToActivity(ZoneUserListActivity.class, new String[]{"KEY_TITLE", "KEY_ID"}, new String[]{"个人动态", mUserInfo.getAccountId()});
		} else if (id == cmt_zan.getId()) {
			setUMengDataDistribution(1);
			skipToActivity(ZoneMyListActivity.class, new String[]{"KEY_TITLE", "KEY_ID"}, new String[]{"我点赞的", mUserInfo.getAccountId()});
		} else if (id == cmt_pinlun.getId()) {
			setUMengDataDistribution(2);
			skipToActivity(ZoneCommentsActivity.class, "KEY_RESULT", mInfos);
		}
	}

	/**
	 * Maps the client type and tab to one of six analytics events. Any tab other than 0 or 1 falls
	 * through to the comment event; for example, a student with tab 2 logs
	 * ES_STU_SDAY_MINECOMMENT.
	 */
	private void setUMengDataDistribution(int tab) {
		if (isStudentType){
			if (tab == 0){
				EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_MINETIMELINE.name(),
						UMengDataDistribution.ES_STU_SDAY_MINETIMELINE.value());
			} else if (tab == 1){
				EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_MINEPRIASE.name(),
						UMengDataDistribution.ES_STU_SDAY_MINEPRIASE.value());
			} else {
				EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_MINECOMMENT.name(),
						UMengDataDistribution.ES_STU_SDAY_MINECOMMENT.value());
			}
		} else {
			if (tab == 0){
				EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_MINETIMELINE.name(),
						UMengDataDistribution.ES_SDAY_MINETIMELINE.value());
			} else if (tab == 1){
				EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_MINEPRIASE.name(),
						UMengDataDistribution.ES_SDAY_MINEPRIASE.value());
			} else {
				EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_MINECOMMENT.name(),
						UMengDataDistribution.ES_SDAY_MINECOMMENT.value());
			}

		}
	}

	@Override
	public int centerLayoutId() {
		return R.layout.activity_new_my_details;
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		hideRight();
		mUserIcon = (CircleImageView) findViewById(R.id.my_user_icon);
		mUserName = (TextView) findViewById(R.id.my_user_name);
		mSex = (ImageView) findViewById(R.id.my_user_sex);
		mUserLayout = (RelativeLayout) findViewById(R.id.layout_user);

		cmtDeatil = (CommonMenuItem) findViewById(R.id.cmt_my_detail);
		cmtZone = (CommonMenuItem) findViewById(R.id.cmt_my_zone);
		cmt_zan = (CommonMenuItem) findViewById(R.id.cmt_my_zan);
		cmt_pinlun = (CommonMenuItem) findViewById(R.id.cmt_my_pinlun);
		mUserLayout.setBackgroundResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
				R.drawable.new_my_backgroud_student : R.drawable.new_my_backgroud);
	}

	@Override
	public void setData() {
		// On a cache hit the avatar is drawn at once. On a miss, UserManager is asked to load the
		// user (argument false), and the avatar is drawn only if a USER_DATA_CHANGED broadcast
		// later delivers a UserInfo.
		mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
		if (mUserInfo == null) {
			UserManager.getInstance(getContext()).getUserInfo(false);
		} else {
			refreshUI(mUserInfo);
		}

		// The zone detail is requested whether or not the cache was hit.
		RESTUtil.getRest().executeTask(mreqDetailRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isUpdate){
			RESTUtil.getRest().executeTask(mreqDetailRunnable);
		}else{
			isUpdate = true;
		}
	}

	/**
	 * Loads the photo URL resized to 96x96, with the default drawable as placeholder and on error.
	 * An empty URL shows the default drawable, and a null inner info leaves the icon untouched.
	 * reqDetail also writes mUserIcon, so whichever finishes last is what is shown.
	 */
	private void refreshUI(UserInfo mUserInfo) {
		mInfo = mUserInfo.getUserInfo();
		if (mInfo != null) {
			String icon = mInfo.getPhoto();

			if (!TextUtils.isEmpty(icon)) {
				Picasso.with(getContext()).load(icon).placeholder(R.drawable.info_moren).error(R.drawable.info_moren)
						.resize(96, 96).centerInside().into(mUserIcon);
			}  else {
				Picasso.with(getContext()).load(R.drawable.info_moren).into(mUserIcon);
			}
		}
	}

	@Override
	public void setListener() {
		mUserIcon.setOnClickListener(this);
		mUserName.setOnClickListener(this);
		cmtDeatil.setOnClickListener(this);
		cmtZone.setOnClickListener(this);
		cmt_zan.setOnClickListener(this);
		cmt_pinlun.setOnClickListener(this);
	}

	@Subscribe
	public <T> void onEventMainThread(List<String> picturePaths) {
		// A null or empty list is ignored, and only the first path is used.
		if (picturePaths != null && !picturePaths.isEmpty()) {
			if (mInfo != null && !TextUtils.isEmpty(mInfo.getPhoto())) {
				// Evicts the old photo URL from Picasso's cache so a later load of that URL is not
				// served from its cached copy.
				Picasso.with(getContext()).invalidate(mInfo.getPhoto());
			}
			// The local path is stored first so that the preview and the upload both read it from
			// modifyData.
			modifyData.setPhoto(picturePaths.get(0));
			Picasso.with(getContext()).load(new File(modifyData.photo)).placeholder(R.drawable.info_moren)
					.error(R.drawable.info_moren).resize(96, 96).centerCrop().into(mUserIcon);
			upload(new File(modifyData.photo));
		}
	}

	/**
	 * Does nothing, with no message, unless a cached LoginResp exists. onResponse reads the body
	 * as a JSON list and keeps its first entry as modifyData.photo, returning true only then; a
	 * read failure returns false. onFinished queues the profile update on true, and on false hides
	 * the waiting indicator and shows a failure toast.
	 */
	private void upload(final File uploadFile) {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp != null) {
			UploadManager mUploadManager = new UploadManager(getContext(), null);
			mUploadManager.addNewSyncUpload(uploadFile, mLoginResp.getAccessToken(), new HttpSyncListener() {
				@Override
				public boolean onResponse(ResponseStream stream) {
					boolean flag = false;
					try {
						// The local file is deleted before the response is read, so it is gone
						// even when parsing fails.
						uploadFile.delete();
						String result = stream.readString();
						List<String> paths = JsonUtil.jsonToList(result);
						if (paths != null && !paths.isEmpty()) {
							modifyData.setPhoto(paths.get(0));
							flag = true;
						}
					} catch (IOException e) {
						flag = false;
					}
					return flag;
				}

				@Override
				public void onFinished(Boolean result) {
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

	/**
	 * Wraps the update so it can be queued on RESTUtil's executor from the upload callback.
	 */
	private Runnable modifyUserInfoRunnable = new Runnable() {
		@Override
		public void run() {
			reqModifyUserInfo();
		}
	};

	/**
	 * Needs a cached login. It sends account id, mobile, photo and token to the "uc" service's
	 * teacher or student endpoint, chosen by client type. Only a successful response whose body
	 * reports isResult shows the success toast, reloads the user and logs the avatar and submit
	 * analytics events.
	 */
	private void reqModifyUserInfo() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getService("uc");
			Call<ResultResp> mCall = null;
			ClientType mClientType = AppUtil.getClientType(getContext());
			if (ClientType.TEACHER == mClientType) {
				mCall = mRestService.modifyTeacherInfo(mLoginResp.getAccountId(), modifyData.mobile, modifyData.photo,
						mLoginResp.getAccessToken());
			} else if (ClientType.STUDENT == mClientType) {
				mCall = mRestService.modifyStudentInfo(mLoginResp.getAccountId(), modifyData.mobile, modifyData.photo,
						mLoginResp.getAccessToken());
			}

			mCall.enqueue(new Callback<ResultResp>() {

				@Override
				public void onResponse(Response<ResultResp> response, Retrofit retrofit1) {
					if (response.isSuccess()) {
						ResultResp mResultResp = response.body();
						if (mResultResp != null && mResultResp.isResult()) {
							ToastManager.getInstance(getContext()).show("修改成功");
							// The argument true differs from the false used in setData.
							UserManager.getInstance(getContext()).getUserInfo(true);
							if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
								EventUtil.setMobclickAgentEvent(getContext(),UMengDataDistribution.ES_STU_MINE_HEADIMG.name(),UMengDataDistribution.ES_STU_MINE_HEADIMG.value());
							} else {
								EventUtil.setMobclickAgentEvent(getContext(),UMengDataDistribution.ES_MINE_HEADIMG.name(),UMengDataDistribution.ES_MINE_HEADIMG.value());
							}
							EventUtil.setMobclickAgentEvent(getContext(),UMengDataDistribution.ES_MINE_SUBMIT.name(),UMengDataDistribution.ES_MINE_SUBMIT.value());
						}
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
					// The waiting indicator is hidden after both the success and the error-body
					// branches; onFailure hides it as well.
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

	/**
	 * Shared by setData and onResume, so both trigger the same detail request.
	 */
	Runnable mreqDetailRunnable = new Runnable() {
		@Override
		public void run() {
			reqDetail();
		}
	};

	/**
	 * Needs a cached login; it requests the "sday" zone detail with the access token. A non-null
	 * body replaces mInfos and sets the avatar, sex icon and nickname. A non-success response goes
	 * to ErrorParseHelper, and a transport failure shows a toast.
	 */
	private void reqDetail() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
			Call<ZoneSchoolList> mCall = mRestService.getMyDetail(mLoginResp.getAccessToken());
			mCall.enqueue(new Callback<ZoneSchoolList>() {

				@Override
				public void onResponse(Response<ZoneSchoolList> response, Retrofit retrofit1) {
					if (response.isSuccess()) {
						ZoneSchoolList mListResp = response.body();
						if (mListResp != null) {
							mInfos = mListResp;
							EaseUserUtils.setUserWebAvatar(getContext(), mInfos.getAvatar(), mUserIcon);
							// Sex 0 selects sex_formale, and any other value selects sex_male.
							if (mInfos.getSex() == 0) {
								mSex.setImageResource(R.drawable.sex_formale);
							} else {
								mSex.setImageResource(R.drawable.sex_male);
							}
							mUserName.setText(mInfos.getNickname());
						}
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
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
	 * Loads a UserInfo from the cache named by the KEY_CACHE_NAME extra, then replaces mUserInfo
	 * and redraws the avatar. A null result changes nothing.
	 */
	BroadcastReceiver mUserReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("USER_DATA_CHANGED".equals(action)) {
				String fileName = intent.getStringExtra("KEY_CACHE_NAME");
				UserInfo mUserInfo = AppUtil.getCacheResp(context, fileName);
				if (mUserInfo != null) {
					ZoneMyDeatilActivity.this.mUserInfo = mUserInfo;
					refreshUI(mUserInfo);
				}
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the registrations in initParams.
		EventBus.getDefault().unregister(this);
		AppUtil.unregistBroadcast(getContext(), mUserReceiver);
	}
}
