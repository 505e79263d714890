/*
 * Fills one row per ZoneComments entry with avatar, sex icon, name, origin, time and text, where
 * any reply text is appended and emoticon codes become images. Rows are recycled through a
 * ViewHolder kept in each row view's tag. Tapping a name sends a broadcast with action
 * post_comment_action carrying the commenter's uid and nickname, for any receiver registered for
 * that action to use as the reply target.
 */
package com.zenvotra.common.zone.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.http.zone.ZoneComments;

import java.util.List;

/**
 * 动态详情的评论列表。点击评论人的名字发出 post_comment_action 广播（uid、name），详情页据此提示回复对象。
 */
public class PostAdapter extends BaseAdapter {

    private Context mContext;
    private List<ZoneComments> mListComment;

    /**
     * The list is kept by reference, not copied, so later changes to it appear once the adapter is
     * refreshed.
     */
    public PostAdapter(Context context, List<ZoneComments> list) {
        mContext = context;
        mListComment = list;
    }

    public List<ZoneComments> getmListComment() {
        return mListComment;
    }

    /**
     * Stores the list as given; the caller refreshes the adapter.
     */
    public void setmListComment(List<ZoneComments> mListComment) {
        this.mListComment = mListComment;
    }

    @Override
    public int getCount() {
        return mListComment.size();
    }

    @Override
    public ZoneComments getItem(int position) {
        return mListComment.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and shift when comments are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.post_comment_item, parent, false);
            holder = new ViewHolder();
            holder.mHeadIv = (ImageView) convertView.findViewById(R.id.post_comment_head);
            holder.mSexIv = (ImageView) convertView.findViewById(R.id.post_comment_sex);
            holder.mNameTv = (TextView) convertView.findViewById(R.id.post_comment_name);
            holder.mFromTv = (TextView) convertView.findViewById(R.id.post_comment_from);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.post_comment_time);
            holder.mContentTv = (TextView) convertView.findViewById(R.id.post_comment_content);
            // The holder stored in the tag spares later findViewById calls when this row view is
            // recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ZoneComments comment = mListComment.get(position);
        EaseUserUtils.setUserWebAvatar(mContext, comment.getAvatar(), holder.mHeadIv);
        // Sex value 1 selects the male icon; any other value, unknown ones included, selects the
        // other icon.
        holder.mSexIv.setImageResource(comment.getSex() == 1 ? R.drawable.sex_male : R.drawable.sex_formale);
        holder.mNameTv.setText(comment.getNickname());
        holder.mFromTv.setText(comment.getComeFrom());
        holder.mTimeTv.setText(comment.getTime());
        // A reply shows its own text after the comment.
        String content = comment.getContent();
        // Only a non-empty reply is appended, on a new line; content "Nice" with reply "Thanks"
        // shows as two lines, while a null or empty reply leaves the content alone.
        if (!TextUtils.isEmpty(comment.getResponseContent())) {
            content = content + "\n" + comment.getResponseContent();
        }
        // getSmiledText turns emoticon codes in the joined text into images before it is
        // displayed.
        holder.mContentTv.setText(EaseSmileUtils.getSmiledText(mContext, content));

        // A fresh listener is set on every bind, so a recycled row broadcasts the comment it now
        // shows, captured through the final local.
        holder.mNameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("post_comment_action");
                intent.putExtra("uid", comment.getUserId());
                intent.putExtra("name", comment.getNickname());
                mContext.sendBroadcast(intent);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView mHeadIv;
        ImageView mSexIv;
        TextView mNameTv;
        TextView mFromTv;
        TextView mTimeTv;
        TextView mContentTv;
    }
}
