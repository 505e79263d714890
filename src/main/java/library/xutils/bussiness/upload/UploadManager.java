/*
 * Tracks file uploads in a local database so they can be resumed. Each upload becomes an
 * UploadInfo row holding its file path or paths, token, state, progress and a retry count. A
 * ManagerCallBack wraps the caller's callback and copies the handler's state into that row on
 * every event. The constructor loads unfinished rows with at most 5 retries. addNewUpload and
 * addNewMultiUpload start posts through XHttpUtils and save the row, and resumeAllUpload restarts
 * cancelled or failed rows and drops those past 5 retries.
 */
package library.xutils.bussiness.upload;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zenvotra.common.http.RESTUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import library.xutils.HttpSyncListener;
import library.xutils.XHttpUtils;
import library.xutils.common.LogUtils;
import library.xutils.db.DbException;
import library.xutils.db.DbUtils;
import library.xutils.db.db.converter.ColumnConverter;
import library.xutils.db.db.converter.ColumnConverterFactory;
import library.xutils.db.db.sqlite.ColumnDbType;
import library.xutils.db.db.sqlite.Selector;
import library.xutils.http.HttpException;
import library.xutils.http.http.HttpHandler;
import library.xutils.http.http.RequestParams;
import library.xutils.http.http.ResponseInfo;
import library.xutils.http.http.callback.RequestCallBack;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class UploadManager {

	private String UPLOAD_URL;

	private DbUtils db;

	// 用于文件夹图片上传
	private SparseArray<UploadInfo> sparseArray = new SparseArray<UploadInfo>();

	// Live list of tracked uploads; getUploadInfos returns this same reference, so callers see
	// later adds, removals and clears.
	private List<UploadInfo> uploadInfos;

	// Copied into each new UploadInfo and sent as a logType body parameter only when nonzero.
	private int logType = 0;

	public UploadManager(Context context, String uploadUrl) {
		if (!TextUtils.isEmpty(uploadUrl)) {
			this.UPLOAD_URL = uploadUrl;
		} else {
			this.UPLOAD_URL = RESTUtil.getRest().getUploadUrl();
		}
		LogUtils.e("上传地址：" + UPLOAD_URL);

		// Registered before the database is opened and queried, so the state column is written as
		// State.value() in an INTEGER column and read back through the converter.
		ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class,
				new HttpHandlerStateConverter());

		db = DbUtils.create(context, "lhzd_d_u");
		try {
			// 上传尝试不能超过5次，且只读取状态在SUCCESS之前的文件
			Selector selector = Selector.from(UploadInfo.class)
					.where("maxRetry", "<=", 5).and("state", "<", HttpHandler.State.SUCCESS);
			// Only rows with maxRetry at most 5 and state before SUCCESS are loaded; a null result
			// from findAll falls back to an empty list.
			uploadInfos = db.findAll(selector);
			if (uploadInfos == null) {
				uploadInfos = new ArrayList<UploadInfo>();
			}

			for (UploadInfo uploadInfo : uploadInfos) {
				String preKey = uploadInfo.getPreKey();
				if (!TextUtils.isEmpty(preKey)) {
					// preKey is expected to begin with an integer before the first underscore:
					// "12_a" maps key 12 to this upload, and a later row with the same prefix
					// replaces it. A non-numeric prefix throws NumberFormatException, which this
					// catch does not handle.
					int key = Integer.parseInt(uploadInfo.getPreKey().split("_")[0]);
					sparseArray.put(key, uploadInfo);
				}
			}
		} catch (DbException ex) {
			LogUtils.e(ex.getMessage(), ex);
			// Keeps the list non-null after a failed query, so the count, get and loop methods
			// still work.
			if (uploadInfos == null) {
				uploadInfos = new ArrayList<UploadInfo>();
			}
		}
	}

	public int getUploadInfoListCount() {
		return uploadInfos.size();
	}

	public UploadInfo getUploadInfo(int position) {
		// Returns null only for an empty list; any other out-of-range position throws.
		return uploadInfos.isEmpty() ? null : uploadInfos.get(position);
	}

	public boolean isUploadFinished(String localeFilePath) {
		try {
			// Matches the exact stored path; a multi-file row stores a bracketed list, so one of
			// its paths alone does not match it.
			Selector selector = Selector.from(UploadInfo.class).where("filePath", "=",
					localeFilePath);
			UploadInfo uploadInfo = db.findFirst(selector);
			if (uploadInfo != null && uploadInfo.getState() == HttpHandler.State.SUCCESS) {
				return true;
			} else {
				return false;
			}
		} catch (DbException ex) {
			return false;
		}
	}

	public List<UploadInfo> getUploadInfos() {
		return uploadInfos;
	}

	// Sync uploads are not tracked: no UploadInfo row is saved, counted for retries or resumed.
	public void addNewSyncUpload(File file, String accessToken, HttpSyncListener mHttpSyncListener) {
		XHttpUtils.getInstance().uploadSyncFile(UPLOAD_URL, getUploadParams(accessToken), file,
				mHttpSyncListener);
	}

	public void addNewSyncMultiUpload(List<File> files, String accessToken,
			HttpSyncListener mHttpSyncListener) {
		XHttpUtils.getInstance().uploadSyncMultiFile(UPLOAD_URL, getUploadParams(accessToken),
				files, mHttpSyncListener);
	}

	/**
	 * 添加新的上传。
	 * 
	 * @param file
	 *            上传的文件
	 * @param accessToken
	 *            token
	 */
	public void addNewUpload(File file, final String accessToken, RequestCallBack<String> callback) {
		try {
			String target = file.getAbsolutePath();
			// Returns without uploading if this path already has an entry whose state value is
			// below FAILURE. An entry at FAILURE or a higher state value lets a second row be
			// added for the same path.
			for (UploadInfo uploadInfo : uploadInfos) {
				if (uploadInfo.getFilePath().contentEquals(target)) {
					if (uploadInfo.getState().value() < HttpHandler.State.FAILURE.value()) {// 正在上传
						return;
					}
				}
			}

			UploadInfo uploadInfo = new UploadInfo();
			uploadInfo.setAccessToken(accessToken);
			uploadInfo.setLogType(getLogType());
			// maxRetry counts failed attempts; ManagerCallBack.onFailure increments it.
			uploadInfo.setMaxRetry(0);// 尝试次数
			uploadInfo.setFilePath(target);
			// The UploadInfo is built first because the ManagerCallBack created inside upload
			// keeps it and updates it on each event.
			HttpHandler<String> handler = upload(uploadInfo, file, callback);
			uploadInfo.setHandler(handler);
			// 正在上传
			uploadInfo.setState(handler.getState());
			uploadInfos.add(uploadInfo);
			db.saveBindingId(uploadInfo);

		} catch (DbException ex) {
			LogUtils.e(ex.getMessage(), ex);
		}
	}

	/**
	 * 用于照片文件夹上传<br>
	 * 添加新的上传。
	 * 
	 * @param file
	 *            上传的文件
	 * @param accessToken
	 *            token
	 */
	@Deprecated
	public void addNewUpload(File file, final String accessToken, String preKey,
			RequestCallBack<String> callback) {
		try {
			String target = file.getAbsolutePath();
			for (UploadInfo uploadInfo : uploadInfos) {
				if (uploadInfo.getFilePath().contentEquals(target)) {
					if (uploadInfo.getState().value() < HttpHandler.State.FAILURE.value()) {// 正在上传
						return;
					}
				}
			}

			UploadInfo uploadInfo = new UploadInfo();
			uploadInfo.setAccessToken(accessToken);
			uploadInfo.setLogType(getLogType());
			uploadInfo.setPreKey(preKey);
			uploadInfo.setMaxRetry(0);// 尝试次数
			uploadInfo.setFilePath(target);
			HttpHandler<String> handler = upload(uploadInfo, file, callback);
			uploadInfo.setHandler(handler);
			// 正在上传
			uploadInfo.setState(handler.getState());
			uploadInfos.add(uploadInfo);

			if (!TextUtils.isEmpty(preKey)) {
				// Uses the same prefix parsing as the constructor, so the in-memory map and
				// reloaded rows agree on keys.
				int key = Integer.parseInt(preKey.split("_")[0]);
				sparseArray.put(key, uploadInfo);
			}

			db.saveBindingId(uploadInfo);

		} catch (DbException ex) {
			LogUtils.e(ex.getMessage(), ex);
		}
	}

	/**
	 * 添加新的上传。
	 * 
	 * @param files
	 *            多个上传文件
	 * @param accessToken
	 *            token
	 */
	public void addNewMultiUpload(List<File> files, final String accessToken,
			RequestCallBack<String> callback) {
		try {

			// Unlike single uploads, there is no check for an existing entry, so each call adds a
			// row.
			UploadInfo uploadInfo = new UploadInfo();
			uploadInfo.setAccessToken(accessToken);
			uploadInfo.setLogType(getLogType());
			uploadInfo.setMaxRetry(0);
			List<String> filaPaths = new ArrayList<String>();
			for (File file : files) {
				String filePath = file.getAbsolutePath();
				filaPaths.add(filePath);
			}
			// 多个路径以数组字符串形式保存，如 [a, b, c]
			String[] tempFiles = new String[filaPaths.size()];
			tempFiles = filaPaths.toArray(tempFiles);
			// Arrays.toString produces "[a, b, c]"; resumeUpload strips the brackets and splits on
			// commas to rebuild the file list.
			uploadInfo.setFilePath(Arrays.toString(tempFiles));
			LogUtils.e(uploadInfo.getFilePath());
			HttpHandler<String> handler = uploadMulti(uploadInfo, files, callback);
			uploadInfo.setHandler(handler);
			// 正在上传
			uploadInfo.setState(handler.getState());
			uploadInfos.add(uploadInfo);
			db.saveBindingId(uploadInfo);

		} catch (DbException ex) {
			LogUtils.e(ex.getMessage(), ex);
		}
	}

	/**
	 * 
	 * @Description: 传统加上传token统一习惯
	 */
	private RequestParams getUploadParams(String accessToken) {
		// Each upload request carries the token as an accessToken header.
		RequestParams params = new RequestParams();
		params.addHeader("accessToken", accessToken);
		if (getLogType() != 0) {
			params.addBodyParameter("logType", String.valueOf(getLogType()));
		}
		return params;
	}

	public int getLogType() {
		return logType;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	private HttpHandler<String> upload(UploadInfo uploadInfo, File file,
			RequestCallBack<String> callback) {
		return XHttpUtils.getInstance().uploadFile(UPLOAD_URL,
				getUploadParams(uploadInfo.getAccessToken()),
				file,
				new ManagerCallBack(uploadInfo, callback));
	}

	private HttpHandler<String> uploadMulti(UploadInfo uploadInfo, List<File> files,
			RequestCallBack<String> callback) {
		return XHttpUtils.getInstance().uploadMultiFile(UPLOAD_URL,
				getUploadParams(uploadInfo.getAccessToken()),
				files,
				new ManagerCallBack(uploadInfo, callback));
	}

	/**
	 * 恢复所有上传
	 */
	public void resumeAllUpload(RequestCallBack<String> callback) {
		// 遍历副本，removeUpload会修改uploadInfos
		for (UploadInfo uploadInfo : new ArrayList<UploadInfo>(uploadInfos)) {
			// Rows past 5 retries are cancelled and deleted. Others restart only when CANCELLED or
			// FAILURE, so running or finished entries are left alone.
			if (uploadInfo.getMaxRetry() > 5) {
				removeUpload(uploadInfo);
			} else {
				if (uploadInfo.getState() == HttpHandler.State.CANCELLED
						|| uploadInfo.getState() == HttpHandler.State.FAILURE) {
					resumeUpload(uploadInfo, callback);
				}
			}
		}
	}

	@SuppressWarnings({ "unchecked" })
	public void resumeUpload(UploadInfo uploadInfo, RequestCallBack<String> callback) {
		try {
			String temp = uploadInfo.getFilePath();
			// Example: "[/a/x.jpg, /a/y.jpg]" becomes "/a/x.jpg, /a/y.jpg", which is split and
			// trimmed into two Files and sent with uploadMulti. An unbracketed single path yields
			// one File and uses upload.
			if (temp.startsWith("[") && temp.endsWith("]")) {
				temp = temp.substring(1, temp.length() - 1);
			}
			List<String> filaPaths = Arrays.asList(temp.split(","));//[1,2,3]
			List<File> files = new ArrayList<File>();
			for (String string : filaPaths) {
				files.add(new File(string.trim()));
			}
			
			HttpHandler<String> handler = null;
			if (files.size() == 1) {
				handler = upload(uploadInfo, files.get(0), callback);
			} else {
				handler = uploadMulti(uploadInfo, files, callback);
			}
			uploadInfo.setHandler(handler);
			// 正在上传
			uploadInfo.setState(handler.getState());

			// The row already exists, so it is updated. maxRetry is not reset, so each failed
			// resume moves the row closer to the limit.
			db.saveOrUpdate(uploadInfo);
		} catch (DbException ex) {
			LogUtils.e(ex.getMessage(), ex);
		}
	}

	/**
	 * 删除上传
	 */
	public void removeUpload(UploadInfo uploadInfo) {
		try {
			HttpHandler<String> handler = uploadInfo.getHandler();
			// Cancels a running request before the entry is dropped from both the list and the
			// database.
			if (handler != null && !handler.isCancelled()) {
				handler.cancel();
			}
			uploadInfos.remove(uploadInfo);
			db.delete(uploadInfo);
		} catch (DbException ex) {
			LogUtils.e(ex.getMessage(), ex);
		}
	}

	/**
	 * 停止上传
	 */
	public void stopUpload(UploadInfo uploadInfo) {
		try {
			HttpHandler<String> handler = uploadInfo.getHandler();
			if (handler != null && !handler.isCancelled()) {
				// An entry without a live handler, such as one loaded from the database, is marked
				// CANCELLED directly so that resumeAllUpload will restart it.
				handler.cancel();
			} else {
				uploadInfo.setState(HttpHandler.State.CANCELLED);
			}
			db.saveOrUpdate(uploadInfo);
		} catch (DbException ex) {
			LogUtils.e(ex.getMessage(), ex);
		}
	}

	/**
	 * 停止所有的上传
	 */
	public void stopAllUpload() {
		try {
			for (UploadInfo uploadInfo : uploadInfos) {
				HttpHandler<String> handler = uploadInfo.getHandler();
				if (handler != null && !handler.isCancelled()) {
					handler.cancel();
				} else {
					uploadInfo.setState(HttpHandler.State.CANCELLED);
				}
			}
			db.saveOrUpdateAll(uploadInfos);
		} catch (DbException ex) {
			LogUtils.e(ex.getMessage(), ex);
		}
	}

	public void removeAllUpload() {
		try {
			// Deletes only SUCCESS rows from the database but clears the whole list; unfinished
			// rows stay stored and are loaded again by the next UploadManager.
			Selector selector = Selector.from(UploadInfo.class).where("state", "=",
					HttpHandler.State.SUCCESS);
			List<UploadInfo> infos = null;
			infos = db.findAll(selector);
			if (infos != null) {
				for (UploadInfo uploadInfo : infos) {
					db.delete(uploadInfo);
				}
			}
			if (uploadInfos != null) {
				uploadInfos.clear();// uploadInfos还保存着上传失败的任务
			}
		} catch (DbException ex) {
			LogUtils.e(ex.getMessage(), ex);
		}
	}

	// Copies each live handler's state into its entry, then writes the whole list in one call.
	public void backupUploadInfoList() {
		try {
			for (UploadInfo uploadInfo : uploadInfos) {
				HttpHandler<String> handler = uploadInfo.getHandler();
				if (handler != null) {
					uploadInfo.setState(handler.getState());
				}
			}
			db.saveOrUpdateAll(uploadInfos);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// Maps State to its int value() for storage and back through State.valueOf when reading from a
	// cursor or a string; a null string gives null.
	private class HttpHandlerStateConverter implements ColumnConverter<HttpHandler.State> {

		@Override
		public HttpHandler.State getFieldValue(Cursor cursor, int index) {
			return HttpHandler.State.valueOf(cursor.getInt(index));
		}

		@Override
		public HttpHandler.State getFieldValue(String fieldStringValue) {
			if (fieldStringValue == null) {
				return null;
			} else {
				return HttpHandler.State.valueOf(fieldStringValue);
			}
		}

		@Override
		public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
			return fieldValue.value();
		}

		@Override
		public ColumnDbType getColumnDbType() {
			return ColumnDbType.INTEGER;
		}
	}

	// Wraps the caller's callback. Each event first copies the handler's current state into
	// uploadInfo and saves the row, then forwards to baseCallBack if it is set. A database error
	// is only logged and does not stop the forwarding.
	public class ManagerCallBack extends RequestCallBack<String> {

		private UploadInfo uploadInfo;

		private RequestCallBack<String> baseCallBack;

		public RequestCallBack<String> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<String> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		public ManagerCallBack(UploadInfo uploadInfo,
				RequestCallBack<String> baseCallBack) {
			this.uploadInfo = uploadInfo;
			this.baseCallBack = baseCallBack;
		}

		@Override
		public Object getUserTag() {
			// The user tag lives on the wrapped callback, so there is none when baseCallBack is
			// null.
			return baseCallBack == null ? null : baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack != null) baseCallBack.setUserTag(userTag);
		}

		@Override
		public void onStart() {
			// The handler is set on uploadInfo only after upload() returns, so this check covers
			// events that arrive before then; such events save the old state.
			HttpHandler<String> handler = uploadInfo.getHandler();
			if (handler != null) {
				uploadInfo.setState(handler.getState());
			}
			try {
				db.saveOrUpdate(uploadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null) baseCallBack.onStart();
		}

		@Override
		public void onCancelled() {
			HttpHandler<String> handler = uploadInfo.getHandler();
			if (handler != null) {
				uploadInfo.setState(handler.getState());
			}
			try {
				db.saveOrUpdate(uploadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null) baseCallBack.onCancelled();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			HttpHandler<String> handler = uploadInfo.getHandler();
			if (handler != null) {
				uploadInfo.setState(handler.getState());
			}

			// Negative totals or progress values are neither saved nor forwarded.
			if (total >= 0 && current >= 0) {
				uploadInfo.setFileLength(total);
				uploadInfo.setProgress(current);
				try {
					db.saveOrUpdate(uploadInfo);
				} catch (DbException e) {
					LogUtils.e(e.getMessage(), e);
				}
				if (baseCallBack != null) baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onFileExists(String filepath) {
			HttpHandler<String> handler = uploadInfo.getHandler();
			if (handler != null) {
				uploadInfo.setState(handler.getState());
			}
			try {
				db.saveOrUpdate(uploadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null) baseCallBack.onFileExists(filepath);
		}

		@Override
		public void onSuccess(ResponseInfo<String> result) {
			HttpHandler<String> handler = uploadInfo.getHandler();
			if (handler != null) {
				uploadInfo.setState(handler.getState());
			}
			try {
				db.saveOrUpdate(uploadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null) baseCallBack.onSuccess(result);
		}

		/**
		 * Each failure raises maxRetry by one. Past 5, the constructor no longer loads the row and
		 * resumeAllUpload deletes it.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			HttpHandler<String> handler = uploadInfo.getHandler();
			if (handler != null) {
				uploadInfo.setState(handler.getState());
			}
			try {
				// 尝试1次，maxRetry加1
				uploadInfo.setMaxRetry(uploadInfo.getMaxRetry() + 1);
				db.saveOrUpdate(uploadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
			if (baseCallBack != null) baseCallBack.onFailure(error, msg);
		}
	}
}
