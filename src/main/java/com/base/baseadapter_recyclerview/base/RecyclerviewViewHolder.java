/*
 * Inflates an item layout for a RecyclerView and wraps it in a holder that caches child views by
 * id. The setters find each view through getView and return the holder, so calls can be chained.
 */
package com.base.baseadapter_recyclerview.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * RecyclerView holder of one inflated item layout; looks views up by id once and keeps them.
 */
public class RecyclerviewViewHolder extends RecyclerView.ViewHolder {

    /**
     * Child views keyed by id, filled lazily by getView.
     */
    private SparseArray<View> mViews;
    private View mConvertView;
    private Context mContext;

    public RecyclerviewViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mConvertView = itemView;
        mViews = new SparseArray<View>();
    }

    public static RecyclerviewViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Inflated with attachToRoot false: the parent supplies the layout params, and
        // RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new RecyclerviewViewHolder(context, itemView);
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        // An id not found in the layout stores null, so it is searched for again on each call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public RecyclerviewViewHolder setText(int viewId, String text) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        TextView tv = (TextView) getView(viewId);
        tv.setText(text);
        return this;
    }

    public RecyclerviewViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
