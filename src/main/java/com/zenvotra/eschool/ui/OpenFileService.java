/*
 * Downloads one file described by the start Intent and shows its progress in a custom-layout
 * notification. onCreate builds a single Notification, which every callback edits through its
 * RemoteViews and re-posts. onStartCommand reads the item and file type, works out the expected
 * local path, posts the notification and starts the download through FileManager. On success, or
 * on a 416 response, the file is opened with FileManager, and OpenFileUtil is used when
 * FileManager cannot open it.
 */
package com.zenvotra.eschool.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.zenvotra.common.enums.FileType;
import com.zenvotra.common.http.model.FoldersResp;
import com.zenvotra.common.util.FileUtil;
import com.zenvotra.common.util.OpenFileUtil;
import com.zenvotra.common.util.update.UpdateVersionUtil;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.bussiness.FileManager;

import java.io.File;

import library.xutils.http.HttpException;
import library.xutils.http.http.ResponseInfo;
import library.xutils.http.http.callback.RequestCallBack;

/*
 * 打开文件服务类
 */
@SuppressWarnings("deprecation")
public class OpenFileService extends Service{
	private NotificationManager nm;
	private Notification notification;
	/**
	 * Always 0, the same id the callbacks pass literally, so every post replaces one notification.
	 */
	private int titleId = 0;
	private File updateFile;
	private String appName;
	/**
	 * The first non-zero total reported by onLoading. It is reset by each downLoadFile call.
	 */
	private long initTotal=0;
	private FileType mFileType;
	public void onCreate() {
		super.onCreate();
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon =R.drawable.appicon;
		notification.tickerText = "开始下载";
		notification.when = System.currentTimeMillis();
		notification.contentView = new RemoteViews(getPackageName(),R.layout.notifycation);
	};
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null Intent arrives when the system restarts the service. START_NOT_STICKY stops it
		// from being restarted again.
		if(intent == null){
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		Bundle bundle = intent.getExtras();
		// Both the KEY_RESULT and KEY_FILE_TYPE extras are required, and the item's name becomes
		// the local file name.
		FoldersResp item = (FoldersResp) bundle.getSerializable("KEY_RESULT");
		mFileType=(FileType) bundle.getSerializable("KEY_FILE_TYPE");
		appName = item.getName();
		// Used only by the 416 branch, as the location of a copy that was already downloaded.
		updateFile = new File(FileUtil.getReceivedFileDir(getBaseContext()), appName);
		nm.notify(titleId, notification);
		downLoadFile(item,mFileType);
		return super.onStartCommand(intent, flags, startId);
	}
	public void downLoadFile(final FoldersResp item, FileType mFileType) {
		initTotal=0;
		FileManager.getManager(getBaseContext()).downloadFile(item, mFileType, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				notification.contentView.setTextViewText(R.id.msg, "下载完成!");
				nm.notify(0, notification);
				stopSelf();
				UpdateVersionUtil.collapseStatusBar(OpenFileService.this);
				if(FileManager.getManager(getBaseContext()).canOpenFile(responseInfo.result)){
					if(!FileManager.getManager(getBaseContext()).openFile(responseInfo.result)){
						OpenFileUtil.openFile(getBaseContext(),responseInfo.result);
					}
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Pins the denominator to the first total seen. For example, a first total of 2000
				// with current 500 gives 25%. If a later call reports total 1000 with current 800,
				// the total is reset to 2000 and the result is 40%. A total of 0 gives 0% and
				// leaves initTotal unset for the next call.
				if(initTotal==0){
					initTotal=total;
				}
				if(initTotal!=total){
					total=initTotal;
				}
				long percent = total > 0 ? (current * 100) / total : 0;
				notification.contentView.setTextViewText(R.id.msg, "正在下载：" + appName);
				notification.contentView.setTextViewText(R.id.bartext, percent + "%");
				notification.contentView.setProgressBar(R.id.progressBar1, 100, (int) percent, false);
				nm.notify(0, notification);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Code 0 is shown as a network error. Code 416 is treated as a file that was
				// already fully downloaded, so the progress bar is hidden and the local copy is
				// opened. Any other code re-posts the notification unchanged.
				if(error.getExceptionCode()==0){
					notification.contentView.setTextViewText(R.id.msg, "网络异常！请检查网络设置！");
				}
				if(error.getExceptionCode()==416){
					notification.contentView.setTextViewText(R.id.msg, appName);	        	   
					notification.contentView.setTextViewText(R.id.bartext,"检测到文件已下载完成，点击打开!");	        	   
					notification.contentView.setViewVisibility(R.id.progressBar1, View.GONE);
					if(FileManager.getManager(getBaseContext()).canOpenFile(updateFile)){
						if(!FileManager.getManager(getBaseContext()).openFile(updateFile)){
							OpenFileUtil.openFile(getBaseContext(),updateFile);
						}
					}
					// Assigning replaces any earlier flags, and auto-cancel clears the
					// notification when it is tapped.
					notification.flags =Notification.FLAG_AUTO_CANCEL;
				}
				nm.notify(0, notification);
			}

			@Override
			public void onStart() {
				notification.contentView.setTextViewText(R.id.msg, "开始下载：" + appName);
				nm.notify(titleId, notification);
			}
		});
	}

	public void onDestroy() {
		// Removes the shared notification, whose id is 0.
		nm.cancel(titleId);
		super.onDestroy();
	}
	
	public IBinder onBind(Intent intent) {
		return null;
	}

}
