/*
 * Holds one menu entry's title and icon, both resolved from resources when the item is built, so
 * TitleRightPopup's rows only read them through getTitle and getDrawable.
 */
package com.zenvotra.common.widget.top;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of the title bar's drop-down menu: an icon and a text.
 */
public class ActionItem {

	private Drawable mDrawable;
	private CharSequence mTitle;

	/**
	 * Both constructors load the icon from drawableId at once; this one also reads the title from
	 * the string resource titleId.
	 */
	public ActionItem(Context context, int titleId, int drawableId) {
		this.mTitle = context.getResources().getText(titleId);
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}

	public ActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}

	public CharSequence getTitle() {
		return mTitle;
	}

	public Drawable getDrawable() {
		return mDrawable;
	}
}
