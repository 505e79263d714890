/*
 * Supplies one slider page: getView inflates the slide layout, finds its image view, passes both
 * to the base class's bindEventAndShow, and then returns the inflated view.
 */
package com.zenvotra.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zenvotra.common.R;

import library.adver.slideview.BaseSliderView;

public class CarsouselView extends BaseSliderView {

	public CarsouselView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_default,null);
		ImageView target = (ImageView) v.findViewById(R.id.slider_image);
		bindEventAndShow(v, target);
		return v;
	}
}
