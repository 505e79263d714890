/*
 * Lets the user pick colleagues from groups fetched from the "uc" REST service, and hands the
 * picks back through EventBus. Groups load once as a single page of up to 1000. Each group's
 * members load the first time one of its child rows is drawn, through a request keyed by group id
 * and list position. The selection lives in mDatas, which the horizontal gallery, the tree's
 * checkboxes and the confirm counter all read, so every change notifies both adapters and rewrites
 * the counter. A search screen gets the current selection and can send back a replacement list in
 * a DataChanged event; the confirm button posts the final list with the query type and closes.
 */
package com.zenvotra.eschool.ui.officialdoc;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.ease.ui.AddSeacheContactAcitvity;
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
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.view.GalleryAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * The base class's hooks depend on one another's order: initParams writes to the confirm TextView
 * found in onCenterViewCreated, and setData hands mDatas, which initParams sets up, to the gallery
 * adapter.
 */
public class AddWorkMateActivity extends BaseTitleActivity {

	private TreeHeaderView mTreeHeaderView;
	private LayoutInflater mInflater; // 布局装载器对象
	private IphoneTreeView iphoneTreeView;// 自定义组件，继承ExpandableListView
	private RecyclerView mRecyclerView;
	private RelativeLayout addPeopleLayout;
	private TextView AddpeopleTv;
	private GalleryAdapter galleryAdapter;
	private IphoneTreeViewAdapter madapter;
	private String type;
	/**
	 * The current selection. The same list object is given to GalleryAdapter, so removals made
	 * here show in the gallery after a notify. The DataChanged handler swaps this list for the one
	 * in the event.
	 */
	private List<GroupSimpleInfo.GroupUserInfo> mDatas;
	/**
	 * Groups from the first request. Each group's user list starts unset and is filled on demand
	 * by reqSimpleUser, which stores it back into the element at the group's index.
	 */
	private List<GroupSimpleInfo> simpleInfos = new ArrayList<GroupSimpleInfo>();
	// 球背景颜色
	private static final String[] BEDROOM_ICON_COLOR = { "#8dd0f2", "#9bd4b8",
			"#e9c89d", "#bdcbf4" };

