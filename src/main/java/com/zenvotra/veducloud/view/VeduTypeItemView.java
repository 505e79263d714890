/*
 * Shows a titled section that lists courses in a RecyclerView and forwards taps on a "more" text
 * to a listener set by the caller. setData binds each course's image, name, hours and view count,
 * opens the course detail screen when a row is tapped, and hides the list when there are no
 * courses. The view itself is the click listener for the more text and passes each click on to
 * mVeduMoreListener.
 */
package com.zenvotra.veducloud.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.baseadapter_recyclerview.RecyclerviewCommonAdapter;
import com.base.baseadapter_recyclerview.base.RecyclerviewViewHolder;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.model.CourseInfoResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.PicassoUtil;
import com.zenvotra.common.util.SkipActivity;
import com.zenvotra.veducloud.R;
import com.zenvotra.veducloud.activity.VeduItemDetailActivity;

import java.util.List;

public class VeduTypeItemView extends RelativeLayout implements View.OnClickListener {

    private TextView mVeduTypeView;
    private TextView mVeduMoreView;
    private RecyclerView mVeduRecyclerView;
    /**
     * Null until setVeduMoreListener is called. Until then, taps on the more text do nothing.
     */
    private View.OnClickListener mVeduMoreListener;

    public VeduTypeItemView(Context context) {
        super(context);
        init();
    }

    public VeduTypeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VeduTypeItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_vedu_type_item, this, true);
        setClickable(true);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        onViewCreated();
    }

    private void onViewCreated() {
        mVeduTypeView = (TextView) findViewById(R.id.vedu_type_item_type);
        mVeduMoreView = (TextView) findViewById(R.id.vedu_type_item_more);
        mVeduRecyclerView = (RecyclerView) findViewById(R.id.vedu_type_item_gridview);
        // Same accent rule as the classify panel: green for the student client type, blue
        // otherwise, resolved here to a color value.
        findViewById(R.id.vedu_type_color).setBackgroundColor(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? getResources().getColor(R.color.student_style_green) : getResources().getColor(R.color.zone_bule));
        // A default LinearLayoutManager stacks the course rows vertically.
        mVeduRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mVeduMoreView.setOnClickListener(this);
    }

    public void setVeduType(String type) {
        mVeduTypeView.setText(type);
    }

    /**
     * Each call builds a new adapter. A null or empty list hides the RecyclerView, and any other
     * list shows it.
     */
    public void setData(final List<CourseInfoResp> mCourseList) {

        mVeduRecyclerView.setAdapter(new RecyclerviewCommonAdapter<CourseInfoResp>(getContext(), R.layout.layout_grid_item, mCourseList) {
            @Override
            protected void convert(RecyclerviewViewHolder holder, final CourseInfoResp courseInfoResp, int position) {
                ImageView imageView = (ImageView) holder.getView(R.id.vedu_main_item_img);
                PicassoUtil.getPicasso(mContext).loadPicUrl(courseInfoResp.getPhotoUrl(), imageView);
                holder.setText(R.id.vedu_main_item_title, courseInfoResp.getName())
                        .setText(R.id.vedu_main_item_time, courseInfoResp.getChapterNum() + "课时，" + courseInfoResp.getCourseTime())
                        .setText(R.id.video_date, courseInfoResp.getView() + "人学习");
                holder.setOnClickListener(R.id.vedu_main_item_rlly, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle mBundle = new Bundle();
                        mBundle.putString("KEY_ID", courseInfoResp.getCourseId());
                        // VeduTypeItemView.this reaches the section's own context from inside the
                        // adapter's anonymous listener, and the course id goes under KEY_ID.
                        SkipActivity.get(VeduTypeItemView.this.getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
                    }
                });
            }
        });

        if (mCourseList == null || mCourseList.isEmpty()) {
            mVeduRecyclerView.setVisibility(GONE);
        } else {
            mVeduRecyclerView.setVisibility(VISIBLE);
        }
    }

    public void setVeduMoreListener(OnClickListener mListener) {
        mVeduMoreListener = mListener;
    }


    @Override
    public void onClick(View v) {
        // Passes the clicked more view to the caller's listener, if any.
        if (mVeduMoreListener != null)
            mVeduMoreListener.onClick(v);
    }
}
