/*
 * Builds a row of equally weighted tabs from a label array and an icon array chosen by client
 * type, and keeps exactly one tab checked. Each tab's CheckedTextView stores its slot index as a
 * tag. A click reports a page index to the listener and then re-checks the tab whose tag matches
 * that slot. Views and badge images are held in parallel lists indexed by slot.
 */
package com.zenvotra.common.widget.bottom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvotra.common.R;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom bar of the main screen: one tab per entry of R.array.bottom_tab_labels, with the icons of
 * R.array.bottom_tab_resids (bottom_tab_resids_student for students). Slot 2 is only a place
 * holder under the middle button that the activity lays over it; it is no page, so the tabs
 * after it report index - 1 (the page index).
 */
public class BottomTabWidget extends LinearLayout {

	/**
	 * This slot is laid out like the others but gets no click listener, so tapping it does nothing
	 * here.
	 */
	private static final int MIDDLE_INDEX = 2;

	private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
	/**
	 * Badge images are in the same slot order as mCheckedList.
	 */
	private List<ImageView> mIndicateImgs = new ArrayList<ImageView>();

	private CharSequence[] mLabels;
	private int[] mDrawableIds;

	private OnTabSelectedListener mTabListener;

	public BottomTabWidget(Context context) {
		super(context);
		init(context);
	}

	public BottomTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BottomTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(Color.WHITE);

		mLabels = getResources().getStringArray(R.array.bottom_tab_labels);
		int arrayResId = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)
				? R.array.bottom_tab_resids_student : R.array.bottom_tab_resids;
		TypedArray typedArray = getResources().obtainTypedArray(arrayResId);
		int len = typedArray.length();
		mDrawableIds = new int[len];
		for (int i = 0; i < len; i++) {
			mDrawableIds[i] = typedArray.getResourceId(i, 0);
		}
		typedArray.recycle();

		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		// A width of 0 with weight 1 splits the row width evenly among all tabs.
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		for (int i = 0; i < mLabels.length; i++) {
			final int index = i;
			// Inflated with a null parent, so the item root's own layout params are ignored and
			// params are used instead.
			View view = inflater.inflate(R.layout.layout_bottom_tab_item, null);
			CheckedTextView itemName = (CheckedTextView) view.findViewById(R.id.item_name);
			// A label with no matching icon gets resource id 0, which means no top drawable.
			itemName.setCompoundDrawablesWithIntrinsicBounds(0, i < mDrawableIds.length ? mDrawableIds[i] : 0, 0, 0);
			itemName.setText(mLabels[i]);
			// setTabsDisplay reads this tag back to decide which tab is checked.
			itemName.setTag(Integer.valueOf(index));
			addView(view, params);

			mCheckedList.add(itemName);
			mIndicateImgs.add((ImageView) view.findViewById(R.id.indicate_img));

			if (index == MIDDLE_INDEX) {
				continue;
			}
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mTabListener != null) {
						// Maps slots to pages: slot 3 reports 3 - 1 = 2 and slot 1 reports 1; slot
						// 2 never reaches this code.
						mTabListener.onTabSelected(index > MIDDLE_INDEX ? index - 1 : index);
					}
					// The listener runs before the checked state and colours change.
					setTabsDisplay(index);
				}
			});
		}
		// Slot 0 starts checked, and the listener is not called for it.
		setTabsDisplay(0);
	}

	/**
	 * Shows or hides the small badge of the tab at position (slot position, middle included).
	 */
	public void setIndicateDisplay(int position, boolean visible) {
		// Positions past the end are ignored; position must not be negative, or get throws.
		if (mIndicateImgs.size() > position) {
			mIndicateImgs.get(position).setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	private void setTabsDisplay(int index) {
		// The client type is read again on every call and is not stored.
		boolean student = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
		for (CheckedTextView checkedTextView : mCheckedList) {
			boolean checked = (Integer) checkedTextView.getTag() == index;
			checkedTextView.setChecked(checked);
			if (checked) {
				checkedTextView.setTextColor(student ? Color.parseColor("#307556") : Color.parseColor("#5dbdef"));
			} else {
				checkedTextView.setTextColor(student ? Color.WHITE : Color.parseColor("#78777a"));
			}
		}
	}

	public void setOnTabSelectedListener(OnTabSelectedListener tabListener) {
		mTabListener = tabListener;
	}

	public interface OnTabSelectedListener {
		void onTabSelected(int index);
	}
}
