/*
 * Shows one chat contact's profile. `setData` reads the `userId` and `isChat` extras, submits a
 * `userinfoRunnable` whose `reqUserinfo` fetches the profile, and records in `isFriend` whether
 * the contact is the current user, a contact or neither. The response handler fills the text views
 * and decides which detail rows, which action-button label and whether the whole `all_info` block
 * to show, from the account type, `isFriend`, `isChat` and the client type. `setListener` wires
 * the button, the avatar and the title popup; the popup's only action clears the local
 * conversation with this user.
 */
package com.zenvotra.common.ease.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.app.activity.ImageDetailActivity;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.ease.DemoHelper;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.top.ActionItem;
import com.zenvotra.common.widget.top.TitleRightPopup;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class LinkmanDetailsActivity extends BaseTitleActivity
		implements
			TitleRightPopup.OnItemOnClickListener {

	private LinearLayout linkman_sex_layout;
	private LinearLayout linkman_id_layout;
	private LinearLayout linkman_major_layout;
	private LinearLayout linkman_class_layout;
	private LinearLayout linkman_bedroom_layout;
	private LinearLayout linkman_phone_layout;
	private LinearLayout linkman_department_layout;
	private LinearLayout linkman_address_layout;
	private TextView TvPhone;
	private TextView TvDepartment;
	private TextView TvId;
	private TextView TvAddress;
	private TextView TvMajor;
	private TextView TvClass;
	private TextView TvBedRoom;
	private TextView userName;
	private TextView userSex;
	private ImageView userImg;
	private Button osBtn;
	private LinearLayout all_info;
	/**
	 * IM id of the contact being shown, taken from the "userId" intent extra; used for the profile
	 * request, the contact check, the chat/add screens and clearing history.
	 */
	private String userId;
	/**
	 * True when opened from a chat screen; it hides the title-right button and collapses
	 * `all_info` for contacts.
	 */
	private boolean isChat;
	/**
	 * One of "mySelf", "Friend" or "noFriend", set in `setData`; both the button click and the
	 * response handler branch on it.
	 */
	private String isFriend;
	private ListView lv_family_detail;
	private LinkmanDetailFamilyAdapter mAdapter;
	/**
	 * Wraps `reqUserinfo` as a `Runnable` so it can be handed to the REST executor in `setData`.
	 */
	private class userinfoRunnable implements Runnable {
		private String imId;

		private userinfoRunnable(String imId) {
			this.imId = imId;
		}

		@Override
		public void run() {
			reqUserinfo(imId);
		}
	}
	/**
	 * Null until a successful, non-empty profile response arrives; the avatar click checks for
	 * this, and the chat branch of the button click reads the name from it.
	 */
	private UserInfo mUserInfo;

	/**
	 * Title-right menu; its action index 0 is the one `onItemClick` handles.
	 */
	private TitleRightPopup mRightPopup;

	@Override
	public int centerLayoutId() {
		return R.layout.activity_linkman_details;
	}

	@Override
	public void onCenterViewCreated(View view) {
		// The title-right button starts hidden.
		hideRight();
		mRightPopup = new TitleRightPopup(getContext());
		initRightPopupData();
	}

	/**
	 * Adds exactly one action, so it sits at position 0; the icon follows the client type, as the
	 * button background does in `initParams`.
	 */
	private void initRightPopupData() {
		mRightPopup
				.addAction(new ActionItem(getContext(), "删除聊天记录",
						AppUtil.getClientType(getContext()).equals(
								ClientType.STUDENT)
								? R.drawable.delt_student
								: R.drawable.delt));
	}

	@Override
	public void initParams() {
		all_info = (LinearLayout) findViewById(R.id.all_info);
		linkman_major_layout = (LinearLayout) findViewById(R.id.linkman_major_layout);
		linkman_class_layout = (LinearLayout) findViewById(R.id.linkman_class_layout);
		linkman_bedroom_layout = (LinearLayout) findViewById(R.id.linkman_bedroom_layout);
		linkman_phone_layout = (LinearLayout) findViewById(R.id.linkman_phone_layout);
		linkman_department_layout = (LinearLayout) findViewById(R.id.linkman_department_layout);
		linkman_sex_layout = (LinearLayout) findViewById(R.id.linkman_sex_layout);
		linkman_id_layout = (LinearLayout) findViewById(R.id.linkman_id_layout);
		linkman_address_layout = (LinearLayout) findViewById(R.id.linkman_address_layout);
		TvPhone = (TextView) findViewById(R.id.linkman_phone_tv);
		TvDepartment = (TextView) findViewById(R.id.linkman_department_tv);
		TvId = (TextView) findViewById(R.id.linkman_id_tv);
		TvAddress = (TextView) findViewById(R.id.linkman_addresss_tv);
		TvMajor = (TextView) findViewById(R.id.linkman_major_tv);
		TvClass = (TextView) findViewById(R.id.linkman_class_tv);
		TvBedRoom = (TextView) findViewById(R.id.linkman_bedroom_tv);
		userName = (TextView) findViewById(R.id.linkman_name_tv);
		userSex = (TextView) findViewById(R.id.linkman_gender_tv);
		userImg = (ImageView) findViewById(R.id.linkman_head_portrait);
		osBtn = (Button) findViewById(R.id.linkman_os_button);
		lv_family_detail = (ListView) findViewById(R.id.lv_linkmandetail_family);
		// The action button stays hidden until the profile response decides its label and
		// visibility.
		osBtn.setVisibility(View.GONE);
		osBtn.setBackgroundResource(AppUtil.getClientType(getContext()).equals(
				ClientType.STUDENT)
				? R.drawable.common_item_corners_click_green_selector
				: R.drawable.common_item_corners_click_blue_selector);
	}

	@Override
	public void setData() {
		userId = getIntent().getStringExtra("userId");
		isChat = getIntent().getBooleanExtra("isChat", false);
		// The request is submitted before `isFriend` is computed below, and the response handler
		// reads `isFriend`.
		RESTUtil.getRest().executeTask(new userinfoRunnable(userId));
		// The current user gets "mySelf"; anyone else is looked up in the helper's contact map.
		if (EMChatManager.getInstance().getCurrentUser().equals(userId))
			isFriend = "mySelf";
		else {
			try {
				if (DemoHelper.getInstance().getContactList()
						.containsKey(userId)) {
					isFriend = "Friend";
				} else {
					isFriend = "noFriend";
				}
			} catch (Exception e) {
				isFriend = "noFriend";
				osBtn.setEnabled(false);
				ToastManager.getInstance(getActivity()).show("暂未连接聊天服务器");
			}
		}
		if (isChat) {
			hideRight();
		}
	}

	@Override
	public void setListener() {
		mRightPopup.setItemOnClickListener(this);
		osBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "noFriend" goes to the add-friend screen with the id as "toAddUsername";
				// "Friend" and "mySelf" open the chat, titled with the loaded name.
				if (isFriend.equals("noFriend")) {
					skipToActivity(AddReasonActivity.class,
							new String[]{"toAddUsername"},
							new String[]{userId});
				} else {
					skipToActivity(
							ChatActivity.class,
							new String[]{"userId", "title"},
							new String[]{
									userId,
									mUserInfo.getUserInfo().getName()});
					// This screen is closed after opening the chat, so back from the chat skips
					// the profile.
					finish();
				}
			}
		});
		userImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// user info may not be loaded yet
				if (mUserInfo == null) {
					return;
				}
				skipToActivity(ImageDetailActivity.class,
						new String[]{"KEY_IMG_URL"},
						new String[]{mUserInfo.getUserInfo().getPhoto()});
			}
		});
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onItemClick(ActionItem item, int position) {
		// Index 0 is the single action added in `initRightPopupData`; it removes the local
		// conversation with `userId`.
		if (position == 0) {// 清空聊天记录
			EMChatManager.getInstance().clearConversation(userId);
			ToastManager.getInstance(getApplicationContext()).show(
					getResources().getString(R.string.messages_are_empty));
		}
	}

	@Override
	public void leftClick(View view) {
		finish();
	}

	@Override
	public void rightClick(View view) {
		// The popup is anchored to the clicked view's parent.
		mRightPopup.show((View) view.getParent());
	}

	@Override
	public void onOtherClick(View v) {
		// do nth..
	}

	private void reqUserinfo(String imId) {
		// The access token comes from the cached login response; with no cached login, no request
		// is made and every row stays hidden.
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
				LoginResp.class);
		if (null != mLoginResp) {
			RESTService mRestService = RESTUtil.getRest().getService("uc");
			Call<UserInfo> mCall = mRestService.userInfo(imId,
					mLoginResp.getAccessToken());
			mCall.enqueue(new retrofit.Callback<UserInfo>() {
				@Override
				public void onResponse(
						Response<UserInfo> response,
						Retrofit retrofit) {
					// A non-success HTTP status goes to `ErrorParseHelper` below; a success with
					// an empty body changes nothing.
					if (response.isSuccess()) {
						mUserInfo = response.body();
						if (null != mUserInfo) {
							EaseUserUtils.setUserWebAvatar(
									getActivity(), mUserInfo
											.getUserInfo()
											.getPhoto(),
									userImg);
							TvMajor.setText(mUserInfo
									.getUserInfo()
									.getMajorName());
							TvClass.setText(mUserInfo
									.getUserInfo()
									.getClassName());
							TvBedRoom.setText(mUserInfo
									.getUserInfo()
									.getDormNo());
							TvPhone.setText(mUserInfo
									.getUserInfo().getPhone());
							TvId.setText(mUserInfo
									.getUserInfo().getStudNo());
							TvDepartment
									.setText(mUserInfo
											.getUserInfo()
											.getDepartmentName());
							userName.setText(mUserInfo
									.getUserInfo().getName());
							userSex.setText(mUserInfo
									.getUserInfo().getSex());
							// Account type 1 shows phone, class, dorm, major and sex. The id row
							// is added only for a teacher client. Type 2 shows sex, department and
							// phone. Any other value reveals no rows.
							if (mUserInfo.getAccountType() == 1) {
								linkman_phone_layout
										.setVisibility(View.VISIBLE);
								linkman_class_layout
										.setVisibility(View.VISIBLE);
								linkman_bedroom_layout
										.setVisibility(View.VISIBLE);
								linkman_major_layout.setVisibility(View.VISIBLE);
								if (AppUtil.getClientType(getContext())
										.equals(ClientType.TEACHER)) {
									linkman_id_layout.setVisibility(View.VISIBLE);
								}
								linkman_sex_layout.setVisibility(View.VISIBLE);

								// Example: a "Friend" opened with `isChat` true hides both the
								// info block and the button, since a chat is already open; opened
								// elsewhere it shows "发送消息".
								if (isFriend.equals("noFriend")) {
									osBtn.setText("加为好友");
									osBtn.setVisibility(View.VISIBLE);
									if (isChat) {
										all_info.setVisibility(View.GONE);
									}
								} else if (isFriend.equals("Friend")) {
									osBtn.setText("发送消息");
									if (isChat) {
										all_info.setVisibility(View.GONE);
										osBtn.setVisibility(View.GONE);
									} else {
										osBtn.setVisibility(View.VISIBLE);
									}
								} else {
									all_info.setVisibility(View.GONE);
									osBtn.setVisibility(View.GONE);
								}
								// Teacher clients also get the family address text and the
								// guardian list.
								if (AppUtil.getClientType(getContext())
										.equals(ClientType.TEACHER)) {
									TvAddress.setText(mUserInfo
											.getUserInfo()
											.getFamilyAddress());
									// The address row and guardian list are shown only when the
									// guardian list is non-null and non-empty; otherwise the
									// address text is set but its row stays hidden.
									if (null != mUserInfo
											.getUserInfo()
											.getGuardianInfo()
											&& !mUserInfo
													.getUserInfo()
													.getGuardianInfo()
													.isEmpty()) {
										linkman_address_layout
												.setVisibility(View.VISIBLE);
										lv_family_detail
												.setVisibility(View.VISIBLE);
										// A fresh adapter is built on each response and bound
										// before its data is set.
										mAdapter = new LinkmanDetailFamilyAdapter(
												lv_family_detail,
												R.layout.layout_linkmandetail_family_item);
										lv_family_detail
												.setAdapter(mAdapter);
										mAdapter.setData(mUserInfo
												.getUserInfo()
												.getGuardianInfo());
									}
								}
							} else if (mUserInfo.getAccountType() == 2) {
								linkman_sex_layout.setVisibility(View.VISIBLE);
								linkman_department_layout
										.setVisibility(View.VISIBLE);
								linkman_phone_layout
										.setVisibility(View.VISIBLE);
								if (isFriend.equals("Friend")) {
									osBtn.setText("发送消息");
									if (isChat) {
										all_info.setVisibility(View.GONE);
										osBtn.setVisibility(View.GONE);
									} else {
										osBtn.setVisibility(View.VISIBLE);
									}
								} else if (isFriend.equals("mySelf")) {
									osBtn.setVisibility(View.GONE);
									all_info.setVisibility(View.GONE);
								} else {
									osBtn.setText("加为好友");
									osBtn.setVisibility(View.VISIBLE);
									// A non-friend opened from chat loses the info block, but the
									// sex row is set visible again.
									if (isChat) {
										all_info.setVisibility(View.GONE);
										linkman_sex_layout
												.setVisibility(View.VISIBLE);
									}
								}
							}
						}
					} else {
						ErrorParseHelper.parseErrorMsg(
								getContext(),
								response.errorBody());
					}
				}

				@Override
				public void onFailure(Throwable throwable) {
					// Failure is only logged; the views keep their initial hidden state.
					LogUtils.e(throwable.getLocalizedMessage());
					LogUtils.d("请求失败...");
				}
			});
		}
	}

	/**
	 * Binds one guardian per row: name, phone and relationship; tapping the phone starts a call.
	 */
	private class LinkmanDetailFamilyAdapter
			extends
				CommonAdapter<UserInfo.Info.GuardianInfo> {
		public LinkmanDetailFamilyAdapter(AbsListView view,
				int itemLayoutResId) {
			super(view, itemLayoutResId);
		}
		@Override
		public void convert(ViewHolder mHolder,
				final UserInfo.Info.GuardianInfo item, boolean isScrolling) {
			mHolder.setText(R.id.linkman_name_tv, item.getGuardianName())
					.setText(R.id.linkman_phone_tv, item.getGuardianPhone())
					.setText(R.id.linkman_relation_tv,
							item.getRelationship())
					.setOnClickListener(R.id.linkman_phone_tv,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// `ACTION_CALL` dials at once rather than opening the dialer,
									// and Android requires the `CALL_PHONE` permission for it.
									Intent phoneIntent = new Intent(
											"android.intent.action.CALL",
											Uri.parse("tel:"
													+ item.getGuardianPhone()));
									startActivity(phoneIntent);
								}
							});
		}
	}

	/**
	 * These lifecycle overrides only delegate to the superclass.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
