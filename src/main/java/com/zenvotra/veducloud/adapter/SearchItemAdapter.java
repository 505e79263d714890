/*
 * Supplies one TextView per keyword string and lets callers replace the list or put a new keyword
 * in front, notifying the adapter's observers after each change.
 */
package com.zenvotra.veducloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvotra.veducloud.R;

import java.util.List;

/**
 * 搜索历史 / 热门搜索的关键字标签
 */
public class SearchItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mData;

    public SearchItemAdapter(Context context, List<String> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty here, but the other methods use the list directly.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tagTv = (TextView) convertView;
        if (tagTv == null) {
            // The tag layout's root is cast to TextView, so it must be one.
            tagTv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_tag_item, parent, false);
        }
        tagTv.setText(mData.get(position));
        return tagTv;
    }

    /**
     * The list itself, so callers can change it in place.
     */
    public List<String> getAllData() {
        return mData;
    }

    /**
     * Uses the given list as the data (callers may pass the list this adapter already holds).
     */
    public void setData(List<String> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void addDataToFirst(String data) {
        // The newest keyword goes first; the list must not be null and must accept add.
        mData.add(0, data);
        notifyDataSetChanged();
    }
}
