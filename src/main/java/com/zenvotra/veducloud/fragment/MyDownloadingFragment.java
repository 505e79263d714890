/*
 * Lists the videos that are still being cached, grouped into expanded group rows with download
 * rows beneath them. A background task asks DownloadVideoManager for the download list. It resumes
 * all downloads when the network check passes, groups the entries by group name and hands the
 * adapter a flat list of parent and leaf tree entities. Each download row stores its ViewHolder in
 * viewhoderMap under the download URL. DownRequestCallBack looks that holder up by URL to redraw
 * progress and to drop finished rows. The host activity switches edit mode through
 * toggleViewByEditMode, which shows checkboxes and a bottom bar for select-all and delete.
 */
package com.zenvotra.veducloud.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.NetWorkType;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.treeview.Node;
import com.zenvotra.common.widget.treeview.TreeEntity;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.activity.VeduMyDownloadActivity;
import com.zenvotra.veducloud.adapter.TreeListViewCommonAdapter;
import com.zenvotra.veducloud.bean.GroupContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import library.xutils.bussiness.download.DownloadInfo;
import library.xutils.bussiness.download.DownloadVideoManager;
import library.xutils.http.HttpException;
import library.xutils.http.http.HttpHandler;
import library.xutils.http.http.ResponseInfo;
import library.xutils.http.http.callback.RequestCallBack;

/**
 * 正在缓存的视频
 */
public class MyDownloadingFragment extends BaseDataFragment {
    private ListView mListView;
    private TreeListAdapter mTreeListAdapter;

    private LinearLayout mBottomParent;
    private TextView mBottomSelect;
    private TextView mBottomDelete;

    /**
     * Read by both row binders to decide checkbox visibility; it changes only through
     * toggleViewByEditMode.
     */
    private boolean mEditMode = false;
    /**
     * Tracks the select-all button state; it is reset to false on every edit-mode switch and also
     * set by selectedAllData.
     */
    private boolean mSlelectAll = false;

    /**
     * Set in onAttach by casting the host context, so this fragment can only be attached to a
     * VeduMyDownloadActivity.
     */
    private VeduMyDownloadActivity myDownloadActivity;

    /**
     * Null until the loading task's doInBackground assigns it, which is why onDestroy checks it
     * before use.
     */
    private DownloadVideoManager mDownVideoManager = null;

