/*
 * Shows a user's personal space as two collapsible lists in one scroll view: the user's own files
 * and folders, and shared files. setData creates one adapter per list and loads both lists through
 * FileManager, whose listener fields refill the adapters and hide the waiting indicator. Taps open
 * a folder screen, open a local file, or start a download service. Swipe-delete, create-folder and
 * share or unshare actions also go through FileManager callbacks, which update or reload the
 * lists. EventBus DataChanged events carry a file type and result flag that trigger a reload of
 * the matching list, so the activity registers in initParams and unregisters in onDestroy.
 */
package com.zenvotra.eschool.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.FileType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.model.FoldersResp;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.common.util.IntentHelper;
import com.zenvotra.common.util.OpenFileUtil;
import com.zenvotra.common.util.PicassoUtil;
import com.zenvotra.common.util.SkipActivity;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CommonMenuItem;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.OpenFileService;
import com.zenvotra.eschool.ui.bussiness.FileManager;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import library.swipemenu.SwipeMenu;
import library.swipemenu.SwipeMenuCreator;
import library.swipemenu.SwipeMenuItem;
import library.xlistview.SwipeMenuXListView;
import library.xutils.http.HttpException;
import library.xutils.http.http.ResponseInfo;
import library.xutils.http.http.callback.RequestCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * <p>
 * 个人空间界面<br>
 */
public class PersonalSpaceActivity extends BaseTitleActivity {

    /**
     * The root of this layout must be a ScrollView, because onCenterViewCreated casts the root
     * view to one.
     */
    @Override
    public int centerLayoutId() {
        return R.layout.activity_personal_space;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        showRightBtn();
        // A root of any other type would throw ClassCastException here.
        mScrollView = (ScrollView) rootView;
        // Starts at the top of the page; the nested lists could otherwise leave the scroll view
        // scrolled down.
        mScrollView.smoothScrollTo(0, 0);
        setRightBtnTxt(getResources().getString(R.string.personal_space_new_files));
        hideRight();
        mMyFilesContainer = (CommonMenuItem) findViewById(R.id.my_files_container);
        mMyFilesView = (SwipeMenuXListView) findViewById(R.id.my_files);
        // Both lists sit inside the scroll view, so each is told it is nested before data arrives.
        mMyFilesView.setInScrollView(true);
        mSharedFilesContainer = (CommonMenuItem) findViewById(R.id.shared_files_container);
        mSharedFilesView = (SwipeMenuXListView) findViewById(R.id.shared_files);
        mSharedFilesView.setInScrollView(true);
        // Pull-to-refresh and load-more are off for both lists; reloads happen only through the
        // FileManager calls in this class.
        mMyFilesView.setPullRefreshEnable(false);
        mMyFilesView.setPullLoadEnable(false);
        mSharedFilesView.setPullRefreshEnable(false);
        mSharedFilesView.setPullLoadEnable(false);
        //设置滑动删除，确保之后再设置adapter
        mMyFilesView.setMenuCreator(createSwipeMenu());
        // Each list gets its own creator instance, and both are set before setData attaches the
        // adapters, as the comment above requires.
        mSharedFilesView.setMenuCreator(createSwipeMenu());
    }

