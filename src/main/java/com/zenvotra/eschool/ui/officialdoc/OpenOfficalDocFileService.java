/*
 * Downloads the document file described by a FoldersResp passed in KEY_RESULT and shows its
 * progress in a notification built from RemoteViews. onCreate builds the notification once.
 * onStartCommand derives the local file and starts the download through FileManager. The download
 * callback then updates the text and progress bar, and opens the file on success or when the
 * server answers 416. The service cannot be bound.
 */
package com.zenvotra.eschool.ui.officialdoc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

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

public class OpenOfficalDocFileService extends Service {

    private NotificationManager nm;
    private Notification notification;
    /**
     * titleId is 0 and the other notify calls pass a literal 0, so every update targets the same
     * notification, which onDestroy cancels.
     */
    private int titleId = 0;
    private String showName;
    private String fileName;
    private File updateFile;
    /**
     * Holds the first nonzero total reported by onLoading and is reset to 0 at the start of each
     * download.
     */
    private long initTotal = 0;

    public OpenOfficalDocFileService() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.appicon;
        notification.tickerText = "开始下载";
        notification.when = System.currentTimeMillis();
        notification.contentView = new RemoteViews(getPackageName(), R.layout.notifycation);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as happens when the system restarts the service, stops that start request
        // without downloading anything.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        FoldersResp item = (FoldersResp) intent.getExtras().getSerializable("KEY_RESULT");
        showName = item.getObjectId();
        // Taking getName() keeps only the last path segment, so a name like "a/b/report.pdf"
        // becomes "report.pdf".
        fileName = item.getName() == null ? null : new File(item.getName()).getName();
        // updateFile is the path the 416 branch opens when the server reports the file as already
        // complete.
        updateFile = new File(FileUtil.getReceivedFileDir(getBaseContext()), fileName);
        nm.notify(titleId, notification);
        downLoadFile(item);
        return super.onStartCommand(intent, flags, startId);
    }

    public void downLoadFile(FoldersResp item) {
        initTotal = 0;
        FileManager.getManager(getBaseContext()).OfficialdownloadFile(item, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> response) {
                notification.contentView.setTextViewText(R.id.msg, "下载完成!");
                nm.notify(0, notification);
                // stopSelf leads to onDestroy, which cancels notification 0.
                stopSelf();
                UpdateVersionUtil.collapseStatusBar(OpenOfficalDocFileService.this);
                // The file is opened through FileManager when it can handle it, and OpenFileUtil
                // is tried when FileManager's openFile returns false.
                if (FileManager.getManager(getBaseContext()).canOpenFile(response.result) && !FileManager.getManager(getBaseContext()).openFile(response.result)) {
                    OpenFileUtil.openFile(getBaseContext(), response.result);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // The percentage is always measured against the first nonzero total. With a first
                // total of 2000 and current at 500, the bar shows 25%, even if a later callback
                // reports a different total. While no total is known, the bar shows 0.
                if(initTotal == 0){
                    initTotal = total;
                }
                long firstTotal = initTotal != total ? initTotal : total;
                long percent = firstTotal > 0 ? (100 * current) / (firstTotal) : 0;
                notification.contentView.setTextViewText(R.id.msg, "正在下载：" + showName);
                notification.contentView.setTextViewText(R.id.bartext, percent + "%");
                notification.contentView.setProgressBar(R.id.progressBar1, 100, (int) percent, false);
                nm.notify(0, notification);
            }

            @Override
            public void onStart() {
                notification.contentView.setTextViewText(R.id.msg, "开始下载：" + showName);
                nm.notify(titleId, notification);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Exception code 0 is shown as a network error. HTTP 416 (range not satisfiable)
                // is treated as the file being already fully downloaded, so the existing
                // updateFile is opened and the notification is made auto-cancelling. Other codes
                // repost the notification unchanged, and the service is not stopped here.
                if (error.getExceptionCode() == 0) {
                    notification.contentView.setTextViewText(R.id.msg, "网络异常！请检查网络设置！");
                } else if (error.getExceptionCode() == 416) {
                    notification.contentView.setTextViewText(R.id.msg, showName);
                    notification.contentView.setTextViewText(R.id.bartext, "检测到文件已下载完成，点击打开!");
                    notification.contentView.setViewVisibility(R.id.progressBar1, View.GONE);
                    if (FileManager.getManager(getBaseContext()).canOpenFile(updateFile) && !FileManager.getManager(getBaseContext()).openFile(updateFile)) {
                        OpenFileUtil.openFile(getBaseContext(), updateFile);
                    }
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                }
                nm.notify(0, notification);
            }
        });
    }

    @Override
    public void onDestroy() {
        nm.cancel(titleId);
        super.onDestroy();
    }

}
