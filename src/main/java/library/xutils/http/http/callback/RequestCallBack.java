package library.xutils.http.http.callback;

import library.xutils.http.HttpException;
import library.xutils.http.http.ResponseInfo;

/**
 * Receives the events of one request on the main thread. Only success and failure must be
 * handled; the rest do nothing unless overridden.
 */
public abstract class RequestCallBack<T> {

	private Object userTag;

	public Object getUserTag() {
		return userTag;
	}

	public void setUserTag(Object userTag) {
		this.userTag = userTag;
	}

	public void onStart() {
	}

	public void onCancelled() {
	}

	/**
	 * Bytes so far out of total; isUploading tells a request body being sent from an answer being
	 * received.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/**
	 * A download found its file already complete on disk (the server refused the resume range).
	 */
	public void onFileExists(String filepath) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
