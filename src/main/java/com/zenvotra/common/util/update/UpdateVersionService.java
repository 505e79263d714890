/*
 * Started service that downloads an update file and reports progress in one notification built
 * from a custom RemoteViews layout. onCreate prepares the notification. onStartCommand reads the
 * "downloadUrl" and "appName" extras, fixes the target file in the received-file directory and
 * starts the download. The download callbacks then edit the same notification and re-post it under
 * id 0; on success they open the install screen, and on a 416 they turn the notification into a
 * tap-to-install entry. appName, updateFile and initTotal are set in onStartCommand or the
 * callbacks and read by later callbacks.
 */
package com.zenvotra.common.util.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.zenvotra.common.R;
import com.zenvotra.common.util.FileUtil;

import java.io.File;

import library.xutils.bussiness.download.DownloadManager;
import library.xutils.http.HttpException;
import library.xutils.http.http.ResponseInfo;
import library.xutils.http.http.callback.RequestCallBack;

public class UpdateVersionService extends Service {
	
	private Notification notification;
	private NotificationManager nm;
	private int titleId = 0;
	private File updateFile;
	private String appName;
	/**
	 * Holds the first total reported by onLoading, so every percentage is measured against that
	 * value.
	 */
	private long initTotal = 0;  //默认是0，方便第一次赋值
	
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	public void onCreate() {
		super.onCreate();
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.appicon;
		notification.tickerText = "开始下载";
		notification.when = System.currentTimeMillis();
		notification.contentView = new RemoteViews(getPackageName(),R.layout.notifycation);
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system may pass a null intent when it restarts the service. In that case there is no
		// URL, so the service stops itself.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		Bundle bundle = intent.getExtras();
		String downLoadUrl = bundle.getString("downloadUrl");
		appName = bundle.getString("appName");
		// new File(appName).getName() keeps only the last path segment, so "a/b.apk" is saved as
		// "b.apk" in the received-file directory.
		updateFile = new File( FileUtil.getReceivedFileDir(getBaseContext()), new File(appName).getName());
		// titleId is 0, the same id the callbacks use, so every update replaces this single
		// notification.
		nm.notify(titleId, notification);
		downLoadFile(downLoadUrl);
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	public void downLoadFile(String downloadUrl){
		final DownloadManager mDownloadManager  = new DownloadManager(getBaseContext());
		mDownloadManager.addNewDownload(downloadUrl, appName,
				updateFile.getAbsolutePath(), new RequestCallBack<File>(){
			
			@Override
			public void onSuccess(ResponseInfo<File> resp) {
				notification.contentView.setTextViewText(R.id.msg, "下载完成!点击安装");
				nm.notify(0, notification);
				stopSelf();
				UpdateVersionUtil.collapseStatusBar(UpdateVersionService.this);
				Intent intent = ApkUtils.getInstallIntent(UpdateVersionService.this, updateFile);
				startActivity(intent);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// Exception code 0 is shown as a network error. Code 416 (range not satisfiable)
				// is treated as the file already being fully downloaded.
				if(error.getExceptionCode() == 0){
					notification.contentView.setTextViewText(R.id.msg, "网络异常！请检查网络设置！");
				}else if(error.getExceptionCode() == 416){
					notification.contentView.setTextViewText(R.id.msg, appName);
					notification.contentView.setTextViewText(R.id.bartext, "检测到新版本已经下载完成，点击即安装!");
					// The progress bar is hidden, and tapping the notification fires the install
					// intent through a PendingIntent. FLAG_AUTO_CANCEL removes the notification
					// after that tap.
					notification.contentView.setViewVisibility(R.id.progressBar1, View.GONE);
					Intent intent = ApkUtils.getInstallIntent(UpdateVersionService.this, updateFile);
					PendingIntent contentIntent = PendingIntent.getActivity(UpdateVersionService.this, 0, intent, 0);
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentIntent = contentIntent;
				}
				nm.notify(0, notification);
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if(initTotal == 0){
					initTotal = total;
				}
				// Both branches of the ternary divide by initTotal. For example, with initTotal
				// 2,000,000 and current 500,000, the percentage is 25.
				long percent = (current * 100) / (initTotal != total ? initTotal : total );
				notification.contentView.setTextViewText(R.id.msg, "正在下载："+ appName);
				notification.contentView.setTextViewText(R.id.bartext, percent + "%");
				notification.contentView.setProgressBar(R.id.progressBar1, 100, (int)percent, false);
				nm.notify(0, notification);
			}
			
			@Override
			public void onStart() {
    			notification.contentView.setTextViewText(R.id.msg, "开始下载："+ appName);
				nm.notify(titleId, notification);
			}
		});
	}

	public void onDestroy() {
		// Removes the download notification when the service stops, including after the stopSelf
		// call in onSuccess.
		nm.cancel(titleId);
		super.onDestroy();
	}
}
