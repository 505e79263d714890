/*
 * Makes a full-screen ViewPager and places it on top of the activity's content frame. The pages
 * are ImageViews built from the given resource ids, followed by the caller's final view. init
 * fills the page list that the inner adapter reads. The adapter adds a page to the pager when the
 * pager asks for that position and removes it when the pager drops it. The context must be an
 * Activity, because init casts it to reach the content frame.
 */
package com.zenvotra.common.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the first-launch guide: one full-screen page per image, followed by a last page supplied
 * by the caller (it carries the button that leaves the guide). The pager is laid over the
 * activity's whole content area.
 */
public class GuideContoler {

	/**
	 * Used to create the page views and, cast to Activity, to find the content frame; a
	 * non-Activity context makes init throw ClassCastException.
	 */
	private final Context mContext;
	private ViewPager mViewPager;
	/**
	 * Page order equals pager position: for example, three image ids give images at 0 to 2 and the
	 * last page at 3.
	 */
	private final List<View> mPages = new ArrayList<View>();

	public GuideContoler(Context context) {
		this.mContext = context;
	}

	public void init(int[] imageIds, View lastPage) {
		mPages.clear();
		for (int imageId : imageIds) {
			ImageView imageView = new ImageView(mContext);
			// FIT_XY stretches each image to fill the page and ignores its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(imageId);
			mPages.add(imageView);
		}
		// lastPage must have no parent yet, or the addView in instantiateItem throws.
		mPages.add(lastPage);

		mViewPager = new ViewPager(mContext);
		mViewPager.setAdapter(new GuidePagerAdapter());

		ViewGroup content = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
		// Added as the last child, so the pager draws over the existing content.
		content.addView(mViewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is returned as its own key, so an identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mPages.get(position);
			// The same view object is added here and removed in destroyItem, so it sits in the
			// container at most once at a time.
			container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