	/**
	 * Set once from the tree's header size in getChildView, while either dimension is still zero.
	 */
	private int mHeaderViewWidth = 0;
	private int mHeaderViewHeight = 0;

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
		return R.layout.activity_teacher_contact;
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		hideRight();
		mTreeHeaderView = (TreeHeaderView) findViewById(R.id.tree_headerview);
		mInflater = LayoutInflater.from(this);
		iphoneTreeView = (IphoneTreeView) findViewById(R.id.iphone_tree_view);
		mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_horizontal_addpeople);
		addPeopleLayout = (RelativeLayout) findViewById(R.id.layout_addpeople_list);
		AddpeopleTv = (TextView) findViewById(R.id.tv_addpeople_submit);
		iphoneTreeView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		RelativeLayout view = (RelativeLayout) findViewById(R.id.rl_query);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the search screen with the current selection. The cast works because
				// mDatas is always an ArrayList in the paths shown.
				skipToActivity(AddSeacheContactAcitvity.class, "KEY_DATE",
						(Serializable) mDatas);
			}
		});
		mTreeHeaderView.setVisibility(View.GONE);
		simpleInfos = new ArrayList<GroupSimpleInfo>();
	}

	@Override
	public void initParams() {
		type = getIntent().getStringExtra("KEY_QUERY_TYPE");
		// The first read only checks that the extra is present; the list itself is read again
		// below.
		List list = (List) getIntent().getSerializableExtra(
				"KEY_DATE");
		if (list != null) {
			mDatas = (List<GroupSimpleInfo.GroupUserInfo>) getIntent()
					.getSerializableExtra("KEY_DATE");
		} else {
			mDatas = new ArrayList<GroupSimpleInfo.GroupUserInfo>();
		}
		AddpeopleTv.setText("确定(" + mDatas.size() + ")");
		// The intent must carry KEY_QUERY_TYPE. If it is missing, type is null and this call
		// throws. The value "add" selects the approver title and, in refreshPeopleList, the rule
		// against picking oneself.
		setMiddleTxt(type.equals("add") ? "选择审批人" : "选择抄送人");
		// Paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void setData() {
		// Loads page 1 with a page size of 1000, so all groups are expected to come back in one
		// reply.
		RESTUtil.getRest().executeTask(new reqSimpleRunnable(1, 1000));
		iphoneTreeView.setHeaderView(getLayoutInflater().inflate(
				R.layout.list_header_view, iphoneTreeView, false));
		iphoneTreeView.setGroupIndicator(null);
		madapter = new IphoneTreeViewAdapter();
		iphoneTreeView.setAdapter(madapter);
		addPeopleLayout.setVisibility(View.VISIBLE);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		galleryAdapter = new GalleryAdapter(this, mDatas);
		mRecyclerView.setAdapter(galleryAdapter);
		galleryAdapter
				.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
					@Override
					public void onItemClick(View view, int position) {
						// A tap on a gallery item removes that person. The tree is notified too,
						// so the person's checkbox becomes unchecked and enabled again.
						mDatas.remove(position);
						galleryAdapter.notifyDataSetChanged();
						madapter.notifyDataSetChanged();
						AddpeopleTv.setText("确定(" + mDatas.size() + ")");

					}
				});

	}

	@Override
	public void setListener() {
		mTreeHeaderView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iphoneTreeView.collapseLastGroup();
			}
		});

		AddpeopleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Posts the type and the selection before finishing. Any registered subscriber
				// receives the event, and that includes this activity, which is still registered
				// at this point.
				EventBus.getDefault().post(initEventData());
				finish();
			}
		});
	}

	/**
	 * Carries the paging arguments so that the group request can be handed to RESTUtil's
	 * executeTask as a Runnable.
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

	private void reqSimple(int nextPage, int pageSize) {

		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
				LoginResp.class);
		// With no cached login nothing is requested, and the list stays empty.
		if (mLoginResp != null) {

			final RESTService mRestService = RESTUtil.getRest().getService(
					"uc");
			Call<ListResp<GroupSimpleInfo>> mCall = mRestService.getsimple(
					mLoginResp.getAccessToken(), pageSize, nextPage);
			mCall.enqueue(new Callback<ListResp<GroupSimpleInfo>>() {
				@Override
				public void onResponse(Response<ListResp<GroupSimpleInfo>> response,
									   Retrofit retrofit) {
					if (response.isSuccess()) {
						ListResp<GroupSimpleInfo> simpleInfoListResp = response
								.body();
						if (simpleInfoListResp != null) {
							// Replaces the whole group list. The adapter reads simpleInfos
							// directly, so a notify is enough to show the new groups.
							simpleInfos = simpleInfoListResp.getRows();
							madapter.notifyDataSetChanged();
						} else {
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

	/**
	 * Carries the group id and the group's index in simpleInfos, so the reply can be stored on the
	 * right group.
	 */
	private class reqSimpleUserRunnable implements Runnable {

		private int nextPage;
		private int pageSize;
		private String groupId;
		private int position;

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

	private void reqSimpleUser(int nextPage, int pageSize, final String groupId,
			final int position) {

		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
				LoginResp.class);
		if (mLoginResp != null) {
			final RESTService mRestService = RESTUtil.getRest().getService(
					"uc");
			Call<ListResp<GroupSimpleInfo.GroupUserInfo>> mCall = mRestService
					.getsimpleUserinfo(mLoginResp.getAccessToken(), groupId,
							pageSize, nextPage);
			mCall.enqueue(new Callback<ListResp<GroupSimpleInfo.GroupUserInfo>>() {
				@Override
				public void onResponse(
						Response<ListResp<GroupSimpleInfo.GroupUserInfo>> response,
						Retrofit retrofit) {
					if (response.isSuccess()) {
						ListResp<GroupSimpleInfo.GroupUserInfo> simpleInfoListResp = response
								.body();
						if (simpleInfoListResp != null) {
							// position is the index from when the request was made, and it is
							// looked up in the simpleInfos present when the reply arrives.
							simpleInfos.get(position).setGroupUserInfo(
									simpleInfoListResp.getRows());
							madapter.notifyDataSetChanged();
						} else {
							// Leaving the list null means the next time a child row of this group
							// is drawn, getChildView starts the request again.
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
	 * Reads simpleInfos and mDatas from the activity directly, so it has no data of its own beyond
	 * the header click states.
	 */
	public class IphoneTreeViewAdapter extends BaseExpandableListAdapter
			implements IphoneTreeView.IphoneTreeHeaderAdapter {
		// 定义一个hashMap保存组项的打开状态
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
		public int getChildrenCount(int groupPosition) { // 返回指定分组的人数

			// The child count comes from the group's stated member count, not from the loaded
			// list. This means rows can exist before, or beyond, the users that have actually been
			// fetched.
			return !simpleInfos.isEmpty() ? simpleInfos.get(groupPosition)
					.getPeopleNum() : 0;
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
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.layout_contact_team_item, null);
			}
			RelativeLayout layout = (RelativeLayout) convertView
					.findViewById(R.id.rl_UserInfo);
			TextView userdescTextView = (TextView) convertView
					.findViewById(R.id.user_desc);
			ImageView usericonImg = (ImageView) convertView
					.findViewById(R.id.user_icon);
			ImageView sexImg = (ImageView) convertView
					.findViewById(R.id.user_sex);
			ImageView phoneImg = (ImageView) convertView
					.findViewById(R.id.iv_phone);
			ImageView msgImg = (ImageView) convertView
					.findViewById(R.id.iv_msg);
			TextView headTextView = (TextView) convertView
					.findViewById(R.id.user_headteacher);
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.cbox_add_pepple);

			// The product is zero while either width or height is still zero. Once both are
			// non-zero, the header size is never read again.
			if ((mHeaderViewWidth * mHeaderViewHeight == 0)
					&& (iphoneTreeView != null)) {
				mHeaderViewWidth = iphoneTreeView.getHeaderViewWidth();
				mHeaderViewHeight = iphoneTreeView.getHeaderViewHeight();
			}
			checkBox.setVisibility(View.VISIBLE);
			// A null user list means this group has not loaded yet. Drawing any of its child rows
			// triggers the fetch described in the else branch.
			if (simpleInfos.get(groupPosition).getGroupUserInfo() != null) {
				final List<GroupSimpleInfo.GroupUserInfo> users = simpleInfos.get(
						groupPosition).getGroupUserInfo();
				// The stated member count can be larger than the loaded list. Rows past the end
				// get a null user and keep whatever the recycled view last showed.
				final GroupSimpleInfo.GroupUserInfo mData = childPosition < users
						.size() ? users.get(childPosition) : null;
				if (mData != null) {
					// Recycled rows have to be reset each time. For example, with mDatas holding A
					// and B, a row for B is first unchecked at i=0 and then checked and disabled
					// at i=1, where the loop stops. A row for C ends unchecked and enabled.
					if (mDatas.size() == 0) {
						checkBox.setChecked(false);
						checkBox.setEnabled(true);
					}
					for (int i = 0; i < mDatas.size(); i++) {
						if (mData.getAccountId().equals(
								mDatas.get(i).getAccountId())) {
							checkBox.setChecked(true);
							checkBox.setEnabled(false);
							break;
						} else {
							checkBox.setChecked(false);
							checkBox.setEnabled(true);
						}
					}

					userdescTextView.setText(mData.getName());
					EaseUserUtils.setUserWebAvatar(getContext(),
							mData.getPhoto(), usericonImg);
					// Any value other than the male label shows the other icon.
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
					// Phone and message buttons from the shared layout are hidden on this picking
					// screen.
					phoneImg.setVisibility(View.GONE);
					msgImg.setVisibility(View.GONE);
					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both the row and its checkbox only add people. Removing someone
							// happens through the gallery.
							refreshPeopleList(mData);
						}
					});
					checkBox.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							refreshPeopleList(mData);
						}
					});
				}
			} else {
				// Shows a waiting indicator, which the request's callbacks hide on success, error
				// or failure.
				showWaiting("数据加载中…");
				RESTUtil.getRest().executeTask(
						new reqSimpleUserRunnable(1, 1000, simpleInfos.get(
								groupPosition).getGroupId(), groupPosition));
			}
			return convertView;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.em_friends_item, null);
			}
			// 取得分组的图标显示控件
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
				// The colour index cycles through the four colours; group 5, for example, uses
				// index 5 % 4 = 1.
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

		// 决定ExpandableListView显示哪种HeaderView状态：0 隐藏，1 显示，2 被推上去
		@Override
		public int getTreeHeaderState(int groupPosition, int childPosition) {
			// childPosition -1 means the top visible item is the group row itself.
			final int childCount = getChildrenCount(groupPosition);
			// Worked cases. Group 0 showing its own row gives 0, so the header is hidden. For a
			// group with 3 members, child 2 gives 2, so the header is pushed up. For an expanded
			// group with 0 members, childCount - 1 is -1, which matches the group row and also
			// gives 2; collapsed, that same group falls through to 0.
			if (groupPosition == 0 && childPosition == -1) {
				return 0;
			} else if (childPosition == childCount - 1
					&& (childPosition != -1 || iphoneTreeView.isGroupExpanded(groupPosition))) {
				return 2;
			} else if (childPosition == -1
					&& !iphoneTreeView.isGroupExpanded(groupPosition)) {
				return 0;
			} else {
				return 1;
			}
		}

		@Override
		public void configureTreeHeader(View header, int groupPosition,
				int childPosition, int alpha) {
			// Fills the floating header the same way as a group row, but without the arrow.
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
			// Keeps the latest status per group, which the tree view reads back through
			// getHeadViewClickStatus.
			groupStatusMap.put(groupPosition, status);
		}

		@Override
		public int getHeadViewClickStatus(int groupPosition) {
			// Groups that have never been clicked report 0.
			if (groupStatusMap.containsKey(groupPosition)) {
				return groupStatusMap.get(groupPosition);
			} else {
				return 0;
			}
		}

		@Override
		public void redrawHeaderView(View view, boolean visiable) {
			if (visiable) {
				// Shows the activity's TreeHeaderView redrawn from the given view; otherwise it
				// stays hidden, as set in onCenterViewCreated.
				mTreeHeaderView.redrawView(view);
				mTreeHeaderView.setVisibility(View.VISIBLE);
			} else {
				mTreeHeaderView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 将指定的 GroupUserInfo添加到列表
	 */
	public void refreshPeopleList(GroupSimpleInfo.GroupUserInfo info) {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
				LoginResp.class);
		// Membership is tested with the list's contains. The checkboxes, by contrast, match people
		// by account id.
		if (!mDatas.contains(info)) {
			// Only in "add" mode is the user kept from picking themself. This check reads the
			// cached login, so that login must be present here.
			if (mLoginResp.getAccountId().equals(info.getAccountId())
					&& type.equals("add")) {
				ToastManager.getInstance(getContext()).show("审批人不能添加自己");
				// Redraws the tree so that the checkbox the user just ticked goes back to matching
				// mDatas.
				madapter.notifyDataSetChanged();
				return;
			}
			mDatas.add(info);
		} else {
			// Picking someone already present only shows a toast; the lists are still refreshed
			// below.
			ToastManager.getInstance(getContext()).show("已添加");
		}
		madapter.notifyDataSetChanged();
		galleryAdapter.notifyDataSetChanged();
		AddpeopleTv.setText("确定(" + mDatas.size() + ")");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(DataChanged<Bundle> event) {
		Bundle mBundle = event.getMsg();
		if (mBundle != null) {
			// Replaces the selection with the list from the event. The gallery adapter is rebuilt
			// because the old one still holds the previous list.
			mDatas = (List<GroupSimpleInfo.GroupUserInfo>) mBundle
					.getSerializable("KEY_DATE");
			madapter.notifyDataSetChanged();
			// Clears the old item views before the new adapter is set.
			mRecyclerView.removeAllViews();
			galleryAdapter = new GalleryAdapter(this, mDatas);
			mRecyclerView.setAdapter(galleryAdapter);
			AddpeopleTv.setText("确定(" + mDatas.size() + ")");
			// The removal listener has to be set again because it belongs to the adapter that was
			// just replaced.
			galleryAdapter
					.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
						@Override
						public void onItemClick(View view, int position) {
							mDatas.remove(position);
							galleryAdapter.notifyDataSetChanged();
							madapter.notifyDataSetChanged();
							AddpeopleTv.setText("确定(" + mDatas.size() + ")");

						}
					});
		}

	}

	/**
	 * Builds the event that the confirm button posts: a Bundle with the query type and the
	 * selection, under the same keys that initParams and the event handler read.
	 */
	private DataChanged<Bundle> initEventData() {
		Bundle mBundle = new Bundle();
		mBundle.putString("KEY_QUERY_TYPE", type);
		// bundle 对于引用类型相当于进行的是浅拷贝
		// The cast needs mDatas to be an ArrayList. Every assignment shown gives one, but a list
		// of another type from the intent or an event would throw here.
		mBundle.putSerializable("KEY_DATE", (ArrayList<GroupSimpleInfo.GroupUserInfo>) mDatas);
		return new DataChanged<Bundle>(mBundle);
	}
}
