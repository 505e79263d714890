/*
 * Callbacks for swiping a RecyclerView item: when the swipe starts, each movement frame with its
 * canvas and offsets, the completed swipe, and the reset of the view.
 */
package com.zenvotra.eschool.ui.recyclerview.baserecycler.listener;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

public interface OnItemSwipeListener {
    void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos);
    void clearView(RecyclerView.ViewHolder viewHolder, int pos);
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos);
    void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive);
}
