/*
 * Binds a list of items to a RecyclerView in which every row is inflated from one layout.
 * RecyclerviewViewHolder.createViewHolder makes each holder, and convert in the subclass fills it
 * with the item at that position.
 */
package com.base.baseadapter_recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.base.baseadapter_recyclerview.base.RecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for one item layout: subclasses fill each item in convert.
 */
public abstract class RecyclerviewCommonAdapter<T> extends RecyclerView.Adapter<RecyclerviewViewHolder> {

    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;

    public RecyclerviewCommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        // A null list becomes an empty one, so getItemCount returns 0. A given list is kept by
        // reference, so later changes to it show once the adapter is notified.
        mDatas = datas == null ? new ArrayList<T>() : datas;
    }

    @Override
    public RecyclerviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return RecyclerviewViewHolder.createViewHolder(mContext, parent, mLayoutId);
    }

    @Override
    public void onBindViewHolder(RecyclerviewViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    protected abstract void convert(RecyclerviewViewHolder holder, T t, int position);
}
