/*
 * Shows one handling step of a leave request: a state image, type, type name, result text with an
 * optional colour, and a reason-and-date block that can be hidden. The reason block can also act
 * as a link. setmAskForAdviceVisible shows an icon, enables the block and attaches a listener that
 * opens TrainRoomRemarkDetailActivity for a given leave id. Setters return this for chaining, and
 * every lookup happens once in onViewCreated after inflation.
 */
package com.zenvotra.eschool.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.trainroom.TrainRoomRemarkDetailActivity;

public class AskForHandleStateView extends RelativeLayout{

    private TextView mAskForStateType;
    private ImageView mAskForStateHover;
    private TextView mAskForStateTypeName;
    private TextView mAskForStateResult;
    private View mAskForHandleParent;
    private TextView mAskForHandleReason;
    private TextView mAskForHandleDate;
    private ImageView mAskForAdvice;

    public AskForHandleStateView(Context context) {
        super(context);
        init();
    }

    public AskForHandleStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AskForHandleStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.layout_askfor_handle_state, this, true);
        setClickable(false);
        // FOCUS_BLOCK_DESCENDANTS only stops focus. Touches still reach mAskForHandleParent, which
        // is how its click listener can fire.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        onViewCreated();
    }

    private void onViewCreated() {
        mAskForStateHover = (ImageView) findViewById(R.id.state_hover);
        mAskForStateType = (TextView) findViewById(R.id.state_type);
        mAskForStateTypeName = (TextView) findViewById(R.id.state_type_name);
        mAskForStateResult = (TextView) findViewById(R.id.state_result);

        mAskForHandleParent = findViewById(R.id.state_reason_parent);
        mAskForHandleReason = (TextView) findViewById(R.id.state_handle_reason);
        mAskForHandleDate = (TextView) findViewById(R.id.state_handle_date);

        mAskForAdvice = (ImageView) findViewById(R.id.iv_open_device);
    }

    public AskForHandleStateView setAskForStateHover(int hoverResId){
        mAskForStateHover.setImageResource(hoverResId);
        return this;
    }

    public AskForHandleStateView setAskForStateType(String type){
        mAskForStateType.setText(type);
        return this;
    }

    public AskForHandleStateView setAskForStateTypeName(String name){
        mAskForStateTypeName.setText(name);
        return this;
    }

    public AskForHandleStateView setAskForStateResult(String result){
        mAskForStateResult.setText(result);
        return this;
    }

    public AskForHandleStateView setAskForStateResultColor(String color){
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and a set of colour
        // names. Any other string throws IllegalArgumentException here.
        mAskForStateResult.setTextColor(Color.parseColor(color));
        return this;
    }

    public AskForHandleStateView setAskForHandleVisible(boolean visible){
        // Controls only whether the reason block is shown. Whether it responds to clicks is set
        // separately by setmAskForAdviceVisible.
        mAskForHandleParent.setVisibility(visible? VISIBLE : GONE);
        return this;
    }

    public AskForHandleStateView setmAskForAdviceVisible(boolean visible, final String id) {
        mAskForAdvice.setVisibility(visible ? VISIBLE : GONE);
        // The listener below is attached in both cases, but a disabled view performs no click. So
        // with visible false, tapping the block opens nothing.
        mAskForHandleParent.setEnabled(visible);
        // Each call replaces the previous listener, so the id captured by the latest call is the
        // one sent.
        mAskForHandleParent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TrainRoomRemarkDetailActivity.class);
                // The leave id travels as a String extra under the key KEY_LEAVE_ID.
                intent.putExtra("KEY_LEAVE_ID", id);
                getContext().startActivity(intent);
            }
        });
        return this;
    }

    public AskForHandleStateView setAskForHandleReason(String reason){
        mAskForHandleReason.setText(reason);
        return this;
    }

    public AskForHandleStateView setAskForHandleDate(String date){
        mAskForHandleDate.setText(date);
        return this;
    }
}
