/*
 * Shows a course's chapters as a checkable one-level tree and queues the checked ones for offline
 * video download. initParams reads the course from the intent, then setData runs
 * OfflineDownAsyncTask, which gets the download manager, flags chapters whose URL is already in
 * the download list, and builds a root entity plus one leaf per chapter for the adapter. The
 * select-all button and the adapter's selectedAllData callback keep mSlelectAll and the button
 * label in step. The download button checks the network and the Wi-Fi preference, drops chapters
 * that are already queued from the checked nodes, and hands the rest to the download manager
 * before finishing. mDownVideoManager is assigned only by that task, so download actions depend on
 * it having run first.
 */
package com.zenvotra.veducloud.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.NetWorkType;
import com.zenvotra.common.http.model.CourseDetailResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.common.util.SharedUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.treeview.Node;
import com.zenvotra.common.widget.treeview.TreeEntity;
import com.zenvotra.common.widget.treeview.adapter.TreeListViewAdapter;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.adapter.TreeListViewCommonAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import library.xutils.bussiness.download.DownloadInfo;
import library.xutils.bussiness.download.DownloadVideoManager;

public class VeduOfflineDonwloadActivity extends BaseTitleActivity {
    private CourseDetailResp mCourseDetailResp;
    private ListView mListView;
    private TreeListAdapter mTreeListAdapter;
    private LinearLayout mBottomParent;
    private TextView mBottomSelect, mBottomDownload;
    /**
     * Holds whether the select button is in its "cancel all" state; the button click flips it and
     * the adapter's selectedAllData callback overwrites it.
     */
    private boolean mSlelectAll = false;
    /**
     * Assigned in OfflineDownAsyncTask.doInBackground and stays null until that task has run.
     */
    private DownloadVideoManager mDownVideoManager = null;

