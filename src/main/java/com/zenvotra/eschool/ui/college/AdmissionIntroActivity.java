/*
 * Intro screen for the Holland interest test. It shows a fixed description and instructions and
 * makes the start button visible. Pressing start opens the test screen, passing the title through,
 * and then closes this screen.
 */
package com.zenvotra.eschool.ui.college;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.eschool.R;

public class AdmissionIntroActivity extends BaseTitleActivity {

    private TextView tv_test_content,tv_explain;
    private Button btn_start;
    /**
     * Title received under KEY_TITLE, kept so it can be forwarded under the same key to the test
     * screen.
     */
    private String mTitle;

    /**
     * Leading full-width spaces indent each paragraph, and the blank lines between paragraphs come
     * from the doubled newlines.
     */
    private String content="　　霍兰德职业适应性测验(The Self-Directed Search，简称SDS)由美国著名职业指导专家 J·霍兰德(HOLLAND)编制。在几十年间经过一百多次大规模的实验研究，形成了人格类型与职业类型的学说和测验。 该测验能帮助被试者发现和确定自己的职业兴趣和能力专长, 从而科学地做出求职择业。\n\n　　霍兰德在其一系列关于人格与职业关系的假设的基础上，提出了六种基本的职业类型，即：实际型、研究型、艺术型、社会型、企业型、传统型。 霍兰德职业兴趣SDS测试一般是适合于高中生，通过此测试可以让高中生确定自己的兴趣爱好，给大学的专业选择提供参考。\n\n　　霍兰德职业兴趣SDS测试一般是适合于高中生，通过此测试可以让高中生确定自己的兴趣爱好，给大学的专业选择提供参考。";
    private String explain="指导语：请根据对每一题目的第一印象作答，不必仔细推敲，答案没有好坏、对错之分。根据自己的实际情况回答“是”或“否”";

    @Override
    public int centerLayoutId() {
        return R.layout.activity_admission_intro;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        tv_test_content= (TextView) findViewById(R.id.tv_questions);
        tv_explain= (TextView) findViewById(R.id.tv_explain);
        btn_start= (Button) findViewById(R.id.btn_start);
        btn_start.setVisibility(View.VISIBLE);
        tv_test_content.setText(content);
        tv_explain.setText(explain);
    }

    @Override
    public void initParams() {
        mTitle=getIntent().getStringExtra("KEY_TITLE");
        setMiddleTxt(mTitle);
    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {
        btn_start.setOnClickListener(this);
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {
        int id=v.getId();
        if(id==btn_start.getId()){
            // The test screen reads KEY_TITLE in its own initParams, so both the key and the value
            // must match. Calling finish removes the intro from the back stack, so going back from
            // the test does not return here.
            skipToActivity(AdmissionTestActivity.class,new String[]{"KEY_TITLE"},new String[]{mTitle});
            finish();
        }
    }
}
