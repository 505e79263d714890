/*
 * Holds one upload record as plain fields for DbUtils, which gives the class its own table,
 * created on first use.
 */
package library.xutils.bussiness.upload;

import library.xutils.db.db.annotation.Id;
import library.xutils.http.http.HttpHandler;

/**
 * One tracked upload, stored by UploadManager. filePath holds one path, or several as
 * "[a, b, c]". The handler of the running request is not stored.
 */
public class UploadInfo {

	/**
	 * A 0 value counts as empty in DbUtils.insert, so the first insert can receive a generated key
	 * here.
	 */
	@Id
	private long id;

	/**
	 * Typed to String results, unlike the File handler of DownloadInfo.
	 */
	private transient HttpHandler<String> handler;

	private HttpHandler.State state;

	/**
	 * Several paths share this one string rather than a list, so reading them back means splitting
	 * the bracketed text.
	 */
	private String filePath;

	private String preKey;

	private String accessToken;

	private int logType;

	private int maxRetry;

	private long progress;

	private long fileLength;

	public HttpHandler<String> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<String> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getPreKey() {
		return preKey;
	}

	public void setPreKey(String preKey) {
		this.preKey = preKey;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setLogType(int logType) {
		this.logType = logType;
	}

	public int getMaxRetry() {
		return maxRetry;
	}

	public void setMaxRetry(int maxRetry) {
		this.maxRetry = maxRetry;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
}
