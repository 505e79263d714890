/*
 * Declares an indicator that listens for ViewPager page changes and can bind to a pager,
 * optionally at a starting position, then be refreshed when data changes.
 */
package library.adver.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
  public static enum IndicatorType {
    DEFAULT, ANIM_LINE, ANIM_CIRCLE
  }

  void setViewPager(ViewPager view);

  void setCurrentItem(int item);

  void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

  void notifyDataSetChanged();

  void setViewPager(ViewPager view, int initialPosition);
}
