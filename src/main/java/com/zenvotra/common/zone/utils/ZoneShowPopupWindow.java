/*
 * A full-width popup that slides up from the bottom and offers two relabelable action buttons and
 * a cancel button. Every constructor runs init, which inflates the student or non-student layout,
 * sets the window options and then wires the listeners in initUI. Subclasses override chooseOne
 * and chooseTwo to react to the first and second buttons, and any button click dismisses the popup
 * after its hook runs. Callers set the labels through setOneShow and setTwoShow, which also log an
 * analytics event when the label is the copy or delete string.
 */
package com.zenvotra.common.zone.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.EventUtil;

public class ZoneShowPopupWindow  extends PopupWindow {
    private Context mContext;
    private TextView tv1, tv2;
    protected final int LIST_PADDING = 0;
    /**
     * Used by show(). It anchors the popup at the bottom centre of the parent's window with no x
     * or y offset.
     */
    private int popupGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    public ZoneShowPopupWindow(Context context) {
        super(context);
        init(context);
    }

    public ZoneShowPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoneShowPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * setContentView must come before initUI, because initUI finds its buttons through
     * getContentView(). mContext is stored first because the client-type check and the later label
     * checks read it.
     */
    public void init(Context context) {
        mContext = context;
        View view = LayoutInflater.from(mContext)
                .inflate(AppUtil.getClientType(mContext).equals(ClientType.STUDENT)?R.layout.activity_select_picture_new_student:R.layout.activity_select_picture_new, null);
        setContentView(view);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimBottomToTop);
        // A non-null background is needed on older Android versions for outside touches and the
        // back key to dismiss a PopupWindow. The 0xb0 alpha makes the area behind the dialog a
        // translucent black.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        initUI();
    }

    private void initUI() {
        // Both layouts picked in init must contain these ids, or the listener calls below throw a
        // NullPointerException.
        tv1 = (TextView) getContentView().findViewById(R.id.btn_take_photo);
        tv2 = (TextView) getContentView().findViewById(R.id.btn_pick_photo);

        tv1.setOnClickListener(mClickListener);
        tv2.setOnClickListener(mClickListener);
        getContentView().findViewById(R.id.btn_cancel)
                .setOnClickListener(mClickListener);

        // Touching above the dialog area dismisses the popup
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Both the touch y and getTop() are measured from the top of the content view. For
                // example, with the dialog top at 600, a release at y=400 dismisses the popup,
                // while a release at y=700 does not. Returning true consumes every touch that
                // reaches the content view.
                int height = getContentView().findViewById(R.id.dialog_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height ) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * Empty hooks meant to be overridden. The click listener calls them before it dismisses the
     * popup.
     */
    public void chooseOne(){};

    public void chooseTwo(){};

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        // The cancel button matches neither id, so it only reaches the dismiss call.
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_take_photo) {
                chooseOne();
            } else if (id == R.id.btn_pick_photo) {
                chooseTwo();
            }
            dismiss();
        }
    };

    public void show(View view) {
        showAtLocation(view, popupGravity, 0, 0);
    }

    /**
     * Because the height is WRAP_CONTENT, GONE removes the section from the layout and the popup
     * shrinks by its height.
     */
    public void setOnly(boolean showOrNot) {
        getContentView().findViewById(R.id.llyt_pop_visible).setVisibility(
                showOrNot ? View.VISIBLE : View.GONE);
    }

    /**
     * value must not be null. The analytics event fires when the label is set, not when the button
     * is clicked, and labels other than the copy and delete strings log nothing.
     */
    public void setOneShow(String value){
        tv1.setText(value);
        if(value.equals(mContext.getString(R.string.copyzone))){
            setUMengDataDistribution(0);
        }else if(value.equals(mContext.getString(R.string.delzone))){
            setUMengDataDistribution(1);
        }
    }

    public void setTwoShow(String value){
        tv2.setText(value);
        if(value.equals(mContext.getString(R.string.copyzone))){
            setUMengDataDistribution(0);
        }else if(value.equals(mContext.getString(R.string.delzone))){
            setUMengDataDistribution(1);
        }
    }

    /**
     * tab 0 means copy and any other value means delete. Only the copy event differs by client
     * type, because both branches log ES_SDAY_DELETE for delete.
     */
    private void setUMengDataDistribution(int tab){
        if(AppUtil.getClientType(mContext).equals(ClientType.STUDENT)){
            if(tab == 0){
                EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_STU_SDAY_COPYMSG.name(), UMengDataDistribution.ES_STU_SDAY_COPYMSG.value());
            }else{
                EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_SDAY_DELETE.name(), UMengDataDistribution.ES_SDAY_DELETE.value());
            }
        }else{
            if(tab == 0){
                EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_SDAY_COPYMSG.name(), UMengDataDistribution.ES_SDAY_COPYMSG.value());
            }else{
                EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_SDAY_DELETE.name(), UMengDataDistribution.ES_SDAY_DELETE.value());
            }
        }
    }
}
