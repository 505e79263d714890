/*
 * Abstract base activity that builds a shared title bar with a left image, a middle text and two
 * right images, and routes their clicks to abstract hooks. topLayoutId picks the bar layout by
 * client type, and onTopViewCreated looks up the four views, shows the activity title and
 * registers this activity as their click listener. onActivityCreated runs initParams, setListener
 * and setData in that order. The setters and showTopView use fields assigned in onTopViewCreated,
 * so they need that method to have run first.
 */
package com.zenvotra.veducloud;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotra.common.base.BaseActivity;
import com.zenvotra.common.base.WidgetDataListener;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.AppUtil;

public abstract class VeduTitleActivity extends BaseActivity implements View.OnClickListener, WidgetDataListener {
    private TextView     middleTxtView;
    private ImageView    leftImgView;
    private ImageView    rightImgView;
    private ImageView    rightTwoImgView;

    private View mTopView;

    @Override
    public int topLayoutId() {
        // Student clients get their own title layout and every other client type gets the default
        // one; both layouts must contain the four ids looked up below.
        ClientType type = AppUtil.getClientType(getContext());
        if (type.equals(ClientType.STUDENT)) {
            return R.layout.layout_veducloud_title_student;
        }
        return R.layout.layout_veducloud_title;
    }

    @Override
    public void onTopViewCreated(View rootView) {
        mTopView = rootView;
        leftImgView = (ImageView) findViewById(R.id.title_left_img);
        middleTxtView = (TextView) findViewById(R.id.title_middle);
        rightImgView = (ImageView) findViewById(R.id.title_right_img);
        rightTwoImgView = (ImageView) findViewById(R.id.title_right_img_two);
        // An empty or null title is shown as an empty string.
        middleTxtView.setText(TextUtils.isEmpty(getTitle()) ? "" : getTitle());
        leftImgView.setOnClickListener(this);
        rightImgView.setOnClickListener(this);
        rightTwoImgView.setOnClickListener(this);
    }

    @Override
    public int topCenterLayoutId() {
        return 0;
    }

    @Override
    public void onTopCenterViewCreated(View rootView) {

    }

    @Override
    public void onActivityCreated() {
        // Subclasses can rely on initParams having run before setListener, and on listeners being
        // in place before setData.
        initParams();
        setListener();
        setData();
    }

    public void showTopView(boolean showView) {
        // GONE also removes the bar from layout, so the content below takes up its space.
        mTopView.setVisibility(showView ? View.VISIBLE : View.GONE);
    }

    public void setLeftImgResource(int id) {
        leftImgView.setImageResource(id);
    }

    public void setMiddleTxt(String text) {
        middleTxtView.setText(text);
    }

    public void setRightImgResource(int id) {
        rightImgView.setImageResource(id);
    }

    public void setRightTwoImgResource(int id) {
        rightTwoImgView.setImageResource(id);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Views are matched by id, so if two of these views shared an id the earliest branch would
        // win. Only the left image hides the soft keyboard before its hook runs.
        if (id == leftImgView.getId()) {
            AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
            leftClick(v);
        } else if (id == rightImgView.getId()) {
            rightClick(v);
        } else if (id == rightTwoImgView.getId()) {
            rightTwoClick(v);
        } else {
            // Any other view that registers this activity as its click listener ends up here.
            onOtherClick(v);
        }
    }

    public abstract void onOtherClick(View v);

    public abstract void leftClick(View v);
    public abstract void rightClick(View v);
    public abstract void rightTwoClick(View v);
}
