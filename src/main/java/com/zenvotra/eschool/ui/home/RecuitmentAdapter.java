package com.zenvotra.eschool.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvotra.eschool.R;

import java.util.List;

/**
 * 招聘职位的标签
 */
public class RecuitmentAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mData;

    public RecuitmentAdapter(Context context, List<String> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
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
            tagTv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.layout_tag_item, parent, false);
        }
        tagTv.setText(mData.get(position));
        return tagTv;
    }
}
