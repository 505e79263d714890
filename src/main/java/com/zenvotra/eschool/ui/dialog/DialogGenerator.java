package com.zenvotra.eschool.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zenvotra.eschool.R;

/**
 * Bottom sheets built from a layout: the caller wires the inflated views in OnEventListener, then
 * the dialog or popup is shown along the bottom of the activity's window, full width.
 */
public class DialogGenerator {

    /**
     * Called once with the inflated layout and the dialog or popup that holds it, before it is shown.
     */
    public interface OnEventListener<T> {
        void eventListener(View parentView, T window);
    }

    public static Dialog showBottomDialog(Activity activity, int layoutId, OnEventListener<Dialog> listener) {
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        Dialog dialog = new Dialog(activity, R.style.custom_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.AnimBottomToTop);
        }
        if (listener != null) {
            listener.eventListener(view, dialog);
        }
        dialog.show();
        return dialog;
    }

    public static PopupWindow showBottomPopupWindow(Activity activity, int layoutId, OnEventListener<PopupWindow> listener) {
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable lets an outside touch or back dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        popupWindow.setAnimationStyle(R.style.AnimBottomToTop);
        if (listener != null) {
            listener.eventListener(view, popupWindow);
        }
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return popupWindow;
    }
}
