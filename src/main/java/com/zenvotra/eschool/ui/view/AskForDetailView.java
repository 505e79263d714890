/*
 * Read-only card showing one student leave request: applicant avatar, name, class, student number,
 * start, end and duration, reason, why text and a state image. Construction always runs init,
 * which inflates the layout and caches each child view in a field. Callers then fill the card with
 * chainable setters, each writing one plain string or resource to one child. Unlike the approval
 * card, every text is set as given, with no label prefix or colour.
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

public class AskForDetailView extends LinearLayout {

    private CircleImageView mAskForUserIcon;
    private TextView mAskForUserName;
    private TextView mClassName;
    private TextView mSchoolNum;
    private TextView mStartTime;
    private TextView mEndTime;
    private TextView mDurationTime;
    private TextView mAskForReason;
    private TextView mAskForWhy;
    private ImageView mAskForState;

    public AskForDetailView(Context context) {
        super(context);
        init();
    }

    public AskForDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AskForDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // Inflating with attachToRoot true places the layout's views under this view, and
        // onViewCreated relies on that for its lookups.
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_askfor_detail, this, true);
        // The card claims no clicks itself, and FOCUS_BLOCK_DESCENDANTS keeps focus off every
        // inflated child.
        setClickable(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        onViewCreated();
    }

    private void onViewCreated() {
        mAskForUserIcon = (CircleImageView) findViewById(R.id.askfor_usericon);
        mAskForUserName = (TextView) findViewById(R.id.askfor_username);
        mClassName = (TextView) findViewById(R.id.classname);
        mSchoolNum = (TextView) findViewById(R.id.school_num);
        mAskForWhy = (TextView) findViewById(R.id.askfor_why);

        mStartTime = (TextView) findViewById(R.id.start_time);
        mEndTime = (TextView) findViewById(R.id.end_time);

        mDurationTime = (TextView) findViewById(R.id.duration_time);

        mAskForReason = (TextView) findViewById(R.id.askfor_reason);

        mAskForState = (ImageView) findViewById(R.id.askfor_state);
    }

    /**
     * The one-argument overload hands the URL and the icon view to PicassoUtil without a type. The
     * overload below also passes the type.
     */
    public AskForDetailView setAskForUserIcon(String url){
        PicassoUtil.getPicasso(getContext()).loadIconUrl(url,mAskForUserIcon);
        return this;
    }

    public AskForDetailView setAskForUserIcon(String url,int type){
        PicassoUtil.getPicasso(getContext()).loadIconUrl(url,
                type, mAskForUserIcon);
        return this;
    }

    public AskForDetailView setAskForUserName(String userName){
        mAskForUserName.setText(userName);
        return this;
    }

    public AskForDetailView setClassName(String className){
        mClassName.setText(className);
        return this;
    }

    public AskForDetailView setSchoolNum(String schoolNum){
        mSchoolNum.setText(schoolNum);
        return this;
    }

    public AskForDetailView setStartTime(String startTime){
        mStartTime.setText(startTime);
        return this;
    }

    public AskForDetailView setEndTime(String endTime){
        mEndTime.setText(endTime);
        return this;
    }

    public AskForDetailView setDurationTime(String durationTime){
        mDurationTime.setText(durationTime);
        return this;
    }

    public AskForDetailView setAskForReason(String reason){
        mAskForReason.setText(reason);
        return this;
    }

    public AskForDetailView setAskForWhy(String whyDetail){
        mAskForWhy.setText(whyDetail);
        return this;
    }

    /**
     * Takes a drawable resource id for the state image and changes only the image. It does not
     * affect visibility.
     */
    public AskForDetailView setAskForState(int stateResId){
        mAskForState.setImageResource(stateResId);
        return this;
    }

    /**
     * GONE removes the image from layout so it takes no space. Nothing in this class sets it
     * VISIBLE again, so a card stays hidden after this call.
     */
    public AskForDetailView setAskForStateGone(){
        mAskForState.setVisibility(GONE);
        return this;
    }

    private Spanned parseToHtml(String prefix, String color, String txt) {
        String text = String.format("%s&nbsp;&nbsp;&nbsp;<font color='#%s'>%s</font>", prefix, color, txt);
        return Html.fromHtml(text);
    }
}
