package com.zenvotra.common.widget.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Wraps a BubbleLayout in a PopupWindow that closes on an outside tap or Back.
 */
public class BubblePopupHelper {

	public static PopupWindow create(Context context, BubbleLayout bubbleLayout) {
		PopupWindow popupWindow = new PopupWindow(context);
		popupWindow.setContentView(bubbleLayout);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// a background is needed for outside taps to close the popup
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return popupWindow;
	}
}
