/*
 * Contract for one row type: supplies its layout, claims matching items, binds them.
 */
package com.base.baseadapter_recyclerview.base;

public interface ItemViewDelegate<T> {
    int getItemViewLayoutId();
    boolean isForViewType(T item, int position);
    void convert(RecyclerviewViewHolder holder, T t, int position);

}
