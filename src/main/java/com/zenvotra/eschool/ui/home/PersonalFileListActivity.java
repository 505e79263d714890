/*
 * Lists the contents of one folder, passed in the launching Intent, as either a private or a
 * shared list. Rows are either directories or files (type 2), and each kind has its own layout.
 * FileManager does the loading, deleting, sharing and downloading, then reports back through the
 * listener fields. Those listeners update the adapter, clear the waiting indicator and post a
 * DataChanged event on EventBus. Tapping a directory opens this same activity for it. Tapping a
 * file opens it, opens a local copy, or starts OpenFileService. If no app can open the file, a
 * dialog offers to download and install one.
 */
package com.zenvotra.eschool.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenvotra.common.base.BaseSwipeListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.FileType;
import com.zenvotra.common.http.model.FoldersResp;
import com.zenvotra.common.util.DialogUtil;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.common.util.IntentHelper;
import com.zenvotra.common.util.OpenFileUtil;
import com.zenvotra.common.util.PicassoUtil;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.OpenFileService;
import com.zenvotra.eschool.ui.bussiness.FileManager;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import library.swipemenu.SwipeMenu;
import library.swipemenu.SwipeMenuCreator;
import library.swipemenu.SwipeMenuItem;
import library.xutils.http.HttpException;
import library.xutils.http.http.ResponseInfo;
import library.xutils.http.http.callback.RequestCallBack;

import org.greenrobot.eventbus.EventBus;

public class PersonalFileListActivity extends BaseSwipeListViewActivity<FoldersResp> {


    /**
     * The folder whose contents are listed; initParams sets it, and loadDataAsync needs it for the
     * private listing.
     */
    private FoldersResp mFoldersResp;
    //文件类型：私密或公开文件列表页
    private FileType mFileType;

    /**
     * Adapter index of the file shown in the share dialog, used as the position for deleteShare;
     * it stays -1 until a dialog opens, and indexOf also gives -1 if the item is not in the list.
     */
    private int mEditShareFileIndex = -1;


    FileManager.FindMyListener mFindMyListener = new FileManager.FindMyListener() {
        @Override
        public void findMy(List<FoldersResp> mFoldersResps) {
            // Replaces or extends the list with the folder contents, in whatever way
            // addDataToAdapter handles a full, unpaged result.
            addDataToAdapter(mFoldersResps);
        }
    };
    FileManager.FindShareListener mFindShareListener = new FileManager.FindShareListener() {
        @Override
        public void findShare(List<FoldersResp> mFoldersResps) {
            addDataToAdapter(mFoldersResps);
        }
    };
    FileManager.DeleteMyListener mDeleteMyListener = new FileManager.DeleteMyListener() {
        @Override
        public void deleteMy(boolean deleted, int position) {
            // On success the row is dropped locally with no reload, so position must still match
            // the row that was swiped.
            if(deleted){
                getAdapter().getAllData().remove(position);
                getAdapter().notifyDataSetChanged();
                // Every change made here posts the event with FileType.PUBLIC and a true result,
                // whichever list type this screen shows.
                EventBus.getDefault().post(initEventData(FileType.PUBLIC,true));
            }
            // Runs on success and failure alike, closing the indicator that onMenuItemClick or the
            // share dialog opened.
            hideWaiting();
        }
    };

    FileManager.DeleteShareListener mDeleteShareListener = new FileManager.DeleteShareListener() {
        @Override
        public void deleteShare(boolean deleted, int position) {
            if (deleted && getAdapter() != null) {
                // Reloads the whole list instead of removing one row; loadDataAsync ignores its
                // page arguments, so (1, 1000) only starts the reload.
                loadDataAsync(1, 1000);
                EventBus.getDefault().post(initEventData(FileType.PUBLIC,true));
            }
            hideWaiting();
        }
    };