    /**
     * Maps a download URL to the ViewHolder currently drawing that download. refreshChild keeps
     * each holder under at most one URL, so callbacks for rows that scrolled away find nothing to
     * redraw.
     */
    private ConcurrentMap<String, ViewHolder> viewhoderMap = new ConcurrentHashMap<String, ViewHolder>();

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a VeduMyDownloadActivity makes this cast throw a ClassCastException.
        this.myDownloadActivity = (VeduMyDownloadActivity) context;
    }

    @Override protected void onVisible() {
        super.onVisible();
        // The activity's right button is enabled only while the adapter holds at least one row.
        if (myDownloadActivity != null && mTreeListAdapter != null) {
            myDownloadActivity.toggleRightBtn(mTreeListAdapter.getAllData() != null && !mTreeListAdapter.getAllData()
                                                                                                         .isEmpty());
        }
    }

    @Override protected int initLayoutId() {
        return R.layout.layout_listview;
    }

    @Override protected void initWidget(View view, Bundle savedInstanceState) {
        mListView = (ListView) view.findViewById(R.id.listView);
        mBottomParent = (LinearLayout) view.findViewById(R.id.bottom_parent);
        mBottomSelect = (TextView) view.findViewById(R.id.bottom_select_action);
        mBottomDelete = (TextView) view.findViewById(R.id.bottom_todo_action);

        // The empty view is added to the list's own parent so that ListView.setEmptyView can swap
        // between the two; it starts GONE and the ListView controls its visibility from then on.
        View mEmptyView = LayoutInflater.from(getContext())
                                        .inflate(R.layout.layout_download_empty, null);
        ((TextView) mEmptyView.findViewById(R.id.vedu_download_title)).setText("暂无缓存中视频");
        mEmptyView.setVisibility(View.GONE);
        ViewGroup mViewGroup = (ViewGroup) mListView.getParent();
        mViewGroup.addView(mEmptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mListView.setEmptyView(mEmptyView);

        // The group layout is passed first and the downloading child layout second.
        mTreeListAdapter = new TreeListAdapter(mListView,
            new int[] { R.layout.layout_download_item_group, R.layout.layout_downloading_item_child });
        mListView.setAdapter(mTreeListAdapter);

        // Student clients get the dark green click background on both bottom actions.
        if (AppUtil.getClientType(getContext())
                   .equals(ClientType.STUDENT)) {
            mBottomSelect.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
            mBottomDelete.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
        }
    }

    @Override protected void initParams() {
    }

    @Override protected void setListener() {
        mBottomSelect.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
    }

    @Override protected void loadData() {
        // Loading runs off the main thread through DownloadingAsyncTask, which fills the adapter
        // when it finishes.
        AppUtil.executeTask(new DownloadingAsyncTask());
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == mBottomSelect.getId()) {
            // Flips the flag; the label then reads "取消全选" while everything is selected and "全选"
            // otherwise.
            mSlelectAll = !mSlelectAll ? true : false;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
            notifyAllDataIsChecked(mSlelectAll);
        } else if (id == mBottomDelete.getId()) {
            // Each checked node is cast to a DownloadInfo below, so these are expected to be
            // download rows.
            List<Node> mList = mTreeListAdapter.getCheckedDatas();
            if (mList != null && !mList.isEmpty()) {

                for (Node node : mList) {
                    TreeEntity mEntity = (TreeEntity) node.getDataBean();
                    DownloadInfo mInfo = (DownloadInfo) mEntity.getRealData();
                    // The download is cancelled in the manager before its row leaves the flat list
                    // and its parent's child list.
                    mTreeListAdapter.cancelDownload(mInfo);
                    mTreeListAdapter.getAllData()
                                    .remove(node);
                    // The group row is dropped only when this removal left it with no children.
                    Node parent = mTreeListAdapter.removeFromParentNode(node);
                    if (parent != null) {
                        mTreeListAdapter.getAllData()
                                        .remove(parent);
                    }
                }

                mTreeListAdapter.notifyDataSetChanged();
                // Once the last row is gone, the activity leaves edit mode and hides its right
                // button, and the bottom bar is hidden.
                if (mTreeListAdapter.getAllData()
                                    .isEmpty()) {
                    if (myDownloadActivity != null) {
                        myDownloadActivity.toggleEditMode();
                        myDownloadActivity.toggleRightBtn(false);
                    }
                    toggleViewByEditMode(false);
                }
            } else {
                ToastManager.getInstance(getContext())
                            .show("请选择需要删除的视频");
            }
        }
    }

    /**
     * Called by the host to switch edit mode. The redraw re-runs both binders, so checkbox
     * visibility follows the new flag. Leaving edit mode also clears every check.
     */
    public void toggleViewByEditMode(boolean mEditMode) {
        this.mEditMode = mEditMode;
        mBottomParent.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        mSlelectAll = false;
        mBottomSelect.setText("全选");
        if (mTreeListAdapter != null) {
            mTreeListAdapter.notifyDataSetChanged();
        }

        if (!mEditMode) {
            notifyAllDataIsChecked(false);
        }
    }

    /**
     * Passes the check state to group nodes only, skipping leaf rows, then redraws once at the
     * end.
     */
    private void notifyAllDataIsChecked(boolean isChecked) {
        for (Node node : mTreeListAdapter.getAllData()) {
            if (!node.isLeaf()) {
                mTreeListAdapter.setChecked(node, isChecked);
            }
        }
        // 通知更新
        mTreeListAdapter.notifyDataSetChanged();
    }

    /**
     * Exposes the live URL-to-holder map, not a copy.
     */
    public Map<String, ViewHolder> get() {
        return viewhoderMap;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        if (mDownVideoManager != null) {
            // Backs up the manager's download list before the fragment goes away.
            mDownVideoManager.backupDownloadInfoList();
        }
        if (mTreeListAdapter != null) {
            // Group rows hold a GroupContainer, so the instanceof check skips them. For each
            // download row, the base callback is cleared so that downloads still running in the
            // manager stop calling into this fragment's DownRequestCallBack.
            for (Node node : mTreeListAdapter.getAllData()) {
                Object data = ((TreeEntity) node.getDataBean()).getRealData();
                if (data instanceof DownloadInfo && ((DownloadInfo) data).getHandler() != null) {
                    RequestCallBack<File> callBack = ((DownloadInfo) data).getHandler().getRequestCallBack();
                    if (callBack instanceof DownloadVideoManager.ManagerCallBack) {
                        ((DownloadVideoManager.ManagerCallBack) callBack).setBaseCallBack(null);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the device is connected and is either on WIFI or has the
     * PRE_ALLOW_NOT_WIFI_TODO preference set. Otherwise it shows a toast for the reason and
     * returns false.
     */
    private boolean verifyDownload() {
        boolean result = false;
        boolean mNetState = AppUtil.checkNetState(getContext());
        if (!mNetState) {
            ToastManager.getInstance(getContext())
                        .show("请链接网路");
        } else {
            boolean allowNotWifiTodo = SharedUtil.getBoolean(getContext(), "PRE_ALLOW_NOT_WIFI_TODO", false);
            NetWorkType mNetWorkType = AppUtil.getNetWorkType(getContext());
            if (!allowNotWifiTodo && mNetWorkType != NetWorkType.NET_WIFI) {
                ToastManager.getInstance(getContext())
                            .show("请切换至WIFI环境");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Loads and groups the downloads. onPreExecute shows the waiting indicator and onPostExecute
     * hides it.
     */
    private class DownloadingAsyncTask extends AsyncTask<Object, Void, List<TreeEntity>> {
        @Override protected void onPreExecute() {
            super.onPreExecute();
            showWaiting(null);
        }

        @Override protected List<TreeEntity> doInBackground(Object... params) {
            mDownVideoManager = DownloadVideoManager.getDownloadVideoManager(getContext());
            if (verifyDownload()) {
                mDownVideoManager.resumeAllDownload(null);
            }
            // filterDownloadInfo removes entries from the list it is given as it groups them.
            List<GroupContainer<DownloadInfo>> mGroupList = filterDownloadInfo(mDownVideoManager.getDownloadList(true));
            List<TreeEntity> mTreeEntities;
            if (mGroupList != null && !mGroupList.isEmpty()) {
                mTreeEntities = new ArrayList<>();

                // The result is flat: each group entity is followed directly by its children. A
                // group with id 7 and two children yields ids "7", "7_0" and "7_1", and both
                // children carry parent id "7".
                for (int i = 0; i < mGroupList.size(); i++) {
                    GroupContainer<DownloadInfo> mGroup = mGroupList.get(i);
                    mTreeEntities.add(new TreeEntity(String.valueOf(mGroup.getGroupId()), "", mGroup.getGroupName(),
                        mGroup));
                    List<DownloadInfo> mChildList = mGroup.getChildList();
                    for (int j = 0; j < mChildList.size(); j++) {
                        DownloadInfo mInfo = mChildList.get(j);
                        String pid = String.valueOf(mGroup.getGroupId());
                        String id = String.format("%s_%d", pid, j);
                        TreeEntity mTreeEntity = new TreeEntity<>(id, pid, mInfo.getFileName(), mInfo);
                        mTreeEntity.setLeaf(true);
                        mTreeEntities.add(mTreeEntity);
                    }
                }
            } else {
                // Null signals that there is nothing to show; onPostExecute treats it like an
                // empty list.
                mTreeEntities = null;
            }
            return mTreeEntities;
        }

        @Override protected void onPostExecute(List<TreeEntity> mTreeEntities) {
            // Rows are replaced only when new data arrived; an empty result leaves the existing
            // rows in place.
            if (mTreeEntities != null && !mTreeEntities.isEmpty()) {
                mTreeListAdapter.getAllData()
                                .clear();
                mTreeListAdapter.setTreeEntity(mTreeEntities);
                mTreeListAdapter.notifyDataSetChanged();
            }
            // Assumes the fragment is still attached, since myDownloadActivity is used without a
            // null check here.
            myDownloadActivity.toggleRightBtn(mTreeListAdapter.getAllData() != null && !mTreeListAdapter.getAllData()
                                                                                                         .isEmpty());
            hideWaiting();
        }

        /**
         * Repeatedly takes the first remaining entry and starts a group with that entry's course
         * id and group name. It then moves every later entry with the same group name into that
         * group. Because entries are removed, the outer loop runs until the list is empty. For
         * names [A, B, A], the result is group A holding the first and third entries, then group
         * B.
         */
        private List<GroupContainer<DownloadInfo>> filterDownloadInfo(List<DownloadInfo> target) {
            List<GroupContainer<DownloadInfo>> result = new ArrayList<>();

            if (target != null && !target.isEmpty()) {
                int i = 0;
                while (i < target.size()) {
                    DownloadInfo mInfo = target.get(0);
                    target.remove(mInfo);
                    GroupContainer<DownloadInfo> gc = new GroupContainer<>();
                    gc.getChildList()
                      .add(mInfo);
                    gc.setGroupId(mInfo.getCourseId());
                    gc.setGroupName(mInfo.getGroupName());
                    int j = 0;
                    // After a removal, j is not advanced, because the next entry has shifted into
                    // position j.
                    while (j < target.size()) {
                        DownloadInfo otherInfo = target.get(j);
                        if (otherInfo.getGroupName()
                                     .equals(mInfo.getGroupName())) {
                            gc.getChildList()
                              .add(otherInfo);
                            target.remove(otherInfo);
                            continue;
                        }
                        j++;
                    }
                    result.add(gc);
                }
            }
            return result;
        }
    }

    /**
     * Groups can never be collapsed, and the same flag hides the group icon in refreshGroup.
     */
    private class TreeListAdapter extends TreeListViewCommonAdapter {

        public TreeListAdapter(AbsListView view, int[] layoutIds) {
            super(view, layoutIds);
        }

        @Override public boolean allowExpandOrCollapse() {
            return false;
        }

        /**
         * The check state is read from the node's checkbox map by node id, and a missing entry
         * counts as unchecked. The checkbox shows only in edit mode, and a click stores the box's
         * new state through setChecked.
         */
        @Override public void refreshGroup(ViewHolder mHolder, final Node node) {
            Boolean mBoxIsChecked = node.getCheckBoxMap()
                                                  .get(node.getId());

            mHolder.setText(R.id.tree_group_title, node.getLabel())
                   .setImageResource(R.id.tree_group_icon, node.getIcon())
                   .setVisible(R.id.tree_group_icon, allowExpandOrCollapse())
                   .setChecked(R.id.tree_group_select, mBoxIsChecked == null ? false : mBoxIsChecked)
                   .setVisible(R.id.tree_group_select, mEditMode)
                   .setOnClickListener(R.id.tree_group_select, new View.OnClickListener() {
                       @Override public void onClick(View v) {
                           CheckBox box = (CheckBox) v;
                           setChecked(node, box.isChecked());
                       }
                   });
        }

        /**
         * Binds one download row. Both the start and pause buttons get a ClickListener, the
         * checkbox follows edit mode, and the row is first drawn from the DownloadInfo's stored
         * state and progress.
         */
        @Override public void refreshChild(ViewHolder mHolder, final Node node) {
            TreeEntity mEntity = (TreeEntity) node.getDataBean();
            DownloadInfo mInfo = (DownloadInfo) mEntity.getRealData();
            Boolean mBoxIsChecked = node.getCheckBoxMap()
                                                  .get(node.getId());
            mHolder.setText(R.id.tree_child_title_downloading, node.getLabel())
                   .setOnClickListener(R.id.video_download_down, new ClickListener(mHolder, mInfo))
                   .setOnClickListener(R.id.video_download_pause, new ClickListener(mHolder, mInfo))
                   .setVisible(R.id.tree_child_select_downloading, mEditMode && node.isLeaf())
                   .setChecked(R.id.tree_child_select_downloading, mBoxIsChecked != null ? mBoxIsChecked : false)
                   .setOnClickListener(R.id.tree_child_select_downloading, new View.OnClickListener() {
                       @Override public void onClick(View v) {
                           CheckBox box = (CheckBox) v;
                           setChecked(node, box.isChecked());
                       }
                   });

            refresh(mHolder, mInfo.getState(), mInfo.getProgress(), mInfo.getFileLength());

            // If the manager's callback for this download has no base callback, such as after
            // onDestroy cleared it, a DownRequestCallBack tagged with the URL is attached. Live
            // progress then reaches this list again.
            HttpHandler<File> handler = mInfo.getHandler();
            if (handler != null) {
                RequestCallBack<File> callBack = handler.getRequestCallBack();
                if (callBack instanceof DownloadVideoManager.ManagerCallBack) {
                    DownloadVideoManager.ManagerCallBack managerCallBack = (DownloadVideoManager.ManagerCallBack) callBack;
                    if (managerCallBack.getBaseCallBack() == null) {
                        managerCallBack.setBaseCallBack(new DownRequestCallBack(mInfo.getDownloadUrl()));
                    }
                }
            }
            // ListView recycles holders, so the holder is removed from whatever URL it served
            // before it is stored under this one. Otherwise a callback for the old download would
            // redraw the reused row.
            viewhoderMap.values().remove(mHolder);
            viewhoderMap.put(mInfo.getDownloadUrl(), mHolder);
        }

        /**
         * Draws the sizes and a percentage, then sets the button and label for the state. For 30
         * MB of 120 MB, the bar gets 100*30/120 = 25. A total of 0 gives 0, which avoids a
         * division by zero.
         */
        public void refresh(ViewHolder mHolder, HttpHandler.State mState, long mCurrent, long mTotal) {
            mHolder.setText(R.id.video_download_speed, FileUtil.formatFileSize(1.0 * mCurrent))
                   .setText(R.id.video_download_total, FileUtil.formatFileSize(1.0 * mTotal))
                   .setProgress(R.id.video_download_progressbar, mTotal > 0 ? (int) ((100 * mCurrent) / mTotal) : 0);
            switch (mState) {
                // Waiting shows only the wait indicator; started and loading show pause; failure
                // and cancel show the start button.
                case WAITING:
                    mHolder.setVisible(R.id.video_download_wait, true);
                    mHolder.setVisible(R.id.video_download_down, false);
                    mHolder.setVisible(R.id.video_download_pause, false);
                    mHolder.setText(R.id.video_download_state, "等待下载");
                    break;
                case STARTED:
                    mHolder.setVisible(R.id.video_download_wait, false);
                    mHolder.setVisible(R.id.video_download_down, false);
                    mHolder.setVisible(R.id.video_download_pause, true);
                    mHolder.setText(R.id.video_download_state, "开始下载");
                    break;
                case LOADING:
                    mHolder.setVisible(R.id.video_download_wait, false);
                    mHolder.setVisible(R.id.video_download_down, false);
                    mHolder.setVisible(R.id.video_download_pause, true);
                    mHolder.setText(R.id.video_download_state, "下载中");
                    break;
                case FAILURE:
                    mHolder.setVisible(R.id.video_download_wait, false);
                    mHolder.setVisible(R.id.video_download_down, true);
                    mHolder.setVisible(R.id.video_download_pause, false);
                    mHolder.setText(R.id.video_download_state, "下载失败");
                    break;
                case CANCELLED:
                    mHolder.setVisible(R.id.video_download_wait, false);
                    mHolder.setVisible(R.id.video_download_down, true);
                    mHolder.setVisible(R.id.video_download_pause, false);
                    mHolder.setText(R.id.video_download_state, "暂停下载");
                    break;
                // A finished or already existing download leaves the list. The node is found by
                // the holder's position, so that position must match the row's index in the flat
                // list. Its group row is removed as well if it became empty.
                case SUCCESS:
                    mHolder.setText(R.id.video_download_state, "下载成功");
                    List<Node> mList = mTreeListAdapter.getAllData();
                    Node mNode = mList.get(mHolder.getPosition());
                    mList.remove(mNode);
                    Node parent = removeFromParentNode(mNode);
                    if (parent != null) {
                        mTreeListAdapter.getAllData()
                                        .remove(parent);
                    }
                    break;
                case EXISTS:
                    mHolder.setText(R.id.video_download_state, "下载成功");
                    mList = mTreeListAdapter.getAllData();
                    mNode = mList.get(mHolder.getPosition());
                    mList.remove(mNode);
                    parent = removeFromParentNode(mNode);
                    if (parent != null) {
                        mTreeListAdapter.getAllData()
                                        .remove(parent);
                    }
                    break;
                default:
                    break;
            }
            // The redraw runs for every state, including the row removals above.
            mTreeListAdapter.notifyDataSetChanged();
        }

        /**
         * Removes the node from its parent's children. It returns the parent only when no children
         * remain, so callers can drop the group row. It returns null when the node has no parent
         * or still has siblings.
         */
        private Node removeFromParentNode(Node node) {
            Node parent = node.getParent();
            if (parent != null) {
                List<Node> childList = parent.getChildren();
                if (childList != null && !childList.isEmpty()) {
                    childList.remove(node);
                }
                if (childList.isEmpty()) {
                    return parent;
                }
            }
            return null;
        }

        /**
         * Keeps the select-all flag and button label in line with the value passed in.
         */
        @Override public void selectedAllData(boolean isDataAllSelected) {
            mSlelectAll = isDataAllSelected;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
        }

        private void startDownload(DownloadInfo mInfo) {
            // Resumes only when verifyDownload passes. The new callback is tagged with the URL so
            // its events find this row in viewhoderMap.
            if (verifyDownload()) {
                mDownVideoManager.resumeDownload(mInfo, new DownRequestCallBack(mInfo.getDownloadUrl()));
            }
        }

        private void pauseDownload(DownloadInfo mInfo) {
            mDownVideoManager.stopDownload(mInfo);
        }

        /**
         * Used by the delete action; the row itself is removed by the caller.
         */
        private void cancelDownload(DownloadInfo mInfo) {
            mDownVideoManager.removeDownload(mInfo);
        }

        /**
         * Routes clicks from a row's start and pause buttons to the download that was bound when
         * the listener was created.
         */
        private class ClickListener implements View.OnClickListener {
            private ViewHolder mHolder;
            private DownloadInfo mInfo;

            private ClickListener(ViewHolder holder, DownloadInfo info) {
                this.mHolder = holder;
                this.mInfo = info;
            }

            @Override public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.video_download_down) {
                    startDownload(mInfo);
                } else if (id == R.id.video_download_pause) {
                    pauseDownload(mInfo);
                }
            }
        }
    }

    /**
     * The user tag is the download URL and serves as the key into viewhoderMap. Each event redraws
     * the row with the last known byte counts.
     */
    private class DownRequestCallBack extends RequestCallBack<File> {

        private long mCurrent, mTotal;

        public DownRequestCallBack(String tag) {
            setUserTag(tag);
        }

        private void refresh(HttpHandler.State state) {
            // Nothing is drawn when no row is currently mapped to this URL, for example when the
            // row scrolled away and its holder was reused.
            if (getUserTag() != null && mTreeListAdapter != null && viewhoderMap.get(getUserTag()) != null) {
                mTreeListAdapter.refresh(viewhoderMap.get(getUserTag()), state, mCurrent, mTotal);
            }
        }

        @Override public void onStart() {
            refresh(HttpHandler.State.STARTED);
        }

        /**
         * The values are kept so that later events, such as success or cancel, redraw with the
         * last known progress.
         */
        @Override public void onLoading(long total, long current, boolean isUploading) {
            mCurrent = current;
            mTotal = total;
            refresh(HttpHandler.State.LOADING);
        }

        @Override public void onSuccess(ResponseInfo<File> responseInfo) {
            refresh(HttpHandler.State.SUCCESS);
        }

        @Override public void onFileExists(String filepath) {
            refresh(HttpHandler.State.EXISTS);
        }

        @Override public void onCancelled() {
            refresh(HttpHandler.State.CANCELLED);
        }

        @Override public void onFailure(HttpException error, String msg) {
            refresh(HttpHandler.State.FAILURE);
        }
    }
}
