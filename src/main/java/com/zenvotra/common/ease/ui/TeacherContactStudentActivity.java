/*
 * Shows a teacher's classes as an expandable list, with classes as groups and students as child
 * rows. setData queues one request for up to 1000 classes, and its response replaces simpleInfos
 * and refreshes the adapter. Students are loaded per class only when needed: getChildView queues a
 * member request for a class whose member list is still null. That response stores the list on the
 * class, writes each student to the local contacts table and refreshes again. The adapter also
 * drives IphoneTreeView's pinned header, which is mirrored in mTreeHeaderView.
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
import com.zenvotra.common.http.model.ClassSimpleInfo;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.StringUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CircleTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TeacherContactStudentActivity extends BaseTitleActivity {

    /**
     * Group icon colours, picked by groupPosition modulo the four entries; for example group 5
     * uses index 1, "#9bd4b8", in both getGroupView and configureTreeHeader.
     */
    private static final String[] BEDROOM_ICON_COLOR = {"#8dd0f2", "#9bd4b8", "#e9c89d",
            "#bdcbf4"};
    private LayoutInflater mInflater;
    private TreeHeaderView mTreeHeaderView;
    private FrameLayout frameLayout;
    private IphoneTreeViewAdapter madapter;
    private IphoneTreeView iphoneTreeView;
    /**
     * Every adapter method reads this field at call time, so reassigning it in reqSimple only
     * needs notifyDataSetChanged, not a new adapter.
     */
    private List<ClassSimpleInfo> simpleInfos = new ArrayList<ClassSimpleInfo>();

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
        return R.layout.activity_contact;
    }

    @Override
    public void onCenterViewCreated(View rootView) {

        hideRight();
        mInflater = LayoutInflater.from(this);
        mTreeHeaderView = (TreeHeaderView)findViewById(R.id.tree_headerview);
        iphoneTreeView = (IphoneTreeView)findViewById(R.id.iphone_tree_view);
        frameLayout = (FrameLayout)findViewById(R.id.contact_treeview);
        // With overscroll off, the list cannot be dragged past its ends, which keeps the pinned
        // header calculations at plain positions.
        iphoneTreeView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        simpleInfos = new ArrayList<>();
        RelativeLayout view = (RelativeLayout)findViewById(R.id.rl_query);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen receives the query type under "KEY_QUERY_TYPE".
                skipToActivity(TeacherSeacherContactAcitvity.class, "KEY_QUERY_TYPE", "学生");
            }
        });
        // The mirrored header starts hidden; redrawHeaderView shows it once the tree view reports
        // a visible pinned state.
        mTreeHeaderView.setVisibility(View.GONE);
        frameLayout.setPadding(0,0,0,0);
    }

    @Override
    public void initParams() {
        // The title bar text comes from the launching intent's "title" extra and is null if it was
        // not supplied.
        setMiddleTxt(getIntent().getStringExtra("title"));
    }

    @Override
    public void setData() {
        // Page 1 with size 1000 is the only class request made, so more than 1000 classes would
        // not appear. The task is queued before the adapter is created below.
        RESTUtil.getRest().executeTask(new reqSimpleRunnable(1, 1000));
        // The inflated header is the view the tree view pins, and configureTreeHeader later fills
        // it.
        View groupIndicatorView = getLayoutInflater().inflate(R.layout.list_header_view, iphoneTreeView, false);
        iphoneTreeView.setHeaderView(groupIndicatorView);
        // The default group arrow is removed because getGroupView draws its own arrow in
        // iv_arrows.
        iphoneTreeView.setGroupIndicator(null);
        madapter = new IphoneTreeViewAdapter();
        iphoneTreeView.setAdapter(madapter);
    }

    @Override
    public void setListener() {
        mTreeHeaderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the mirrored header calls collapseLastGroup on the tree view instead of
                // acting on a row.
                iphoneTreeView.collapseLastGroup();
            }
        });
    }

    /**
     * Wraps the page arguments so that reqSimple can run through RESTUtil's executeTask.
     */
    private class reqSimpleRunnable implements Runnable {
        @Override
        public void run() {
            reqSimple(nextPage, pageSize);
        }

        private int nextPage;
        private int pageSize;

        private reqSimpleRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }
    }

    /**
     * Does nothing without a cached LoginResp, because its access token is needed for the "uc"
     * service call.
     */
    private void reqSimple(int nextPage, int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<ListResp<ClassSimpleInfo>> mCall = mRestService.getClassNew(mLoginResp.getAccessToken(), pageSize,
                    nextPage);
            mCall.enqueue(new Callback<ListResp<ClassSimpleInfo>>() {

                @Override
                public void onResponse(Response<ListResp<ClassSimpleInfo>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ListResp<ClassSimpleInfo> simpleInfoListResp = response.body();
                        if (simpleInfoListResp != null) {
                            // The rows replace the whole class list rather than being added to it,
                            // so each class starts with a null member list until reqSimpleUser
                            // fills it.
                            simpleInfos = simpleInfoListResp.getRows();
                            madapter.notifyDataSetChanged();
                        } else {
                            // A successful response with no body is shown the same way as an HTTP
                            // error, as an empty state.
                            showNoData("暂无数据");
                        }
                    } else {
                        showNoData("暂无数据");
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // The waiting indicator is hidden on every response path, including errors, as
                    // well as in onFailure.
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                    showNoData("暂无数据");
                }
            });
        }
    }


    public class IphoneTreeViewAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {

        /**
         * Holds the status IphoneTreeView passes to onHeadViewClick, keyed by group position;
         * getHeadViewClickStatus returns 0 for groups never recorded.
         */
        private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Assumes the group's member list is loaded, because a null list here throws.
            return simpleInfos.get(groupPosition).getGroupUserInfo().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child and group ids are just their positions, which is what hasStableIds reports on.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Until the member list is loaded the count comes from getPeopleNum, so child rows
            // exist as soon as a group expands. getChildView then starts the member load for any
            // row it draws while that group's list is still null. Once loaded, the list size is used.
            return !simpleInfos.isEmpty() ? (simpleInfos.get(groupPosition).getGroupUserInfo() != null ? simpleInfos.get(groupPosition).getGroupUserInfo().size() : simpleInfos.get(groupPosition).getPeopleNum()) : 0;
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
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Recycled row views are reused, so every listener below is set again on each bind and
            // acts on the current student.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_contact_team_item, null);
            }

            RelativeLayout layout1 = (RelativeLayout)convertView.findViewById(R.id.rl_UserInfo);
            TextView textView = (TextView)convertView.findViewById(R.id.user_desc);
            ImageView imageView = (ImageView)convertView.findViewById(R.id.user_icon);
            ImageView imgsex = (ImageView)convertView.findViewById(R.id.user_sex);
            ImageView imgphone = (ImageView)convertView.findViewById(R.id.iv_phone);
            ImageView imgmsg = (ImageView)convertView.findViewById(R.id.iv_msg);

            // If the list is null, each child row drawn queues its own request. For a class with
            // getPeopleNum 30, every such row drawn before the first response arrives adds another
            // request for the same groupId.
            if (simpleInfos.get(groupPosition).getGroupUserInfo() != null) {
                final ClassSimpleInfo.GroupUserInfo mData = simpleInfos.get(groupPosition).getGroupUserInfo().get(childPosition);
                if (mData != null) {
                    textView.setText(mData.getName());
                    EaseUserUtils.setUserWebAvatar(getContext(), mData.getPhoto(), imageView);

                    // Any sex value other than this exact literal gets the sex_formale drawable.
                    if (mData.getSex().equals("男")) {
                        imgsex.setImageDrawable(getResources().getDrawable(R.drawable.sex_male));
                    } else {
                        imgsex.setImageDrawable(getResources().getDrawable(R.drawable.sex_formale));
                    }

                    // The row click opens the contact details screen and passes the student's IM
                    // id as "userId".
                    layout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            skipToActivity(LinkmanDetailsActivity.class, new String[]{"userId"}, new String[]{mData.getImId()});
                        }
                    });

                    imgphone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_CALL starts the call directly instead of opening the dialer,
                            // which needs the CALL_PHONE permission on Android.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mData.getPhone()));
                            startActivity(intent);
                        }
                    });
                    imgmsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chat screen gets the student's IM id and name. The name is read
                            // again from the class list at click time, not from mData.
                            skipToActivity(ChatActivity.class, new String[]{"userId", "title"}, new String[]{mData.getImId(), simpleInfos.get(groupPosition).getGroupUserInfo().get(childPosition).getName()});
                        }
                    });
                }
            } else {
                // members of this class are not loaded yet: fetch them
                showWaiting("数据加载中…");
                // Passes the class's groupId and its group position so the response writes the
                // members back onto the same ClassSimpleInfo.
                RESTUtil.getRest().executeTask(new reqSimpleUserRunnable(1, 1000,simpleInfos.get(groupPosition).getGroupId(), groupPosition));
            }

            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.em_friends_item, null);
            }

            CircleTextView content = (CircleTextView)convertView.findViewById(R.id.bedroom_icon);
            RelativeLayout layout1 = (RelativeLayout)convertView.findViewById(R.id.rllyt_myfriends);
            TextView tv_name = (TextView)convertView.findViewById(R.id.bedroom_desc);
            ImageView iv_arrows = (ImageView)convertView.findViewById(R.id.iv_arrows);
            if (simpleInfos != null) {
                ClassSimpleInfo simpleInfo = simpleInfos.get(groupPosition);
                // The circle shows the same colour and first Chinese character as the pinned
                // header, so the pinned copy looks like the group row.
                content.setCircleColor(BEDROOM_ICON_COLOR[groupPosition % BEDROOM_ICON_COLOR.length]);
                content.setText(StringUtil.getFirstChinese(simpleInfo.getName()));
                // The label is the class name followed by its head count in full-width
                // parentheses, for example name "1班" with 30 people gives "1班 （30）".
                tv_name.setText(simpleInfo.getName() + " （" + simpleInfo.getPeopleNum() + "）");

                if (isExpanded) {
                    iv_arrows.setImageDrawable(getResources().getDrawable(R.drawable.arrows_bottom));
                } else {
                    iv_arrows.setImageDrawable(getResources().getDrawable(R.drawable.arrows_right));
                }
            }
            return convertView;
        }

        /**
         * childPosition -1 stands for the group row itself. The first group's own row hides the
         * header. The last child of a group, or the row of an expanded group with no children,
         * returns PUSHED_UP so the next group can slide it away. A collapsed group's row hides it,
         * and anything else keeps it visible. Example: with 3 children, child 2 returns PUSHED_UP
         * and child 1 returns VISIBLE.
         */
        @Override
        public int getTreeHeaderState(int groupPosition, int childPosition) {
            final int childCount = getChildrenCount(groupPosition);
            if (groupPosition == 0 && childPosition == -1) {
                return PINNED_HEADER_GONE;
            } else if (childPosition == childCount - 1 && (childPosition != -1 || iphoneTreeView.isGroupExpanded(groupPosition))) {
                return PINNED_HEADER_PUSHED_UP;
            } else if (childPosition == -1 && !iphoneTreeView.isGroupExpanded(groupPosition)) {
                return PINNED_HEADER_GONE;
            } else {
                return PINNED_HEADER_VISIBLE;
            }
        }

        @Override
        public void configureTreeHeader(View header, int groupPosition, int childPosition, int alpha) {
            CircleTextView content = (CircleTextView)header.findViewById(R.id.bedroom_icon);
            TextView tv_name = (TextView)header.findViewById(R.id.bedroom_desc);
            if (simpleInfos != null) {
                ClassSimpleInfo simpleInfo = simpleInfos.get(groupPosition);
                content.setCircleColor(BEDROOM_ICON_COLOR[groupPosition % BEDROOM_ICON_COLOR.length]);
                content.setText(StringUtil.getFirstChinese(simpleInfo.getName()));
                tv_name.setText(simpleInfo.getName() + " （" + simpleInfo.getPeopleNum() + "）");
            }
        }

        @Override
        public void onHeadViewClick(int groupPosition, int status) {
            // Only stores the status. This class reads it back only through
            // getHeadViewClickStatus.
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
        public void redrawHeaderView(View view, boolean visiable) {
            if (visiable) {
                mTreeHeaderView.redrawView(view);
                mTreeHeaderView.setVisibility(View.VISIBLE);
            } else {
                mTreeHeaderView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Carries the class's groupId and list position into reqSimpleUser through executeTask.
     */
    private class reqSimpleUserRunnable implements Runnable {

        private int nextPage, pageSize,position;
        private String groupId;

        private reqSimpleUserRunnable(int nextPage, int pageSize, String groupId,int position) {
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

    /**
     * Like reqSimple, it returns without a request when no LoginResp is cached.
     */
    private void reqSimpleUser(int nextPage, int pageSize, String groupId, final int position) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<ListResp<ClassSimpleInfo.GroupUserInfo>> mCall = mRestService.getclassStudentNew(mLoginResp.getAccessToken(), groupId, pageSize, nextPage);
            mCall.enqueue(new Callback<ListResp<ClassSimpleInfo.GroupUserInfo>>() {
                @Override
                public void onResponse(Response<ListResp<ClassSimpleInfo.GroupUserInfo>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ListResp<ClassSimpleInfo.GroupUserInfo> simpleInfoListResp = response.body();
                        if (simpleInfoListResp != null) {
                            // position is the index taken when the request was queued, and it is
                            // applied to whatever simpleInfos holds when the response arrives.
                            simpleInfos.get(position).setGroupUserInfo(simpleInfoListResp.getRows());
                            // Students are written to the local database before the refresh, and
                            // only on a non-null body.
                            saveContacts(simpleInfoListResp.getRows());
                            madapter.notifyDataSetChanged();
                        } else {
                            // Leaving the list null means the next child row drawn for this class
                            // queues the request again. Because no refresh follows, the rows keep
                            // what they showed before.
                            simpleInfos.get(position).setGroupUserInfo(null);
                        }
                    } else {
                        simpleInfos.get(position).setGroupUserInfo(null);
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    simpleInfos.get(position).setGroupUserInfo(null);
                    hideWaiting();
                    // Network failures show a toast, while HTTP errors go through ErrorParseHelper
                    // instead.
                    ToastManager.getInstance(getContext()).show("请求失败");
                }
            });
        }
    }

    /**
     * Maps each student to a Contacts row: IM id to user name, name to nick, photo to avatar and
     * phone to mobile. All rows are then passed to DBManager in one saveOrUpdateAll call, and an
     * empty list still makes that call.
     */
    private void saveContacts(List<ClassSimpleInfo.GroupUserInfo> datas) {
        List<Contacts> result = new ArrayList<>();
        for (ClassSimpleInfo.GroupUserInfo bean : datas) {
            Contacts mContacts = new Contacts();
            mContacts.setUserName(bean.getImId());
            mContacts.setNick(bean.getName());
            mContacts.setAvatar(bean.getPhoto());
            mContacts.setMobile(bean.getPhone());
            result.add(mContacts);
        }
        DBManager.initialized(getContext()).saveOrUpdateAll(result);
    }

}
