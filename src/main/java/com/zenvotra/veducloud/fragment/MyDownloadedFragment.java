/*
 * Lists completed video downloads as a two-level tree of course groups and files, with an edit
 * mode for checking and deleting them. Each time the page becomes visible, DownloadedAsyncTask
 * reads the completed downloads in the background, groups them by group name, and gives group and
 * leaf TreeEntity items to the adapter. The adapter's node list is the state that the checkboxes,
 * select-all and delete all work on. The host VeduMyDownloadActivity switches edit mode through
 * toggleViewByEditMode and is told through toggleRightBtn whether there is anything to edit.
 * Tapping a leaf outside edit mode opens its detail screen with the saved file path.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.SkipActivity;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.treeview.Node;
import com.zenvotra.common.widget.treeview.TreeEntity;
import com.zenvotra.common.widget.treeview.adapter.TreeListViewAdapter;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.activity.VeduItemDetailActivity;
import com.zenvotra.veducloud.activity.VeduMyDownloadActivity;
import com.zenvotra.veducloud.adapter.TreeListViewCommonAdapter;
import com.zenvotra.veducloud.bean.GroupContainer;

import java.util.ArrayList;
import java.util.List;

import library.xutils.bussiness.download.DownloadInfo;
import library.xutils.bussiness.download.DownloadVideoManager;

/**
 * 我的下载
 */
public class MyDownloadedFragment extends BaseDataFragment {
    private ListView mListView;
    private LinearLayout mBottomParent;
    private TextView mBottomSelect;
    private TextView mBottomDelete;
    private boolean mEditMode;
    /**
     * True while the select-all action is in its "cancel" state; the bottom select label follows
     * this flag.
     */
    private boolean mSlelectAll;

    /**
     * Holds both group and leaf Node objects in getAllData; deletion and select-all change that
     * list directly.
     */
    private TreeListAdapter mTreeListAdapter;
    /**
     * Stays null until DownloadedAsyncTask has run, and the delete button calls it, so deleting
     * depends on a load having finished.
     */
    private DownloadVideoManager mDownVideoManager;
    private VeduMyDownloadActivity myDownloadActivity;

    public MyDownloadedFragment() {
        mEditMode = false;
        mSlelectAll = false;
        mDownVideoManager = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a VeduMyDownloadActivity, or this cast throws ClassCastException.
        myDownloadActivity = (VeduMyDownloadActivity) context;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Does nothing until the activity and the adapter are set. The button state set here
        // reflects the previous load; the task then reloads the list and sets it again.
        if(myDownloadActivity != null && mTreeListAdapter != null){
            myDownloadActivity.toggleRightBtn(mTreeListAdapter.getAllData() != null && !mTreeListAdapter.getAllData().isEmpty());
            AppUtil.executeTask(new DownloadedAsyncTask());
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.layout_listview;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        mListView = (ListView) view.findViewById(R.id.listView);
        mBottomParent = (LinearLayout) view.findViewById(R.id.bottom_parent);
        mBottomSelect = (TextView) view.findViewById(R.id.bottom_select_action);
        mBottomDelete = (TextView) view.findViewById(R.id.bottom_todo_action);

        View mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_download_empty, null);
        mEmptyView.setVisibility(View.GONE);
        ViewGroup mViewGroup = (ViewGroup) mListView.getParent();
        // The empty view is added to the list's parent at full size, and ListView shows it in
        // place of the list while the adapter has no rows.
        mViewGroup.addView(mEmptyView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mListView.setEmptyView(mEmptyView);

        // Index 0 is the layout for group rows and index 1 the layout for downloaded leaf rows.
        mTreeListAdapter = new TreeListAdapter(mListView, new int[]{R.layout.layout_download_item_group, R.layout.layout_downloaded_item_chid});
        mListView.setAdapter(mTreeListAdapter);
        //根据客户端类型，初始化文本框相关属性
        if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){
            // Student clients get dark green click backgrounds on both bottom actions.
            mBottomSelect.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
            mBottomDelete.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
        }
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void setListener() {
        mBottomSelect.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
        mTreeListAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
                // In edit mode rows are only checked through their checkboxes, so row taps are
                // ignored.
                if (mEditMode) {
                    return;
                }

                if (node.isLeaf()) {
                    TreeEntity mEntity = (TreeEntity) node.getDataBean();
                    DownloadInfo mInfo = (DownloadInfo) mEntity.getRealData();
                    //skip to detail page
                    Bundle mBundle = new Bundle();
                    // The parent id is the group id written by DownloadedAsyncTask; the detail
                    // screen reads KEY_ID as a string.
                    mBundle.putString("KEY_ID", node.getpId());
                    mBundle.putString("KEY_URL",mInfo.getFileSavePath());
                    SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class,mBundle);
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == mBottomSelect.getId()) {
            // Flips the flag, and the label then offers the opposite action.
            mSlelectAll = !mSlelectAll ? true : false;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
            //update data for all data
            notifyAllDataIsChecked(mSlelectAll);
        } else if (id == mBottomDelete.getId()) {
            // Each checked node's download is removed from the manager, and the node is dropped
            // from the flat list and from its parent's children. A parent left with no children is
            // dropped as well, so deleting both files of group 12 removes 12_0, 12_1 and then 12.
            List<Node> mList = mTreeListAdapter.getCheckedDatas();
            if (mList != null && !mList.isEmpty()) {
                for (Node node : mList) {
                    TreeEntity mEntity = (TreeEntity) node.getDataBean();
                    DownloadInfo mInfo = (DownloadInfo) mEntity.getRealData();
                    mDownVideoManager.removeDownload(mInfo);
                    mTreeListAdapter.getAllData().remove(node);
                    Node parent = mTreeListAdapter.removeFromParentNode(node);
                    if (parent != null) {
                        mTreeListAdapter.getAllData().remove(parent);
                    }
                }
                mTreeListAdapter.notifyDataSetChanged();
                // When nothing is left, the host leaves edit mode and hides its edit button, and
                // the bottom bar is hidden too.
                if (mTreeListAdapter.getAllData().isEmpty()) {
                    if (myDownloadActivity != null) {
                        myDownloadActivity.toggleEditMode();
                        myDownloadActivity.toggleRightBtn(false);
                    }
                    toggleViewByEditMode(false);
                }

            } else {
                // The toast asks the user to pick the videos to delete when nothing is checked.
                ToastManager.getInstance(getContext()).show("请选择需要删除的视频");
            }
        }
    }

