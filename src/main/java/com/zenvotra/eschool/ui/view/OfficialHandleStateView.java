/*
 * Shows the approval trail of an official document as a header image above a list of handling
 * steps. setListState passes DpNode records to the inner adapter. Its convert fills each row with
 * department, approver in parentheses, status text and colour, advice and date. A row's reason
 * area is shown, and can be clicked, only when the node has advice or a non-empty cc list. Tapping
 * it opens OfficialDocAdviceDetailActivity with that node. Both public setters return the view so
 * calls chain.
 */
package com.zenvotra.eschool.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.enums.ApprovalResultEnum;
import com.zenvotra.common.http.officedoc.DpNode;
import com.zenvotra.eschool.R;
import com.zenvotra.eschool.ui.officialdoc.OfficialDocAdviceDetailActivity;

import java.util.List;

public class OfficialHandleStateView extends RelativeLayout {

	private ImageView mStateHover;

	private StateDataAdapter madapter;

	private MyListView stateList;

	public OfficialHandleStateView(Context context) {
		super(context);
		init();
	}

	public OfficialHandleStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OfficialHandleStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_official_handle_state, this, true);
		setClickable(false);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		onViewCreated();
	}

	private void onViewCreated() {
		mStateHover = (ImageView) findViewById(R.id.state_hover);
		stateList = (MyListView) findViewById(R.id.official_listview);
		madapter = new StateDataAdapter(stateList, R.layout.layout_official_handle_state_item);
		stateList.setAdapter(madapter);
	}

	/**
	 * resId is a drawable resource id shown in the header image.
	 */
	public OfficialHandleStateView setAskForStateHover(int resId) {
		mStateHover.setImageResource(resId);
		return this;
	}

	public OfficialHandleStateView setListState(List<DpNode> dpNode) {
		// Null or empty input keeps whatever rows the adapter already holds.
		if (dpNode != null && !dpNode.isEmpty()) {
			madapter.setData(dpNode);
		}
		return this;
	}

	private class StateDataAdapter extends CommonAdapter<DpNode> {

		public StateDataAdapter(AbsListView mListView, int mLayoutId) {
			super(mListView, mLayoutId);
		}

		@Override
		public void convert(ViewHolder mHolder, final DpNode item, boolean isScrolling) {
			// Status colour is blue #32bef8 only for HANDLING; every other status is shown in
			// red-orange #ef4219. The device icon appears when the node has attachments or cc
			// entries, even if there is no advice.
			mHolder.setText(R.id.state_type, item.getBelongDept())
					.setText(R.id.state_type_name, "  (" + item.getApprovalUserName() + ")")
					.setText(R.id.state_result, item.getStatus().parse())
					.setText(R.id.state_handle_reason, item.getAdvice()).setText(R.id.state_handle_date, item.getHandleDate())
					.setTextColor(R.id.state_result, item.getStatus() == ApprovalResultEnum.HANDLING ? Color.parseColor("#32bef8") : Color.parseColor("#ef4219"))
					.setVisible(R.id.iv_open_device, (item.getAttachment() != null && !item.getAttachment().isEmpty()) || (item.getCc() != null && !item.getCc().isEmpty()))
					.setVisible(R.id.state_reason_parent, !TextUtils.isEmpty(item.getAdvice()) || (item.getCc() != null && !item.getCc().isEmpty())).setEnable(R.id.state_reason_parent, !TextUtils.isEmpty(item.getAdvice()) || (item.getCc() != null && !item.getCc().isEmpty()))
					.setOnClickListener(R.id.state_reason_parent, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getContext(), OfficialDocAdviceDetailActivity.class);
							// item is final, so each row's listener keeps its own node. Passing it
							// through putExtra requires DpNode to be Serializable or Parcelable.
							intent.putExtra("KEY_DATE", item);
							getContext().startActivity(intent);
						}
					});

		}

	}

}
