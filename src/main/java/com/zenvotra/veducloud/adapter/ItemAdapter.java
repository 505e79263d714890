/*
 * Supplies one TextView per VeduCategoryClassify showing its name, with each item's position used
 * as its id.
 */
package com.zenvotra.veducloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvotra.common.http.model.VeduCategoryClassify;
import com.zenvotra.veducloud.R;

import java.util.List;

/**
 * 课程分类下的子分类网格，每格显示子分类名称
 */
public class ItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<VeduCategoryClassify> mData;

    public ItemAdapter(Context context, List<VeduCategoryClassify> data) {
        mContext = context;
        // The list is kept, not copied, so changes to it show after notifyDataSetChanged.
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public VeduCategoryClassify getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; otherwise the cell layout is inflated, and its root
        // must be a TextView for the cast to work.
        TextView nameTv = (TextView) convertView;
        if (nameTv == null) {
            nameTv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_classify_grid_cell, parent, false);
        }
        nameTv.setText(mData.get(position).getName());
        return nameTv;
    }
}