    /**
     * according to current edit mode
     */
    public void toggleViewByEditMode(boolean mEditMode) {
        this.mEditMode = mEditMode;
        // The parameter shadows the field, so the field is written first and everything below
        // reads this.mEditMode.
        mBottomParent.setVisibility(this.mEditMode ? View.VISIBLE : View.GONE);
        // Select-all restarts unchecked whichever way the mode goes.
        mSlelectAll = false;
        mBottomSelect.setText("全选");
        if (mTreeListAdapter != null) {
            mTreeListAdapter.notifyDataSetChanged();
        }
        // Leaving edit mode clears every checkbox, so the next edit session starts with nothing
        // selected.
        if (!this.mEditMode) {
            notifyAllDataIsChecked(false);
        }
    }

    /**
     * update all data status
     **/
    private void notifyAllDataIsChecked(boolean isChecked) {
        for (Node node : mTreeListAdapter.getAllData()) {
            // Only group nodes are passed to setChecked here; leaf nodes are skipped.
            if (!node.isLeaf()) {
                mTreeListAdapter.setChecked(node, isChecked);
            }
        }
        mTreeListAdapter.notifyDataSetChanged();
    }


    private class TreeListAdapter extends TreeListViewCommonAdapter {

        public TreeListAdapter(AbsListView view, int[] layoutIds) {
            super(view, layoutIds);
        }

        @Override
        public boolean allowExpandOrCollapse() {
            return true;
        }

        @Override
        public void selectedAllData(boolean isDataAllSelected) {
            // Keeps the flag and the button label in step when the adapter reports whether all
            // rows are selected.
            mSlelectAll = isDataAllSelected;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
        }

