/*
 * A RelativeLayout that inflates a single-choice list and leaves row labels and click handling to
 * subclasses. Each constructor inflates the layout and attaches a DialogAdapter to the list.
 * setAdapterData supplies the rows and the selected index, and convert checks the row whose
 * position equals that index. Item clicks that pass the double-click guard update the index and
 * call onItemClicked.
 */
package com.zenvotra.eschool.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.eschool.R;

import java.util.List;

public abstract class ListViewDialog<T> extends RelativeLayout
		implements AdapterView.OnItemClickListener {
	/**
	 * Position of the checked row, compared with each row's position during binding.
	 */
	private int mSlectedIndex;
	private ListView mListView;
	private ListViewDialog<T>.DialogAdapter mDialogAdapter;

	public ListViewDialog(Context context) {
		super(context);
		init();
	}

	public ListViewDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ListViewDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.layout_listview_dialog, this, true);
		onViewCreated();
	}

	private void onViewCreated() {
		mListView = (ListView) findViewById(R.id.listView);
		mDialogAdapter = new DialogAdapter(mListView,
				R.layout.layout_listview_dialog_item);
		mListView.setAdapter(mDialogAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * The index is stored before the data is set, so rows bound for the new data use the new
	 * selection.
	 */
	public void setAdapterData(List<T> datas, int mCurrSelectedIndex) {
		mSlectedIndex = mCurrSelectedIndex;
		mDialogAdapter.setData(datas);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!BtnClickUtils.isFastDoubleClick()) {
			Object data = parent.getItemAtPosition(position);
			// Null items are ignored; otherwise the item is passed on with its position.
			if (data != null) {
				mSlectedIndex = position;
				onItemClicked((T) data, mSlectedIndex);
			}
		}
	}

	private class DialogAdapter extends CommonAdapter<T> {

		public DialogAdapter(AbsListView view, int itemLayoutResId) {
			super(view, itemLayoutResId);
		}

		@Override
		public void convert(ViewHolder mHolder, T item, boolean isScrolling) {
			// At most one row is checked, since positions are unique; an index such as -1 checks
			// none.
			mHolder.setText(R.id.dialog_listview_item, getAdapterItemlabel(item))
					.setChecked(
							R.id.dialog_listview_item,
							mHolder.getPosition() == mSlectedIndex);
		}
	}

	/**
	 * Text shown for each row.
	 */
	public abstract String getAdapterItemlabel(T item);

	/**
	 * Called after a non-null item is clicked, with the new selected index.
	 */
	public abstract void onItemClicked(T item, int selectedIndex);
}