    @Override
    public int centerLayoutId() {
        return R.layout.layout_listview;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        mListView = (ListView) findViewById(R.id.listView);
        mBottomParent = (LinearLayout) findViewById(R.id.bottom_parent);
        mBottomSelect = (TextView) findViewById(R.id.bottom_select_action);
        mBottomDownload = (TextView) findViewById(R.id.bottom_todo_action);
        mBottomDownload.setText("下载");

        // The adapter gets a group-row layout and a child-row layout, which refreshGroup and
        // refreshChild below fill in.
        mTreeListAdapter = new TreeListAdapter(mListView, new int[]{R.layout.layout_download_item_group, R.layout.layout_offline_download_item_child});
        mListView.setAdapter(mTreeListAdapter);
        // Only student clients get the dark green background on both bottom buttons; other client
        // types keep the layout's default.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            mBottomSelect.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
            mBottomDownload.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
        }
    }

    @Override
    public void initParams() {
        // The extra can be absent; the task then returns null and the no-data view is shown.
        mCourseDetailResp = (CourseDetailResp) getIntent().getSerializableExtra("KEY_COURSE_DETAIL");
    }

    @Override
    public void setData() {
        // Loading runs off the main thread, and the list and bottom bar only appear in
        // onPostExecute.
        AppUtil.executeTask(new OfflineDownAsyncTask(mCourseDetailResp));
    }

    @Override
    public void setListener() {
        mBottomSelect.setOnClickListener(this);
        mBottomDownload.setOnClickListener(this);
        mTreeListAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
            @Override
            public void onClick(Node node, int position) {
                // Only leaf rows (chapters) react here, and only chapters already in the download
                // list, which get a hint to look in the downloads screen.
                if (node.isLeaf()) {
                    TreeEntity mEntity = (TreeEntity) node.getDataBean();
                    CourseDetailResp.CourseInfoChapter mChapter = (CourseDetailResp.CourseInfoChapter) mEntity.getRealData();
                    if (mChapter.isAddToDown()) {
                        ToastManager.getInstance(getContext()).show("你已经下载了该视频，请到我的下载中查看");
                    }
                }
            }
        });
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
        if (id == mBottomSelect.getId()) {
            // Each press toggles the state and relabels the button, then pushes the new checked
            // state into the tree.
            mSlelectAll = !mSlelectAll;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
            notifyAllDataIsChecked(mSlelectAll);
        } else if (id == mBottomDownload.getId()) {
            verifyDownload();
        }
    }


    /**
     * 验证下载权限
     */
    private void verifyDownload() {
        // The checks run in a fixed order: first whether any network is connected, then Wi-Fi
        // unless the stored preference allows other network types. Only after both pass is the
        // checked list parsed.
        boolean mNetState = AppUtil.checkNetState(getContext());
        if (!mNetState) {
            ToastManager.getInstance(getContext()).show("请链接网路");
        } else {
            boolean allowNotWifiTodo = SharedUtil.getBoolean(getContext(), "PRE_ALLOW_NOT_WIFI_TODO", false);
            NetWorkType mNetWorkType = AppUtil.getNetWorkType(getContext());
            if (allowNotWifiTodo || mNetWorkType == NetWorkType.NET_WIFI) {
                parseToDownload();
            } else {
                ToastManager.getInstance(getContext()).show("请切换至WIFI环境");
            }
        }
    }

    /**
     * 解析生成下载列表
     */
    private void parseToDownload() {
        // In the first pass, iterator removal drops chapters that are already queued without
        // breaking the loop. If nothing is left, a separate message tells "all already downloaded"
        // apart from "nothing selected". For example, with 3 checked chapters of which 1 is
        // queued, 2 are added and the activity finishes.
        List<Node> mList = mTreeListAdapter.getCheckedDatas();
        if (mList != null && !mList.isEmpty()) {
            Iterator<Node> iter = mList.iterator();
            while (iter.hasNext()) {
                Node node = iter.next();
                TreeEntity mEntity = (TreeEntity) node.getDataBean();
                CourseDetailResp.CourseInfoChapter mChapter = (CourseDetailResp.CourseInfoChapter) mEntity.getRealData();
                if (mChapter.isAddToDown()) {
                    iter.remove();
                }
            }
            if (mList != null && !mList.isEmpty()) {
                iter = mList.iterator();
                while (iter.hasNext()) {
                    Node node = iter.next();
                    TreeEntity mEntity = (TreeEntity) node.getDataBean();
                    CourseDetailResp.CourseInfoChapter mChapter = (CourseDetailResp.CourseInfoChapter) mEntity.getRealData();
                    // Each leaf's parent is the course root, whose id is the course id as a
                    // string. addToDownloadList parses that id back to an int for the manager.
                    addToDownloadList(node.getParent(), mChapter);
                }
                ToastManager.getInstance(getContext()).show("已添加到下载队列，请到我的下载中查看");
                finish();
            } else {
                ToastManager.getInstance(getContext()).show("你已经下载了全部课程，请到我的下载中查看");
            }
        } else {
            ToastManager.getInstance(getContext()).show("请选择需要下载的视频");
        }
    }

    /**
     * 添加到下载列表
     */
    private void addToDownloadList(Node parent, CourseDetailResp.CourseInfoChapter mCourseChapterInfo) {
        String downUrl = mCourseChapterInfo.getUrl();
        String fileName = mCourseChapterInfo.getName();
        String duration = mCourseChapterInfo.getTime();
        // The target path is the received-files directory joined with the chapter name, so
        // chapters with the same name share one path.
        String dir = FileUtil.getReceivedFileDir(getContext());
        File baseDir = new File(dir);
        File targetFile = new File(baseDir, fileName);
        // A chapter whose name would resolve outside the directory is skipped without any message,
        // and the loop goes on with the rest.
        if (!isInsideDir(baseDir, targetFile)) {
            return;
        }
        String target = targetFile.getAbsolutePath();
        Map<String, String> headers = new HashMap<>();
        // Every queued download carries the same fixed Referer header.
        headers.put("Referer", "http://media.example");
        mDownVideoManager.addNewDownload(downUrl, fileName, target, Integer.parseInt(parent.getId()), parent.getLabel(), duration, headers, null);
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before the prefix test.
     * For example, with base /data/recv and name "../x.mp4", the target is /data/x.mp4, which does
     * not start with /data/recv/, so the method returns false.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = new File(base, ".").getCanonicalPath();
            // The trailing separator stops a sibling such as /data/recv2/x.mp4 from passing the
            // prefix test for /data/recv.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // If either path cannot be resolved, the method returns false and the chapter is
            // skipped.
            return false;
        }
    }


    private class TreeListAdapter extends TreeListViewCommonAdapter {
        public TreeListAdapter(AbsListView view, int[] layoutIds) {
            super(view, layoutIds);
        }

        @Override
        public boolean allowExpandOrCollapse() {
            // Returning false also hides the group icon in refreshGroup, so the tree always stays
            // fully shown.
            return false;
        }

        @Override
        public void refreshGroup(final ViewHolder mHolder, final Node node) {
            // A node with no entry in the checkbox map is drawn as unchecked.
            Boolean mBoxIsChecked = node.getCheckBoxMap().get(node.getId());
            mHolder.setText(R.id.tree_group_title, node.getLabel())
                    .setImageResource(R.id.tree_group_icon, node.getIcon())
                    .setVisible(R.id.tree_group_icon, allowExpandOrCollapse())
                    .setChecked(R.id.tree_group_select, mBoxIsChecked == null ? false : mBoxIsChecked)
                    .setVisible(R.id.tree_group_select, node.isLeaf())
                    .setOnClickListener(R.id.tree_group_select, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox box = (CheckBox) v;
                            // The CheckBox has already toggled when the click fires, so its new
                            // state is passed to the adapter.
                            setChecked(node, box.isChecked());
                        }
                    });
        }

        @Override
        public void refreshChild(final ViewHolder mHolder, final Node node) {
            TreeEntity mEntity = (TreeEntity) node.getDataBean();
            CourseDetailResp.CourseInfoChapter mChapter = (CourseDetailResp.CourseInfoChapter) mEntity.getRealData();
            Boolean mBoxIsChecked = node.getCheckBoxMap().get(node.getId());
            mHolder.setText(R.id.tree_child_title_offline, node.getLabel())
                    .setText(R.id.video_download_size, mChapter.getSize())
                    .setVisible(R.id.tree_child_select_offline, node.isLeaf())
                    .setChecked(R.id.tree_child_select_offline, mBoxIsChecked == null ? false : mBoxIsChecked)
                    .setCheckedBtn(R.id.tree_child_select_offline, mChapter.isAddToDown() ? R.drawable.vedu_item_add_to_download_list : R.drawable.checkbox_selector)
                    .setEnable(R.id.tree_child_select_offline, !mChapter.isAddToDown())
                    .setOnClickListener(R.id.tree_child_select_offline, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox box = (CheckBox) v;
                            setChecked(node, box.isChecked());
                        }
                    });
        }

        @Override
        public void selectedAllData(boolean isDataAllSelected) {
            // The adapter reports whether every item is now selected, and the flag and label
            // follow it so the next button press toggles from the right state.
            mSlelectAll = isDataAllSelected;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
        }
    }


    private void notifyAllDataIsChecked(boolean isChecked) {
        // Only non-leaf nodes, here the single course root built by the task, are passed to
        // setChecked. The list is then redrawn once.
        for (Node node : mTreeListAdapter.getAllData()) {
            if (!node.isLeaf()) {
                mTreeListAdapter.setChecked(node, isChecked);
            }
        }
        mTreeListAdapter.notifyDataSetChanged();
    }

    private class OfflineDownAsyncTask extends AsyncTask<Object, Void, List<TreeEntity>> {
        private CourseDetailResp mCourseDetailResp;

        public OfflineDownAsyncTask(CourseDetailResp mCourseDetailResp) {
            this.mCourseDetailResp = mCourseDetailResp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaiting(null);
        }

        @Override
        protected List<TreeEntity> doInBackground(Object... params) {
            List<TreeEntity> mTreeEntities = null;
            // The manager is fetched here, before filtering, because filterCourseInfoChapter reads
            // its download list.
            mDownVideoManager = DownloadVideoManager.getDownloadVideoManager(getContext());
            if (mCourseDetailResp != null) {
                List<CourseDetailResp.CourseInfoChapter> mCourseChapters = mCourseDetailResp.getCourseChapterList();
                if (mCourseChapters != null && !mCourseChapters.isEmpty()) {
                    mCourseChapters = filterCourseInfoChapter(mCourseChapters);
                    mTreeEntities = new ArrayList<TreeEntity>();
                    // The root entity uses the course id as its id and "root" as its parent id,
                    // and carries the whole response as its data.
                    mTreeEntities.add(new TreeEntity(String.valueOf(mCourseDetailResp.getCourseId()), "root", mCourseDetailResp.getName(), mCourseDetailResp));
                    for (int i = 0; i < mCourseChapters.size(); i++) {
                        CourseDetailResp.CourseInfoChapter mCourseChapter = mCourseChapters.get(i);
                        String pid = String.valueOf(mCourseDetailResp.getCourseId());
                        // Child ids combine the course id and the chapter index. For course 42,
                        // the first chapter gets "42_0", with parent "42".
                        String id = String.format("%s_%d", pid, i);
                        TreeEntity mTreeEntity = new TreeEntity<CourseDetailResp.CourseInfoChapter>(id, pid, mCourseChapter.getName(), mCourseChapter);
                        mTreeEntity.setLeaf(true);
                        mTreeEntities.add(mTreeEntity);
                    }
                }
            }
            return mTreeEntities;
        }

        @Override
        protected void onPostExecute(List<TreeEntity> mTreeEntities) {
            // When the result is null or empty, the no-data view is shown instead of the bottom
            // bar. The waiting indicator is hidden in both cases.
            if (mTreeEntities != null && !mTreeEntities.isEmpty()) {
                mBottomParent.setVisibility(View.VISIBLE);
                mTreeListAdapter.setTreeEntity(mTreeEntities);
            } else {
                showDefaultNoData();
            }
            hideWaiting();
        }

        /**
         * Changes the chapter objects in place and returns the same list. Flags set here drive the
         * disabled checkboxes and the skip in parseToDownload.
         */
        private List<CourseDetailResp.CourseInfoChapter> filterCourseInfoChapter(List<CourseDetailResp.CourseInfoChapter> mCourseChapters) {
            List<DownloadInfo> mDownloadList = mDownVideoManager.getDownloadList(false);
            for (DownloadInfo info : mDownloadList) {
                for (CourseDetailResp.CourseInfoChapter chapter : mCourseChapters) {
                    // Because of the break, each download entry flags at most the first chapter
                    // with an equal URL.
                    if (info.getDownloadUrl().contentEquals(chapter.getUrl())) {
                        chapter.setAddToDown(true);
                        break;
                    }
                }
            }
            return mCourseChapters;
        }
    }
}
