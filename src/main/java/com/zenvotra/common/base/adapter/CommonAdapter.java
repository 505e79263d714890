/*
 * Base list adapter that keeps a mutable list of items, builds each row through ViewHolder and
 * hands row binding to the subclass's convert together with a scrolling flag. Each public
 * constructor takes the AbsListView, registers the adapter as that list's scroll listener and
 * passes the list's context to a private constructor. The int[] constructors keep several row
 * layouts, and the first one doubles as the default layout. Scroll state changes toggle
 * isScrolling and redraw rows on idle, then forward to one optional extra listener.
 */
package com.zenvotra.common.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：公共Adapter
 */
public abstract class CommonAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {

    protected List<T> mDatas;
    protected final int itemLayoutResId;
    protected final Context mContext;
    /**
     * True while the list is flinging or touch-scrolling, and passed to convert so rows can skip
     * heavy work; going idle resets it and rebinds the visible rows.
     */
    protected boolean isScrolling;
    /**
     * A single slot, so each addOnScrollListener call replaces the previous listener.
     */
    private AbsListView.OnScrollListener listener;

    private CommonAdapter(Context context, int itemLayoutResId) {
        this.mContext = context;
        this.itemLayoutResId = itemLayoutResId;
        mDatas = new ArrayList<>();
    }

    public CommonAdapter(AbsListView absListView, int itemLayoutResId) {
        this(absListView.getContext(), itemLayoutResId);
        // Replaces any scroll listener already set on the list, so other code has to use
        // addOnScrollListener to keep receiving scroll events.
        absListView.setOnScrollListener(this);
    }

    private CommonAdapter(Context context, int[] layoutIds) {
        this.mContext = context;
        this.layoutIds = layoutIds;
        // Row type 0 uses the first layout, so the array must not be empty or this throws
        // ArrayIndexOutOfBoundsException.
        this.itemLayoutResId = layoutIds[0];
        mDatas = new ArrayList<>();
    }

    public CommonAdapter(AbsListView absListView, int[] layoutIds) {
        this(absListView.getContext(), layoutIds);
        absListView.setOnScrollListener(this);
    }

    private CommonAdapter(Context context, int itemLayoutResId, List<T> mDatas) {
        this.mContext = context;
        this.itemLayoutResId = itemLayoutResId;
        // A non-null list is kept by reference, not copied, so the caller's later changes to it
        // show after the next notify.
        this.mDatas = mDatas == null ? new ArrayList<T>() : mDatas;
    }

    public CommonAdapter(AbsListView absListView, int itemLayoutResId, List<T> mDatas) {
        this(absListView.getContext(), itemLayoutResId, mDatas);
        absListView.setOnScrollListener(this);
    }

    private CommonAdapter(Context context, int[] layoutIds, List<T> mDatas) {
        this.mContext = context;
        this.layoutIds = layoutIds;
        this.itemLayoutResId = layoutIds[0];
        this.mDatas = mDatas == null ? new ArrayList<T>() : mDatas;
    }

    public CommonAdapter(AbsListView absListView, int[] layoutIds, List<T> mDatas) {
        this(absListView.getContext(), layoutIds, mDatas);
        absListView.setOnScrollListener(this);
    }

    public void addOnScrollListener(AbsListView.OnScrollListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the given reference; getCount treats null as an empty list.
     */
    public void setData(List<T> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public void addData(List<T> mDatas) {
        if (mDatas != null) {
            this.mDatas.addAll(mDatas);
        }
        // Notifies even when the argument is null.
        notifyDataSetChanged();
    }

    public void addData(T data) {
        this.mDatas.add(data);
        notifyDataSetChanged();
    }

    /**
     * Builds a new list with the given items first, in argument order, then the existing ones. For
     * example, ts = a, b on [c] gives [a, b, c]. The old list is cleared, which also empties any
     * reference obtained earlier from getAllData.
     */
    public void addDataToFirst(T... ts) {
        final List<T> list = new ArrayList<>();
        for (T t : ts) {
            list.add(t);
        }
        list.addAll(getAllData());
        getAllData().clear();
        setData(list);
    }

    /**
     * Returns the live list; callers that mutate it must call notifyDataSetChanged themselves.
     */
    public List<T> getAllData() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // A position past the end yields null, which convert then receives.
        return position >= mDatas.size() ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Null for the single-layout constructors; otherwise it is indexed by row view type.
     */
    protected int[] layoutIds;

    @Override
    public int getViewTypeCount() {
        // Without layoutIds this falls back to BaseAdapter's single view type.
        return layoutIds == null ? super.getViewTypeCount() : layoutIds.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItemViewType is not overridden here, so BaseAdapter's 0 selects itemLayoutResId. A
        // subclass that overrides it must return values from 0 to layoutIds.length - 1 and needs
        // an int[] constructor.
        int viewTypeId = getItemViewType(position);
        ViewHolder holder = viewTypeId == 0 ? ViewHolder.getViewHolder(mContext,
                itemLayoutResId, position, convertView, parent) : ViewHolder.getViewHolder(mContext, layoutIds[viewTypeId], position,
                convertView, parent);
        convert(holder, getItem(position), isScrolling);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T t, boolean isScrolling);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // On idle, rows bound while isScrolling was true are rebound with the flag false.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            isScrolling = false;
            notifyDataSetChanged();
        } else {
            isScrolling = true;
        }

        // Forwarded after this adapter has updated its own state.
        if (listener != null) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listener != null) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
