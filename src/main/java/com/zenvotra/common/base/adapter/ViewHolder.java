/*
 * Inflates or reuses a list row for an adapter's getView and caches the row's child views by id.
 * getViewHolder stores the holder in the row's tag and returns it again, with the position
 * updated, for a recycled row of the same layout. The setters find each child through the cache,
 * cast it to the type they need, and return the holder so one item can be filled in a chain.
 */
package com.zenvotra.common.base.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseSmileUtils;
import com.zenvotra.common.util.PicassoUtil;

/**
 * 功能：通用的ViewHolder，缓存item中的View；setter都返回自身以便链式调用
 */
public class ViewHolder {

    private final SparseArray<View> mViews;
    private final View mConvertView;
    private final Context mContext;
    /**
     * Position the row was last bound to; updated on each reuse.
     */
    private int mPosition;
    /**
     * Layout the row was inflated from, compared on reuse; set by getViewHolder, not by the
     * constructor.
     */
    private int mLayoutId;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.mContext = context;
        this.mPosition = position;
        this.mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag is how getViewHolder finds this holder again from a recycled row.
        mConvertView.setTag(this);
    }

    /**
     * Reuses the holder kept in convertView's tag, but only when that row was inflated from the
     * same layout; otherwise a new row is inflated.
     */
    public static ViewHolder getViewHolder(Context context, int layoutId, int position, View convertView,
                                           ViewGroup parent) {
        // A missing row, a tag that is not a ViewHolder, or a row of another layout each gets a
        // fresh inflation, so adapters with several row types stay correct.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)
                || ((ViewHolder) convertView.getTag()).mLayoutId != layoutId) {
            ViewHolder holder = new ViewHolder(context, parent, layoutId, position);
            // Set after construction; if left at 0, every recycled row would fail the layout check
            // and be inflated again.
            holder.mLayoutId = layoutId;
            return holder;
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        // Reflects the latest getViewHolder call, so click handlers that read it later see the
        // current row.
        return mPosition;
    }

    /**
     * 通过viewId获取控件，找到后缓存
     */
    public <T extends View> T findViewById(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            // A missing id is stored as null, so the search repeats on later calls.
            mViews.put(viewId, view);
        }
        // Unchecked cast: a wrong target type fails with ClassCastException where the caller
        // assigns the result.
        return (T) view;
    }

    public <T extends View> T getView(int viewId) {
        return findViewById(viewId);
    }

    public ViewHolder setText(int viewId, String text) {
        TextView view = findViewById(viewId);
        view.setText(text);
        return this;
    }

    /**
     * Sets text in which the emoji codes show as their images.
     */
    public ViewHolder setCharSequenceText(int viewId, String text) {
        TextView view = findViewById(viewId);
        // BufferType.SPANNABLE keeps the text as a Spannable, so its spans stay editable.
        view.setText(EaseSmileUtils.getSmiledText(mContext, text), TextView.BufferType.SPANNABLE);
        return this;
    }

    public ViewHolder setProgress(int viewId, int progress) {
        ProgressBar view = findViewById(viewId);
        view.setProgress(progress);
        return this;
    }

    /**
     * Sets the button drawable of a check box or radio button.
     */
    public ViewHolder setCheckedBtn(int viewId, int drawableId) {
        CompoundButton view = findViewById(viewId);
        view.setButtonDrawable(drawableId);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView view = findViewById(viewId);
        view.setTextColor(color);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView view = findViewById(viewId);
        // colorRes is a resource id resolved through the context, unlike the raw ARGB value that
        // setTextColor takes.
        view.setTextColor(mContext.getResources().getColor(colorRes));
        return this;
    }

    public ViewHolder setBackgroundRes(int viewId, int backgroundRes) {
        // backgroundRes is a drawable or color resource id; setBackgroundColor takes the color
        // value itself.
        View view = findViewById(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    public ViewHolder setBackgroundColor(int viewId, int color) {
        View view = findViewById(viewId);
        view.setBackgroundColor(color);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ImageView view = findViewById(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /**
     * 加载头像类网络图片，失败时显示默认图标
     */
    public ViewHolder setImageIconUrl(int viewId, String url) {
        ImageView view = findViewById(viewId);
        PicassoUtil.getPicasso(mContext).loadIconUrl(url, view);
        return this;
    }

    /**
     * @param imageSize 图片裁剪成的边长（像素）
     */
    public ViewHolder setImageIconUrl(int viewId, String url, int imageSize) {
        ImageView view = findViewById(viewId);
        PicassoUtil.getPicasso(mContext).loadIconUrl(url, imageSize, view);
        return this;
    }

    /**
     * 加载图片类网络图片，失败时显示默认图片
     */
    public ViewHolder setImagePicUrl(int viewId, String url) {
        ImageView view = findViewById(viewId);
        PicassoUtil.getPicasso(mContext).loadPicUrl(url, view);
        return this;
    }

    /**
     * true显示，false为GONE
     */
    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = findViewById(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * true显示，false为INVISIBLE（保留位置）
     */
    public ViewHolder setInvisible(int viewId, boolean visible) {
        View view = findViewById(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public ViewHolder setEnable(int viewId, boolean enable) {
        View view = findViewById(viewId);
        view.setEnabled(enable);
        return this;
    }

    public ViewHolder setChecked(int viewId, boolean checked) {
        // The view must implement Checkable; any other type throws ClassCastException on the cast.
        View view = findViewById(viewId);
        ((Checkable) view).setChecked(checked);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = findViewById(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
