package library.xutils.bussiness.download;

import android.content.Context;

import com.zenvotra.common.enums.FileType;
import com.zenvotra.common.http.RESTUtil;

import java.io.File;

import library.xutils.http.HttpUtils;
import library.xutils.http.http.HttpHandler;
import library.xutils.http.http.RequestParams;
import library.xutils.http.http.callback.RequestCallBack;

/**
 * Single file downloads (attachments, cloud files, app updates) into a given path. Downloads
 * resume after the bytes already in the file; when the file is already complete the callback
 * gets onFileExists(path) and then onFailure with code 416. Nothing is stored: callers follow
 * each download through their callback.
 */
public class DownloadManager {

	/** Shared, since a manager is made for each download. */
	private static final HttpUtils httpUtils = new HttpUtils();

	/**
	 * The context is not used: these downloads are not recorded.
	 */
	public DownloadManager(Context context) {
	}

	/**
	 * fileName is the name shown for the download; the file is written to target.
	 */
	public HttpHandler<File> addNewDownload(String url, String fileName, String target,
			RequestCallBack<File> callback) {
		return httpUtils.download(url, target, null, true, callback);
	}

	/**
	 * A cloud space file, fetched from the private or shared download address of its object id.
	 */
	public HttpHandler<File> addNewDownload(String fileName, String target, String accessToken,
			FileType fileType, String objectId, RequestCallBack<File> callback) {
		String url = RESTUtil.getRest().getDownUrl(fileType, objectId);
		return httpUtils.download(url, target, tokenParams(accessToken), true, callback);
	}

	/**
	 * An official document attachment; its address is the one the document lists as thumbnail.
	 */
	public HttpHandler<File> addOfficialNewDownload(String fileName, String target,
			String accessToken, String thumbnail, RequestCallBack<File> callback) {
		return httpUtils.download(thumbnail, target, tokenParams(accessToken), true, callback);
	}

	private RequestParams tokenParams(String accessToken) {
		RequestParams params = new RequestParams();
		params.addHeader("accessToken", accessToken);
		return params;
	}
}
