/*
 * Shows a list of ActionItems as a menu at the right edge of the window, just below an anchor
 * view. Items are collected with addAction, which marks the list dirty; show rebuilds the list's
 * adapter from the collected items only when something was added since the last build. A tap on a
 * row closes the popup first and then hands the matching ActionItem and its position to the
 * listener set with setItemOnClickListener.
 */
package com.zenvotra.common.widget.top;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvotra.common.R;

import java.util.ArrayList;

/**
 * Drop-down menu opened from the right of a title bar. It lists the added ActionItems (icon and
 * text) and reports a tap with the item and its position, then closes.
 */
public class TitleRightPopup extends PopupWindow {

	private final Context mContext;
	private final ListView mListView;
	private final ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;
	/**
	 * Set when an item is added after the last adapter build and cleared when populateActions
	 * runs.
	 */
	private boolean mIsDirty;

	public TitleRightPopup(Context context) {
		super(context);
		mContext = context;
		setContentView(LayoutInflater.from(context).inflate(R.layout.layout_title_right_popup, null));
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key events such as Back while it is shown.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// a background is needed for outside taps and Back to close the popup
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mListView = (ListView) getContentView().findViewById(R.id.title_popup_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mItemOnClickListener != null) {
					// The row position indexes mActionItems directly, because the adapter shows
					// one row per item in list order.
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
				}
			}
		});
	}

	/**
	 * Opens the menu at the right edge, just below the anchor (usually the title bar).
	 */
	public void show(View anchor) {
		if (mIsDirty) {
			populateActions();
		}
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// TOP|RIGHT gravity with a y offset of the anchor's top on screen plus its height puts the
		// popup's top at the anchor's bottom; an anchor at y 75 that is 144 px high gives y 219.
		showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, location[1] + anchor.getHeight());
	}

	private void populateActions() {
		mIsDirty = false;
		mListView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mActionItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mActionItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled: a reused view is only refilled with the current item's text
				// and left icon.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_title_right_popup_item, parent, false);
				}
				TextView textView = (TextView) convertView.findViewById(R.id.title_popup_item);
				ActionItem item = mActionItems.get(position);
				textView.setText(item.getTitle());
				textView.setCompoundDrawablesWithIntrinsicBounds(item.getDrawable(), null, null, null);
				return convertView;
			}
		});
	}

	public void addAction(ActionItem action) {
		if (action != null) {
			mActionItems.add(action);
			mIsDirty = true;
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}
}
