/*
 * Read-only card showing one leave request awaiting approval: applicant avatar, name, speciality,
 * student number, start, end and duration, reason, and a circular badge. Every constructor runs
 * init, which inflates the layout and caches each child view in a field. Callers then fill the
 * card through setters that each return this, so they can be chained. The speciality, number and
 * three time setters pass their value through parseToHtml to put a fixed label in front and tint
 * the value.
 */
package com.zenvotra.eschool.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.common.util.PicassoUtil;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.widget.CircleTextView;
import com.squareup.picasso.Picasso;

public class AskForApproveDetailView extends LinearLayout {

    private CircleImageView mAskForUserIcon;
    private TextView mAskForUserName;
    private TextView mSpecialityDesc;
    private TextView mSchoolNum;
    private TextView mStartTime;
    private TextView mEndTime;
    private TextView mDurationTime;
    private TextView mAskForReason;
    private CircleTextView mAskForWhy;

    public AskForApproveDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AskForApproveDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AskForApproveDetailView(Context context) {
        super(context);
        init();
    }

    private void init(){
        // With attachToRoot true, the inflated views become children of this LinearLayout. The
        // findViewById calls in onViewCreated therefore have to run after this line.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ask_for_leave_approve_detail, this, true);
        setClickable(false);
        // The card claims no clicks itself, and FOCUS_BLOCK_DESCENDANTS keeps focus off every
        // inflated child.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        onViewCreated();
    }

    private void onViewCreated() {
        mAskForUserIcon = (CircleImageView) findViewById(R.id.askfor_usericon);
        mAskForUserName = (TextView) findViewById(R.id.askfor_username);
        mSpecialityDesc = (TextView) findViewById(R.id.speciality_desc);
        mSchoolNum = (TextView) findViewById(R.id.school_num);
        mAskForWhy = (CircleTextView) findViewById(R.id.askfor_why);

        mStartTime = (TextView) findViewById(R.id.satrt_time);
        mEndTime = (TextView) findViewById(R.id.end_time);

        mDurationTime = (TextView) findViewById(R.id.duration_time);

        mAskForReason = (TextView) findViewById(R.id.askfor_reason);

        mAskForWhy.isShowMoreWords(true);

    }

    /**
     * Loads the avatar with Picasso directly and shows info_moren both while loading and on
     * failure. The two-argument overload below instead delegates to PicassoUtil along with a type.
     */
    public AskForApproveDetailView setAskForUserIcon(String url){
        Picasso.with(getContext())
                .load(url)
                .placeholder(R.drawable.info_moren)
                .error(R.drawable.info_moren)
                .into(mAskForUserIcon);
        return this;
    }

    public AskForApproveDetailView setAskForUserIcon(String url,int type){
        PicassoUtil.getPicasso(getContext()).loadIconUrl(url,type,mAskForUserIcon);

        return this;
    }

    public AskForApproveDetailView setAskForUserName(String userName){
        mAskForUserName.setText(userName);
        return this;
    }

    public AskForApproveDetailView setSpecialityDesc(String specialityDesc){
        // Example: "X" is shown as the speciality label, three non-breaking spaces, then "X" in
        // #666666. It is stored as a Spannable buffer.
        mSpecialityDesc.setText(parseToHtml("专业","666666",specialityDesc), TextView.BufferType.SPANNABLE);
        return this;
    }

    public AskForApproveDetailView setSchoolNum(String schoolNum){
        mSchoolNum.setText(parseToHtml("学号","666666",schoolNum), TextView.BufferType.SPANNABLE);
        return this;
    }

    public AskForApproveDetailView setStartTime(String startTime){
        mStartTime.setText(parseToHtml("开始时间", "666666", startTime), TextView.BufferType.SPANNABLE);
        return this;
    }

    public AskForApproveDetailView setEndTime(String endTime){
        mEndTime.setText(parseToHtml("结束时间", "666666", endTime), TextView.BufferType.SPANNABLE);
        return this;
    }

    public AskForApproveDetailView setDurationTime(String durationTime){
        mDurationTime.setText(parseToHtml("请假时长", "666666", durationTime), TextView.BufferType.SPANNABLE);
        return this;
    }

    public AskForApproveDetailView setAskForReason(String reason){
        mAskForReason.setText(reason);
        return this;
    }

    public AskForApproveDetailView setAskForWhyDetail(String whyDetail){
        // The text goes to the badge through setBigText, not setText. Its colour comes from either
        // setAskForWhyBackground overload, an int value or a colour string.
        mAskForWhy.setBigText(whyDetail);
        return this;
    }

    public AskForApproveDetailView setAskForWhyBackground(int colorId){
        mAskForWhy.setCircleColor(colorId);
        return this;
    }

    public AskForApproveDetailView setAskForWhyBackground(String color){
        mAskForWhy.setCircleColor(color);
        return this;
    }

    /**
     * Only forwards to the badge. This class never calls it itself, so any badge redraw after the
     * setters depends on the caller invoking it.
     */
    public void drawView() {
       mAskForWhy.drawView();
    }

    private Spanned parseToHtml(String prefix,String color,String txt)
    {
        // Example: prefix "A", color "666666", txt "B" gives "A&nbsp;&nbsp;&nbsp;<font
        // color='#666666'>B</font>", which is the label, three non-breaking spaces, then the value
        // in #666666. color is a bare hex string, and the '#' is added here.
        String text = String.format("%s&nbsp;&nbsp;&nbsp;<font color='#%s'>%s</font>", prefix,color, txt);
        return Html.fromHtml(text);
    }
}
