/*
 * Bottom-anchored popup offering to pick photos, take a photo or cancel. Every constructor calls
 * init, which inflates the layout, sets size, focus and animation, and wires the buttons. Picking
 * opens a multi-picture selector capped at 9 minus the count given to setNum, and taking opens the
 * camera. The chosen paths come back through onPictuerSelected, which posts them on the default
 * EventBus. Each button click records an event through EventUtil and dismisses the popup, and a
 * touch released above the dialog layout also dismisses it.
 */
package com.zenvotra.common.zone.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenvotra.common.R;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.util.EventUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import photo.select.library.ImageSelector;
import photo.select.library.inter.PictuerSelecterListener;

public class ZoneSelectPicturePopupWindow extends PopupWindow implements PictuerSelecterListener {
    protected final int LIST_PADDING = 0;
    private int popupGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private Context mContext;
    /**
     * Number of pictures already chosen; it defaults to 0, so without setNum up to 9 can be
     * picked.
     */
    private int num;

    public ZoneSelectPicturePopupWindow(Context context) {
        super(context);
        init(context);
    }

    public ZoneSelectPicturePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoneSelectPicturePopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        this.mContext = context;
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.activity_select_picture_new, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimBottomToTop);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));//设置外背景色
        initUI();
    }


    private void initUI() {
        View mView = getContentView();
        mView.findViewById(R.id.btn_pick_photo).setOnClickListener(mClickListener);
        mView.findViewById(R.id.btn_take_photo).setOnClickListener(mClickListener);
        mView.findViewById(R.id.btn_cancel).setOnClickListener(mClickListener);
        // Consumes every touch on the content view; on release, a y above the top of dialog_layout
        // dismisses, so with the top at 400 a tap at y 120 closes the popup and one at 500 does
        // not.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = getContentView().findViewById(R.id.dialog_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btn_pick_photo) {
                pickPhoto();
                EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_MINE_SELECTP.name(),
                        UMengDataDistribution.ES_MINE_SELECTP.value());

            } else if (viewId == R.id.btn_take_photo) {
                takePhoto();
                EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_MINE_PHOTO.name(),
                        UMengDataDistribution.ES_MINE_PHOTO.value());

            } else if (viewId == R.id.btn_cancel) {
                EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_MINE_CANCEL.name(),
                        UMengDataDistribution.ES_MINE_CANCEL.value());

            }
            // Reached for every click, so cancel, pick and take all close the popup after their
            // action.
            dismiss();
        }
    };


    private void takePhoto() {
        ImageSelector.selectPictureByCamera(mContext, this, false);
    }

    private void pickPhoto() {
        // With num at 3 the selector allows up to 6 more pictures, keeping the total at 9.
        ImageSelector.selectMultiPicture(mContext, this, 9 - num);
    }

    public void show(View view) {
        // Shown at the bottom center of the window holding view, with no offset.
        showAtLocation(view, popupGravity, 0, 0);
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public void onPictuerSelected(List<String> picturePaths) {
        // Posts the raw List<String>, so subscribers must accept a List event type.
        EventBus.getDefault().post(picturePaths);
    }
}
