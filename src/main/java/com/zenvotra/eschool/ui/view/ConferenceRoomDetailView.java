/*
 * Builds a read-only detail card for a request: the requester's avatar and name, class, number,
 * reason, start and end times, duration fields, a title, content and a state icon. Construction
 * inflates the layout into this LinearLayout and caches every child view. After that, each public
 * setter fills one child and returns this, so a caller can populate the card in one chained
 * expression. The avatar is loaded through PicassoUtil rather than set directly.
 */
package com.zenvotra.eschool.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.common.util.PicassoUtil;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.eschool.R;

/**
 * Holds no data of its own; all content lives in the child views that the setters write.
 */
public class ConferenceRoomDetailView extends LinearLayout {
    private CircleImageView mUserIcon;
    private TextView mAskForUserName;
    private TextView mClassName;
    private TextView mSchoolNum;
    private TextView mAskForWhy;
    private TextView mStartTime;
    private TextView mEndTime;
    private TextView mTimeNum;
    private TextView mDurationTime;
    private TextView mTitle;
    private TextView mContent;
    private ImageView mState;

    public ConferenceRoomDetailView(Context context) {
        super(context);
        init();
    }

    public ConferenceRoomDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConferenceRoomDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_conferenceroom_detail, this, true);
        setClickable(false);
        // Children cannot take focus, so the card behaves as one non-interactive block.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        onViewCreated();
    }

    private void onViewCreated() {
        // Fields are bound by resource id, not by name: mTimeNum shows end_time_num, while mTitle
        // and mContent show duration_title and duration_content.
        mUserIcon = (CircleImageView) findViewById(R.id.askfor_usericon);
        mAskForUserName = (TextView) findViewById(R.id.askfor_username);
        mClassName = (TextView) findViewById(R.id.classname);
        mSchoolNum = (TextView) findViewById(R.id.school_num);
        mAskForWhy = (TextView) findViewById(R.id.askfor_why);
        mStartTime = (TextView) findViewById(R.id.start_time);
        mEndTime = (TextView) findViewById(R.id.end_time);
        mTimeNum = (TextView) findViewById(R.id.end_time_num);
        mDurationTime = (TextView) findViewById(R.id.duration_time);
        mTitle = (TextView) findViewById(R.id.duration_title);
        mContent = (TextView) findViewById(R.id.duration_content);
        mState = (ImageView) findViewById(R.id.askfor_state);
    }

    public ConferenceRoomDetailView setAskForUserIcon(String avatarUrl) {
        // Passes the URL and the target view to PicassoUtil's loadIconUrl; the overload below also
        // forwards a size.
        PicassoUtil.getPicasso(getContext()).loadIconUrl(avatarUrl, mUserIcon);
        return this;
    }

    public ConferenceRoomDetailView setAskForUserIcon(String avatarUrl ,int size) {
        PicassoUtil.getPicasso(getContext()).loadIconUrl(avatarUrl,size, mUserIcon);
        return this;
    }

    public ConferenceRoomDetailView setAskForUserName(String askForUserName) {
        mAskForUserName.setText(askForUserName);
        return this;
    }

    public ConferenceRoomDetailView setClassName(String className) {
        mClassName.setText(className);
        return this;
    }

    public ConferenceRoomDetailView setSchoolNum(String schoolNum) {
        mSchoolNum.setText(schoolNum);
        return this;
    }

    public ConferenceRoomDetailView setStartTime(String startTime) {
        mStartTime.setText(startTime);
        return this;
    }

    public ConferenceRoomDetailView setEndTime(String endTime) {
        mEndTime.setText(endTime);
        return this;
    }

    public ConferenceRoomDetailView setTimeNum(String timeNum) {
        mTimeNum.setText(timeNum);
        return this;
    }
    public ConferenceRoomDetailView setDurationTime(String durationTime) {
        mDurationTime.setText(durationTime);
        return this;
    }

    public ConferenceRoomDetailView setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public ConferenceRoomDetailView setContent(String content) {
        mContent.setText(content);
        return this;
    }


    public ConferenceRoomDetailView setAskForWhy(String askForWhy) {
        mAskForWhy.setText(askForWhy);
        return this;
    }

    /**
     * Changes only the image, not the visibility: once setAskForStateGone has run, later calls
     * here leave the icon hidden.
     */
    public ConferenceRoomDetailView setAskForState(int resId) {
        mState.setImageResource(resId);
        return this;
    }

    public ConferenceRoomDetailView setAskForStateGone() {
        mState.setVisibility(GONE);
        return this;
    }

    /**
     * Builds styled text as the key, three non-breaking spaces, then the value in a font tag. The
     * color is given without its '#': ("Start", "FF0000", "9:00") yields Start followed by a red
     * 9:00.
     */
    private Spanned parseToHtml(String key, String color, String value) {
        return Html.fromHtml(String.format("%s&nbsp;&nbsp;&nbsp;<font color='#%s'>%s</font>", key, color, value));
    }
    
}
