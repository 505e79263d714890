/*
 * A clickable row with an icon, a title, a description, a "hot" marker and a right arrow, inflated
 * from layout_topicview. Construction inflates the layout, caches the child views, and defaults to
 * an oval icon with the hot marker shown. The icon comes either from a drawable resource or from a
 * URL through Picasso, which shows info_moren while loading and on error. A content URL can be
 * kept in the view's tag and read back later. Colors can be set from resource ids or from color
 * strings.
 */
package com.zenvotra.eschool.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.eschool.R;
import com.squareup.picasso.Picasso;

public class TopicView extends RelativeLayout {


    private CircleImageView mTopicIcon;

    private TextView mTopicTitle;

    private TextView mTopicDesc;

    private ImageView mArrowsRight;

    private ImageView mTopicHot;

    public TopicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_topicview, this, true);
        // Clickable, with descendant focus blocked, so the whole row takes taps and focus instead
        // of its children.
        setClickable(true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        onViewCreated();
    }

    private void onViewCreated() {
        mTopicIcon = (CircleImageView) findViewById(R.id.topic_icon);
        mTopicTitle = (TextView) findViewById(R.id.topic_title);
        mTopicHot = (ImageView) findViewById(R.id.topic_hot);
        mTopicDesc = (TextView) findViewById(R.id.topic_desc);
        mArrowsRight = (ImageView) findViewById(R.id.right_arrows);
        showCircleIcon(true);
        showTopicHot(true);
    }

    public void showCircleIcon(boolean show) {
        // true draws the icon as an oval, false as a rectangle.
        mTopicIcon.setDrawType(show ? CircleImageView.DrawType.OVAL : CircleImageView.DrawType.RECT);
    }

    public void setTopicIcon(int resId) {
        mTopicIcon.setImageResource(resId);
    }

    public void setTopicIcon(String loadUrl) {
        Picasso.with(getContext()).load(loadUrl).placeholder(R.drawable.info_moren).error(R.drawable.info_moren).into(mTopicIcon);
    }

    public void setTopicIcon(String loadUrl, int maxSize) {
        // Picasso scales the image to exactly maxSize by maxSize before showing it.
        Picasso.with(getContext()).load(loadUrl).resize(maxSize, maxSize).placeholder(R.drawable.info_moren).error(R.drawable.info_moren).into(mTopicIcon);
    }

    public void showTopicHot(boolean showTopicHot) {
        // INVISIBLE keeps the marker's space in the layout, unlike the arrow, which
        // setArrowsVisible makes GONE.
        mTopicHot.setVisibility(showTopicHot ? VISIBLE : INVISIBLE);
    }

    public void setTopicContentURL(String contentURL) {
        // The URL is stored as the view's tag, so any other setTag on this view replaces it.
        setTag(contentURL);
    }

    public String getTopicContentURL() {
        // With no tag set this returns an empty string, never null.
        return getTag() == null ? "" : getTag().toString();
    }

    public String getTopicTitleText() {
        return mTopicTitle.getText().toString();
    }

    public void setTopicTitleText(String title) {
        mTopicTitle.setText(title);
    }

    public String getTopicDescText() {
        return mTopicDesc.getText().toString();
    }

    public void setTopicDescText(String desc) {
        mTopicDesc.setText(desc);
    }

    public void setTopicTitleTextSize(int textSize) {
        // TextView.setTextSize with one argument uses sp units.
        mTopicTitle.setTextSize(textSize);
    }

    public void setTopicDescTextSize(int textSize) {
        mTopicDesc.setTextSize(textSize);
    }

    public void setTopicTitleTextColor(int color) {
        // color is a color resource id resolved through getResources.
        mTopicTitle.setTextColor(getResources().getColor(color));
    }

    public void setTopicDescTextColor(int color) {
        mTopicDesc.setTextColor(getResources().getColor(color));
    }

    public void setTopicTitleTextColor(String color) {
        // color is a string such as "#32bef8"; Color.parseColor throws IllegalArgumentException on
        // text it cannot parse.
        mTopicTitle.setTextColor(Color.parseColor(color));
    }

    public void setTopicDescTextColor(String color) {
        mTopicDesc.setTextColor(Color.parseColor(color));
    }

    public void setArrowsVisible(boolean visible) {
        mArrowsRight.setVisibility(visible ? VISIBLE : GONE);
    }

}
