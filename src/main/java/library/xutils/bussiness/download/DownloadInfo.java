/*
 * Holds one course video download record: DownloadVideoManager fills it on creation,
 * ManagerCallBack copies state, progress and fileLength into it from request callbacks before each
 * save, and handler links it to its running request.
 */
package library.xutils.bussiness.download;

import java.io.File;

import library.xutils.db.db.annotation.Id;
import library.xutils.http.http.HttpHandler;

/**
 * One video download, stored by DownloadVideoManager. The request headers are kept (as a JSON
 * object) so the download can be resumed later; the handler of the running request is not stored.
 */
public class DownloadInfo {

	/**
	 * Left at 0 until saveBindingId inserts the row; DbUtils treats 0 as empty, so a generated key
	 * can be written back here.
	 */
	@Id
	private long id;

	private transient HttpHandler<File> handler;

	/**
	 * Saved as an int through StateConverter; on load, null or any value below FAILURE becomes
	 * CANCELLED.
	 */
	private HttpHandler.State state;

	private String downloadUrl;

	private String fileName;

	private String fileSavePath;

	private int courseId;

	private String groupName;

	private String videoDuartion;

	/**
	 * If this is not valid JSON, the error is logged and the request is sent without headers.
	 */
	private String headers;

	/**
	 * Holds the current byte count from onLoading; after success or an existing file, both this
	 * and fileLength equal the file's length on disk.
	 */
	private long progress;

	private long fileLength;

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getVideoDuartion() {
		return videoDuartion;
	}

	public void setVideoDuartion(String videoDuartion) {
		this.videoDuartion = videoDuartion;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
}
