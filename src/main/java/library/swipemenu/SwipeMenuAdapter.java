/*
 * Acts as a ListAdapter that delegates counts, items, ids, view types and observers to the wrapped
 * adapter. Each row view it returns is a SwipeMenuLayout holding the wrapped row and a menu view.
 * Menu-item taps come back through onItemClick, which looks up the row position stored on the
 * layout and reports it with the menu and item index.
 */
package library.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the list's own adapter so that each row comes inside a SwipeMenuLayout with the menu the
 * creator builds for it. Positions and items are those of the wrapped adapter.
 */
public class SwipeMenuAdapter implements WrapperListAdapter, SwipeMenuView.OnSwipeItemClickListener {

    private ListAdapter mAdapter;
    private Context mContext;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuClickListener mClickListener;

    public SwipeMenuAdapter(Context context, ListAdapter adapter, SwipeMenuCreator creator,
                            OnMenuClickListener listener) {
        mContext = context;
        mAdapter = adapter;
        mMenuCreator = creator;
        mClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        if (convertView == null) {
            // A new row gets its menu built once here, tagged with the row's view type so the
            // creator can give each type different items. The list recycles rows only among the
            // same view type, so a reused layout keeps a menu that fits.
            View contentView = mAdapter.getView(position, null, parent);
            SwipeMenu menu = new SwipeMenu(mContext);
            menu.setViewType(mAdapter.getItemViewType(position));
            if (mMenuCreator != null) {
                mMenuCreator.create(menu);
            }
            SwipeMenuView menuView = new SwipeMenuView(menu);
            menuView.setOnSwipeItemClickListener(this);
            layout = new SwipeMenuLayout(contentView, menuView);
        } else {
            layout = (SwipeMenuLayout) convertView;
            // A recycled row may have been left swiped open, so it is closed before it shows
            // another item.
            layout.closeMenu();
            // The wrapped adapter gets its own earlier row view back to reuse. Its content is
            // swapped only if the adapter returns a different view.
            View contentView = mAdapter.getView(position, layout.getContentView(), parent);
            if (contentView != layout.getContentView()) {
                layout.setContentView(contentView);
            }
        }
        // The position is stored on every call, so a menu tap reports the item the row shows now,
        // not the one it was built for.
        layout.setPosition(position);
        return layout;
    }

    @Override
    public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
        if (mClickListener != null) {
            // The listener is told first, then the row's menu slides closed.
            mClickListener.onMenuClick(view.getLayout().getPosition(), menu, index);
        }
        view.getLayout().smoothCloseMenu();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go straight to the wrapped adapter, so its change notifications reach the list
        // directly.
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }

    /**
     * position: the row's position in the wrapped adapter; index: the menu item tapped.
     */
    public interface OnMenuClickListener {
        void onMenuClick(int position, SwipeMenu menu, int index);
    }
}
