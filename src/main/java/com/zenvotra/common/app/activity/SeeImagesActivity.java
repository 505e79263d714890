/*
 * Shows a swipeable full-screen gallery of image URLs taken from the intent, starting at the given
 * index, with a "current/total" label. ImagesAdapter builds one PhotoView per page and loads it
 * with Picasso. It registers the activity as each page's tap listener, so a tap on any image
 * closes the screen. Page changes update the label through onPageSelected.
 */
package com.zenvotra.common.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 多图浏览：KEY_IMG_URL 为图片地址列表，KEY_ID 为首先显示的序号。点击图片关闭。
 */
public class SeeImagesActivity extends Activity implements ViewPager.OnPageChangeListener,
        PhotoViewAttacher.OnViewTapListener {

    private ViewPager mViewPager;
    private TextView mIndicator;
    private List<String> mImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_see_images);
        mViewPager = (ViewPager) findViewById(R.id.see_images_pager);
        mIndicator = (TextView) findViewById(R.id.see_images_indicator);

        // Unchecked cast of the serializable extra; a missing extra leaves an empty gallery.
        mImages = (List<String>) getIntent().getSerializableExtra("KEY_IMG_URL");
        if (mImages == null) {
            mImages = new ArrayList<String>();
        }
        int index = getIntent().getIntExtra("KEY_ID", 0);

        mViewPager.setAdapter(new ImagesAdapter());
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setCurrentItem(index);
        // The label reads getCurrentItem rather than index because ViewPager clamps an
        // out-of-range item. With 3 images and KEY_ID 5, the pager shows item 2 and the label
        // reads 3/3.
        showIndicator(mViewPager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // Positions are zero-based, so position 0 of 4 images shows 1/4.
        mIndicator.setText((position + 1) + "/" + mImages.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        showIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        finish();
    }

    private class ImagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnViewTapListener(SeeImagesActivity.this);
            String url = mImages.get(position);
            // A null or empty URL shows the default image without any request. A failed load falls
            // back to the same image.
            if (TextUtils.isEmpty(url)) {
                photoView.setImageResource(R.drawable.info_moren);
            } else {
                Picasso.with(SeeImagesActivity.this).load(url).error(R.drawable.info_moren).into(photoView);
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
