package library.xutils;

import library.xutils.http.http.ResponseStream;

public interface HttpSyncListener {
	/**
	 * @return return result: true for success, false for failed
	 * */
	boolean onResponse(ResponseStream responseStream);

	/**
	 * Gets true unless the request threw or onResponse returned false.
	 */
	void onFinished(Boolean result);
}
