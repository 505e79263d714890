/*
 * Base activity that gives subclasses a shared title bar and an optional runtime permission gate.
 * When onTopViewCreated receives the title layout, its widgets are bound and their clicks routed
 * to the abstract leftClick, rightClick and onOtherClick. onActivityCreated applies student
 * styling when needed, runs the WidgetDataListener hooks and reads getPERMISSIONS. If permissions
 * are listed, each resume sends the user to PermissionsActivity while any is missing, and a denial
 * finishes the activity. Otherwise onResumePermissions runs, and a flag stops it firing twice
 * after a grant.
 */
package com.zenvotra.common.base;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.common.R;
import com.zenvotra.common.app.activity.PermissionsActivity;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.zone.utils.PermissionsChecker;

/**
 * 标题父类
 */
public abstract class BaseTitleActivity extends BaseActivity implements View.OnClickListener, WidgetDataListener {
    /**
     * Request code that ties the PermissionsActivity result back to this class; onActivityResult
     * ignores results with other codes.
     */
    private static final int REQUEST_CODE = 2130;
    /**
     * Filled from getPERMISSIONS in onActivityCreated; null or empty turns the permission check
     * off and leaves mPermissionsChecker null.
     */
    protected String PERMISSIONS[];
    private View mTopView;
    private PermissionsChecker mPermissionsChecker;
    /**
     * Set when a granted result has already called onResumePermissions; Android delivers
     * onActivityResult before the following onResume, which reads and clears this flag.
     */
    private boolean mPermissionsResultHandled;

    @Override
    public int topLayoutId() {
        return R.layout.layout_common_title;
    }

    private ImageView leftImgView;
    private TextView leftTxtView;
    private Button leftBtnView;
    private TextView middleTxtView;
    private Button rightBtnView;
    private ImageView rightImgView;
    private LinearLayout BgLayout;

    @Override
    public void onTopViewCreated(View rootView) {
        mTopView = rootView;
        initTopWidget(rootView);
    }

    /**
     * Binds every title widget and makes this activity the click listener of the five side views;
     * every show, hide, set and setStudentTitle call dereferences these fields, so it must run
     * first.
     */
    private void initTopWidget(View rootView) {
        leftImgView = (ImageView) rootView.findViewById(R.id.title_left_img);
        leftTxtView = (TextView) rootView.findViewById(R.id.title_left_txt);
        leftBtnView = (Button) rootView.findViewById(R.id.title_left_btn);
        middleTxtView = (TextView) rootView.findViewById(R.id.title_middle);
        rightBtnView = (Button) rootView.findViewById(R.id.title_right_btn);
        rightImgView = (ImageView) rootView.findViewById(R.id.title_right_img);
        BgLayout = (LinearLayout) rootView.findViewById(R.id.commonn_layout);

        leftImgView.setOnClickListener(this);
        leftTxtView.setOnClickListener(this);
        leftBtnView.setOnClickListener(this);
        rightImgView.setOnClickListener(this);
        rightBtnView.setOnClickListener(this);

        // A null or empty activity title shows as an empty string.
        middleTxtView.setText(TextUtils.isEmpty(getTitle()) ? "" : getTitle());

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
        // Student styling is applied before the subclass hooks, so colours those hooks set win.
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            setStudentTitle();
        }
        // Hook order is initParams, setListener, setData; BaseXListViewActivity needs the Handler
        // from initParams before setData starts loading.
        initParams();
        setListener();
        setData();

