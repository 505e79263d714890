/*
 * Base for list adapters over a List: it supplies count, item and id (the position) and leaves
 * getView to subclasses. Its ViewHolder ties itself to a row view through the tag, so a recycled
 * row gives back its holder, and caches child views per id.
 */
package com.zenvotra.eschool.ui.trainroom;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List/grid adapter over a list of items, with a ViewHolder that caches the row's child views.
 */
public abstract class VelocityBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;

    public VelocityBaseAdapter(Context context, List<T> datas) {
        mContext = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Kept as the row view's tag.
     */
    public static class ViewHolder {
        private final SparseArray<View> mViews = new SparseArray<View>();
        private final View mConvertView;

        public ViewHolder(View convertView) {
            mConvertView = convertView;
            // Setting the tag here is what lets getView recover this holder with
            // convertView.getTag() when the row is recycled.
            mConvertView.setTag(this);
        }

        public View getConvertView() {
            return mConvertView;
        }

        public View findViewById(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return view;
        }

        public ViewHolder setText(int viewId, String text) {
            ((TextView) findViewById(viewId)).setText(text);
            return this;
        }
    }
}
