/*
 * A detail card that shows a user avatar, several text fields (name, class, number, reason, start
 * and end time, count, duration) and a state image, inflated from layout_trainroom_detail.
 * Construction inflates the layout and caches each child view. Every setter writes one view and
 * returns this, so a caller can fill the card in a single chain. Avatars load through PicassoUtil.
 * parseToHtml builds a label-and-colored-value string.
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

public class TrainRoomDetailView extends LinearLayout {

    private CircleImageView mUserIcon;

    private TextView mAskForUserName;

    private TextView mClassName;

    private TextView mSchoolNum;

    private TextView mAskForWhy;

    private TextView mStartTime;

    private TextView mEndTime;

    private TextView mTimeNum;

    private TextView mDurationTime;

    private ImageView mState;
    public TrainRoomDetailView(Context context) {
        super(context);
        init();
    }

    public TrainRoomDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrainRoomDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_trainroom_detail, this, true);
        // Not clickable, and children cannot take focus, so the card only shows data.
        setClickable(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        onViewCreated();
    }

    private void onViewCreated() {
        mUserIcon = (CircleImageView)findViewById(R.id.askfor_usericon);
        mAskForUserName = (TextView) findViewById(R.id.askfor_username);
        mClassName = (TextView) findViewById(R.id.classname);
        mSchoolNum = (TextView) findViewById(R.id.school_num);
        mAskForWhy = (TextView) findViewById(R.id.askfor_why);
        mStartTime = (TextView) findViewById(R.id.start_time);
        mEndTime = (TextView) findViewById(R.id.end_time);
        // The count field is the view with id end_time_num.
        mTimeNum = (TextView) findViewById(R.id.end_time_num);
        mDurationTime = (TextView) findViewById(R.id.duration_time);
        mState = (ImageView) findViewById(R.id.askfor_state);
    }

    public TrainRoomDetailView setAskForUserIcon(String iconURL){
        PicassoUtil.getPicasso(getContext()).loadIconUrl(iconURL, mUserIcon);
        return this;
    }

    /**
     * maxsize is handed on to PicassoUtil's loadIconUrl overload together with the avatar URL.
     */
    public TrainRoomDetailView setAskForUserIcon(String iconURL , int maxsize){
        PicassoUtil.getPicasso(getContext()).loadIconUrl(iconURL, maxsize, mUserIcon);
        return this;
    }

    public TrainRoomDetailView setAskForUserName(String UserName){
        mAskForUserName.setText(UserName);
        return this;
    }

    public TrainRoomDetailView setClassName(String className){
        mClassName.setText(className);
        return this;
    }

    public TrainRoomDetailView setSchoolNum(String schoolNum){
        mSchoolNum.setText(schoolNum);
        return this;
    }

    public TrainRoomDetailView setStartTime(String startTime){
        mStartTime.setText(startTime);
        return this;
    }


    public TrainRoomDetailView setEndTime(String endTime){
        mEndTime.setText(endTime);
        return this;
    }

    public TrainRoomDetailView setTimeNum(String timeNum){
        mTimeNum.setText(timeNum);
        return this;
    }



    public TrainRoomDetailView setDurationTime(String durationTime){
        mDurationTime.setText(durationTime);
        return this;
    }

    public TrainRoomDetailView setAskForWhy(String whyDetail){
        mAskForWhy.setText(whyDetail);
        return this;
    }

    /**
     * Only the image changes; if setAskForStateGone was called earlier, the state view stays
     * hidden.
     */
    public TrainRoomDetailView setAskForState(int resId){
        mState.setImageResource(resId);
        return this;
    }

    public TrainRoomDetailView setAskForStateGone(){
        // GONE also takes away the view's space in the layout.
        mState.setVisibility(GONE);
        return this;
    }

    private Spanned parseToHtml(String key , String color , String value){
        // The color is given without '#'. For example, ("Time", "ff0000", "9:00") formats to
        // Time&nbsp;&nbsp;&nbsp;<font color='#ff0000'>9:00</font>, which puts three non-breaking
        // spaces before the red value.
        return Html.fromHtml(String.format("%s&nbsp;&nbsp;&nbsp;<font color='#%s'>%s</font>",key,color,value));
    }

}