    /**
     * Each row gets a single delete item, so the menu listeners in setListener always see it at
     * index 0.
     */
    private SwipeMenuCreator createSwipeMenu() {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#fc7a62")));
                // The width is given as 72 dp and converted to pixels; on a screen with density
                // 2.0 this becomes 144 px.
                deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getActivity().getResources().getDisplayMetrics()));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
    }

    @Override
    public void initParams() {
        // Registration lets onEventMainThread receive DataChanged events, including the one this
        // activity posts after deleting one of its own items.
        EventBus.getDefault().register(this);
        // The title comes from the KEY_TITLE extra of the launching intent; if that extra is
        // missing, the value passed here is null.
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_CS.name(), UMengDataDistribution.ES_MAIN_CS.value());
    }

    @Override
    public void setData() {
        // Both adapters start with null data and share the two row layouts; the FileType decides
        // whether rows get a share button.
        mMyFilesAdapter = new FilesDirAdapter(mMyFilesView, layoutIds, null, FileType.PRIVATE);
        mMyFilesView.setAdapter(mMyFilesAdapter);
        mSharedFilesAdapter = new FilesDirAdapter(mSharedFilesView, layoutIds, null, FileType.PUBLIC);
        // Adapters must exist before loadDataAsync, because the find listeners write straight into
        // them.
        mSharedFilesView.setAdapter(mSharedFilesAdapter);
        // 获取文件列表
        loadDataAsync();
    }

    @Override
    public void setListener() {
        // Both category headers use this activity as their listener; clicks on them are handled by
        // onOtherClick.
        mMyFilesContainer.setOnClickListener(this);
        mSharedFilesContainer.setOnClickListener(this);
        mMyFilesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FoldersResp item = (FoldersResp) parent.getItemAtPosition(position);
                // A null item or a tap inside the fast-double-click window is ignored entirely,
                // and no event is recorded for it.
                if (item != null && !BtnClickUtils.isFastDoubleClick()) {
                    // Type 2 rows are treated as files; every other type is treated as a folder
                    // and opens the file list screen.
                    if (item.getType() == 2) {
                        // canOpenFile is checked by name first; if it passes but openFile returns
                        // false, the app-install dialog is offered instead of a download.
                        if (FileManager.getManager(getContext()).canOpenFile(item.getName())) {
                            // 打开该文件
                            if (!FileManager.getManager(getContext()).openFile(item.getName()))
                                // 缺少能打开该文件的应用
                                showThirdPartAppDialog();
                        } else {
                            // 下载后打开该文件
                            downloadFile(item, FileType.PRIVATE);

                        }
                    } else {
                        // The folder is passed as a Serializable together with the numeric PRIVATE
                        // value, so the next screen knows which space it is browsing.
                        Bundle extras = new Bundle();
                        extras.putSerializable("KEY_SPACE_FOLDER", item);
                        extras.putInt("KEY_FILE_TYPE", FileType.PRIVATE.value());
                        SkipActivity.get(getContext()).skipToActivity(PersonalFileListActivity.class, extras);
                    }
                    // Recorded only for taps that passed the null and double-click checks.
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_FILES.name(), UMengDataDistribution.ES_MAIN_FILES.value());
                }
            }
        });

        mSharedFilesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the own-files handler, but downloads and folder navigation use
                // FileType.PUBLIC and record a different event.
                FoldersResp item = (FoldersResp) parent.getItemAtPosition(position);
                if (item != null && !BtnClickUtils.isFastDoubleClick()) {
                    if (item.getType() == 2) {
                        if (FileManager.getManager(getContext()).canOpenFile(item.getName())) {
                            // 打开该文件
                            if (!FileManager.getManager(getContext()).openFile(item.getName()))
                                // 缺少能打开该文件的应用
                                showThirdPartAppDialog();
                        } else {
                            // 下载后打开该文件
                            downloadFile(item, FileType.PUBLIC);

                        }
                    } else {
                        Bundle extras = new Bundle();
                        extras.putSerializable("KEY_SPACE_FOLDER", item);
                        extras.putInt("KEY_FILE_TYPE", FileType.PUBLIC.value());
                        // Same screen as for own folders; only KEY_FILE_TYPE differs.
                        SkipActivity.get(getContext()).skipToActivity(PersonalFileListActivity.class, extras);
                    }
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_SHARE.name(), UMengDataDistribution.ES_MAIN_SHARE.value());
                }
            }
        });

        mMyFilesView.setOnMenuItemClickListener(new SwipeMenuXListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                showWaiting("正在删除...");
                // The swipe position is passed to deleteMy, and mDeleteMyListener later removes
                // the row at that same position from the adapter.
                FileManager.getManager(getContext()).deleteMy(mMyFilesAdapter.getItem(position).getObjectId(), position, mDeleteMyListener);
            }
        });

        mSharedFilesView.setOnMenuItemClickListener(new SwipeMenuXListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                showWaiting("正在删除...");
                // Unlike own files, a successful shared delete reloads both lists instead of
                // removing one row.
                FileManager.getManager(getContext()).deleteShare(mSharedFilesAdapter.getItem(position).getObjectId(), position, mDeleteShareListener);
            }
        });
    }

    public void downloadFile(FoldersResp item, FileType type) {
        // The local copy is expected in the received-files directory under the item's own name.
        final File file = new File(FileUtil.getReceivedFileDir(getContext()), item.getName());
        // The name comparison fails when the item name contains a path separator, because
        // File.getName keeps only the last segment; such items always go to the download service.
        if (file.exists() && file.getName().equals(item.getName())) {
            // If the local file exists but canOpenFile is false, nothing happens and no feedback
            // is shown.
            if (FileManager.getManager(getContext()).canOpenFile(file)) {
                if (!FileManager.getManager(getContext()).openFile(file)) {
                    // OpenFileUtil is the fallback when FileManager's own opener reports failure.
                    OpenFileUtil.openFile(getContext(), file);
                }
            }
        } else {
            // 下载文件
            Intent intent = new Intent(getContext(), OpenFileService.class);
            // The service receives the whole item, so it has the name and metadata it needs to
            // fetch the file.
            intent.putExtra("KEY_RESULT", (Serializable) item);
            // The FileType enum is passed as a Serializable extra here, while the Bundles
            // elsewhere in this class store its int value().
            intent.putExtra("KEY_FILE_TYPE", type);
            getContext().startService(intent);
        }
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // Opens the create-folder dialog and records an event on each press.
        showNewFolderDialog();
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_NEWFILE.name(), UMengDataDistribution.ES_MAIN_NEWFILE.value());
    }

    @Override
    public void onOtherClick(View v) {
        // Toggling swaps visibility and the arrow icon together, so the icon always reflects the
        // current state.
        if (v.getId() == mMyFilesContainer.getId()) {
            // 我的文件类别
            isMyFilesExpand = !isMyFilesExpand;
            mMyFilesView.setVisibility(isMyFilesExpand ? View.VISIBLE : View.GONE);
            mMyFilesContainer.setMenuRightResource(isMyFilesExpand ? R.drawable.arrows_top : R.drawable.arrows_bottom);
            // A refetch runs only when the list is being collapsed and the click is not a fast
            // double click; expanding just shows the cached rows.
            if (!isMyFilesExpand && !BtnClickUtils.isFastDoubleClick()) {
                // 刷新数据
                FileManager.getManager(getContext()).findMy("", mFindMyListener);
            }
        } else if (v.getId() == mSharedFilesContainer.getId()) {
            // 共享文件类别
            isSharedFilesExpand = !isSharedFilesExpand;
            mSharedFilesView.setVisibility(isSharedFilesExpand ? View.VISIBLE : View.GONE);
            mSharedFilesContainer.setMenuRightResource(isSharedFilesExpand ? R.drawable.arrows_top : R.drawable.arrows_bottom);
            // Same rule for the shared list: the reload happens on collapse.
            if (!isSharedFilesExpand && !BtnClickUtils.isFastDoubleClick())
                // 刷新数据
                FileManager.getManager(getContext()).findShare(mFindShareListener);
        }
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        // A missing KEY_FILE_TYPE falls back to 0 before conversion, and a missing KEY_TASK_RESULT
        // falls back to false, so no refresh happens.
        FileType fileType = FileType.valueOf(mBundle.getInt("KEY_FILE_TYPE", 0));
        boolean result = mBundle.getBoolean("KEY_TASK_RESULT", false);
        // Only a successful result triggers a reload, and only the list that matches the event's
        // type is refetched.
        if (result && fileType == FileType.PRIVATE) {
            // 刷新数据
            FileManager.getManager(getContext()).findMy("", mFindMyListener);
        } else if (result && fileType == FileType.PUBLIC)
            FileManager.getManager(getContext()).findShare(mFindShareListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register call in initParams.
        EventBus.getDefault().unregister(this);
    }

    // ==========================================================================================
    // UI操作
    // ==========================================================================================

    /**
     * 加载数据
     */
    private void loadDataAsync() {
        // One waiting indicator covers both requests; the first listener to answer hides it, even
        // if the other request is still pending.
        showWaiting(null);
        FileManager.getManager(getContext()).findMy("", mFindMyListener);
        FileManager.getManager(getContext()).findShare(mFindShareListener);
    }

    /**
     * 弹出共享文件对话框
     */
    private void showShareDialog(ViewHolder mHolder, FoldersResp mResp) {
        View view = View.inflate(getContext(), R.layout.layout_personal_space_share_file_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        // 获取文件名
        String name = String.format("%s/%s", mResp.getDir(), mResp.getName());
        String fileName = FileUtil.getFileNameNoFormat(name);
        int[] viewIdList = {R.id.dialog_share_desc2, R.id.dialog_share_file_name};
        // The question text depends on the current share state, and the confirm button follows the
        // same branch.
        String[] textList = new String[]{mResp.isShared() ? "取消共享吗？" : "共享到我的共享吗？", fileName};
        List<FoldersResp> mFolderList = mSharedFilesAdapter.getAllData();
        // indexOf looks in the shared adapter's list and returns -1 when mResp is not in it;
        // mDeleteShareListener reloads the lists and does not use this position.
        mEditShareFileIndex = mFolderList.indexOf(mResp);
        mDialogUtil.showDialog(view).setTexts(viewIdList, textList).setOnClickListener(R.id.dialog_share_ensure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mResp.isShared()) {
                    // 取消共享
                    showWaiting("正在取消共享...");
                    // Unsharing identifies the share record by getShareObjctId, not by the file's
                    // own object id.
                    FileManager.getManager(getContext()).deleteShare(mResp.getShareObjctId(), mEditShareFileIndex, mDeleteShareListener);
                    mDialogUtil.dismissDialog();
                } else {
                    // 共享文件
                    showWaiting("正在共享...");
                    // The row holder is passed along, and mCreateShareListener treats a non-null
                    // holder as success.
                    FileManager.getManager(getContext()).createShare(mResp.getObjectId(), mHolder, mCreateShareListener);
                    mDialogUtil.dismissDialog();
                }
            }
        }).setOnClickListener(R.id.dialog_share_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
            }
        });
    }

    /**
     * 弹出使用流量对话框
     */
    private void showDownloadDialog(final FoldersResp item, final FileType mFileType) {
        // Confirming shows a waiting indicator and then calls downloadFile with the same item and
        // type.
        View view = View.inflate(getContext(), R.layout.layout_download_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        mDialogUtil.showDialog(view).setOnClickListener(R.id.dialog_download_ensure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开文件
                showWaiting("正在打开文件...");
                downloadFile(item, mFileType);
                mDialogUtil.dismissDialog();
            }
        }).setOnClickListener(R.id.dialog_download_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
            }
        });
    }

    /**
     * 第三方应用对话框
     */
    private void showThirdPartAppDialog() {
        // Reuses the download dialog layout and replaces only its description text with the
        // install prompt.
        View view = View.inflate(getContext(), R.layout.layout_download_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        mDialogUtil.showDialog(view).setText(R.id.dialog_download_desc, "系统检测到你的手机中没有安装打开该文件的应用，是否立即安装？建议在WIFI环境下进行！")
                .setOnClickListener(R.id.dialog_download_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 下载应用
                        showWaiting("正在下载应用...");
                        downloadThirdApp();
                        mDialogUtil.dismissDialog();
                    }
                }).setOnClickListener(R.id.dialog_download_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
            }
        });
    }

    /**
     * 下载第三方应用
     */
    private void downloadThirdApp() {
        String url = "https://kad.www.wps.cn/wps/download/android/kingsoftoffice_2052/moffice_2052_wpscn.apk";
        // The installer is launched from onSuccess or onFileExists; every callback ends by hiding
        // the waiting indicator shown by the dialog.
        FileManager.getManager(getContext()).downloadFile(url, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                try {
                    // Any exception while building or starting the install intent is reduced to a
                    // toast, so the screen stays up.
                    startActivity(IntentHelper.getApkFileIntent(getContext(), responseInfo.result.getAbsolutePath()));
                } catch (Exception e) {
                    ToastManager.getInstance(getContext()).show("无法启动安装程序");
                }
                hideWaiting();
            }

            @Override
            public void onFileExists(String filepath) {
                super.onFileExists(filepath);
                try {
                    // An earlier download at the same target is reused directly instead of being
                    // fetched again.
                    startActivity(IntentHelper.getApkFileIntent(getContext(), filepath));
                } catch (Exception e) {
                    ToastManager.getInstance(getContext()).show("无法启动安装程序");
                }
                hideWaiting();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed download only hides the waiting indicator; no message is shown.
                hideWaiting();
            }
        });
    }

    /**
     * 创建文件夹对话框
     */
    private void showNewFolderDialog() {
        View view = View.inflate(getContext(), R.layout.layout_personal_space_new_folder_dialog, null);
        // showDialog returns the same DialogUtil, whose findViewById then searches the inflated
        // dialog view.
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext()).showDialog(view);
        final EditText mEditText = (EditText) mDialogUtil.findViewById(R.id.dialog_new_folder_name);
        Spinner mSpinner = (Spinner) mDialogUtil.findViewById(R.id.dialog_new_folder_choose);
        // The spinner lists the R.array.folders entries and starts on the first one.
        mSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.layout_spinner_item, R.id.spinner_item, getResources().getStringArray(R.array.folders)));
        mSpinner.setSelection(0);
        mDialogUtil.setOnClickListener(R.id.dialog_new_folder_ensure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String childDir = mEditText.getText().toString().trim();
                // Input is trimmed first, so a name of only spaces counts as empty; the dialog
                // then stays open with a toast.
                if (TextUtils.isEmpty(childDir)) {
                    ToastManager.getInstance(getContext()).show("输入文件夹名称");
                } else {
                    // 创建文件夹
                    showWaiting("正在创建...");
                    // The dialog closes right away, and mCreateMyListener hides the waiting
                    // indicator when the request returns.
                    FileManager.getManager(getContext()).createMy(childDir, mCreateMyListener);
                    mDialogUtil.dismissDialog();
                }
            }
        }).setOnClickListener(R.id.dialog_new_folder_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
            }
        });
    }

    /**
     * 更新数据并刷新UI
     */
    private void refreshUI(FoldersResp mFoldersResp) {
        // The new folder is inserted at the top without a refetch, and the list is expanded if it
        // was collapsed so the user sees it.
        mMyFilesAdapter.addDataToFirst(mFoldersResp);
        mMyFilesAdapter.notifyDataSetChanged();
        if (!isMyFilesExpand) {
            // 展开
            isMyFilesExpand = !isMyFilesExpand;
            mMyFilesView.setVisibility(isMyFilesExpand ? View.VISIBLE : View.GONE);
            mMyFilesContainer.setMenuRightResource(isMyFilesExpand ? R.drawable.arrows_top : R.drawable.arrows_bottom);
        }
    }

    /**
     * Uses the same two keys that onEventMainThread reads, so the two must stay in sync.
     */
    private DataChanged<Bundle> initEventData(FileType fileType, boolean result) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("KEY_FILE_TYPE", fileType.value());
        mBundle.putBoolean("KEY_TASK_RESULT", result);
        return new DataChanged<>(mBundle);
    }

    private ScrollView mScrollView;
    private CommonMenuItem mMyFilesContainer, mSharedFilesContainer;
    private SwipeMenuXListView mMyFilesView, mSharedFilesView;
    private FilesDirAdapter mMyFilesAdapter, mSharedFilesAdapter;
    /**
     * Both start collapsed in this state; the first header click sets the matching list to
     * VISIBLE.
     */
    private boolean isMyFilesExpand = false, isSharedFilesExpand = false;
    /**
     * Set each time the share dialog opens, from the shared list.
     */
    private int mEditShareFileIndex = -1;
    /**
     * The two row layouts are given in this order to every FilesDirAdapter.
     */
    private final int[] layoutIds = {R.layout.layout_personal_space_item, R.layout.layout_personal_fileslist_item};
    /**
     * A null result leaves the current rows untouched; otherwise the adapter's list is cleared and
     * then refilled with the new rows.
     */
    FileManager.FindMyListener mFindMyListener = new FileManager.FindMyListener() {
        @Override
        public void findMy(List<FoldersResp> mFoldersResps) {
            if (mFoldersResps != null) {
                mMyFilesAdapter.getAllData().clear();
                mMyFilesAdapter.addData(mFoldersResps);
            }
            hideWaiting();
        }
    };
    /**
     * Same replace-or-keep rule as the own-files listener, applied to the shared adapter.
     */
    FileManager.FindShareListener mFindShareListener = new FileManager.FindShareListener() {
        @Override
        public void findShare(List<FoldersResp> mFoldersResps) {
            if (mFoldersResps != null) {
                mSharedFilesAdapter.getAllData().clear();
                mSharedFilesAdapter.addData(mFoldersResps);
            }
            hideWaiting();
        }
    };
    FileManager.CreateMyListener mCreateMyListener = new FileManager.CreateMyListener() {
        @Override
        public void createMy(List<FoldersResp> mFoldersResps) {
            // Only the first element of the result is added, through refreshUI; an empty or null
            // list adds nothing.
            if (mFoldersResps != null && !mFoldersResps.isEmpty())
                refreshUI(mFoldersResps.get(0));
            hideWaiting();
        }
    };
    FileManager.CreateShareListener mCreateShareListener = new FileManager.CreateShareListener() {
        @Override
        public void createShare(ViewHolder mHolder) {
            // A successful share changes both lists, so both are reloaded.
            if (mHolder != null) {
                // 共享成功, 刷新数据
                loadDataAsync();
            }
            hideWaiting();
        }
    };
    FileManager.DeleteMyListener mDeleteMyListener = new FileManager.DeleteMyListener() {
        @Override
        public void deleteMy(boolean deleted, int position) {
            if (deleted && mMyFilesAdapter != null) {
                // The row is removed by the position captured when the swipe menu was tapped.
                mMyFilesAdapter.getAllData().remove(position);
                mMyFilesAdapter.notifyDataSetChanged();
                // The event is posted with type PUBLIC and result true; when onEventMainThread
                // receives it, that reloads the shared list.
                EventBus.getDefault().post(initEventData(FileType.PUBLIC, true));
            }
            hideWaiting();
        }
    };
    FileManager.DeleteShareListener mDeleteShareListener = new FileManager.DeleteShareListener() {
        @Override
        public void deleteShare(boolean deleted, int position) {
            // The deleted position is ignored; both lists are fetched again instead.
            if (deleted && mSharedFilesAdapter != null) {
                // 删除成功，刷新数据
                loadDataAsync();
            }
            hideWaiting();
        }
    };

    /**
     * 分享按钮点击监听
     */
    private class ShareBtnClick implements View.OnClickListener {

        /**
         * Each instance keeps the row holder and item it was built for, so a click opens the share
         * dialog for that row.
         */
        private ViewHolder mHolder;
        private FoldersResp mResp;

        private ShareBtnClick(ViewHolder mHolder, FoldersResp mResp) {
            this.mHolder = mHolder;
            this.mResp = mResp;
        }

        @Override
        public void onClick(View v) {
            showShareDialog(mHolder, mResp);
        }
    }

    /**
     * 个人文件夹适配器
     */
    private class FilesDirAdapter extends CommonAdapter<FoldersResp> {

        /**
         * PRIVATE rows show a clickable share button; PUBLIC rows get a null click listener.
         */
        private FileType mFileType;

        private FilesDirAdapter(AbsListView view, int[] layoutIds, List<FoldersResp> mData, FileType mFileType) {
            super(view, layoutIds, mData);
            this.mFileType = mFileType;
        }

        @Override
        public int getItemViewType(int position) {
            // getItem must return non-null here, because getType is called on it without a check.
            FoldersResp item = getItem(position);
            // Type 2 items map to view type 1 and use the file row; all others map to 0 and use
            // the folder row.
            return item.getType() == 2 ? 1 : 0;
        }

        @Override
        public void convert(ViewHolder mHolder, FoldersResp item, boolean isScrolling) {
            // The view type is recomputed from the holder's position, so binding matches the
            // layout chosen for that row.
            int type = getItemViewType(mHolder.getPosition());
            if (type == 0)
                refreshDir(mHolder, item);
            else
                refreshFile(mHolder, item);
        }

        private void refreshDir(ViewHolder mHolder, FoldersResp item) {
            mHolder.setText(R.id.files_dir_name, item.getName());
        }

        private void refreshFile(ViewHolder mHolder, FoldersResp item) {
            // The thumbnail URL is loaded with the extension-based icon as a placeholder, along
            // with a size argument of 96.
            PicassoUtil.getPicasso(getContext()).loadUrl(item.getThumbnail(), getFileIcon(item.getName()), 96, (ImageView) mHolder.findViewById(R.id.file_icon));
            mHolder.setText(R.id.file_name, item.getName())
                    .setText(R.id.file_size, FileUtil.formatFileSize(item.getSize()))
                    .setText(R.id.file_date, item.getCreateDate())
                    .setImageResource(R.id.file_share, mFileType == FileType.PUBLIC ? -999 : item.isShared() ? R.drawable.share_file_pressed : R.drawable.share_file_default)
                    .setOnClickListener(R.id.file_share, mFileType == FileType.PUBLIC ? null : new ShareBtnClick(mHolder, item));
        }

        /**
         * Checks are tried in order pdf, ppt, word, video and image, and the first match wins; a
         * name that matches none of them gets the unknown icon.
         */
        private int getFileIcon(String fileName) {
            return FileUtil.isPdfFile(fileName) ? R.drawable.pdf :
                    FileUtil.isPptFile(fileName) ? R.drawable.ppt :
                            FileUtil.isWordFile(fileName) ? R.drawable.word :
                                    FileUtil.isVideoFile(fileName) ? R.drawable.video :
                                            FileUtil.isImgFile(fileName) ? R.drawable.pic : R.drawable.unknown;
        }
    }
}
