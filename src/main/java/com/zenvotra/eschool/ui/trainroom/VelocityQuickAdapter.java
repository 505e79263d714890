package com.zenvotra.eschool.ui.trainroom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * VelocityBaseAdapter inflating layoutId for new rows; subclasses fill each row in convert.
 * layoutId may be switched by a subclass in getItemViewType when it has several view types.
 */
public abstract class VelocityQuickAdapter<T> extends VelocityBaseAdapter<T> {

    protected int layoutId;

    public VelocityQuickAdapter(Context context, int layoutId, List<T> datas) {
        super(context, datas);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract <T> void convert(VelocityBaseAdapter.ViewHolder holder, T item, int position);
}
