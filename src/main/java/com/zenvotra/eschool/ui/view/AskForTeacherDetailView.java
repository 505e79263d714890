/*
 * Read-only card for a teacher's leave request: avatar, name, department, work number, start, end
 * and duration, reason, why text and a state image. Every constructor runs init, which inflates
 * the layout and caches each child in a field, so the chainable setters can write to them
 * directly. Each setter sets one plain string or one image resource, with no label or colour
 * added.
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

public class AskForTeacherDetailView extends LinearLayout {

    private CircleImageView mAskForUserIcon;
    private TextView mAskForUserName;
    private TextView mDepartName;
    private TextView mWorkNum;
    private TextView mStartTime;
    private TextView mEndTime;
    private TextView mDurationTime;
    private TextView mAskForReason;
    private TextView mAskForWhy;
    private ImageView mAskForState;

    public AskForTeacherDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AskForTeacherDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AskForTeacherDetailView(Context context) {
        super(context);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_ask_for_leave_teacher_detail, this, true);
        // The card claims no clicks itself, and focus is blocked for every inflated child.
        setClickable(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        onViewCreated();
    }

    /**
     * Each field is looked up once. If a view under an id does not match the cast type, the cast
     * throws ClassCastException. If an id is missing from layout_ask_for_leave_teacher_detail, the
     * field stays null and its setter throws NullPointerException.
     */
    private void onViewCreated() {
        mAskForUserIcon = (CircleImageView) findViewById(R.id.askfor_usericon);
        mAskForUserName = (TextView) findViewById(R.id.askfor_username);
        mDepartName = (TextView) findViewById(R.id.departname);
        mWorkNum = (TextView) findViewById(R.id.work_num);
        mAskForWhy = (TextView) findViewById(R.id.askfor_why);

        mStartTime = (TextView) findViewById(R.id.start_time);
        mEndTime = (TextView) findViewById(R.id.end_time);

        mDurationTime = (TextView) findViewById(R.id.duration_time);

        mAskForReason = (TextView) findViewById(R.id.askfor_reason);

        mAskForState = (ImageView) findViewById(R.id.askfor_state);
    }

    /**
     * Both icon overloads hand the URL and this card's icon view to PicassoUtil. The second
     * overload also passes the type.
     */
    public AskForTeacherDetailView setAskForUserIcon(String url){
        PicassoUtil.getPicasso(getContext()).loadIconUrl(url,mAskForUserIcon);
        return this;
    }

    public AskForTeacherDetailView setAskForUserIcon(String url,int type){
        PicassoUtil.getPicasso(getContext()).loadIconUrl(url,
                type, mAskForUserIcon);
        return this;
    }

    public AskForTeacherDetailView setAskForUserName(String userName){
        mAskForUserName.setText(userName);
        return this;
    }

    public AskForTeacherDetailView setDepartName(String departName){
        mDepartName.setText(departName);
        return this;
    }

    public AskForTeacherDetailView setWorkNum(String workNum){
        mWorkNum.setText(workNum);
        return this;
    }

    public AskForTeacherDetailView setStartTime(String startTime){
        mStartTime.setText(startTime);
        return this;
    }

    public AskForTeacherDetailView setEndTime(String endTime){
        mEndTime.setText(endTime);
        return this;
    }

    public AskForTeacherDetailView setDurationTime(String durationTime){
        mDurationTime.setText(durationTime);
        return this;
    }

    public AskForTeacherDetailView setAskForReason(String reason){
        mAskForReason.setText(reason);
        return this;
    }

    /**
     * mAskForWhy is a plain TextView here, so the text is shown exactly as given.
     */
    public AskForTeacherDetailView setAskForWhy(String whyDetail){
        mAskForWhy.setText(whyDetail);
        return this;
    }

    /**
     * Accepts a drawable resource id and changes only the image. It does not make the image
     * visible again after setAskForStateGone.
     */
    public AskForTeacherDetailView setAskForState(int stateResId){
        mAskForState.setImageResource(stateResId);
        return this;
    }

    /**
     * GONE removes the image from layout so it takes no space. Nothing in this class restores it.
     */
    public AskForTeacherDetailView setAskForStateGone(){
        mAskForState.setVisibility(GONE);
        return this;
    }

    private Spanned parseToHtml(String prefix, String color, String txt) {
        // Example: ("A", "666666", "B") yields "A&nbsp;&nbsp;&nbsp;<font
        // color='#666666'>B</font>", which is the label, three non-breaking spaces, then the value
        // in #666666. A null txt prints as "null".
        String text = String.format("%s&nbsp;&nbsp;&nbsp;<font color='#%s'>%s</font>", prefix, color, txt);
        return Html.fromHtml(text);
    }
}
