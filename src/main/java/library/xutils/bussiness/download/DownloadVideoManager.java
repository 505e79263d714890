package library.xutils.bussiness.download;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import library.xutils.common.LogUtils;
import library.xutils.db.DbException;
import library.xutils.db.DbUtils;
import library.xutils.db.db.converter.ColumnConverter;
import library.xutils.db.db.converter.ColumnConverterFactory;
import library.xutils.db.db.sqlite.ColumnDbType;
import library.xutils.http.HttpException;
import library.xutils.http.HttpUtils;
import library.xutils.http.http.HttpHandler;
import library.xutils.http.http.RequestParams;
import library.xutils.http.http.ResponseInfo;
import library.xutils.http.http.callback.RequestCallBack;

/**
 * The course video downloads of the app: one list, kept in memory and mirrored in the local
 * database "lhzd_d_v". ManagerCallBack stores every state change. List getters hand out copies.
 */
public class DownloadVideoManager {

	private static DownloadVideoManager instance;

	private final DbUtils db;

	private final HttpUtils httpUtils = new HttpUtils();

	private final List<DownloadInfo> downloadInfoList;

	public static synchronized DownloadVideoManager getDownloadVideoManager(Context context) {
		if (instance == null) {
			instance = new DownloadVideoManager(context.getApplicationContext());
		}
		return instance;
	}

	private DownloadVideoManager(Context context) {
		// Must run before any query, so State columns are read and written as integers.
		ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class, new StateConverter());
		db = DbUtils.create(context, "lhzd_d_v");
		List<DownloadInfo> stored = null;
		try {
			stored = db.findAll(DownloadInfo.class);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		downloadInfoList = stored != null ? stored : new ArrayList<DownloadInfo>();
		// Downloads that were running when the process ended have no request any more: they
		// count as paused until resumed.
		for (DownloadInfo info : downloadInfoList) {
			if (info.getState() == null || info.getState().value() < HttpHandler.State.FAILURE.value()) {
				info.setState(HttpHandler.State.CANCELLED);
			}
		}
	}

	/**
	 * A copy of the list; with unfinishedOnly, without the completed downloads.
	 */
	public List<DownloadInfo> getDownloadList(boolean unfinishedOnly) {
		List<DownloadInfo> result = new ArrayList<DownloadInfo>();
		synchronized (downloadInfoList) {
			for (DownloadInfo info : downloadInfoList) {
				if (!unfinishedOnly || !isCompleted(info)) {
					result.add(info);
				}
			}
		}
		return result;
	}

	/**
	 * A copy holding the completed downloads.
	 */
	public List<DownloadInfo> getCompletedDownList() {
		List<DownloadInfo> result = new ArrayList<DownloadInfo>();
		synchronized (downloadInfoList) {
			for (DownloadInfo info : downloadInfoList) {
				if (isCompleted(info)) {
					result.add(info);
				}
			}
		}
		return result;
	}

