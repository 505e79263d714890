/*
 * Uploads a crash log file to the crash-upload URL from RESTUtil, using the access token from the
 * cached login response, and plugs into the crash handling of AbstractCrashHandler through
 * sendReport. A fresh UploadManager is built for each report. The file is deleted only when the
 * server's JSON reply parses to a ResultResp whose result flag is true. A failed upload only logs
 * the error text plus the message, and the file stays on disk.
 */
package com.zenvotra.common.crash.reporter;

import android.content.Context;

import com.zenvotra.common.R;
import com.zenvotra.common.crash.AbstractCrashHandler;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.JsonUtil;

import java.io.File;

import library.xutils.bussiness.upload.UploadManager;
import library.xutils.http.HttpException;
import library.xutils.http.http.ResponseInfo;
import library.xutils.http.http.callback.RequestCallBack;

public class CrashHttpReporter extends AbstractCrashHandler{

	/**
	 * Fixed at 1 and handed to the UploadManager on every report; nothing in this class changes
	 * it.
	 */
	private int logType = 1;
	private Context mContext;

	public CrashHttpReporter(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void sendReport(String title, String body, final File file) {

		UploadManager mUploadManager = new UploadManager(mContext,RESTUtil.getRest().getUploadCrashUrl());
		mUploadManager.setLogType(logType);
		
		// With no cached login response there is no access token, so the upload is skipped and the
		// file is kept.
		LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
		if(mLoginResp != null){
			mUploadManager.addNewUpload(file, mLoginResp.getAccessToken(),new RequestCallBack<String>() {
			
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// A reply that does not parse gives null here, and the null check below then
					// keeps the file.
					ResultResp mResultResp = JsonUtil.jsonToBean(responseInfo.result,ResultResp.class);
					if(mResultResp != null && mResultResp.isResult()){
						file.delete();
						LogUtils.d( mContext.getResources().getString(R.string.clear_logfile));
					}
				}
			
				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.e(mContext.getResources().getString(R.string.log_upload_error) + msg);
				}
			});
		}
	}

}