        PERMISSIONS = getPERMISSIONS();
        // The checker exists only for a non-empty list, the same condition onResume tests before
        // using it.
        if (null != PERMISSIONS && PERMISSIONS.length > 0) {
            mPermissionsChecker = new PermissionsChecker(this);
        }
    }

    public void showTopView(boolean isVisible) {
        mTopView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Showing the image also shows its text and hides the left button, keeping the two styles
     * exclusive.
     */
    public void showLeftImg() {
        leftImgView.setVisibility(View.VISIBLE);
        leftTxtView.setVisibility(View.VISIBLE);
        hideLeftBtn();
    }

    private void hideLeftImg(int visible) {
        leftImgView.setVisibility(visible);
        leftTxtView.setVisibility(visible);
    }

    public void showLeftBtn() {
        hideLeftImg(View.GONE);
        leftBtnView.setVisibility(View.VISIBLE);
    }

    private void hideLeftBtn() {
        leftBtnView.setVisibility(View.GONE);
    }


    public void showRightImg() {
        rightImgView.setVisibility(View.VISIBLE);
        hideRightBtn();
    }

    private void hideRightImg(int visible) {
        rightImgView.setVisibility(visible);
    }

    public void showRightBtn() {
        hideRightImg(View.GONE);
        rightBtnView.setVisibility(View.VISIBLE);
    }

    private void hideRightBtn() {
        rightBtnView.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the hidden views' layout space, whereas switching between image and button
     * uses GONE.
     */
    public void hideLeft() {
        hideLeftImg(View.INVISIBLE);
        hideLeftBtn();
    }

    public void hideRight() {
        hideRightImg(View.INVISIBLE);
        hideRightBtn();
    }

    public void setLeftImgResource(int ImgId) {
        leftImgView.setImageResource(ImgId);
    }

    public void setLeftBtnTxt(String txt) {
        leftBtnView.setText(txt);
    }

    public void setLeftBtnBackground(int btnId) {
        leftBtnView.setBackgroundResource(btnId);
    }

    public void setMiddleTxt(String txt) {

        middleTxtView.setText(txt);
    }

    public void setRightImgResource(int ImgId) {

        rightImgView.setImageResource(ImgId);
    }

    public void setRightBtnTxt(String txt) {
        rightBtnView.setText(txt);
    }

    public void setRightBtnBackground(int btnId) {
        rightBtnView.setBackgroundResource(btnId);
    }

    public void setLeftBtnTxtColor(int color) {
        leftBtnView.setTextColor(color);
    }

    public void setRightBtnTxtColor(int color) {
        rightBtnView.setTextColor(color);
    }

    public void setMiddleTxtColor(int color) {
        middleTxtView.setTextColor(color);
    }

    /**
     * Switches the bar background, left arrow and text colours to the student palette.
     */
    public void setStudentTitle() {
        BgLayout.setBackgroundResource(R.drawable.selector_common_title_bg_color_student);
        setLeftImgResource(R.drawable.arrow_left_green);
        setLeftBtnTxtColor(getResources().getColor(R.color.student_style_green));
        setRightBtnTxtColor(getResources().getColor(R.color.student_style_green));
        setMiddleTxtColor(getResources().getColor(R.color.text_color_01));
    }

    /**
     * Dispatch compares view ids, so any other view that uses this listener reaches onOtherClick.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == leftImgView.getId() || viewId == leftTxtView.getId()) {
            // The keyboard is closed before leftClick for all three left views; right clicks leave
            // it open.
            AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
            leftClick(v);
        } else if (viewId == leftBtnView.getId()) {
            AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
            leftClick(v);
        } else if (viewId == rightImgView.getId()) {
            rightClick(v);
        } else if (viewId == rightBtnView.getId()) {
            rightClick(v);
        } else {
            onOtherClick(v);
        }
    }

    public abstract void leftClick(View v);

    public abstract void rightClick(View v);

    public abstract void onOtherClick(View v);

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset on every resume, so it suppresses only the first resume after a grant.
        boolean resultHandled = mPermissionsResultHandled;
        mPermissionsResultHandled = false;
        if (null != PERMISSIONS && PERMISSIONS.length > 0) {
            // While any permission is missing, each resume relaunches PermissionsActivity and
            // holds back onResumePermissions.
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
            } else if (!resultHandled) {
                // Example: after a grant, onActivityResult called onResumePermissions and set the
                // flag, so this resume sees true and skips a second call.
                onResumePermissions();
            }
        } else {
            onResumePermissions();
        }
    }

    /**
     * Subclass hook run on resume once all requested permissions are held; empty by default.
     */
    protected void onResumePermissions() {

    }

    /**
     * Override to list required permissions; the default null disables the check.
     */
    protected String[] getPERMISSIONS() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 1: permissions denied, 0: permissions granted
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        } else if (requestCode == REQUEST_CODE
                && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
            mPermissionsResultHandled = true;
            onResumePermissions();
        }
    }


}