	/**
	 * The completed download of that address, or null.
	 */
	public DownloadInfo getDownloadInfo(String downloadUrl) {
		synchronized (downloadInfoList) {
			for (DownloadInfo info : downloadInfoList) {
				if (isCompleted(info) && info.getDownloadUrl().equals(downloadUrl)) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * Queues a video download into target; headers are sent with it, also when it is resumed.
	 */
	public void addNewDownload(String url, String fileName, String target, int courseId,
			String groupName, String duration, Map<String, String> headers,
			RequestCallBack<File> callback) {
		DownloadInfo info = new DownloadInfo();
		info.setDownloadUrl(url);
		info.setFileName(fileName);
		info.setFileSavePath(target);
		info.setCourseId(courseId);
		info.setGroupName(groupName);
		info.setVideoDuartion(duration);
		if (headers != null) {
			info.setHeaders(new JSONObject(headers).toString());
		}
		info.setState(HttpHandler.State.WAITING);
		synchronized (downloadInfoList) {
			downloadInfoList.add(info);
		}
		try {
			// Stored first, so the callbacks of the request update this row.
			db.saveBindingId(info);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		start(info, callback);
	}

	/**
	 * Starts the download again, after the bytes already saved.
	 */
	public void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) {
		start(info, callback);
		save(info);
	}

	/**
	 * Resumes every paused or failed download. May be called off the main thread.
	 */
	public void resumeAllDownload(RequestCallBack<File> callback) {
		for (DownloadInfo info : getDownloadList(true)) {
			if (info.getState() == HttpHandler.State.CANCELLED
					|| info.getState() == HttpHandler.State.FAILURE) {
				resumeDownload(info, callback);
			}
		}
	}

	/**
	 * With a running request, the new state comes from it through onCancelled; without one the
	 * download is marked paused at once.
	 */
	public void stopDownload(DownloadInfo info) {
		stop(info);
		save(info);
	}

	public void stopAllDownload() {
		List<DownloadInfo> all = getDownloadList(false);
		for (DownloadInfo info : all) {
			stop(info);
		}
		try {
			db.saveOrUpdateAll(all);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Stops the download, forgets it and deletes its file.
	 */
	public void removeDownload(DownloadInfo info) {
		HttpHandler<File> handler = info.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		synchronized (downloadInfoList) {
			downloadInfoList.remove(info);
		}
		try {
			db.delete(info);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		new File(info.getFileSavePath()).delete();
	}

	/**
	 * Copies each request's current state into its download and stores them all.
	 */
	public void backupDownloadInfoList() {
		List<DownloadInfo> all = getDownloadList(false);
		for (DownloadInfo info : all) {
			HttpHandler<File> handler = info.getHandler();
			if (handler != null) {
				info.setState(handler.getState());
			}
		}
		try {
			db.saveOrUpdateAll(all);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private void start(DownloadInfo info, RequestCallBack<File> callback) {
		HttpHandler<File> handler = httpUtils.download(info.getDownloadUrl(), info.getFileSavePath(),
				headerParams(info.getHeaders()), true, new ManagerCallBack(info, callback));
		info.setHandler(handler);
		info.setState(handler.getState());
	}

	private void stop(DownloadInfo info) {
		HttpHandler<File> handler = info.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		} else {
			info.setState(HttpHandler.State.CANCELLED);
		}
	}

	private RequestParams headerParams(String headers) {
		RequestParams params = new RequestParams();
		if (headers != null) {
			try {
				JSONObject json = new JSONObject(headers);
				Iterator<String> names = json.keys();
				while (names.hasNext()) {
					String name = names.next();
					params.addHeader(name, json.getString(name));
				}
			} catch (JSONException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}
		return params;
	}

	/**
	 * Stores the download unless it has been removed meanwhile.
	 */
	private void save(DownloadInfo info) {
		synchronized (downloadInfoList) {
			if (!downloadInfoList.contains(info)) {
				return;
			}
		}
		try {
			db.saveOrUpdate(info);
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	private static boolean isCompleted(DownloadInfo info) {
		return info.getState() == HttpHandler.State.SUCCESS
				|| info.getState() == HttpHandler.State.EXISTS;
	}

	// Stores State as its int value() and reads it back with valueOf.
	private static class StateConverter implements ColumnConverter<HttpHandler.State> {

		@Override
		public HttpHandler.State getFieldValue(Cursor cursor, int index) {
			return HttpHandler.State.valueOf(cursor.getInt(index));
		}

		@Override
		public HttpHandler.State getFieldValue(String fieldStringValue) {
			return fieldStringValue == null ? null
					: HttpHandler.State.valueOf(Integer.parseInt(fieldStringValue));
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

	/**
	 * Wraps the caller's callback: stores state and progress first, then forwards. The caller's
	 * callback may be null and may be set later (a list row attaches its own).
	 */
	public class ManagerCallBack extends RequestCallBack<File> {

		private DownloadInfo downloadInfo;

		private RequestCallBack<File> baseCallBack;

		public ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		@Override
		public Object getUserTag() {
			return baseCallBack == null ? null : baseCallBack.getUserTag();
		}

		@Override
		public void setUserTag(Object userTag) {
			if (baseCallBack != null) baseCallBack.setUserTag(userTag);
		}

		private void updateState() {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
		}

		@Override
		public void onStart() {
			updateState();
			save(downloadInfo);
			if (baseCallBack != null) baseCallBack.onStart();
		}

		@Override
		public void onCancelled() {
			updateState();
			save(downloadInfo);
			if (baseCallBack != null) baseCallBack.onCancelled();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			updateState();
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			save(downloadInfo);
			if (baseCallBack != null) baseCallBack.onLoading(total, current, isUploading);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			updateState();
			long length = new File(downloadInfo.getFileSavePath()).length();
			downloadInfo.setFileLength(length);
			downloadInfo.setProgress(length);
			save(downloadInfo);
			if (baseCallBack != null) baseCallBack.onSuccess(responseInfo);
		}

		@Override
		public void onFileExists(String filepath) {
			updateState();
			long length = new File(filepath).length();
			downloadInfo.setFileLength(length);
			downloadInfo.setProgress(length);
			save(downloadInfo);
			if (baseCallBack != null) baseCallBack.onFileExists(filepath);
		}

		/**
		 * The 416 failure that follows onFileExists is not forwarded: the caller already heard
		 * that the file is complete.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			updateState();
			save(downloadInfo);
			if (downloadInfo.getState() == HttpHandler.State.EXISTS) {
				return;
			}
			if (baseCallBack != null) baseCallBack.onFailure(error, msg);
		}
	}
}
