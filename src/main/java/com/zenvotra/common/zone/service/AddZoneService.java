/*
 * Publishes the one saved zone draft in the background, uploading its pictures first when it has
 * any. onCreate loads the first ZonePublish row and splits its comma-separated image paths. Each
 * start schedules publishNewZone, which posts directly when there are no pictures, or else fetches
 * an upload token and launches one UploadAsyncTask per picture. Each finished upload lands in
 * addUploadedImageToArrayList, which fills that picture's slot in pathList and calls sendZone once
 * every picture is counted. Outcomes go out as ZONE_ADD_SUCCESS, ZONE_ADD_FAIL and
 * ZONE_ADD_IMGCHANGR broadcasts, and a ZONE_ADD_DELETE broadcast stops the service and makes
 * sendZone skip the post.
 */
package com.zenvotra.common.zone.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.zenvotra.common.R;
import com.zenvotra.common.db.DBManager;
import com.zenvotra.common.db.bean.ZonePublish;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.IdResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.zone.AddZone;
import com.zenvotra.common.http.zone.ImageUploadToken;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.JsonUtil;
import com.zenvotra.common.util.ToastManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AddZoneService extends Service {
    /**
     * Starts empty and is filled with the local paths before uploads begin; each slot is then
     * replaced with that picture's upload result, and the list is sent as the zone's images.
     */
    private List<Object> pathList;
    private List<String> allSelectedPicture = new ArrayList<>();
    private UploadManager uploadManager;
    /**
     * Number of completed uploads; reaching allSelectedPicture.size() triggers the post.
     */
    private int mImageUploadedCount;
    private ZonePublish zonePublish;
    /**
     * Set by the ZONE_ADD_DELETE broadcast; once true, sendZone still builds the request but never
     * sends it.
     */
    private boolean isDelete;
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ZONE_ADD_DELETE")) {
                stopSelf();
                isDelete = true;
            }
        }
    };
    Runnable maddNewZoneRunnable = new Runnable() {
        @Override
        public void run() {
            publishNewZone();

        }
    };

    public AddZoneService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so the delete broadcast is only heard
        // while the service exists.
        AppUtil.registBroadcast(getBaseContext(), mBroadcastReceiver, "ZONE_ADD_DELETE");
        pathList = new ArrayList<>();
        // Only the first stored draft is used, so at least one ZonePublish row must exist before
        // the service is started.
        zonePublish = DBManager.initialized(getBaseContext()).findAll(ZonePublish.class).get(0);
        String[] imgs = zonePublish.getImgLocations().split(",");
        // Splitting an empty string yields one empty element, so this check keeps a draft without
        // pictures from getting a blank path: "a.jpg,b.jpg" gives two entries and "" gives none.
        if (imgs.length > 0 && !TextUtils.isEmpty(imgs[0])) {
            for (int i = 0; i < imgs.length; i++) {
                allSelectedPicture.add(i, imgs[i]);
            }
        }
        isDelete = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs the publish off the main thread on the REST executor; every start command schedules
        // another full publish attempt.
        RESTUtil.getRest().executeTask(maddNewZoneRunnable);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtil.unregistBroadcast(getBaseContext(), mBroadcastReceiver);
    }

    private void publishNewZone() {

        LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);

        // With no cached login nothing is requested, no broadcast is sent and the service is not
        // stopped.
        if (mLoginResp != null) {
            if (allSelectedPicture.isEmpty()) {
                // pathList is still empty here, so the zone is posted with an empty image list.
                sendZone(pathList);
            } else {
                RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
                Call<ImageUploadToken> call = mRestService.getZoneImageUploadPermission(mLoginResp.getAccessToken());
                call.enqueue(new Callback<ImageUploadToken>() {

                    @Override
                    public void onResponse(Response<ImageUploadToken> response, Retrofit retrofit) {
                        if (response.isSuccess()) {
                            ImageUploadToken imageUploadToken = response.body();
                            // A successful response with an empty token is still reported as a
                            // failure, because uploads cannot proceed without it.
                            if (TextUtils.isEmpty(imageUploadToken.getToken())) {
                                Intent intent = new Intent("ZONE_ADD_FAIL");
                                getBaseContext().sendBroadcast(intent);
                                stopSelf();
                            } else {
                                uploadSelectedImageList(imageUploadToken.getToken());
                            }
                        } else {
                            ErrorParseHelper.parseErrorMsg(getBaseContext(), response.errorBody());
                            Intent intent = new Intent("ZONE_ADD_FAIL");
                            getBaseContext().sendBroadcast(intent);
                            stopSelf();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                        Intent intent = new Intent("ZONE_ADD_FAIL");
                        getBaseContext().sendBroadcast(intent);
                        stopSelf();
                    }
                });
            }
        }
    }

    private List<Object> uploadSelectedImageList(String uploadToken) {
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        List<Object> imageInfoList = new ArrayList<Object>(allSelectedPicture.size());
        asyncUploadAllImages(uploadToken);

        return imageInfoList;
    }

    private void sendZone(List<Object> infoList) {
        AddZone req = new AddZone();
        req.setContent(zonePublish.getZoneContent());
        req.setAnonymous(zonePublish.getAnonymous());
        req.setZan(zonePublish.getZan());
        req.setComment(zonePublish.getComment());
        req.setImages(infoList);
        // Type is 1 only when the list is null and 2 otherwise.
        req.setType(infoList == null ? 1 : 2);
        if (!isDelete) {
            LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            // The access token is read again from the cached login here rather than passed on from
            // publishNewZone.
            Call<IdResp> mCall = mRestService.addNewZone(req, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<IdResp>() {

                @Override
                public void onResponse(Response<IdResp> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ToastManager.getInstance(getBaseContext()).show(getString(R.string.zoneadded));
                        // The draft row is removed only after the server accepts the post, so a
                        // failure leaves it stored for a later attempt.
                        DBManager.initialized(getBaseContext()).delete(zonePublish);
                        Intent intent = new Intent("ZONE_ADD_SUCCESS");
                        getBaseContext().sendBroadcast(intent);
                        stopSelf();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getBaseContext(), response.errorBody());
                        // Clearing the results and the count keeps a later publish on this
                        // instance from appending new paths after stale ones and from starting the
                        // count above zero.
                        pathList.clear();
                        mImageUploadedCount = 0;
                        Intent intent = new Intent("ZONE_ADD_FAIL");
                        getBaseContext().sendBroadcast(intent);
                        stopSelf();
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                    Intent intent = new Intent("ZONE_ADD_FAIL");
                    getBaseContext().sendBroadcast(intent);
                    stopSelf();
                }
            });
        }
    }

    private boolean asyncUploadAllImages(String uploadToken) {
        if (!allSelectedPicture.isEmpty()) {
            // Prefilling with the local paths gives every picture a slot, so set(index, ...) in
            // addUploadedImageToArrayList has a position to overwrite; with three pictures
            // pathList starts as [p0, p1, p2].
            pathList.addAll(allSelectedPicture);
        }
        int index = 0;
        // Each upload runs in its own task, so they proceed concurrently; the index grows only for
        // non-empty paths, so three valid paths get indexes 0, 1 and 2.
        for (String imagePath : allSelectedPicture) {
            if (!TextUtils.isEmpty(imagePath)) {
                UploadAsyncTask uploadTask = new UploadAsyncTask();
                uploadTask.execute(imagePath, uploadToken, index++);
            }
        }
        return true;
    }

    /**
     * Runs once per successful upload, and uploads can finish in any order. The index keeps each
     * result in its own position. The running count is stored in the draft, and the index is
     * broadcast as progress (the feed marks that picture of its first row as uploaded).
     */
    public void addUploadedImageToArrayList(int index, Object imageUrl) {
        if (null != pathList) {
            pathList.set(index, imageUrl);
            mImageUploadedCount++;
            zonePublish.setImgLoadNum(mImageUploadedCount);
            DBManager.initialized(getBaseContext()).saveOrUpdate(zonePublish);
            Intent intent = new Intent("ZONE_ADD_IMGCHANGR");
            intent.putExtra("Addnum", index);
            getBaseContext().sendBroadcast(intent);
            // With three pictures, the third completion, in whatever order it arrives, brings the
            // count to 3 and sends pathList with every slot replaced.
            if (mImageUploadedCount >= allSelectedPicture.size()) {
                sendZone(pathList);
            }
        }
    }

    /**
     * Uploads one picture. The params are the local path, the upload token and the Integer index,
     * in that order, and the result is handed on from the completion callback rather than returned
     * from doInBackground.
     */
    private class UploadAsyncTask extends AsyncTask<Object, Void, JSONObject> {
        private JSONObject mResponseObject;

        @Override
        protected JSONObject doInBackground(final Object... params) {

            File imageFile = new File(params[0].toString());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            // The key is the formatted time, "_", the epoch milliseconds, "_", and the image index.
            String key = sdf.format(new Date()) + "_" + Calendar.getInstance().getTimeInMillis() + "_" + params[2];
            UploadManager uploadManager = new UploadManager();
            uploadManager.put(imageFile, key, params[1].toString(), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    if (info.isOK()) {
                        String imageStr = JsonUtil.objectToJson(response);
                        ResponseObject imageObj = JsonUtil.jsonToBean(imageStr, ResponseObject.class);
                        // The response is turned into JSON text and read back into ResponseObject,
                        // so only its nameValuePairs value is stored at this picture's index.
                        addUploadedImageToArrayList((Integer) params[2], imageObj.getNameValuePairs());
                    } else {
                        // A single failed upload reports failure for the whole post and stops the
                        // service; other uploads still running are not cancelled here.
                        mResponseObject = null;
                        Intent intent = new Intent("ZONE_ADD_FAIL");
                        getBaseContext().sendBroadcast(intent);
                        stopSelf();
                    }
                }
            }, null);

            return mResponseObject;
        }
    }

    /**
     * Target type for parsing an upload response; it keeps just the nameValuePairs member as an
     * untyped object.
     */
    class ResponseObject {
        Object nameValuePairs;

        public Object getNameValuePairs() {
            return nameValuePairs;
        }

        public void setNameValuePairs(Object nameValuePairs) {
            this.nameValuePairs = nameValuePairs;
        }

    }

}
