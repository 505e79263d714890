/*
 * Shows the signed-in user's colleague groups as an expandable list with a pinned group header,
 * loading members for each group only when its rows are first drawn. setData queues a request for
 * the group list, and its reply fills simpleInfos and refreshes the adapter. Expanding a group
 * makes getChildView queue a member request, and its reply fills that group's member list and
 * saves the members as local Contacts. The pinned header comes from the adapter's header
 * callbacks, which draw into mTreeHeaderView. simpleInfos is shared by the network callbacks and
 * every adapter method.
 */
package com.zenvotra.common.ease.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.db.DBManager;
import com.zenvotra.common.db.bean.Contacts;
import com.zenvotra.common.ease.widget.IphoneTreeView;
import com.zenvotra.common.ease.widget.TreeHeaderView;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.GroupSimpleInfo;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CircleTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class TeacherContactWorkMateActivity extends BaseTitleActivity {

	private LayoutInflater mInflater;
	private IphoneTreeView iphoneTreeView;
	private TreeHeaderView mTreeHeaderView;
	private FrameLayout frameLayout;

	/**
	 * Group icon colors, picked by groupPosition modulo 4, so group 5 gets index 1.
	 */
	private static final String[] BEDROOM_ICON_COLOR = { "#8dd0f2", "#9bd4b8",
			"#e9c89d", "#bdcbf4" };

	private IphoneTreeViewAdapter madapter;

	private List<GroupSimpleInfo> simpleInfos = new ArrayList<GroupSimpleInfo>();
	/**
	 * Cached from the tree view the first time a child row is drawn while either value is still
	 * zero.
	 */
	private int mHeaderViewWidth = 0, mHeaderViewHeight = 0;

	@Override
	public void leftClick(View v) {
		// Closes the screen from the title bar's left button.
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
		return R.layout.activity_contact;
	}

	@Override
	public void onCenterViewCreated(View rootView) {

		hideRight();

		mTreeHeaderView = (TreeHeaderView) findViewById(R.id.tree_headerview);
		mInflater = LayoutInflater.from(this);
		iphoneTreeView = (IphoneTreeView) findViewById(R.id.iphone_tree_view);
		frameLayout = (FrameLayout) findViewById(R.id.contact_treeview);
		iphoneTreeView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		simpleInfos = new ArrayList<GroupSimpleInfo>();

		// The search row opens the teacher contact search, passing a query type under
		// KEY_QUERY_TYPE.
		RelativeLayout view = (RelativeLayout) this.findViewById(R.id.rl_query);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				skipToActivity(TeacherSeacherContactAcitvity.class,
						"KEY_QUERY_TYPE", "老师");
			}
		});
		// The pinned header starts hidden; redrawHeaderView shows it once the list decides one
		// should be drawn.
		mTreeHeaderView.setVisibility(View.GONE);
		frameLayout.setPadding(0, 0, 0, 0);
	}

	@Override
	public void initParams() {
		// The title bar text comes from the "title" extra of the launching intent.
		setMiddleTxt(getIntent().getStringExtra("title"));
	}

	@Override
	public void setData() {
		// Fetches page 1 with page size 1000, so a single request is expected to return all
		// groups.
		RESTUtil.getRest().executeTask(
				new reqSimpleRunnable(1, 1000));

		iphoneTreeView.setHeaderView(getLayoutInflater().inflate(
				R.layout.list_header_view, iphoneTreeView, false));
		iphoneTreeView.setGroupIndicator(null);
		madapter = new IphoneTreeViewAdapter();
		iphoneTreeView.setAdapter(madapter);
	}

	@Override
	public void setListener() {
		// Tapping the pinned header collapses the last expanded group through the tree view.
		mTreeHeaderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				iphoneTreeView.collapseLastGroup();
			}
		});
	}

	/**
	 * Query the group list
	 */
	private void reqSimple(final int nextPage, final int pageSize) {
		// Needs a cached login response for its access token; if none is cached, no request is
		// sent.
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
				LoginResp.class);
		if (mLoginResp != null) {

			RESTService mRestService = RESTUtil.getRest().getService("uc");

			Call<ListResp<GroupSimpleInfo>> mCall = mRestService.getsimple(
					mLoginResp.getAccessToken(), pageSize, nextPage);
			mCall.enqueue(new retrofit.Callback<ListResp<GroupSimpleInfo>>() {

				@Override
				public void onResponse(
						Response<ListResp<GroupSimpleInfo>> response,
						Retrofit retrofit) {

					if (response.isSuccess()) {
						ListResp<GroupSimpleInfo> simpleInfoListResp = response
								.body();
						if (simpleInfoListResp != null) {

							// Replaces the whole group list, so any member lists loaded earlier
							// are dropped along with the old groups.
							simpleInfos = simpleInfoListResp.getRows();
							madapter.notifyDataSetChanged();
						} else {
							// A successful reply with an empty body is shown the same way as a
							// failed request.
							showNoData("暂无数据");
						}
					} else {
						showNoData("暂无数据");
						ErrorParseHelper.parseErrorMsg(getContext(),
								response.errorBody());
					}
					hideWaiting();
				}

				@Override
				public void onFailure(Throwable throwable) {
					hideWaiting();
					showNoData("暂无数据");
					ToastManager.getInstance(getContext()).show("请求失败");
				}
			});

		}
	}
	
	// 获取分组内成员
	private void reqSimpleUser(final int nextPage, final int pageSize,
			String groupId, final int position) {
		// Like reqSimple, this sends nothing without a cached login response; position is the
		// group's index in simpleInfos when the request was made.
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
				LoginResp.class);
		if (mLoginResp != null) {

			RESTService mRestService = RESTUtil.getRest().getService("uc");

			Call<ListResp<GroupSimpleInfo.GroupUserInfo>> mCall = mRestService
					.getsimpleUserinfo(mLoginResp.getAccessToken(), groupId,
							pageSize, nextPage);
			mCall.enqueue(new retrofit.Callback<ListResp<GroupSimpleInfo.GroupUserInfo>>() {

				@Override
				public void onResponse(
						Response<ListResp<GroupSimpleInfo.GroupUserInfo>> response,
						Retrofit retrofit) {

					if (response.isSuccess()) {
						ListResp<GroupSimpleInfo.GroupUserInfo> simpleInfoListResp = response
								.body();
						if (simpleInfoListResp != null) {
							List<GroupSimpleInfo.GroupUserInfo> datas = simpleInfoListResp
									.getRows();
							// Collects leader entries and puts them at the head, then reverses the
							// list. For example, [A, L, B] with L as leader becomes [L, A, B] and
							// then [B, A, L].
							List<GroupSimpleInfo.GroupUserInfo> firstdatas = new ArrayList<GroupSimpleInfo.GroupUserInfo>();
							for (int i = 0; i < datas.size(); i++) {
								if (datas.get(i).isLeader()) {
									firstdatas.add(datas.get(i));
									datas.remove(datas.get(i));
								}
							}
							datas.addAll(0, firstdatas);
							Collections.reverse(datas);
							// Filling the member list switches getChildrenCount from peopleNum to
							// the real member count.
							simpleInfos.get(position).setGroupUserInfo(datas);
							saveContacts(datas);
							madapter.notifyDataSetChanged();
						} else {
							// A null list keeps the group counting peopleNum placeholder rows, so
							// drawing them again queues a new request.
							simpleInfos.get(position).setGroupUserInfo(null);
						}
					} else {
						simpleInfos.get(position).setGroupUserInfo(null);
						ErrorParseHelper.parseErrorMsg(getContext(),
								response.errorBody());
					}
					hideWaiting();
				}

				@Override
				public void onFailure(Throwable throwable) {
					simpleInfos.get(position).setGroupUserInfo(null);
					hideWaiting();
				}
			});

		}
	}

	/**
	 * Copies each member's IM id, name, photo and phone into a Contacts row and writes them all to
	 * the local database in one call.
	 */
	private void saveContacts(List<GroupSimpleInfo.GroupUserInfo> datas) {

		List<Contacts> result = new ArrayList<Contacts>();
		for (GroupSimpleInfo.GroupUserInfo bean : datas) {
			Contacts mContacts = new Contacts();
			mContacts.setUserName(bean.getImId());
			mContacts.setNick(bean.getName());
			mContacts.setAvatar(bean.getPhoto());
			mContacts.setMobile(bean.getPhone());
			result.add(mContacts);
		}
		DBManager.initialized(getContext()).saveOrUpdateAll(result);
	}

	/**
	 * Drives both the expandable list and its pinned header. Group rows come straight from
	 * simpleInfos, and child rows come from each group's member list once it has been fetched.
	 */
	public class IphoneTreeViewAdapter extends BaseExpandableListAdapter
			implements IphoneTreeView.IphoneTreeHeaderAdapter {

		/**
		 * Records, per group position, the header click status the tree view reports; groups with
		 * no entry read as 0.
		 */
		private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return simpleInfos.get(groupPosition).getGroupUserInfo()
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Guards the first layout pass, before the group list has arrived.
			if (simpleInfos.isEmpty()) {
				return 0;
			}
			GroupSimpleInfo info = simpleInfos.get(groupPosition);
			// Before members are loaded the group reports its peopleNum as the child count, so an
			// expanded group shows that many rows and getChildView can start the fetch.
			return info.getGroupUserInfo() != null ? info.getGroupUserInfo()
					.size() : info.getPeopleNum();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return simpleInfos.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return simpleInfos.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.layout_contact_team_item, null);
			}
			RelativeLayout layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_UserInfo);
			final TextView userdescTextView = (TextView) convertView
					.findViewById(R.id.user_desc);
			final ImageView usericonImg = (ImageView) convertView
					.findViewById(R.id.user_icon);
			final ImageView sexImg = (ImageView) convertView
					.findViewById(R.id.user_sex);
			ImageView phoneImg = (ImageView) convertView
					.findViewById(R.id.iv_phone);
			ImageView msgImg = (ImageView) convertView
					.findViewById(R.id.iv_msg);
			TextView headTextView = (TextView) convertView
					.findViewById(R.id.user_headteacher);

			// A product of zero means at least one size has not been read yet, so the header size
			// is read again until both are non-zero.
			if (mHeaderViewWidth * mHeaderViewHeight == 0
					&& iphoneTreeView != null) {
				mHeaderViewWidth = iphoneTreeView.getHeaderViewWidth();
				mHeaderViewHeight = iphoneTreeView.getHeaderViewHeight();
			}

			// A group without a member list gets a member request and a loading indicator. The row
			// is returned unbound and is drawn with real data after the reply calls
			// notifyDataSetChanged.
			if (simpleInfos.get(groupPosition).getGroupUserInfo() == null) {
				showWaiting("数据加载中…");
				RESTUtil.getRest().executeTask(
						new reqSimpleUserRunnable(1, 1000, simpleInfos.get(
										groupPosition).getGroupId(),
								groupPosition));

			} else {
				final GroupSimpleInfo.GroupUserInfo mData = simpleInfos.get(groupPosition)
						.getGroupUserInfo().get(childPosition);
				if (mData != null) {
					userdescTextView.setText(mData.getName());
					EaseUserUtils.setUserWebAvatar(getContext(),
							mData.getPhoto(), usericonImg);

					// The sex icon is male only for the exact value "男"; any other value gets the
					// other icon.
					if (mData.getSex().equals("男")) {
						sexImg.setImageDrawable(getResources().getDrawable(
								R.drawable.sex_male));
					} else {
						sexImg.setImageDrawable(getResources().getDrawable(
								R.drawable.sex_formale));
					}

					if (mData.isLeader()) {
						headTextView.setVisibility(View.VISIBLE);
					} else {
						headTextView.setVisibility(View.GONE);
					}

					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							skipToActivity(LinkmanDetailsActivity.class,
									new String[] { "userId" },
									new String[] { mData.getImId() });
						}
					});
					phoneImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// ACTION_CALL places the call straight away rather than opening the
							// dialer, which on Android needs the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + mData.getPhone()));
							startActivity(intent);
						}
					});
					msgImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// The chat title is looked up again from simpleInfos by position when
							// the icon is tapped, not taken from mData.
							skipToActivity(ChatActivity.class, new String[] {
									"userId", "title" }, new String[] {
									mData.getImId(),
									simpleInfos.get(groupPosition)
											.getGroupUserInfo()
											.get(childPosition).getName() });
						}
					});
				}
			}
			return convertView;
		}

		@Override
		public View getGroupView(final int groupPosition,
				final boolean isExpanded, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.em_friends_item, null);
			}
			CircleTextView content = (CircleTextView) convertView
					.findViewById(R.id.bedroom_icon);
			RelativeLayout layout = (RelativeLayout) convertView
					.findViewById(R.id.rllyt_myfriends);
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.bedroom_desc);
			ImageView iv_arrows = (ImageView) convertView
					.findViewById(R.id.iv_arrows);
			if (simpleInfos != null) {
				GroupSimpleInfo simpleInfo = simpleInfos.get(groupPosition);
				// Uses the same color cycle and title format as configureTreeHeader so the pinned
				// header matches the row it stands for.
				content.setCircleColor(BEDROOM_ICON_COLOR[groupPosition
						% BEDROOM_ICON_COLOR.length]);
				content.setText(StringUtil.getFirstChinese(simpleInfo.getName()));
				tv_name.setText(simpleInfo.getName() + " （"
						+ simpleInfo.getPeopleNum() + "）");
				if (isExpanded) {
					iv_arrows.setImageDrawable(getResources().getDrawable(
							R.drawable.arrows_bottom));
				} else {
					iv_arrows.setImageDrawable(getResources().getDrawable(
							R.drawable.arrows_right));
				}
			}
			return convertView;
		}

		// 0: header hidden, 1: header visible, 2: header pushed up
		@Override
		public int getTreeHeaderState(int groupPosition, int childPosition) {
			// childPosition -1 means the group row itself rather than one of its children.
			final int childCount = getChildrenCount(groupPosition);
			// The first group's own row is at the top of the list, so no pinned copy is needed.
			if (groupPosition == 0 && childPosition == -1) {
				return PINNED_HEADER_GONE;
			} else if (childPosition == childCount - 1
					&& (childPosition != -1 || iphoneTreeView.isGroupExpanded(groupPosition))) {
				return PINNED_HEADER_PUSHED_UP;
			} else if (childPosition == -1
					&& !iphoneTreeView.isGroupExpanded(groupPosition)) {
				return PINNED_HEADER_GONE;
			} else {
				return PINNED_HEADER_VISIBLE;
			}
		}

		/**
		 * Binds the pinned header the same way getGroupView binds a group row.
		 */
		@Override
		public void configureTreeHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			CircleTextView content = (CircleTextView) header
					.findViewById(R.id.bedroom_icon);
			TextView tv_name = (TextView) header
					.findViewById(R.id.bedroom_desc);
			if (simpleInfos != null) {
				GroupSimpleInfo simpleInfo = simpleInfos.get(groupPosition);
				content.setCircleColor(BEDROOM_ICON_COLOR[groupPosition
						% BEDROOM_ICON_COLOR.length]);
				content.setText(StringUtil.getFirstChinese(simpleInfo.getName()));
				tv_name.setText(simpleInfo.getName() + " （"
						+ simpleInfo.getPeopleNum() + "）");
			}
		}

		@Override
		public void onHeadViewClick(int groupPosition, int status) {
			// Called by the tree view when the header is clicked; the stored status is read back
			// by getHeadViewClickStatus.
			groupStatusMap.put(groupPosition, status);
		}

		@Override
		public int getHeadViewClickStatus(int groupPosition) {
			if (groupStatusMap.containsKey(groupPosition)) {
				return groupStatusMap.get(groupPosition);
			} else {
				return 0;
			}
		}

		@Override
		public void redrawHeaderView(View view, boolean canDraw) {
			// The tree view decides whether a header should show; this draws the given view into
			// the separate TreeHeaderView or hides it.
			if (canDraw) {
				mTreeHeaderView.redrawView(view);
				mTreeHeaderView.setVisibility(View.VISIBLE);
			} else {
				mTreeHeaderView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Wraps reqSimple so RESTUtil's executor can start it; the page arguments are fixed when the
	 * runnable is built.
	 */
	private class reqSimpleRunnable implements Runnable {
		private int nextPage;
		private int pageSize;

		private reqSimpleRunnable(int nextPage, int pageSize) {
			this.nextPage = nextPage;
			this.pageSize = pageSize;
		}

		@Override
		public void run() {
			reqSimple(nextPage, pageSize);
		}
	}

	/**
	 * Wraps reqSimpleUser, capturing the group id and list position when the runnable is built, so
	 * the reply updates the group at that index even if the list has changed since.
	 */
	private class reqSimpleUserRunnable implements Runnable {
		private int nextPage;
		private int pageSize;
		private int position;
		private String groupId;

		private reqSimpleUserRunnable(int nextPage, int pageSize,
				String groupId, int position) {
			this.nextPage = nextPage;
			this.pageSize = pageSize;
			this.groupId = groupId;
			this.position = position;
		}

		@Override
		public void run() {
			reqSimpleUser(nextPage, pageSize, groupId, position);
		}
	}

}
