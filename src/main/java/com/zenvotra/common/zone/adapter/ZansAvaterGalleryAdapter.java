/*
 * RecyclerView adapter that shows a strip of avatar thumbnails for users who liked an entry. Each
 * entry's avatar URL is loaded through EaseUserUtils, except that an entry whose avatar is the
 * literal "more" shows a fixed "more" icon. A click listener set through setOnItemClickLitener is
 * attached to rows only when they are bound, so rows bound before it is set get no handler until
 * they are bound again.
 */
package com.zenvotra.common.zone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.http.zone.ZoneZanList;

import java.util.ArrayList;
import java.util.List;

public class ZansAvaterGalleryAdapter extends RecyclerView.Adapter<ZansAvaterGalleryAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<ZoneZanList> mDatas;
    private Context context;

    /**
     * 点击事件回调
     */
    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public List<ZoneZanList> getmDatas() {
        return mDatas;
    }

    public void setmDatas(List<ZoneZanList> mDatas) {
        this.mDatas = mDatas;
    }

    public ZansAvaterGalleryAdapter(Context context, List<ZoneZanList> list) {
        mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one so that getItemCount works. setmDatas does no such
        // replacement, so its caller must pass a non-null list.
        mDatas = list == null ? new ArrayList<ZoneZanList>() : list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.zans_avater_gallery_item,
                viewGroup, false);
       final ViewHolder viewHolder = new ViewHolder(view);

        // The image view is looked up once, when the holder is created, and kept in the holder so
        // binding does not search the layout again.
        viewHolder.mImg = (ImageView) view
                .findViewById(R.id.id_index_gallery_item_image);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // The "more" value marks a placeholder entry that shows a fixed icon instead of a web
        // avatar.
        if (!(mDatas.get(position).getAvatar()).equals("more")) {
            EaseUserUtils.setUserWebAvatar(context,mDatas.get(position).getAvatar(), viewHolder.mImg);

        } else {
            viewHolder.mImg.setImageResource(R.drawable.more);
        }
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position reported is the one captured when this row was bound.
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);

                }
            });

        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;

        public ViewHolder(View arg0) {
            super(arg0);
        }

    }

    /**
     * Receives the tapped row view and its bound adapter position.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

}
