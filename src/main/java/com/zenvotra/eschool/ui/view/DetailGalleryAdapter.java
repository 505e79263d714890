/*
 * Binds a list of group members to RecyclerView rows, each with an avatar, a name and a status
 * icon that appears only for leaders and shows read or unread art. onCreateViewHolder inflates a
 * row and caches its child views in the ViewHolder once. onBindViewHolder fills them for each
 * position and, if a listener was set, forwards row clicks along with the position.
 */
package com.zenvotra.eschool.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.http.model.GroupSimpleInfo;
import com.zenvotra.eschool.R;

import java.util.ArrayList;
import java.util.List;

public class DetailGalleryAdapter extends RecyclerView.Adapter<DetailGalleryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    private List<GroupSimpleInfo.GroupUserInfo> mDatas;

    /**
     * A null list becomes an empty one, so getItemCount never sees null. A non-null list is kept
     * by reference, so the caller's later edits show up after a notify call.
     */
    public DetailGalleryAdapter(Context context, List<GroupSimpleInfo.GroupUserInfo> datats) {
        mInflater = LayoutInflater.from(context);
        if (datats == null) {
            mDatas = new ArrayList<GroupSimpleInfo.GroupUserInfo>();
        } else {
            mDatas = datats;
        }
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = mInflater.inflate(
                R.layout.activity_index_gallery_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view
                .findViewById(R.id.id_index_gallery_item_image);
        viewHolder.mTxt = (TextView) view
                .findViewById(R.id.id_index_gallery_item_text);
        viewHolder.mStatus = (ImageView) view.findViewById(R.id.iv_read_status);
        return viewHolder;
    }
    private Context context;

    @Override
    public void onBindViewHolder( ViewHolder viewHolder, int i) {
        EaseUserUtils.setUserWebAvatar(context, mDatas.get(i).getPhoto(), viewHolder.mImg);
        viewHolder.mTxt.setText(mDatas.get(i).getName());
        if (mDatas.get(i).isLeader()) {
            viewHolder.mStatus.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mStatus.setVisibility(View.GONE);
        }
        // The drawable is chosen from the read flag even when the icon is GONE; a non-leader who
        // has read still gets yidu, it just is not shown.
        viewHolder.mStatus.setImageResource(mDatas.get(i).isReadStatus() ? R.drawable.yidu : R.drawable.weidu);
        // pos is frozen at bind time for the anonymous listener below.
        final int pos = i;
        // The listener is read at bind time, so rows bound before setOnItemClickLitener was called
        // get no click handler until they are rebound.
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, pos);
                }
            });
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        TextView mTxt;
        ImageView mStatus;

        public ViewHolder(View view) {
            super(view);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int pos);
    }


}
