/*
 * Builds a horizontal bottom bar with one tab per label in a string array. Each tab is an inflated
 * item holding a checkable label with a top icon and an indicator image. The icon set and the text
 * colours both depend on the client type. A click first notifies the registered
 * OnTabSelectedListener and then re-highlights the tabs through setTabsDisplay, and callers can
 * also set the selection and show or hide indicators. The first tab starts selected.
 */
package com.zenvotra.veducloud.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

public class VeduBottomTabWidget extends LinearLayout {
  private static final String TAG = VeduBottomTabWidget.class.getName();

  /**
   * These three lists are filled in the same order in init, so position i in each one refers to
   * the same tab.
   */
  private List<View> mViewList = new ArrayList<View>();
  private List<CheckedTextView> mCheckedList = new ArrayList<CheckedTextView>();
  private List<ImageView> mIndicateImgs = new ArrayList<ImageView>();

  private CharSequence[] mLabels;
  private int[] mDrawableIds;

  private OnTabSelectedListener mTabListener;

  public VeduBottomTabWidget(Context context) {
    super(context);
    init(context);
  }

  public VeduBottomTabWidget(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public VeduBottomTabWidget(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void init(Context context) {
    setOrientation(LinearLayout.HORIZONTAL);
    setBackgroundColor(Color.WHITE);

    mLabels = getResources().getStringArray(R.array.vedu_bottom_tab_labels);
    // Teacher clients get the teacher icon array and every other client type gets the student one.
    // The chosen array needs at least as many entries as there are labels, because the loop below
    // indexes it by label position.
    int arrayResId = AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)
        ? R.array.vedu_bottom_tab_resids : R.array.vedu_bottom_tab_resids_student;

    TypedArray typedArray = getResources().obtainTypedArray(arrayResId);
    int len = typedArray.length();
    mDrawableIds = new int[len];
    for (int i = 0; i < len; i++) {
      mDrawableIds[i] = typedArray.getResourceId(i, 0);
    }
    typedArray.recycle();

    LayoutInflater inflater = LayoutInflater.from(context);
    int size = mLabels.length;
    // Each tab starts with an equal share of the screen width, e.g. 1080 px over 4 labels gives
    // 270 px. Weight 1 then shares any leftover space equally among the tabs.
    int view_width = getResources().getDisplayMetrics().widthPixels / size;
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(view_width,
        LayoutParams.MATCH_PARENT);
    params.weight = 1;
    params.gravity = Gravity.CENTER;
    for (int i = 0; i < size; i++) {
      final int index = i;
      View view = inflater.inflate(R.layout.layout_bottom_tab_item, null); // 获取每一个Item的View对象

      CheckedTextView itemName = (CheckedTextView) view.findViewById(R.id.item_name);// 设置每一个Item的值
      itemName.setCompoundDrawablesWithIntrinsicBounds(0, mDrawableIds[i], 0, 0);
      itemName.setText(mLabels[i]);
      // setTabsDisplay matches tabs by this tag rather than by their list order.
      itemName.setTag(Integer.valueOf(index));
      
      addView(view, params);

      mViewList.add(view);
      mCheckedList.add(itemName);

      ImageView indicateImg = (ImageView) view.findViewById(R.id.indicate_img);
      mIndicateImgs.add(indicateImg);
      
      view.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mTabListener != null) {
            // Every tab here has a page, so the listener gets the same position as
            // setTabsDisplay below.
            mTabListener.onTabSelected(index);
          }
          setTabsDisplay(index);
        }
      });
    }

    setTabsDisplay(0);
  }

  public void setIndicateDisplay(int position, boolean visible) {
    int size = mIndicateImgs.size();
    // A position at or beyond the number of tabs is ignored.
    if (size > position) {
      ImageView indicateImg = mIndicateImgs.get(position);
      indicateImg.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Checks the tab whose tag equals index and unchecks all the others. Students get different
   * selected and unselected colours from other clients, with white for unselected text. An index
   * that matches no tab leaves every tab unchecked and logs nothing.
   */
  public void setTabsDisplay(int index) {
    int size = mCheckedList.size();
    for (int i = 0; i < size; i++) {
      CheckedTextView checkedTextView = mCheckedList.get(i);
      int tag = (Integer) checkedTextView.getTag();
      if (tag == index) {
        Log.i(TAG, mLabels[index] + " is selected...");
        checkedTextView.setChecked(true);
        checkedTextView.setTextColor(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)
            ? Color.parseColor("#307556") : Color.parseColor("#5dbdef"));
      } else {
        checkedTextView.setChecked(false);
        checkedTextView.setTextColor(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)
            ? Color.WHITE : Color.parseColor("#78777a"));
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    // A parent size counts only when its mode is EXACTLY, otherwise it is taken as 0. For example,
    // an EXACTLY width of 1080 with content measured at 900 yields 1080.
    int parentWidth = (widthMode == MeasureSpec.EXACTLY) ? widthSize : 0;
    int parentHeight = (heightMode == MeasureSpec.EXACTLY) ? heightSize : 0;

    int width = Math.max(getMeasuredWidth(), parentWidth);
    // Height is the largest of the measured content height, the background's intrinsic height and
    // an EXACTLY parent height.
    int height = Math.max(Math.max(getMeasuredHeight(), getBackground().getIntrinsicHeight()),
        parentHeight);
    setMeasuredDimension(width, height);
  }

  /**
   * Only one listener is kept, so a later call replaces the earlier one.
   */
  public void setOnTabSelectedListener(OnTabSelectedListener tabListener) {
    mTabListener = tabListener;
  }

  public interface OnTabSelectedListener {
    public void onTabSelected(int index);
  }
}
