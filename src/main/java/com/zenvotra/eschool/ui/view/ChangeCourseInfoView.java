/*
 * Shows a side-by-side summary of a course swap between two parties: each side gets a name, a
 * course date and a course name, plus an optional edit icon. Every constructor runs init, which
 * inflates the layout into this LinearLayout and then caches the child views. The setters can
 * therefore be used as soon as the object exists. Each setter writes one child view and returns
 * this, so calls chain, as in setSelfName(a).setOtherName(b).
 */
package com.zenvotra.eschool.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.eschool.R;

/**
 * 调课变动信息
 */
public class ChangeCourseInfoView extends LinearLayout {

    /**
     * Child views are cached once by onViewCreated; the setters write into them directly and never
     * look them up again.
     */
    private TextView mSelfName, mOtherName;
    private TextView mSelfCourseDate, mOtherCourseDate;
    private TextView mSelfCourseName, mOtherCourseName;
    private ImageView mChangeCourseEdit;

    /**
     * All three constructors run the same init, so a view built in code and one inflated from XML
     * end up with identical children.
     */
    public ChangeCourseInfoView(Context context) {
        super(context);
        init();
    }

    public ChangeCourseInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChangeCourseInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // attachToRoot is true, so the layout's contents become children of this view, which lets
        // findViewById on this find them afterwards.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_courseinfo_view, this, true);
        setClickable(false);
        // Descendants can never take focus, even when this view has it; clicks still reach the
        // edit icon through its own listener.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Must follow the inflate call, because the lookups only succeed once the children exist.
        onViewCreated();
    }

    private void onViewCreated() {
        mSelfName = (TextView) findViewById(R.id.self_name);
        mOtherName = (TextView) findViewById(R.id.other_name);
        mSelfCourseDate = (TextView) findViewById(R.id.self_course_date);
        mOtherCourseDate = (TextView) findViewById(R.id.other_course_date);
        mSelfCourseName = (TextView) findViewById(R.id.self_course_name);
        mOtherCourseName = (TextView) findViewById(R.id.other_course_name);
        mChangeCourseEdit = (ImageView) findViewById(R.id.change_course_edit);
    }

    public ChangeCourseInfoView setSelfName(String selfName) {
        mSelfName.setText(selfName);
        return this;
    }

    public ChangeCourseInfoView setSelfNameColor(String selfNameColor) {
        // Color.parseColor takes strings such as "#3F51B5" or "#803F51B5" (alpha first) and throws
        // IllegalArgumentException for anything it cannot parse, so a bad color string breaks the
        // whole chain.
        mSelfName.setTextColor(Color.parseColor(selfNameColor));
        return this;
    }

    public ChangeCourseInfoView setOtherName(String otherName) {
        mOtherName.setText(otherName);
        return this;
    }

    public ChangeCourseInfoView setOtherNameColor(String otherNameColor) {
        mOtherName.setTextColor(Color.parseColor(otherNameColor));
        return this;
    }

    public ChangeCourseInfoView setSelfCourseDate(String selfCourseDate) {
        mSelfCourseDate.setText(selfCourseDate);
        return this;
    }

    public ChangeCourseInfoView setSelfCourseDateColor(String selfCourseDateColor) {
        mSelfCourseDate.setTextColor(Color.parseColor(selfCourseDateColor));
        return this;
    }

    public ChangeCourseInfoView setOtherCourseDate(String otherCourseDate) {
        mOtherCourseDate.setText(otherCourseDate);
        return this;
    }

    public ChangeCourseInfoView setOtherCourseDateColor(String otherCourseDateColor) {
        mOtherCourseDate.setTextColor(Color.parseColor(otherCourseDateColor));
        return this;
    }

    public ChangeCourseInfoView setSelfCourseName(String selfCourseName) {
        mSelfCourseName.setText(selfCourseName);
        return this;
    }

    public ChangeCourseInfoView setSelfCourseNameColor(String selfCourseNameColor) {
        mSelfCourseName.setTextColor(Color.parseColor(selfCourseNameColor));
        return this;
    }

    public ChangeCourseInfoView setOtherCourseName(String otherCourseName) {
        mOtherCourseName.setText(otherCourseName);
        return this;
    }

    public ChangeCourseInfoView setOtherCourseNameColor(String otherCourseNameColor) {
        mOtherCourseName.setTextColor(Color.parseColor(otherCourseNameColor));
        return this;
    }

    public ChangeCourseInfoView setChangeCourseEditListener(OnClickListener onClickListener) {
        // The listener goes on the icon alone; the rest of the view stays non-clickable.
        mChangeCourseEdit.setOnClickListener(onClickListener);
        return this;
    }

    public ChangeCourseInfoView setChangeCourseEditVisible(boolean aVisible) {
        // false uses GONE rather than INVISIBLE, so the hidden icon also gives up its layout
        // space.
        mChangeCourseEdit.setVisibility(aVisible ? VISIBLE : GONE);
        return this;
    }

}
