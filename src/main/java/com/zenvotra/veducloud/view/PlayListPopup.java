/*
 * Shows a popup list of ActionItem descriptions, highlights the selected row and reports taps to
 * an OnItemOnClickListener. addAction and cleanAction change the backing list and set a dirty
 * flag. show rebuilds the list adapter only while that flag is set, then places the window.
 * Tapping a row records it as selected, dismisses the popup and then calls the listener with the
 * item and its index.
 */
package com.zenvotra.veducloud.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvotra.common.util.AppUtil;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;

public class PlayListPopup  extends PopupWindow{
    private ListView mListView;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Set when the item list changes. show rebuilds the adapter only while it is true, and
     * rebuilding clears it.
     */
    private boolean mIsDirty;
    private Context mContext;
    private int popupGravity = Gravity.NO_GRAVITY;
    private OnItemOnClickListener mItemOnClickListener;
    /**
     * Row drawn in the selected state. It is updated by setSelectedIndex and by taps, and read
     * each time a row is drawn.
     */
    private int mSlectedIndex;
    private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

    public PlayListPopup(Context context) {
        super(context);
        init(context);
    }

    public PlayListPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayListPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor calls this. The content view must be inflated before initUI looks up the
     * list inside it. Focusable plus outside-touchable lets a tap outside the window dismiss it.
     */
    public void init(Context context) {
        mContext = context;
        setContentView(LayoutInflater.from(mContext).inflate(
                R.layout.layout_playlist_popwindow, null));
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.PopuWindow_Anim);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initUI();
    }

    /**
     * Does not mark the list dirty. The new index shows the next time rows are drawn.
     */
    public void setSelectedIndex(int index) {
        mSlectedIndex = index;
    }

    private void initUI() {
        mListView = (ListView) getContentView().findViewById(R.id.pop_listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id) {
                // Stores the tapped row before dismissing, so the next show highlights it. The
                // listener runs after dismiss.
                mSlectedIndex = index;
                dismiss();

                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(mActionItems.get(index),
                            index);
                }
            }
        });
    }

    public void show(View view) {
        if (mIsDirty) {
            populateActions();
        }
        int y = (int) mContext.getResources()
                .getDimension(R.dimen.min_size);
        mScreenWidth = AppUtil.getScreenWidth(mContext);
        mScreenHeight = AppUtil.getScreenHeight(mContext);
        // Places the window with no gravity at x = screen width minus the list's current width,
        // and y = the min_size dimension. A 1080-pixel screen and a 300-pixel list give x = 780.
        showAtLocation(view, popupGravity, mScreenWidth - mListView.getWidth(), y);
    }

    private void populateActions() {
        mIsDirty = false;

        // The adapter reads mActionItems directly rather than a copy, so count and rows follow the
        // list as it is at each layout.
        mListView.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                // A new row inflates the item layout and caches its title view in a tag. A
                // recycled row reads that cached holder back.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.layout_playlist_popwindow_item, null);
                    holder.title = (TextView) convertView
                            .findViewById(R.id.header_pop_title);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                ActionItem item = mActionItems.get(position);
                holder.title.setText(item.getDesc());
                holder.title.setSelected(position == mSlectedIndex);
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mActionItems.get(position);
            }

            @Override
            public int getCount() {
                return mActionItems.size();
            }
        });
    }

    public void addAction(ActionItem action) {
        // A null action is ignored and leaves the dirty flag unchanged.
        if (action != null) {
            mActionItems.add(action);
            mIsDirty = true;
        }
    }

    public void cleanAction() {
        // Clearing an already empty list leaves the flag alone, so the next show keeps the current
        // adapter.
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            mIsDirty = true;
        }
    }

    /**
     * Returns null for any index outside 0 to size - 1 instead of throwing.
     */
    public ActionItem getAction(int position) {
        if (position >= 0 && position < mActionItems.size())
            return mActionItems.get(position);
        return null;
    }

    public void setItemOnClickListener(
            OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    /**
     * Pairs the text shown in a row with a payload that the click listener can read back through
     * getRealData.
     */
    public static class ActionItem<T> {
        private String desc;
        private T realData;

        public ActionItem(String desc, T t) {
            this.desc = desc;
            this.realData = t;
        }

        public String getDesc() {
            return desc;
        }

        public T getRealData() {
            return realData;
        }

    }

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, final int position);
    }

    class ViewHolder {
        TextView title;
    }

}
