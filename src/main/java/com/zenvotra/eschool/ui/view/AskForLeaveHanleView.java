/*
 * Input form for handling a leave request: a type label, and a reason box whose trimmed text the
 * caller reads back with getAskForReason.
 */
package com.zenvotra.eschool.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.eschool.R;

public class AskForLeaveHanleView extends LinearLayout {

    private TextView mAskForHandleType;
    private EditText mAskForHandleReason;

    public AskForLeaveHanleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public AskForLeaveHanleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AskForLeaveHanleView(Context context) {
        super(context);
        init();
    }

    private void init(){
        // Unlike the other views here, init leaves focus and clickability at their defaults, so
        // the EditText can take focus and accept typing.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ask_for_leave_handle, this, true);
        onViewCreated();
    }

    private void onViewCreated() {
        mAskForHandleType = (TextView) findViewById(R.id.askfor_handle_type);
        mAskForHandleReason = (EditText) findViewById(R.id.askfor_handle_reason);
    }

    public void setAskForHandleType(String user) {
        // A null or empty user shows the fixed placeholder text instead.
        mAskForHandleType.setText(TextUtils.isEmpty(user) ? "匿名" : user);
    }

    public String getAskForReason() {
        // Trims leading and trailing whitespace. For example, "  ok  " gives "ok", and an
        // all-space entry gives "".
        return mAskForHandleReason.getText().toString().trim();
    }

}
