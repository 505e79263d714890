/*
 * Shows one handler's entry in a leave request's history: handling type, the handler's name in
 * parentheses, date, reason, and a circular badge carrying the state text and colour. init
 * inflates the layout, caches the children and configures the badge once. Chainable setters then
 * fill each field, and drawView forwards to the badge.
 */
package com.zenvotra.eschool.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.widget.CircleTextView;

public class AskForLeaveHanleStateView extends LinearLayout {

    private TextView mAskForHandleType;
    private TextView mAskForHandleName;
    private TextView mAskForHandleDate;
    private CircleTextView mAskForHandleState;
    private TextView mAskForHandleReason;

    public AskForLeaveHanleStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AskForLeaveHanleStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AskForLeaveHanleStateView(Context context) {
        super(context);
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).
                inflate(R.layout.layout_ask_for_leave_handle_state, this, true);
        setClickable(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        onViewCreated();
    }

    private void onViewCreated() {
        mAskForHandleType = (TextView) findViewById(R.id.askfor_handle_state_type);
        mAskForHandleName = (TextView) findViewById(R.id.askfor_handle_state_name);

        mAskForHandleDate = (TextView) findViewById(R.id.askfor_handle_state_date);

        mAskForHandleState = (CircleTextView) findViewById(R.id.askfor_handle_state_state);

        mAskForHandleReason = (TextView) findViewById(R.id.askfor_handle_state_reason);

        // Set once at creation; no setter in this class changes it later.
        mAskForHandleState.isShowMoreWords(true);
    }

    public AskForLeaveHanleStateView setAskForHandleType(String type){
        mAskForHandleType.setText(type);
        return this;
    }

    public AskForLeaveHanleStateView setAskForHandleName(String name){
        // Wraps the name in full-width parentheses, so "X" becomes "（X）". A null name prints as
        // "（null）" because String.format writes null as that text.
        mAskForHandleName.setText(String.format("（%s）",name));
        return this;
    }

    public AskForLeaveHanleStateView setAskForHandleDate(String date){
        mAskForHandleDate.setText(date);
        return this;
    }

    /**
     * The state text goes to the badge through setBigText. Its colour goes through either
     * setAskForHandleStateBackground overload, an int value or a colour string.
     */
    public AskForLeaveHanleStateView setAskForHandleStateText(String state){
        mAskForHandleState.setBigText(state);
        return this;
    }

    public AskForLeaveHanleStateView setAskForHandleReason(String reason){
        mAskForHandleReason.setText(reason);
        return this;
    }

    public AskForLeaveHanleStateView setAskForHandleStateBackground(int colorId){
        mAskForHandleState.setCircleColor(colorId);
        return this;
    }

    public AskForLeaveHanleStateView setAskForHandleStateBackground(String color){
        mAskForHandleState.setCircleColor(color);
        return this;
    }

    /**
     * Only forwards to the badge. This class never calls it, so any redraw after the setters rests
     * on the caller.
     */
    public void drawView() {
        mAskForHandleState.drawView();
    }

}
