/*
 * Builds one TextView per SwipeMenuItem, left to right in list order, and reports clicks on them
 * by item index. The index travels as the TextView's view id: addItem sets it and onClick reads it
 * back. SwipeMenuLayout registers itself through setLayout, and a click is passed on only while
 * that layout reports an offset above 0.
 */
package library.swipemenu;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The row of buttons of one SwipeMenu, laid out from left to right behind a list row.
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

    private SwipeMenu mMenu;
    private SwipeMenuLayout mLayout;
    private OnSwipeItemClickListener onItemClickListener;

    public SwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        mMenu = menu;
        setOrientation(HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            addItem(items.get(i), i);
        }
    }

    private void addItem(SwipeMenuItem item, int index) {
        TextView title = new TextView(getContext());
        // The list index doubles as the view id, so onClick recovers it through v.getId(); the
        // first button gets id 0.
        title.setId(index);
        title.setGravity(Gravity.CENTER);
        title.setBackgroundDrawable(item.getBackground());
        // A null or empty title leaves the button with no text, showing only its background.
        if (!TextUtils.isEmpty(item.getTitle())) {
            title.setText(item.getTitle());
        }
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
        title.setTextColor(item.getTitleColor());
        title.setOnClickListener(this);
        addView(title, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
    }

    /**
     * Sum of the item widths, in pixels.
     */
    public int getMenuWidth() {
        // The widths are summed afresh on each call instead of being cached, so SwipeMenuLayout's
        // measure and clamp always see the items' current widths.
        int width = 0;
        for (SwipeMenuItem item : mMenu.getMenuItems()) {
            width += item.getWidth();
        }
        return width;
    }

    @Override
    public void onClick(View v) {
        // isOpen is true for any offset above 0, so a click on a half-slid menu is passed on too;
        // with no layout or no listener set, the click is dropped.
        if (onItemClickListener != null && mLayout != null && mLayout.isOpen()) {
            onItemClickListener.onItemClick(this, mMenu, v.getId());
        }
    }

    public SwipeMenu getMenu() {
        return mMenu;
    }

    public SwipeMenuLayout getLayout() {
        return mLayout;
    }

    public void setLayout(SwipeMenuLayout layout) {
        this.mLayout = layout;
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnSwipeItemClickListener {
        void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
    }
}
