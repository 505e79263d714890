/*
 * Shows a popup anchored to the bottom of the screen with pick-photo, take-photo and cancel
 * buttons over a translucent black backdrop, and forwards the picture paths it gets back to the
 * default EventBus. Every constructor goes through init, which inflates the layout, configures the
 * window and wires the listeners in initUI. A button click records an event through EventUtil,
 * starts the chosen ImageSelector flow with this window as its listener, and then dismisses the
 * window. The selector later calls onPictuerSelected with the result. Call setNum before the
 * window is shown, because pickPhoto reads num to size the multi-pick request.
 */
package com.zenvotra.eschool.ui.officialdoc;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.eschool.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import photo.select.library.ImageSelector;
import photo.select.library.inter.PictuerSelecterListener;

public class SelectPicturePopupWindow extends PopupWindow implements PictuerSelecterListener {

    protected final int LIST_PADDING = 0;
    private Context mContext;

    /**
     * Passed to showAtLocation in show, which places the window at the bottom centre of the
     * anchor's window.
     */
    private int popupGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

    /**
     * Count supplied by setNum and read only in pickPhoto; it stays 0 until setNum is called.
     */
    private int num;
    public SelectPicturePopupWindow(Context context) {
        super(context);
        init(context);
    }

    public SelectPicturePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectPicturePopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.activity_select_picture_new, null));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        // Focusable and outside-touchable together with a background drawable let a touch outside
        // the window dismiss it.
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimBottomToTop);
        final ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        initUI();

    }

    private void initUI() {
        getContentView().findViewById(R.id.btn_pick_photo).setOnClickListener(mClickListener);
        getContentView().findViewById(R.id.btn_take_photo).setOnClickListener(mClickListener);
        getContentView().findViewById(R.id.btn_cancel).setOnClickListener(mClickListener);
        // Returning true consumes every touch on the content view. Only a release whose y lies
        // above the top of dialog_layout dismisses, so the translucent strip above the buttons
        // works as a cancel area.
        getContentView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // dismiss when the touch is released above the dialog area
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

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_pick_photo) {
                pickPhoto();
                EventUtil.setMobclickAgentEvent(mContext,UMengDataDistribution.ES_MINE_SELECTP.name(),UMengDataDistribution.ES_MINE_SELECTP.value());
            } else if (id == R.id.btn_take_photo) {
                takePhoto();
                EventUtil.setMobclickAgentEvent(mContext,UMengDataDistribution.ES_MINE_PHOTO.name(),UMengDataDistribution.ES_MINE_PHOTO.value());
            } else if (id == R.id.btn_cancel) {
                EventUtil.setMobclickAgentEvent(mContext,UMengDataDistribution.ES_MINE_CANCEL.name(),UMengDataDistribution.ES_MINE_CANCEL.value());
            }
            // Runs after every branch, including ids that match no branch, so any click closes the
            // window.
            dismiss();
        }
    };

    private void takePhoto() {
        ImageSelector.selectPictureByCamera(mContext,this,false);
    }


    /**
     * 相册
     */
    private void pickPhoto() {
        // Requests 8 minus num, so setNum(3) gives the selector 5, and without a setNum call it
        // gets 8.
        ImageSelector.selectMultiPicture(mContext,this,8-num);
    }


    public void show(View view) {
        showAtLocation(view, popupGravity, 0, 0);

    }

    public void setNum(int num){
        this.num = num;
    }

    @Override
    public void onPictuerSelected(List<String> picturePaths) {
        // Posts the path list unchanged as the event object, so subscribers receive it by its List
        // type.
        EventBus.getDefault().post(picturePaths);
    }
}
