/*
 * Serves BaseMultiItemQuickAdapter: convert receives this holder and fills its views through
 * getView and the chainable setText.
 */
package com.zenvotra.eschool.ui.recyclerview.baserecycler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holder of one item view; finds child views by id once and keeps them.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views;

    public BaseViewHolder(View view) {
        super(view);
        this.views = new SparseArray<View>();
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // An id not found in the item view caches null, which get returns again next time, so such
        // lookups repeat findViewById on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = (TextView) getView(viewId);
        view.setText(value);
        return this;
    }
}
