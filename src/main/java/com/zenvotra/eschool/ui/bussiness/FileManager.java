/*
 * Handles folder listing, folder creation, sharing and deletion against a REST service, and also
 * downloads files into a received-files directory and opens files from it. Each network operation
 * runs the same way. A public entry checks connectivity and a cached login, then registers the
 * caller's listener in the shared list. It hands a Runnable to the REST executor, and that
 * Runnable calls a req method that enqueues a Retrofit call. The call's callback ends in a notify
 * method, which removes the earliest registered listener of the matching interface and file type
 * and calls it once, so listeners are one-shot and are matched by type rather than by request.
 */
package com.zenvotra.eschool.ui.bussiness;

import android.content.Context;
import android.content.Intent;

import com.zenvotra.common.app.bussiness.UserManager;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.enums.FileType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.FoldersResp;
import com.zenvotra.common.http.model.IdResp;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.common.util.IntentHelper;
import com.zenvotra.common.util.ToastManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import library.xutils.bussiness.download.DownloadManager;
import library.xutils.http.http.callback.RequestCallBack;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class FileManager {
    /**
     * Context from the first getManager call; contexts passed to later calls are ignored because
     * the instance already exists.
     */
    private Context mContext;
    private static FileManager instance;
    /**
     * Pending one-shot listeners in registration order; filled by addFileListener and drained one
     * at a time by the notify methods.
     */
    private List<FileListener> mFileListeners;

    private FileManager(Context context) {
        mContext = context;
        mFileListeners = new ArrayList<>();
    }

    /**
     * Null and already present listeners are skipped. If one object implements several listener
     * interfaces and starts two operations, it is stored once, and only the first notify that
     * matches it is delivered.
     */
    private void addFileListener(FileListener mFileListener) {
        if (mFileListener != null && !mFileListeners.contains(mFileListener)) {
            mFileListeners.add(mFileListener);
        }
    }

    /**
     * Lazily creates the single instance with double-checked locking on UserManager.class; every
     * caller shares its listener list and first context.
     */
    public static FileManager getManager(Context context) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new FileManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Lists folders under objectId as PRIVATE; the result reaches mFindMyListener.findMy.
     */
    public void findMy(String objectId, FindMyListener mFindMyListener) {
        find(objectId, FileType.PRIVATE, mFindMyListener);
    }

    /**
     * Lists shared folders; no objectId is sent, so null is passed down.
     */
    public void findShare(FindShareListener mFindShareListener) {
        find(null, FileType.PUBLIC, mFindShareListener);
    }

    /**
     * When offline, a toast shows the network type text and nothing is registered. Without a
     * cached login nothing happens at all. In both cases the listener is never called.
     */
    private void find(String objectId, FileType mFileType, FileListener mFileListener) {
        if (!AppUtil.checkNetState(mContext)) {
            ToastManager.getInstance(mContext).show(AppUtil.getNetWorkType(mContext).parse());
        } else if (AppUtil.getCacheResp(mContext, LoginResp.class) != null) {
            addFileListener(mFileListener);
            RESTUtil.getRest().executeTask(new FindRunnable(objectId, mFileType));
        }
    }

    /**
     * Runs on the REST executor through FindRunnable. Without a cached login no request is sent;
     * find registers the listener only when a cached login exists.
     */
    private void reqFind(final String objectId, final FileType mFileType) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp != null) {
            // Same "cs" service as every other request here; the token always comes from the
            // cached login.
            RESTService mRestService = RESTUtil.getRest().getServiceAt8084("cs");
            Call<ListResp<FoldersResp>> mCall = null;
            if (mFileType == FileType.PRIVATE) {
                // findMy and findShare both pass the fixed arguments 1 and 1000 before the token.
                mCall = mRestService.findMy(objectId, 1, 1000, mLoginResp.getAccessToken());
            } else if (mFileType == FileType.PUBLIC) {
                mCall = mRestService.findShare(1, 1000, mLoginResp.getAccessToken());
            }
            mCall.enqueue(new Callback<ListResp<FoldersResp>>() {
                @Override
                public void onResponse(Response<ListResp<FoldersResp>> response, Retrofit retrofit) {
                    // Stays null on a non-success status or an empty body, so FindMyListener and
                    // FindShareListener receive null rather than an empty list and must handle it.
                    List<FoldersResp> mFoldersResps = null;
                    if (response.isSuccess()) {
                        ListResp<FoldersResp> mListResp = response.body();
                        if (mListResp != null) {
                            LogUtils.e(mListResp.toString());
                            mFoldersResps = mListResp.getRows();
                        }
                    } else {
                        // The error body goes to ErrorParseHelper for the user message; the
                        // listener is still released below with null.
                        ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                    }
                    notifyFind(mFoldersResps, mFileType);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A transport failure is reported as null too, so the waiting listener is
                    // removed and not left in the list.
                    notifyFind(null, mFileType);
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Walks the list in insertion order. The first FindMyListener for PRIVATE, or
     * FindShareListener for PUBLIC, is removed before it is called, and the loop stops. Example:
     * with A and B both waiting on findMy, the first PRIVATE reply goes to A even if it answers
     * B's request.
     */
    private void notifyFind(List<FoldersResp> mFoldersResps, FileType mFileType) {
        Iterator<FileListener> iter = mFileListeners.iterator();
        while (iter.hasNext()) {
            FileListener mFileListener = iter.next();
            if (mFileListener instanceof FindMyListener && mFileType == FileType.PRIVATE) {
                iter.remove();
                ((FindMyListener) mFileListener).findMy(mFoldersResps);
                break;
            } else if (mFileListener instanceof FindShareListener && mFileType == FileType.PUBLIC) {
                iter.remove();
                ((FindShareListener) mFileListener).findShare(mFoldersResps);
                break;
            }
        }
    }


    /**
     * Gated exactly like find: offline shows a toast, and without a login nothing is registered or
     * sent.
     */
    public void createMy(String folderName, CreateMyListener mCreateMyListener) {
        if (!AppUtil.checkNetState(mContext)) {
            ToastManager.getInstance(mContext).show(AppUtil.getNetWorkType(mContext).parse());
        } else if (AppUtil.getCacheResp(mContext, LoginResp.class) != null) {
            addFileListener(mCreateMyListener);
            RESTUtil.getRest().executeTask(new CreateMyRunnable(folderName, FileType.PRIVATE));
        }
    }

    /**
     * Runs on the REST executor through CreateMyRunnable. As in reqFind, a missing login sends
     * no request, and createMy registers the listener only when a cached login exists.
     */
    private void reqCreateMy(String folderName, final FileType mFileType) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8084("cs");
            Call<List<FoldersResp>> mCall = mRestService.createMy("", folderName,
                    mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<List<FoldersResp>>() {
                @Override
                public void onResponse(Response<List<FoldersResp>> response, Retrofit retrofit) {
                    // The body here is a bare list, not a ListResp wrapper; it stays null on error
                    // statuses.
                    List<FoldersResp> mFoldersResps = null;
                    if (response.isSuccess()) {
                        mFoldersResps = response.body();
                        if(mFoldersResps != null){
                            LogUtils.e(mFoldersResps.toString());
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                    }
                    // Receives whatever list the server returned after creation, or null on
                    // failure.
                    notifyCreateMy(mFoldersResps, mFileType);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    notifyCreateMy(null, mFileType);
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Delivers only to the first CreateMyListener; reqCreateMy is only reached with PRIVATE, so
     * the type check always passes on that path.
     */
    private <T>void notifyCreateMy(List<FoldersResp> mFoldersResps, FileType mFileType) {
        Iterator<FileListener> iter = mFileListeners.iterator();
        while (iter.hasNext()) {
            FileListener mFileListener = iter.next();
            if (mFileListener instanceof CreateMyListener && mFileType == FileType.PRIVATE) {
                iter.remove();
                ((CreateMyListener) mFileListener).createMy(mFoldersResps);
                break;
            }
        }
    }


    /**
     * mHolder is never inspected. It travels through the Runnable and comes back to the listener
     * so the caller can update that row.
     */
    public void createShare(String objectId, ViewHolder mHolder, CreateShareListener mCreateShareListener) {
        if (!AppUtil.checkNetState(mContext)) {
            ToastManager.getInstance(mContext).show(AppUtil.getNetWorkType(mContext).parse());
        } else if (AppUtil.getCacheResp(mContext, LoginResp.class) != null) {
            addFileListener(mCreateShareListener);
            RESTUtil.getRest().executeTask(new CreateShareRunnable(objectId, mHolder, FileType.PUBLIC));
        }
    }

    private void reqCreateShare(String objectId, final ViewHolder mHolder, final FileType mFileType) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8084("cs");
            // The IdResp body is never read; only the HTTP status decides success.
            Call<IdResp> mCall = mRestService.createShare(objectId, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<IdResp>() {
                @Override
                public void onResponse(Response<IdResp> response, Retrofit retrofit) {
                    boolean result = response.isSuccess();
                    if (!result) {
                        ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                    }
                    // Success hands back the original holder; null means the share failed or was
                    // rejected.
                    notifyCreateShare(result ? mHolder : null, mFileType);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    notifyCreateShare(null, mFileType);
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Removes and calls the first CreateShareListener when the type is PUBLIC, which is the only
     * type createShare sends.
     */
    private void notifyCreateShare(ViewHolder mHolder, FileType mFileType) {
        Iterator<FileListener> iter = mFileListeners.iterator();
        while (iter.hasNext()) {
            FileListener mFileListener = iter.next();
            if (mFileListener instanceof CreateShareListener && mFileType == FileType.PUBLIC) {
                iter.remove();
                ((CreateShareListener) mFileListener).createShare(mHolder);
                break;
            }
        }
    }

    /**
     * deletePosition is not sent to the server; it is echoed back through the callback so the
     * caller knows which item to remove.
     */
    public void deleteMy(String objectId, int deletePosition, DeleteMyListener mDeleteMyListener) {
        delete(objectId, FileType.PRIVATE, deletePosition, mDeleteMyListener);
    }

    public void deleteShare(String objectId, int deletePosition, DeleteShareListener mDeleteShareListener) {
        delete(objectId, FileType.PUBLIC, deletePosition, mDeleteShareListener);
    }

    /**
     * Same network and login gating as find; a blocked call leaves the listener unregistered and
     * never called.
     */
    private void delete(String objectId, FileType mFileType, int deletePosition, FileListener mFileListener) {
        if (!AppUtil.checkNetState(mContext)) {
            ToastManager.getInstance(mContext).show(AppUtil.getNetWorkType(mContext).parse());
        } else if (AppUtil.getCacheResp(mContext, LoginResp.class) != null) {
            addFileListener(mFileListener);
            RESTUtil.getRest().executeTask(new DeleteRunnable(objectId, mFileType, deletePosition));
        }
    }

    private void reqDelete(String objectId, final FileType mFileType, final int position) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getServiceAt8084("cs");
            Call<ResultResp> mCall = null;
            if (mFileType == FileType.PRIVATE) {
                mCall = mRestService.deleteMy(objectId, mLoginResp.getAccessToken());
            } else if (mFileType == FileType.PUBLIC) {
                mCall = mRestService.deleteShare(objectId, mLoginResp.getAccessToken());
            }
            mCall.enqueue(new Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                    // True only when the status is success, the body is non-null and
                    // ResultResp.isResult() is true; every other outcome reports false.
                    boolean deleted = false;
                    if (response.isSuccess()) {
                        ResultResp mResultResp = response.body();
                        if (mResultResp != null) {
                            LogUtils.e(mResultResp.toString());
                            deleted = mResultResp.isResult();
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                    }
                    // The position captured when the call was made is passed back unchanged,
                    // whatever the outcome.
                    notifyDelete(deleted, mFileType, position);
                }

                @Override
                public void onFailure(Throwable throwable) {
                    notifyDelete(false, mFileType, position);
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                }
            });
        }
    }

    /**
     * Follows notifyFind: the first DeleteMyListener for PRIVATE or DeleteShareListener for PUBLIC
     * is removed and told whether the delete succeeded.
     */
    private void notifyDelete(boolean deleted, FileType mFileType, int position) {
        Iterator<FileListener> iter = mFileListeners.iterator();
        while (iter.hasNext()) {
            FileListener mFileListener = iter.next();
            if (mFileListener instanceof DeleteMyListener && mFileType == FileType.PRIVATE) {
                iter.remove();
                ((DeleteMyListener) mFileListener).deleteMy(deleted, position);
                break;
            } else if (mFileListener instanceof DeleteShareListener && mFileType == FileType.PUBLIC) {
                iter.remove();
                ((DeleteShareListener) mFileListener).deleteShare(deleted, position);
                break;
            }
        }
    }

    /**
     * Holds the arguments captured on the calling thread so that reqFind runs later on the
     * executor passed to executeTask.
     */
    private class FindRunnable implements Runnable {
        private String objectId;
        private FileType mFileType;

        private FindRunnable(String objectId, FileType mFileType) {
            this.objectId = objectId;
            this.mFileType = mFileType;
        }

        @Override
        public void run() {
            reqFind(objectId, mFileType);
        }
    }

    /**
     * Carries the folder name to reqCreateMy on the executor.
     */
    private class CreateMyRunnable implements Runnable {
        private String folderName;
        private FileType mFileType;

        private CreateMyRunnable(String folderName, FileType mFileType) {
            this.folderName = folderName;
            this.mFileType = mFileType;
        }

        @Override
        public void run() {
            reqCreateMy(folderName, mFileType);
        }
    }

    /**
     * Carries the holder alongside the objectId so it can be returned to CreateShareListener.
     */
    private class CreateShareRunnable implements Runnable {
        private String objectId;
        private FileType mFileType;
        private ViewHolder mHolder;

        private CreateShareRunnable(String objectId, ViewHolder mHolder, FileType mFileType) {
            this.objectId = objectId;
            this.mFileType = mFileType;
            this.mHolder = mHolder;
        }

        @Override
        public void run() {
            reqCreateShare(objectId, mHolder, mFileType);
        }
    }

    /**
     * Keeps the list position from the caller so it reaches notifyDelete with the result.
     */
    private class DeleteRunnable implements Runnable {
        private String objectId;
        private FileType mFileType;
        private int position;

        private DeleteRunnable(String objectId, FileType mFileType, int delPosition) {
            this.objectId = objectId;
            this.mFileType = mFileType;
            this.position = delPosition;
        }

        @Override
        public void run() {
            reqDelete(objectId, mFileType, position);
        }
    }

    /**
     * Without a cached login this returns without calling mCallBack. The target path comes from
     * initFile, so a name that cannot be placed inside the received-files directory throws
     * IllegalArgumentException before any download is queued.
     */
    public void downloadFile(FoldersResp resp, FileType mFileType, RequestCallBack<File> mCallBack) {
        LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp != null) {
            DownloadManager mDownloadManager = new DownloadManager(mContext);
            mDownloadManager.addNewDownload(resp.getName(),
                    initFile(resp.getName()).getAbsolutePath(),
                    mLoginResp.getAccessToken(),
                    mFileType,
                    resp.getObjectId(),
                    mCallBack);
        }
    }

    /**
     * Like downloadFile, but passes the thumbnail instead of the file type and objectId.
     */
    public void OfficialdownloadFile(FoldersResp resp, RequestCallBack<File> mCallBack) {
        LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp != null) {
            DownloadManager mDownloadManager = new DownloadManager(mContext);
            mDownloadManager.addOfficialNewDownload(resp.getName(),
                    initFile(resp.getName()).getAbsolutePath(),
                    mLoginResp.getAccessToken(), resp.getThumbnail(),
                    mCallBack);
        }
    }

    /**
     * Resolves a name inside the received-files directory. A name that escapes it is retried with
     * only its last path component, for example "../x.pdf" becomes "x.pdf". If that still escapes,
     * the method throws; for example ".." gives "..", which resolves to the parent directory.
     */
    public File initFile(String fileName) {
        String dir = FileUtil.getReceivedFileDir(mContext);
        File baseDir = new File(dir);
        File file = new File(baseDir, fileName);
        if (!isInsideDir(baseDir, file)) {
            file = new File(baseDir, new File(fileName).getName());
            if (!isInsideDir(baseDir, file)) {
                throw new IllegalArgumentException("Invalid file name: " + fileName);
            }
        }
        return file;
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. Requiring the base
     * plus a separator as the prefix rejects a sibling such as /a/recv2 for base /a/recv, and the
     * length check rejects the base itself. An IOException counts as outside, which makes initFile
     * throw.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Appends the separator only when the canonical base does not already end with one,
            // such as a root path, to avoid a doubled separator.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix) && filePath.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Can throw from initFile for an unusable name; otherwise true only if the resolved file
     * exists.
     */
    public boolean canOpenFile(String fileName) {
        File mFile = initFile(fileName);
        return canOpenFile(mFile);
    }

    public boolean canOpenFile(File mFile) {
        return mFile != null && mFile.exists();
    }

    /**
     * Resolves the name through initFile first, so the same IllegalArgumentException can escape.
     */
    public boolean openFile(String fileName) {
        File mFile = initFile(fileName);
        return openFile(mFile);
    }

    /**
     * The result is true only when IntentHelper built an intent and startActivity did not
     * throw.
     */
    public boolean openFile(File mFile) {
        // A null intent means IntentHelper built nothing for this file, and openFile then returns
        // false without launching.
        Intent intent = IntentHelper.openFile(mContext, mFile);
        boolean result = false;
        if (intent != null) {
            try {
                mContext.startActivity(intent);
                result = true;
            } catch (Exception e) {
                // launch failures are ignored
            }
        }
        return result;
    }

    /**
     * Downloads a URL to a fixed file name in the received-files directory. Unlike the other
     * downloads, it sends no login check and no token.
     */
    public void downloadFile(String downUrl, RequestCallBack<File> mCallBack) {
        DownloadManager mDownloadManager = new DownloadManager(mContext);
        mDownloadManager.addNewDownload(downUrl, "wps_5.8.apk",
                initFile("wps_5.8.apk").getAbsolutePath(),
                mCallBack);
    }


    /**
     * Marker type for the shared list; the notify methods select the concrete subtype with
     * instanceof.
     */
    public interface FileListener {

    }

    /**
     * Receives null when listing fails, not an empty list.
     */
    public interface FindMyListener extends FileListener {
        void findMy(List<FoldersResp> mFoldersResps);
    }

    public interface FindShareListener extends FileListener {
        void findShare(List<FoldersResp> mFoldersResps);
    }

    public interface CreateMyListener extends FileListener {
        void createMy(List<FoldersResp> mFoldersResps);
    }

    /**
     * A null holder means sharing failed.
     */
    public interface CreateShareListener extends FileListener {
        void createShare(ViewHolder mHolder);
    }

    /**
     * deleted is false on any error; position is the value given to deleteMy.
     */
    public interface DeleteMyListener extends FileListener {
        void deleteMy(boolean deleted, int position);
    }

    public interface DeleteShareListener extends FileListener {
        void deleteShare(boolean deleted, int position);
    }

}
