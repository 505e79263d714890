/*
 * Callbacks for dragging a RecyclerView item: when the drag starts, each move from one holder's
 * position to another's, and when it ends.
 */
package com.zenvotra.eschool.ui.recyclerview.baserecycler.listener;

import android.support.v7.widget.RecyclerView;

public interface OnItemDragListener {
    void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);
    void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to);
    void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos);
}
