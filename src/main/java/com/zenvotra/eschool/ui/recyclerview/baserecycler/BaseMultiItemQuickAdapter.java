/*
 * Items carry their own type, which getItemViewType hands to RecyclerView; onCreateViewHolder maps
 * it through the layouts registered by addItemType to inflate a BaseViewHolder, and
 * onBindViewHolder passes the holder and item to the subclass's convert. Every type must be
 * registered with addItemType before the first holder is created, since a missing entry maps to
 * layout id 0.
 */
package com.zenvotra.eschool.ui.recyclerview.baserecycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvotra.eschool.ui.recyclerview.baserecycler.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose items choose their layout by item type: each type is registered with
 * addItemType(type, layout) and the holder's getItemViewType() is the item's type.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context mContext;
    protected List<T> mData;
    private SparseIntArray layouts;

    public BaseMultiItemQuickAdapter(List<T> data) {
        // A null list becomes an empty one, so counting starts from an empty list rather than
        // null.
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    protected void addItemType(int type, int layoutResId) {
        if (layouts == null) {
            layouts = new SparseIntArray();
        }
        // Registering a type twice keeps the later layout.
        layouts.put(type, layoutResId);
    }

    /**
     * Replaces the items and redraws the whole list.
     */
    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context comes from the parent here, so mContext stays null until the first holder is
        // created.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(layouts.get(viewType), parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    protected abstract void convert(BaseViewHolder helper, T item);
}