    FileManager.CreateShareListener mCreateShareListener = new FileManager.CreateShareListener() {
        @Override
        public void createShare(ViewHolder mHolder) {
            // A non-null holder from FileManager is the only sign taken as a completed share;
            // otherwise only the indicator is closed.
            if (mHolder != null) {
                loadDataAsync(1, 1000);
                EventBus.getDefault().post(initEventData(FileType.PUBLIC,true));
            }
            hideWaiting();
        }
    };

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        // Each listing arrives in one FileManager call with no pages, so load-more stays off.
        return false;
    }

    @Override
    public int adapterLayoutId() {
        // Returns 0 because adapterLayoutIds supplies the two row layouts, picked by
        // adapterItemViewType.
        return 0;
    }

    @Override
    public int[] adapterLayoutIds() {
        return new int[]{R.layout.layout_personal_space_item, R.layout.layout_personal_fileslist_item};
    }

    @Override
    public int adapterItemViewType(int position) {
        FoldersResp item = getAdapter().getItem(position);
        // Type 2 marks a file and maps to index 1, the file row layout; any other type maps to 0,
        // the directory layout.
        return item.getType() == 2 ? 1 : 0;
    }

    @Override
    public void initParams() {
        super.initParams();
        Intent intent = getIntent();
        Bundle mBundle = intent.getExtras();
        // Reads the extras without a null check, so the launching Intent must carry a bundle
        // holding KEY_SPACE_FOLDER.
        mFoldersResp = (FoldersResp) mBundle.getSerializable("KEY_SPACE_FOLDER");
        // Falls back to PRIVATE when KEY_FILE_TYPE is missing, and turns the stored int back into
        // a FileType.
        mFileType = FileType.valueOf(mBundle.getInt("KEY_FILE_TYPE", FileType.PRIVATE.value()));

        setMiddleTxt(mFoldersResp.getName());
    }


    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        if (mFileType == FileType.PRIVATE) {
            // The private list is fetched by the folder's objectId; the shared list is fetched
            // without a folder. Any other FileType loads nothing.
            FileManager.getManager(getContext()).findMy(mFoldersResp.getObjectId(), mFindMyListener);
        } else if (mFileType == FileType.PUBLIC) {
            FileManager.getManager(getContext()).findShare(mFindShareListener);
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, FoldersResp item, boolean isScrolling) {
        // Recomputes the view type from the holder's position so the binder matches the layout
        // chosen for that row.
        int type = adapterItemViewType(mHolder.getPosition());
        if (type == 0) {
            refreshDir(mHolder, item);
        } else {
            refreshFile(mHolder, item);
        }
    }

    private void refreshDir(ViewHolder mHolder, FoldersResp item) {
        mHolder.setText(R.id.files_dir_name, item.getName());
    }

    private void refreshFile(ViewHolder mHolder, FoldersResp item) {
        // Loads the server thumbnail, with the type icon from getFileIcon as the fallback image.
        PicassoUtil.getPicasso(getContext()).loadUrl(item.getThumbnail(), getFileIcon(item.getName()), 96, ((ImageView) mHolder.findViewById(R.id.file_icon)));
        // The share icon shows the pressed image while the file is shared. A new ShareBtnClick is
        // attached on each bind, so the button always acts on the item bound last.
        mHolder.setText(R.id.file_name, item.getName())
                .setText(R.id.file_size, FileUtil.formatFileSize(item.getSize()))
                .setText(R.id.file_date, item.getCreateDate())
                .setImageResource(R.id.file_share, item.isShared() ? R.drawable.share_file_pressed : R.drawable.share_file_default)
                .setOnClickListener(R.id.file_share, new ShareBtnClick(mHolder, item));
    }

    private int getFileIcon(String fileName) {
        // Checks run in order pdf, ppt, word, video, image and the first match wins; a name
        // matching none gets the unknown icon.
        return FileUtil.isPdfFile(fileName) ?
                R.drawable.pdf :
                FileUtil.isPptFile(fileName) ?
                        R.drawable.ppt :
                        FileUtil.isWordFile(fileName) ?
                                R.drawable.word :
                                FileUtil.isVideoFile(fileName) ?
                                        R.drawable.video :
                                        FileUtil.isImgFile(fileName) ?
                                                R.drawable.pic : R.drawable.unknown;
    }

    private void showShareDialog(final ViewHolder mHolder, final FoldersResp mResp) {
        View view = View.inflate(getContext(), R.layout.layout_personal_space_share_file_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        // Builds the displayed name from the file's dir and name joined by a slash and passed
        // through getFileNameNoFormat.
        String fileName = FileUtil.getFileNameNoFormat(String.format("%s/%s", mResp.getDir(), mResp.getName()));
        int[] viewIdList = new int[]{R.id.dialog_share_desc2, R.id.dialog_share_file_name};
        String[] textList = new String[]{mResp.isShared() ? "取消共享吗？" : "共享到我的共享吗？", fileName};
        List<FoldersResp> mFolderList = getAdapter().getAllData();
        // Stores the row index now, because the confirm handler runs later and sends this index to
        // deleteShare.
        mEditShareFileIndex = mFolderList.indexOf(mResp);
        mDialogUtil.showDialog(view)
                .setTexts(viewIdList, textList)
                .setOnClickListener(R.id.dialog_share_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The file's current shared state decides the action: shared files are
                        // unshared by their share object id, others are shared by their own
                        // objectId.
                        if (mResp.isShared()) {
                            showWaiting("正在取消共享...");
                            FileManager.getManager(getContext()).deleteShare(mResp.getShareObjctId(), mEditShareFileIndex, mDeleteShareListener);
                            // The dialog closes right away; the waiting indicator stays until a
                            // FileManager listener calls hideWaiting.
                            mDialogUtil.dismissDialog();
                        } else {
                            showWaiting("正在共享...");
                            FileManager.getManager(getContext()).createShare(mResp.getObjectId(), mHolder, mCreateShareListener);
                            mDialogUtil.dismissDialog();
                        }
                    }
                })
                .setOnClickListener(R.id.dialog_share_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogUtil.dismissDialog();
                    }
                });
    }

    @Override
    public void onItemClick(final FoldersResp item) {
        if (item.getType() == 2) {
            // First tries opening by name through FileManager. If that open fails, an app is
            // offered; if the file can't be opened this way, downloadFiles is used.
            if (FileManager.getManager(getContext()).canOpenFile(item.getName())) {
                //可以打开文件
                if (!FileManager.getManager(getContext()).openFile(item.getName()))
                    showThirdPartAppDialog();
            } else {
                downloadFiles(item);
            }
        } else {
            Bundle extras = new Bundle();
            extras.putSerializable("KEY_SPACE_FOLDER", item);
            extras.putInt("KEY_FILE_TYPE", mFileType.value());
            // Opens a new instance of this activity with the tapped directory as KEY_SPACE_FOLDER,
            // so its initParams lists that subfolder.
            skipToActivity(PersonalFileListActivity.class, "KEY_SPACE_FOLDER", item);
        }
    }


    public void downloadFiles(final FoldersResp item) {
        File file = new File(FileUtil.getReceivedFileDir(getContext()), item.getName());
        // Uses an existing copy in the received-files directory when its name matches the item
        // name.
        if (file.exists() && file.getName().equals(item.getName())) {
            //可以打开文件
            if (FileManager.getManager(getContext()).canOpenFile(file)) {
                //打开失败
                if (!FileManager.getManager(getContext()).openFile(file))
                    OpenFileUtil.openFile(getContext(), file);
            }
        } else {
            Intent intent = new Intent(getContext(), OpenFileService.class);
            intent.putExtra("KEY_RESULT", (Serializable) item);
            // Passes the FileType enum itself as a Serializable extra, not the int that this
            // activity's own extras use.
            intent.putExtra("KEY_FILE_TYPE", mFileType);
            getContext().startService(intent);
        }
    }

    private void showDownloadDialog(final FoldersResp item) {
        View view = View.inflate(getContext(), R.layout.layout_download_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        mDialogUtil.showDialog(view)
                .setOnClickListener(R.id.dialog_download_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The waiting indicator is cleared in both callbacks of downloadFile.
                        showWaiting("正在打开文件...");
                        downloadFile(item);
                        mDialogUtil.dismissDialog();
                    }
                })
                .setOnClickListener(R.id.dialog_download_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogUtil.dismissDialog();
                    }
                });
    }

    private void downloadFile(FoldersResp item) {
        FileManager.getManager(getContext()).downloadFile(item, mFileType, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                //打开文件,打开失败
                if (FileManager.getManager(getContext()).canOpenFile(responseInfo.result)
                        && !FileManager.getManager(getContext()).openFile(responseInfo.result)) {
                    showThirdPartAppDialog();
                }
                hideWaiting();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideWaiting();
            }
        });
    }

    private void showThirdPartAppDialog() {
        // Reuses the download dialog layout and swaps in the description text about the missing
        // app.
        View view = View.inflate(getContext(), R.layout.layout_download_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(getContext());
        mDialogUtil.showDialog(view)
                .setText(R.id.dialog_download_desc, "系统检测到你的手机中没有安装打开该文件的应用，是否立即安装？建议在WIFI环境下进行！")
                .setOnClickListener(R.id.dialog_download_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWaiting("正在下载应用...");
                        downloadThirdApp();
                        mDialogUtil.dismissDialog();
                    }
                })
                .setOnClickListener(R.id.dialog_download_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogUtil.dismissDialog();
                    }
                });
    }

    private void downloadThirdApp() {
        // Downloads an installer package from a fixed address and launches the system install
        // screen for it.
        FileManager.getManager(getContext()).downloadFile("http://kad.www.wps.cn/wps/download/android/kingsoftoffice_2052/moffice_2052_wpscn.apk", new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                try {
                    // Building or starting the install intent may throw; the catch shows a failure
                    // toast instead of crashing.
                    Intent itApk = IntentHelper.getApkFileIntent(getContext(), responseInfo.result.getAbsolutePath());
                    startActivity(itApk);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "安装应用失败", Toast.LENGTH_SHORT).show();
                }
                hideWaiting();
            }

            @Override
            public void onFileExists(String filepath) {
                super.onFileExists(filepath);
                try {
                    Intent itApk = IntentHelper.getApkFileIntent(getContext(), filepath);
                    startActivity(itApk);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "安装应用失败", Toast.LENGTH_SHORT).show();
                }
                hideWaiting();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideWaiting();
            }
        });
    }

    @Override
    public SwipeMenuCreator createSwipeMenu() {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#fc7a62")));
                // set item width
                deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getActivity().getResources().getDisplayMetrics()));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        showWaiting("正在删除...");
        String objectId = getAdapter().getItem(position).getObjectId();
        // Private rows go to deleteMy and shared rows to deleteShare, each with the row's objectId
        // and position for its listener.
        if (mFileType == FileType.PRIVATE) {
            FileManager.getManager(getContext()).deleteMy(objectId, position, mDeleteMyListener);
        } else if (mFileType == FileType.PUBLIC) {
            FileManager.getManager(getContext()).deleteShare(objectId, position, mDeleteShareListener);
        }
    }

    /**
     * Keeps the holder and item from the bind that created it, so the dialog acts on that row.
     */
    private class ShareBtnClick implements View.OnClickListener {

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
     * Wraps the list type and result in a Bundle under KEY_FILE_TYPE and KEY_TASK_RESULT, for
     * EventBus subscribers to read.
     */
    private DataChanged<Bundle> initEventData(FileType fileType,boolean result){
        Bundle mBundle = new Bundle();
        mBundle.putInt("KEY_FILE_TYPE", fileType.value());
        mBundle.putBoolean("KEY_TASK_RESULT", result);
        return new DataChanged<Bundle>(mBundle);
    }
}
