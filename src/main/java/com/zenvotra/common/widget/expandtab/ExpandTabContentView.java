/*
 * Keeps a list of ExpandEntity pairs built from parallel label and data inputs and shows them in a
 * ListView through an inner adapter that reads the same list. A row tap stores its position,
 * redraws the rows so only that one is coloured as selected, and passes the matching entity to the
 * listener. setData replaces the entries and clears the selection.
 */
package com.zenvotra.common.widget.expandtab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down list of one ExpandTabView tab: one row per label; a tap marks the row and reports
 * its ExpandEntity (label plus the matching data object) to the OnSelectListener.
 */
public class ExpandTabContentView extends LinearLayout {

	private final List<ExpandEntity> mEntities = new ArrayList<ExpandEntity>();
	private final ListView mListView;
	private final EntityAdapter mAdapter = new EntityAdapter();
	/**
	 * -1 matches no row, so every row is drawn black until a tap.
	 */
	private int mSelectedPosition = -1;
	private OnSelectListener mOnSelectListener;

	public ExpandTabContentView(Context context) {
		this(context, null);
	}

	public ExpandTabContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		mListView = new ListView(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored before the notify call so the redraw sees the new selection.
				mSelectedPosition = position;
				mAdapter.notifyDataSetChanged();
				if (mOnSelectListener != null) {
					// The position indexes mEntities directly; no header rows are added, so list
					// and entity positions line up.
					mOnSelectListener.onItemSeleted(mEntities.get(position));
				}
			}
		});
		addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * labels[i] is shown for datas.get(i).
	 */
	public void setData(String[] labels, List<?> datas) {
		mEntities.clear();
		// The label count drives the loop: datas needs at least that many items or get throws, and
		// any extra items are ignored.
		for (int i = 0; i < labels.length; i++) {
			mEntities.add(new ExpandEntity(labels[i], datas.get(i)));
		}
		// Resets the selection so an old position can't mark a row in the new data.
		mSelectedPosition = -1;
		mAdapter.notifyDataSetChanged();
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.mOnSelectListener = listener;
	}

	private class EntityAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return mEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The adapter has a single view type, so any recycled view is a TextView it made
			// earlier.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = new TextView(parent.getContext());
				int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
						getResources().getDisplayMetrics());
				textView.setPadding(padding, padding, padding, padding);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			}
			// Text and colour are set on every call because a recycled row still carries the
			// previous row's values.
			textView.setText(mEntities.get(position).getLabel());
			textView.setTextColor(position == mSelectedPosition ? Color.parseColor("#58b8e8") : Color.BLACK);
			return textView;
		}
	}

	public interface OnSelectListener {
		void onItemSeleted(ExpandEntity selectedItem);
	}
}
