/*
 * Loads and shows a saved remark for the leave id passed in the intent, including its text,
 * creation time and any attached images. setData runs reqRemarkDetail on the REST executor; its
 * callback fills the views through refreshUI. The image grid and its adapter are created only when
 * the remark has images. Tapping a thumbnail opens a full-screen viewer with every image URL and
 * the tapped index.
 */
package com.zenvotra.eschool.ui.trainroom;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotra.common.app.activity.SeeImagesActivity;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.trainroom.RemarkDetail;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.eschool.R;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class TrainRoomRemarkDetailActivity extends BaseTitleActivity
{
    private TextView mTvAdvice;
    private TextView mTvTime;
    private String mLeaveId;

    private GridView gridview;
    private String[] images;
    private GridAdapter gridAdapter;


    @Override
    public void leftClick(View v)
    {
        finish();
    }

    @Override
    public void rightClick(View v)
    {

    }

    @Override
    public void onOtherClick(View v)
    {

    }

    @Override
    public int centerLayoutId()
    {
        return R.layout.activity_official_advice_detail;
    }

    @Override
    public void onCenterViewCreated(View rootView)
    {
        // The screen is read-only, so the right title button is hidden.
        hideRight();
        gridview = (GridView) findViewById(R.id.gridview_detial);
        mTvAdvice = (TextView) findViewById(R.id.tv_advice_detail);
        mTvTime = (TextView) findViewById(R.id.tv_advice_time);
    }

    @Override
    public void initParams()
    {
        mLeaveId = getIntent().getStringExtra("KEY_LEAVE_ID");
    }


    @Override
    public void setData()
    {
        RESTUtil.getRest().executeTask(mRemarkDetailRunnable);
    }

    @Override
    public void setListener()
    {

    }




    /**
     * Nothing is requested when no login is cached or showNetError reports a network problem. In
     * both cases the views keep their layout defaults.
     */
    private void reqRemarkDetail()
    {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null && !showNetError())
        {
            RESTService mRestService = RESTUtil.getRest().getAskForService("tr");
            Call<RemarkDetail> mCall = mRestService.getTrainRemarkDetail(mLeaveId, mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<RemarkDetail>()
            {

                @Override
                public void onResponse(Response<RemarkDetail> response, Retrofit retrofit)
                {

                    if (response.isSuccess())
                    {

                        RemarkDetail mAskForDetail = response.body();
                        if (mAskForDetail != null)
                        {
                            // The no-data placeholder is hidden only after a non-null body has
                            // been rendered.
                            refreshUI(mAskForDetail);
                            hideNoData();
                        }
                    }
                    else
                    {

                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable t)
                {
                    // Failures only dismiss the dialog and log; no message is shown to the user.
                    hideWaiting();
                    LogUtils.e("onFailure " + t.getLocalizedMessage());
                }
            });
        }
    }

    private void refreshUI(RemarkDetail mAskForDetail)
    {
        mTvAdvice.setText(mAskForDetail.getRemark());
        mTvTime.setText(mAskForDetail.getCreateTime());
        // The grid is shown and its adapter is created only when images exist, because getCount
        // reads images.length and needs the array set.
        if (mAskForDetail.getImages().length > 0)
        {
            images = mAskForDetail.getImages();
            gridview.setVisibility(View.VISIBLE);
            gridAdapter = new GridAdapter();
            gridview.setAdapter(gridAdapter);
        }
    }


    Runnable mRemarkDetailRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            reqRemarkDetail();
        }
    };

    public class ViewHolder
    {
        public ImageView image;
        public Button btn;
    }

    class GridAdapter extends BaseAdapter
    {
        public LayoutInflater layoutInflater;

        GridAdapter()
        {
            this.layoutInflater = LayoutInflater.from(getContext());
        }

        public int getCount()
        {
            return images.length;
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.childgrid_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
                holder.btn = (Button) convertView.findViewById(R.id.child_delete);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The delete button from the shared cell layout is hidden because remarks here cannot
            // be edited.
            holder.btn.setVisibility(View.GONE);
            // Thumbnails are fetched by URL, shown with a placeholder while loading, and scaled to
            // 200×200 with centre cropping.
            Picasso.with(getContext()).load(images[position]).placeholder(R.drawable.app_defaultimg).resize(200, 200).centerCrop().into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The array is copied into a list so it can be passed as a Serializable extra.
                    // KEY_ID carries the tapped position so the viewer opens on that image; for
                    // example, tapping the third thumbnail passes 2.
                    List<String> ImageList = new ArrayList<String>();
                    for (int i = 0; i < images.length; i++)
                    {
                        ImageList.add(images[i]);
                    }
                    Intent intent = new Intent(getContext(), SeeImagesActivity.class);
                    intent.putExtra("KEY_IMG_URL", (Serializable) ImageList);
                    intent.putExtra("KEY_ID", position);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
