/*
 * Downloads an image from a URL into the device's picture folder, registers it with the media
 * scanner and shows a toast on success. start builds a one-off task and calls saveFileSync, whose
 * listener writes the stream through saveFile. onFinished receives the result, and the toast
 * appears only when it is true. start is static synchronized, so calls made through it are
 * serialized on the class lock.
 */
package com.zenvotra.common.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenvotra.common.util.FileUtil;
import com.zenvotra.common.util.ToastManager;

import java.io.File;
import java.util.UUID;

import library.xutils.HttpSyncListener;
import library.xutils.XHttpUtils;
import library.xutils.http.http.ResponseStream;

public class SaveImgTask {

    private String imgUrl;
    private Context mContext;

    public static synchronized void start(Context mContext, String imgUrl) {
        new SaveImgTask(mContext, imgUrl).doInBackground();
    }

    private SaveImgTask(Context mContext, String imgUrl) {
        this.mContext = mContext;
        this.imgUrl = imgUrl;
    }

    protected void doInBackground() {
        // onResponse's return value is the result that onFinished later receives.
        XHttpUtils.getInstance().saveFileSync(imgUrl, new HttpSyncListener() {
            @Override
            public boolean onResponse(ResponseStream stream) {
                return saveFile(new File(FileUtil.getPictureFileDir(mContext)), stream);
            }

            @Override
            public void onFinished(Boolean result) {
                if (result) {
                    ToastManager.getInstance(mContext).show("图片已保存至相册Pictures中");
                }
            }
        });
    }

    public boolean saveFile(File fileDir, ResponseStream stream) {
        boolean isOK = true;
        // A random UUID is used as the file name, so each save creates a new .jpg and never
        // overwrites an earlier one.
        File file = new File(fileDir, String.format("%s.%s", UUID.randomUUID(), "jpg"));
        String savedPath = file.getAbsolutePath();
        try {
            stream.readFile(savedPath);
            scanPhoto(mContext, savedPath);
        } catch (Exception e) {
            isOK = false;
            file.delete();
        }
        return isOK;
    }

    /**
     * The scan broadcast asks the media scanner to index the new file, so gallery apps can list it
     * without a rescan of the whole device.
     */
    private void scanPhoto(Context ctx, String imgFileName) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imgFileName);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        ctx.sendBroadcast(mediaScanIntent);
    }

}