        @Override
        public void refreshGroup(ViewHolder mHolder, final Node node) {
            // A node with no entry in its checkbox map is drawn unchecked. The checkbox shows only
            // in edit mode, and a click on it writes the new state back through setChecked.
            Boolean mBoxIsChecked = node.getCheckBoxMap().get(node.getId());
            //set data
            mHolder.setText(R.id.tree_group_title, node.getLabel())
                    .setImageResource(R.id.tree_group_icon, node.getIcon())
                    .setVisible(R.id.tree_group_select, mEditMode)
                    .setChecked(R.id.tree_group_select, mBoxIsChecked != null ? mBoxIsChecked : false)
                    .setOnClickListener(R.id.tree_group_select, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox box = (CheckBox) v;
                            setChecked(node, box.isChecked());
                        }
                    });
        }

        @Override
        public void refreshChild(ViewHolder mHolder, final Node node) {
            TreeEntity mEntity = (TreeEntity) node.getDataBean();
            final DownloadInfo mInfo = (DownloadInfo) mEntity.getRealData();
            Boolean mBoxIsChecked = node.getCheckBoxMap().get(node.getId());
            // Leaf rows show the file name and the video duration from their DownloadInfo, and the
            // checkbox appears only for leaves in edit mode.
            mHolder.setText(R.id.tree_child_title_downloaded, node.getLabel())
                    .setText(R.id.video_play_duartion, mInfo.getVideoDuartion())
                    .setVisible(R.id.tree_child_select_downloaded, (mEditMode && node.isLeaf()))
                    .setChecked(R.id.tree_child_select_downloaded, mBoxIsChecked != null ? mBoxIsChecked : false)
                    .setOnClickListener(R.id.tree_child_select_downloaded, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox box = (CheckBox) v;
                            setChecked(node, box.isChecked());
                        }
                    });
        }

        /**
         * Detaches the node from its parent's children and returns the parent only when that list
         * is empty afterwards. It returns null when the node has no parent or the parent still has
         * other children.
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

    }

    private class DownloadedAsyncTask extends AsyncTask<Object, Void, List<TreeEntity>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaiting(null);
        }

        @Override
        protected List<TreeEntity> doInBackground(Object... params) {
            // The manager is fetched on the background thread and kept for later deletes.
            mDownVideoManager = DownloadVideoManager.getDownloadVideoManager(getContext());
            List<GroupContainer<DownloadInfo>> mGroupList = filterDownloadInfo(mDownVideoManager.getCompletedDownList());
            // Stays null when there are no completed downloads, and that null is what
            // setTreeEntity receives.
            List<TreeEntity> mTreeEntities = null;
            if (mGroupList != null && !mGroupList.isEmpty()) {
                mTreeEntities = new ArrayList<>();
                for (int i = 0; i < mGroupList.size(); i++) {
                    GroupContainer<DownloadInfo> mGroup = mGroupList.get(i);
                    // Each group entity hangs under root and uses the group id as its own id. Each
                    // child's id adds its index, so group 12 with two files yields 12, then 12_0
                    // and 12_1 under it.
                    mTreeEntities.add(new TreeEntity(String.valueOf(mGroup.getGroupId()), "root", mGroup.getGroupName(), mGroup));
                    List<DownloadInfo> mChildList = mGroup.getChildList();
                    for (int j = 0; j < mChildList.size(); j++) {
                        DownloadInfo mInfo = mChildList.get(j);
                        String pid = String.valueOf(mGroup.getGroupId());
                        String id = String.format("%s_%d", pid, j);
                        TreeEntity mTreeEntity = new TreeEntity(id, pid, mInfo.getFileName(), mInfo);
                        mTreeEntity.setLeaf(true);
                        mTreeEntities.add(mTreeEntity);
                    }
                }
            }
            return mTreeEntities;
        }

        @Override
        protected void onPostExecute(List<TreeEntity> mTreeEntities) {
            // The old nodes are cleared before the new ones are set, so a reload does not
            // duplicate rows.
            mTreeListAdapter.getAllData().clear();
            mTreeListAdapter.setTreeEntity(mTreeEntities);
            myDownloadActivity.toggleRightBtn(mTreeListAdapter.getAllData() != null && !mTreeListAdapter.getAllData().isEmpty());
            hideWaiting();
        }

        /**
         * group data by group name
         **/
        private List<GroupContainer<DownloadInfo>> filterDownloadInfo(List<DownloadInfo> target) {
            // Empties the list it is given and builds one container per distinct group name,
            // keeping first-seen order. For example, A1, B1, A2 becomes [A1, A2] and [B1].
            List<GroupContainer<DownloadInfo>> result = new ArrayList<>();
            if (target != null && !target.isEmpty()) {
                // After the first pass the decrement, clamp and increment leave i at 1 at every
                // check, so the loop runs while target still has an element.
                for (int i = 0; i <= target.size(); i++) {
                    DownloadInfo mInfo = target.get(0);
                    target.remove(mInfo);
                    i--;
                    if (i < 0) {
                        i = 0;
                    }
                    GroupContainer<DownloadInfo> gc = new GroupContainer<>();
                    gc.getChildList().add(mInfo);
                    // The group id comes from the first entry's course id, and later entries
                    // joined by name keep that id.
                    gc.setGroupId(mInfo.getCourseId());
                    gc.setGroupName(mInfo.getGroupName());
                    int j = 0;
                    while (j < target.size()) {
                        DownloadInfo otherInfo = target.get(j);
                        // Entries are grouped by group name compared with equals; when a match is
                        // removed, j is not advanced.
                        if (otherInfo.getGroupName().equals(mInfo.getGroupName())) {
                            gc.getChildList().add(otherInfo);
                            // the next element has shifted into index j
                            target.remove(otherInfo);
                            continue;
                        }
                        j++;
                    }
                    // The container is added once all matching entries have been moved out of
                    // target.
                    result.add(gc);
                    if (target.size() == 1) {
                        i = 0;
                    }
                }
            }
            return result;
        }
    }
}
