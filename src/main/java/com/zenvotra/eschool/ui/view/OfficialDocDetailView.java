/*
 * Presents an official document assignment as a read-only card: the user's avatar and name, a
 * state icon and document fields such as department, numbers, type, assignee, date, submitting
 * organization, copies, title, digest and remarks. Each constructor calls init, which inflates the
 * layout into this LinearLayout and then binds every field to its child view by id. After that,
 * each public setter writes one child and returns this, so the whole card can be filled in one
 * chain. The avatar goes through PicassoUtil.
 */
package com.zenvotra.eschool.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.common.util.PicassoUtil;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.eschool.R;

/**
 * 公文交办  详情
 */
public class OfficialDocDetailView extends LinearLayout {
    /**用户头像*/
    private CircleImageView UserIconCiv;
    /**用户名*/
    private TextView UserNameTv;
    /**任务状态*/
    private ImageView mAskForState;


    /**主办部门*/
    private TextView belongDeptTv;
    /**文号*/
    private TextView numTv;
    /**承办人姓名*/
    private TextView assigneeNameTv;
    /**公文类型*/
    private TextView docTypeTv;
    /**承办人接收公文编号*/
    private TextView receiveDocNoTv;
    /**承办日期*/
    private TextView assigneeDateTv;
    /**呈报单位*/
    private TextView inDocOrgTv;
    /**来文编号*/
    private TextView inDocNoTv;
    /**来文份数*/
    private TextView copiesTv;
    /**来文标题*/
    private TextView inDoctitleTv;
    /**来文摘要*/
    private TextView contentDigestTv;
    /**情况备注*/
    private TextView remarkTv;

    /**
     * Every construction path, from code or from XML, ends in the same init.
     */
    public OfficialDocDetailView(Context context) {
        super(context);
        init();
    }

    public OfficialDocDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OfficialDocDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflated with attachToRoot true, so the layout's views become this view's children and
        // the lookups in onViewCreated can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_officialr_detail, this, true);
        setClickable(false);
        // Descendants are barred from focus, keeping the card a single non-interactive block.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        onViewCreated();
    }

    /**
     * Runs only after inflation; each lookup binds one field to the view whose id matches it.
     */
    private void onViewCreated() {
        //civ_official_usericon
        UserIconCiv = (CircleImageView) findViewById(R.id.civ_official_usericon);
        //tv_official_username
        UserNameTv = (TextView) findViewById(R.id.tv_official_username);
        //tv_belongdept
        belongDeptTv = (TextView) findViewById(R.id.tv_belongdept);
        //tv_num
        numTv = (TextView) findViewById(R.id.tv_num);
        //tv_assignee_name
        assigneeNameTv = (TextView) findViewById(R.id.tv_assignee_name);
        //tv_doc_type
        docTypeTv = (TextView) findViewById(R.id.tv_doc_type);
        //tv_receive_docno
        receiveDocNoTv = (TextView) findViewById(R.id.tv_receive_docno);
        //tv_assignee_date
        assigneeDateTv = (TextView) findViewById(R.id.tv_assignee_date);
        //tv_indoc_org
        inDocOrgTv = (TextView) findViewById(R.id.tv_indoc_org);
        //tv_in_docno
        inDocNoTv = (TextView) findViewById(R.id.tv_in_docno);
        //tv_copies
        copiesTv = (TextView) findViewById(R.id.tv_copies);
        //tv_in_doctitle
        inDoctitleTv = (TextView) findViewById(R.id.tv_in_doctitle);
        //tv_content_digest
        contentDigestTv = (TextView) findViewById(R.id.tv_content_digest);
        //tv_remark
        remarkTv = (TextView) findViewById(R.id.tv_remark);
        // The state icon is bound last; setAskForState and setAskForStateGone are the only methods
        // that write to it.
        mAskForState = (ImageView) findViewById(R.id.iv_state);
    }

    /**
     * The URL and the avatar view go to PicassoUtil's loadIconUrl; the overload below adds a size
     * argument.
     */
    public OfficialDocDetailView setAskForUserIcon(String avatarUrl) {
        PicassoUtil.getPicasso(getContext()).loadIconUrl(avatarUrl, UserIconCiv);
        return this;
    }

    public OfficialDocDetailView setAskForUserIcon(String avatarUrl ,int size) {
        PicassoUtil.getPicasso(getContext()).loadIconUrl(avatarUrl,size, UserIconCiv);
        return this;
    }

    /**
     * Despite the AskFor name, this writes UserNameTv, which is bound to tv_official_username.
     */
    public OfficialDocDetailView setAskForUserName(String askForUserName) {
        UserNameTv.setText(askForUserName);
        return this;
    }

    public OfficialDocDetailView setBelongDept(String belongDept) {
        belongDeptTv.setText(belongDept);
        return this;
    }

    public OfficialDocDetailView setNum(String num) {
        numTv.setText(num);
        return this;
    }

    public OfficialDocDetailView setDocType(String docType) {
        docTypeTv.setText(docType);
        return this;
    }

    public OfficialDocDetailView setReceiveDocNo(String receiveDocNo) {
        receiveDocNoTv.setText(receiveDocNo);
        return this;
    }

    public OfficialDocDetailView setAssigneeDate(String assigneeDate) {
        assigneeDateTv.setText(assigneeDate);
        return this;
    }

    public OfficialDocDetailView setInDocOrg(String inDocOrg) {
        inDocOrgTv.setText(inDocOrg);
        return this;
    }

    public OfficialDocDetailView setAssigneeName(String assigneeName) {
        assigneeNameTv.setText(assigneeName);
        return this;
    }
    public OfficialDocDetailView setInDocNo(String inDocNo) {
        inDocNoTv.setText(inDocNo);
        return this;
    }
    public OfficialDocDetailView setCopies(String copies) {
        copiesTv.setText(copies);
        return this;
    }
    public OfficialDocDetailView setInDoctitle(String inDoctitle) {
        inDoctitleTv.setText(inDoctitle);
        return this;
    }
    public OfficialDocDetailView setContentDigest(String contentDigest) {
        contentDigestTv.setText(contentDigest);
        return this;
    }
    public OfficialDocDetailView setRemark(String remark) {
        remarkTv.setText(remark);
        return this;
    }

    /**
     * Swaps the image only and leaves visibility untouched, so after setAskForStateGone the icon
     * stays hidden.
     */
    public OfficialDocDetailView setAskForState(int resId) {
        mAskForState.setImageResource(resId);
        return this;
    }

    public OfficialDocDetailView setAskForStateGone() {
        mAskForState.setVisibility(GONE);
        return this;
    }

    /**
     * Wraps the value in a font tag after the key and three non-breaking spaces. The color is
     * given without '#': ("No.", "333333", "12") renders No. and then 12 in dark gray.
     */
    private Spanned parseToHtml(String key, String color, String value) {
        return Html.fromHtml(String.format("%s&nbsp;&nbsp;&nbsp;<font color='#%s'>%s</font>", key, color, value));
    }


}
