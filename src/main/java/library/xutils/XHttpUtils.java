/*
 * Routes GET and POST requests through one lazily configured HttpUtils. The async methods pass a
 * callback to send and return its handler. The doSync and upload-sync methods run a blocking
 * sendSync inside an AsyncTask and report through an HttpSyncListener. The upload helpers attach
 * each file as a body parameter named file1, file2 and so on, then post. All requests share the
 * one HttpUtils, and the sync tasks share a static pool.
 */
package library.xutils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import library.xutils.http.HttpException;
import library.xutils.http.HttpUtils;
import library.xutils.http.http.HttpHandler;
import library.xutils.http.http.RequestParams;
import library.xutils.http.http.ResponseStream;
import library.xutils.http.http.callback.RequestCallBack;
import library.xutils.http.http.client.HttpRequest.HttpMethod;

public class XHttpUtils {

	/**
	 * Fixed pool of 20 threads shared by every sync task from this class; it is used only on API
	 * level HONEYCOMB and above.
	 */
	private static ExecutorService TASK_EXECUTOR_LIMITED = Executors
			.newFixedThreadPool(20);

	private XHttpUtils() {
	}

	public static XHttpUtils getInstance() {
		return XHttpUtilsHolder.INSTANCE;
	}

	/**
	 * Class initialization runs once, on the first getInstance call, so every caller gets the same
	 * instance.
	 */
	private static class XHttpUtilsHolder {
		public static final XHttpUtils INSTANCE = new XHttpUtils();
	}

	private HttpUtils httpUtils;

	/**
	 * Synchronized so that concurrent first calls build only one HttpUtils, with its thread pool
	 * size, cache expiry and timeout set once.
	 */
	private synchronized HttpUtils getHttpUtils() {
		if (httpUtils != null)
			return httpUtils;
		else {
			httpUtils = new HttpUtils();
			httpUtils.configRequestThreadPoolSize(5);
			httpUtils.configCurrentHttpCacheExpiry(3 * 1000);
			httpUtils.configTimeout(10 * 1000);
			return httpUtils;
		}
	}

	/**
	 * GET请求
	 */
	public HttpHandler<?> doGet(String url, RequestCallBack<?> callBack) {
		// Passing null params means this wrapper adds no query or body parameters.
		return doGet(url, null, callBack);
	}

	/**
	 * GET请求
	 */
	public HttpHandler<?> doGet(String url, RequestParams params, RequestCallBack<?> callBack) {
		return getHttpUtils().send(HttpMethod.GET, url, params, callBack);
	}

	/**
	 * POST请求
	 */
	public HttpHandler<?> doPost(String url, RequestCallBack<?> callBack) {
		return doPost(url, null, callBack);
	}

	/**
	 * POST请求
	 */
	public HttpHandler<?> doPost(String url, RequestParams params, RequestCallBack<?> callBack) {
		return getHttpUtils().send(HttpMethod.POST, url, params, callBack);
	}

	public void doSyncGet(String url, HttpSyncListener mSyncListener) {
		doSyncGet(url, null, mSyncListener);
	}

	/**
	 * Returns at once. The blocking request runs on a pool thread, where onResponse is also
	 * called, and onFinished runs later from onPostExecute.
	 */
	public void doSyncGet(String url, RequestParams params, HttpSyncListener mSyncListener) {
		HttpAsyncTask task = new HttpAsyncTask(url, HttpMethod.GET, mSyncListener);
		executeTask(task, params);
	}

	public void doSyncPost(String url, HttpSyncListener mSyncListener) {
		doSyncPost(url, null, mSyncListener);
	}

	public void doSyncPost(String url, RequestParams params, HttpSyncListener mSyncListener) {
		HttpAsyncTask task = new HttpAsyncTask(url, HttpMethod.POST, mSyncListener);
		executeTask(task, params);
	}

	/**
	 * 同步调用方法类
	 */
	private class HttpAsyncTask extends AsyncTask<RequestParams, Void, Boolean> {

		private String httpUrl;
		private HttpMethod httpMethod;
		private HttpSyncListener mSyncListener;

		public HttpAsyncTask(String url, HttpMethod httpMethod, HttpSyncListener mSyncListener) {
			this.httpUrl = url;
			this.httpMethod = httpMethod;
			this.mSyncListener = mSyncListener;
		}

		private ResponseStream doSync() throws HttpException {
			return doSync(null);
		}

		private ResponseStream doSync(RequestParams params) throws HttpException {
			return getHttpUtils().sendSync(httpMethod, httpUrl, params);
		}

		@Override
		protected Boolean doInBackground(RequestParams... params) {
			boolean isOk = true;
			try {
				ResponseStream responseStream = null;
				// executeTask always passes a one-element array whose element is null when the
				// caller gave no params, so the null check sends that case to doSync().
				if (params.length != 0 && params[0] != null) {
					responseStream = doSync(params[0]);
				} else {
					responseStream = doSync();
				}
				// With a null listener or response, isOk stays true, so onFinished receives true.
				if (responseStream != null && mSyncListener != null) {
					isOk = mSyncListener.onResponse(responseStream);
				}
			} catch (Exception e) {
				// Any exception, whether from sendSync or thrown inside onResponse, becomes false
				// for onFinished.
				isOk = false;
			}
			return isOk;
		}

		@Override
		protected void onPostExecute(Boolean b) {
			if (mSyncListener != null) {
				mSyncListener.onFinished(b);
			}
		}
	}

	public HttpHandler<String> uploadMultiFile(String url, RequestParams params,
			List<File> fileList, RequestCallBack<String> callback) {
		// Files are numbered from 1, so a two-file list adds file1 and file2 to the caller's
		// params, which are modified in place and must not be null.
		for (int i = 0; i < fileList.size(); i++) {
			params.addBodyParameter(String.format("file%d", i + 1), fileList.get(i));
		}
		return (HttpHandler<String>) doPost(url, params, callback);
	}

	public HttpHandler<String> uploadFile(String url, RequestParams params, File file,
			RequestCallBack<String> callback) {
		params.addBodyParameter(String.format("file%d", 1), file);
		return (HttpHandler<String>) doPost(url, params, callback);
	}

	public void uploadSyncFile(String url, RequestParams params, File file,
			HttpSyncListener callBack) {
		params.addBodyParameter(String.format("file%d", 1), file);
		doSyncPost(url, params, callBack);
	}

	public void uploadSyncMultiFile(String url, RequestParams params, List<File> fileList,
			HttpSyncListener callBack) {
		for (int i = 0; i < fileList.size(); i++) {
			params.addBodyParameter(String.format("file%d", i + 1), fileList.get(i));
		}
		doSyncPost(url, params, callBack);
	}

	/**
	 * A plain sync GET; writing the stream to a file is left to the listener's onResponse.
	 */
	public void saveFileSync(String url, HttpSyncListener mSyncListener) {
		doSyncGet(url, mSyncListener);
	}

	/*
	 * SDK版本是否大于等于指定版本
	 */
	private boolean checkSDKVersion(int version) {
		return android.os.Build.VERSION.SDK_INT >= version;
	}

	/*
	 * 执行异步任务
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private synchronized void executeTask(
			android.os.AsyncTask<RequestParams, ?, ?> task,
			RequestParams params) {
		// executeOnExecutor exists only from HONEYCOMB; older versions fall back to execute and
		// AsyncTask's default executor.
		if (checkSDKVersion(Build.VERSION_CODES.HONEYCOMB))
			task.executeOnExecutor(
					TASK_EXECUTOR_LIMITED,
					new RequestParams[] { params });
		else
			task.execute(new RequestParams[] { params });
	}

}
