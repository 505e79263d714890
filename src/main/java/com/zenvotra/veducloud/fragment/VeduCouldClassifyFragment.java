/*
 * Shows one label per category in a vertical scroll view beside a pager that has one page per
 * category. initWidget sets up the pager and adapter, then hands a runnable to RESTUtil's
 * executor, which requests the category list with the cached login token. When the list arrives
 * non-empty, showToolsView inflates the labels, highlights the first and attaches the adapter.
 * Label taps and swipes both go through the pager, and onPageSelected recolors the labels and
 * scrolls the selected one toward the middle of the scroll view. toolsList, toolsTextViews and
 * views share one index, so label i, view i and page i all belong to toolsList.get(i).
 */
package com.zenvotra.veducloud.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvotra.common.app.adapter.BaseFragmentPagerAdapter;
import com.zenvotra.common.base.fragment.BaseDataFragment;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.VeduCategoryClassify;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.widget.viewpager.MainViewPager;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class VeduCouldClassifyFragment extends BaseDataFragment implements ViewPager.OnPageChangeListener {

    /**
     * Created in initWidget and used by showToolsView to inflate one label layout per category.
     */
    private LayoutInflater inflater;

    /**
     * Set by the network callback; the adapter's getItem and getCount read it, so the adapter is
     * attached only after this list holds data.
     */
    private List<VeduCategoryClassify> toolsList;
    /**
     * Index-aligned with toolsList; changeTextColor recolors these and changeTextLocation measures
     * the matching entries of views.
     */
    private TextView[] toolsTextViews;
    private View[] views;
    private ScrollView scrollView;
    private MainViewPager mViewPager;
    private ClassifyAdapter classifyAdapter;

    /**
     * Last selected page; onPageSelected compares against it so recoloring and scrolling happen
     * only when the selection really moves.
     */
    private int mCurrIndex;
    /**
     * Pixel sizes cached on first use; 0 means not measured yet, so they are computed after layout
     * rather than in initWidget.
     */
    private int scrollViewHeight = 0;
    private int scrollViewMiddle = 0;

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_classify;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        mViewPager = (MainViewPager) view.findViewById(R.id.viewPager);
        scrollView = (ScrollView) view.findViewById(R.id.tools_scrlllview);
        mViewPager.setScrollEnabled(true);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(mCurrIndex);
        inflater = LayoutInflater.from(getContext());
        // The adapter is built now but attached in showToolsView, because getCount dereferences
        // toolsList.
        classifyAdapter = new ClassifyAdapter(getChildFragmentManager(), getContext());
        // The runnable carries the root view so the response callback can find the R.id.tools
        // container later.
        RESTUtil.getRest().executeTask(new mVeduCloudRunnable(view));
    }

    private class mVeduCloudRunnable implements Runnable {
        private View view;

        private mVeduCloudRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            reqVeduCloudList(view);
        }
    }

    /**
     * Without a cached LoginResp no request is made, so no labels or pages appear.
     */
    private void reqVeduCloudList(final View view) {

        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp != null) {
            RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
            Call<List<VeduCategoryClassify>> mCall = mRestService.getVeduCloudClassify(mLoginResp.getAccessToken());
            mCall.enqueue(new retrofit.Callback<List<VeduCategoryClassify>>() {

                @Override
                public void onResponse(Response<List<VeduCategoryClassify>> response, Retrofit retrofit) {
                    // The fragment may be detached by the time the response arrives; touching
                    // views or resources then would fail.
                    if (getActivity() == null) return;
                    // Starts as an empty list so the error path leaves a non-null value; a
                    // successful response replaces it with the body.
                    toolsList = new ArrayList<>();
                    if (response.isSuccess()) {
                        toolsList = response.body();
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    // Labels and the adapter are only set up for a non-empty list; otherwise the
                    // pager stays without an adapter.
                    if (toolsList != null && !toolsList.isEmpty()) {
                        showToolsView(view);
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    hideWaiting();
                }
            });
        }

    }

    private void showToolsView(View view) {
        LinearLayout toolsLayout = (LinearLayout) view.findViewById(R.id.tools);
        toolsTextViews = new TextView[toolsList.size()];
        views = new View[toolsList.size()];
        for (int i = 0; i < toolsList.size(); i++) {
            View view2 = inflater.inflate(R.layout.item_b_top_nav_layout, null);
            // The index doubles as the view id, which toolsItemListener passes straight to
            // setCurrentItem as the page number.
            view2.setId(i);
            view2.setOnClickListener(toolsItemListener);
            TextView textView = (TextView) view2.findViewById(R.id.text);
            textView.setText(toolsList.get(i).getName());
            toolsLayout.addView(view2);
            toolsTextViews[i] = textView;
            views[i] = view2;
        }
        changeTextColor(0);
        //设置适配器
        mViewPager.setAdapter(classifyAdapter);
        // The limit equals the category count, so every category page stays alive; with 5
        // categories, 5 pages on each side are kept.
        mViewPager.setOffscreenPageLimit(toolsList.size());
    }

    /**
     * Only changes the page; the resulting onPageSelected does the recoloring and scrolling.
     */
    private View.OnClickListener toolsItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(v.getId());
        }
    };

    @Override
    protected void initParams() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the pager in step with the reported position without re-selecting a page that is
        // already current.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
        if (mCurrIndex != position) {
            changeTextColor(position);
            changeTextLocation(position);
        }
        mCurrIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds one ClassifyItemFragment per category and passes that category to it as a
     * Serializable under KEY_RESULT.
     */
    private class ClassifyAdapter extends BaseFragmentPagerAdapter {

        public ClassifyAdapter(FragmentManager fm, Context mContext) {
            super(fm, mContext);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ClassifyItemFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_RESULT", toolsList.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return toolsList.size();
        }
    }

    /**
     * Every label except id gets the color_eee background and text_color_02 text. Label id gets a
     * gray background and green text for STUDENT clients, zone_bule otherwise. Requires
     * showToolsView to have filled toolsTextViews and id to be within it.
     */
    private void changeTextColor(int id) {
        for (int i = 0; i < toolsTextViews.length; i++) {
            if (i != id) {
                toolsTextViews[i].setBackgroundResource(R.color.color_eee);
                toolsTextViews[i].setTextColor(getResources().getColor(R.color.text_color_02));
            }
        }
        toolsTextViews[id].setBackgroundResource(R.color.gray);
        toolsTextViews[id].setTextColor(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                getResources().getColor(R.color.student_style_green) :
                getResources().getColor(R.color.zone_bule));
    }

    private void changeTextLocation(int clickPosition) {
        // Centres the label: label top minus half the scroll view height plus half the label
        // height. With top 400, label height 60 and scroll height 500, this gives 400 - 250 + 30 =
        // 180, putting the label's middle (430) at 180 + 250.
        int x = views[clickPosition].getTop() - getScrollViewMiddle() + getViewheight(views[clickPosition]) / 2;
        scrollView.smoothScrollTo(0, x);
    }

    private int getScrollViewMiddle() {
        // A measured value of 0 is treated as not cached, so the lookup repeats until layout gives
        // a non-zero height.
        if (scrollViewMiddle == 0) {
            scrollViewMiddle = getScrollViewheight() / 2;
        }
        return scrollViewMiddle;
    }

    private int getScrollViewheight() {
        if (scrollViewHeight == 0) {
            scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
        }
        return scrollViewHeight;
    }

    private int getViewheight(View view) {
        return view.getBottom() - view.getTop();
    }

}
