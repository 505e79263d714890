/*
 * Shows one zone image with a like toggle and a download button. newInstance puts the image record
 * into the arguments. onCreate reads it back along with the cached login and client type, and
 * onCreateView binds the picture, the like icon and the count. A like tap calls Zan or DeleteZan
 * according to isZan, and their callbacks update the count text, icon, isZan and record together.
 * Both buttons disable themselves for two seconds per tap and record an analytics event chosen by
 * client type.
 */
package com.zenvotra.common.zone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.http.zone.ZoneSchoolList;
import com.zenvotra.common.http.zone.ZoneZanResp;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.task.SaveImgTask;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.zone.utils.ImageFetcher;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import uk.co.senab.photoview.PhotoView;

/**
 * onCreate reads the image record from the arguments and uses it at once, so create the fragment
 * through newInstance.
 */
public class ImageFragment extends Fragment {


    private ImageFetcher mImageFetcher;

    private PhotoView image;

    /**
     * Image record passed in through the arguments; Zan and DeleteZan write the new like state and
     * count back into it.
     */
    private ZoneSchoolList.zoneImages imageDatas;
    private boolean isStudentType;
    private ImageView mLikeIv;
    private ImageView mDownLoadIv;
    /**
     * Whether the user has liked this image; it decides which request a like tap sends and changes
     * only when a request succeeds.
     */
    private boolean isZan;

    /**
     * Cached login read once in onCreate; its access token authorizes both like requests, and
     * while it is null neither request is sent.
     */
    private LoginResp mLoginResp;
    /**
     * Like count text, which is also what the callbacks read to compute the new count.
     */
    private TextView mNumTv;

    public ImageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */

    public static ImageFragment newInstance(ZoneSchoolList.zoneImages mInfos) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // The key must match the one onCreate reads back.
        args.putSerializable("KEY_RESULT", mInfos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageDatas = (ZoneSchoolList.zoneImages) getArguments().getSerializable("KEY_RESULT");
        }
        mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // The starting like state comes from the record, so an already liked image opens with the
        // pressed icon.
        isZan = imageDatas.isTouchZan();
        // Selects which of the two analytics event names each button handler records.
        isStudentType = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_image, container, false);

        image = (PhotoView) v.findViewById(R.id.image);
        mNumTv = (TextView) v.findViewById(R.id.image_zan_num_tv);
        mLikeIv = (ImageView) v.findViewById(R.id.image_zan_iv);
        mDownLoadIv = (ImageView) v.findViewById(R.id.image_download_iv);

        // The picture is loaded into the zoomable view from the record's base URL.
        EaseUserUtils.setWebPictrue(getContext(), imageDatas.getBaseUrl(), image, R.drawable.pic_moren);

        if (isZan)
            mLikeIv.setImageResource(R.drawable.image_zan_press);
        else
            mLikeIv.setImageResource(R.drawable.image_zan_normal);

        // The count string is shown as it is; the callbacks do arithmetic on it only when it
        // contains no plus sign.
        mNumTv.setText(imageDatas.getZanNum());

        mLikeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling for 2000 ms spaces out repeated taps; the handler is created on the
                // main thread, so the re-enable runs there too.
                mLikeIv.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLikeIv.setEnabled(true);
                    }
                }, 2000);
                if (isZan) {
                    DeleteZan(imageDatas.getTimelineId(), imageDatas.getResId());
                } else {
                    ZoneZanResp resp = new ZoneZanResp();
                    // The body carries type 2 with the resource and timeline ids; the timeline id
                    // is also passed as the call's first argument.
                    resp.setType(2);
                    resp.setResId(imageDatas.getResId());
                    resp.setTimelineId(imageDatas.getTimelineId());
                    Zan(imageDatas.getTimelineId(), resp);
                }
                // Student clients and other clients record different event names for the same
                // action.
                if (isStudentType) {
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_IMAGEPRAISE.name(), UMengDataDistribution.ES_STU_SDAY_IMAGEPRAISE.value());
                } else {
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_IMAGEPRAISE.name(), UMengDataDistribution.ES_SDAY_IMAGEPRAISE.value());
                }
            }
        });
        mDownLoadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDownLoadIv.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDownLoadIv.setEnabled(true);
                    }
                }, 2000);
                // Saving is handed to SaveImgTask with the same base URL the view loaded.
                SaveImgTask.start(getContext(), imageDatas.getBaseUrl());
                if (isStudentType) {
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_DOWNLOAD.name(), UMengDataDistribution.ES_STU_SDAY_DOWNLOAD.value());
                } else {
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_DOWNLOAD.name(), UMengDataDistribution.ES_SDAY_DOWNLOAD.value());

                }
            }
        });
        return v;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sends a like request with the access token. When the response has a body, it raises the
     * count by one ("12" becomes "13"), shows the pressed icon and stores the new state. A
     * response without a body goes to the error parser, and a network failure shows a toast and is
     * logged.
     */
    private void Zan(String id, ZoneZanResp resp) {
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            Call<ResultResp> mCall = mRestService.Zan(id, resp, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                    ResultResp mResultResp = response.body();
                    if (mResultResp != null) {

                        // Counts containing a plus sign, such as "99+", stay as they are because
                        // they cannot be parsed as an integer.
                        if (mNumTv.getText().toString().indexOf("+") == -1) {
                            mNumTv.setText(
                                    (Integer.parseInt(mNumTv.getText().toString()) + 1) + "");
                        }

                        mLikeIv.setImageResource(R.drawable.image_zan_press);
                        isZan = true;
                        // Writing the state and count back keeps the record matching what the view
                        // now shows.
                        imageDatas.setTouchZan(true);
                        imageDatas.setZanNum(mNumTv.getText().toString());

                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    ToastManager.getInstance(getContext()).show("点赞失败");
                    LogUtils.e("onFailure " + t.getLocalizedMessage());
                }
            });
        }

    }

    /**
     * Counterpart of Zan: it sends an unlike request with the timeline and resource ids. On
     * success it lowers the count by one ("13" becomes "12"), resets the icon and clears isZan.
     */
    private void DeleteZan(String id, String resId) {
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            Call<ResultResp> mCall = mRestService.DeleteZan(id, resId, mLoginResp.getAccessToken());
            mCall.enqueue(new Callback<ResultResp>() {
                @Override
                public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                    ResultResp mResultResp = response.body();
                    if (mResultResp != null) {

                        if (mNumTv.getText().toString().indexOf("+") == -1) {
                            mNumTv.setText(
                                    (Integer.parseInt(mNumTv.getText().toString()) - 1) + "");
                        }

                        mLikeIv.setImageResource(R.drawable.image_zan_normal);
                        isZan = false;
                        imageDatas.setTouchZan(false);
                        imageDatas.setZanNum(mNumTv.getText().toString());

                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // The icon, count and isZan stay unchanged, so the next tap sends the unlike
                    // again.
                    ToastManager.getInstance(getContext()).show("取消点赞失败");
                    LogUtils.e("onFailure " + t.getLocalizedMessage());
                }
            });
        }
    }
}
