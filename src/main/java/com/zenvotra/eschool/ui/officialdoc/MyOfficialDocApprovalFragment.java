/*
 * Shows one tab of document and meeting approvals for the query type passed in the fragment
 * arguments, loading them page by page from the "dp" service. loadDataAsync either stops paging,
 * because mTotal already covers the requested page, or hands an OfficialApprovalRecordsRunnable to
 * RESTUtil's executor. The runnable's Retrofit callback stores the total, marks the last page and
 * passes the rows to fillDataToAdapter, which also sends an OFFICIAL_APPROVAL_CHANGED broadcast.
 * The fragment registers with EventBus in initParams and unregisters in onDestroyView. A
 * DataChanged event for the same query type with a true result reloads the list.
 */
package com.zenvotra.eschool.ui.officialdoc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.base.fragment.BaseXListViewFragment;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.enums.DpStatusEnum;
import com.zenvotra.common.enums.OfficialDocTypeEnum;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.officedoc.MineApprovalInfoDto;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.eschool.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/** 我的审批 */
public class MyOfficialDocApprovalFragment extends
		BaseXListViewFragment<MineApprovalInfoDto> {

	/**
	 * Stays null when there is no arguments bundle. If the bundle lacks the key, it falls back to
	 * the WAIT value. It is used both as the request filter and to match incoming events.
	 */
	private String mQueryType;

	/**
	 * Total row count from the last successful response. It starts at 0 and is updated on each
	 * successful page.
	 */
	private int mTotal;

	@Override
	protected void initParams() {
		super.initParams();

		Bundle mBundle = getArguments();
		if (mBundle != null) {
			mQueryType = mBundle.getString("KEY_QUERY_TYPE",
					DpStatusEnum.WAIT.value());
		}
		// 注册事件监听器
		EventBus.getDefault().register(this);
	}

	@Override
	public int adapterLayoutId() {
		return R.layout.layout_official_approvel_item;
	}

	@Override
	public void loadDataAsync(int nextPage, int pageSize) {
		// Page 1 always requests. For nextPage 3, pageSize 10 and mTotal 20, 20 <= 20 holds, so no
		// request is made and an empty fill ends paging.
		if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
			setLoadAllData(true);
			fillDataToAdapter(null);
		} else {
			RESTUtil.getRest().executeTask(
					new OfficialApprovalRecordsRunnable(nextPage, pageSize));
		}
	}

	@Override
	public void fillAdapterData(ViewHolder mHolder,
			MineApprovalInfoDto item, boolean isScrolling) {
		String avatar = item.getAvatar();
		// An empty or null avatar falls back to the default drawable.
		if (TextUtils.isEmpty(avatar)) {
			mHolder.setImageResource(R.id.mytask_icon, R.drawable.info_moren);
		} else {
			mHolder.setImageIconUrl(R.id.mytask_icon, item.getAvatar(), 42);
		}

		// getType() must be non-null here. Any type other than DOCEMENT is labelled and coloured
		// as a meeting, and the same comparison drives the background and text colour below.
		mHolder.setText(R.id.mytask_title, item.getTitle())
				.setText(R.id.mytask_username, item.getBelongDept())
				.setText(R.id.mytask_title_new, item.getInitiatorName())
				.setText(R.id.mytask_time, item.getCreateDate())
				.setText(R.id.ask_for_leave_reason, item.getType()
						.value() == OfficialDocTypeEnum.DOCEMENT.value() ? "公文" : "会议");
		mHolder.setBackgroundRes(
				R.id.ask_for_leave_reason,
				item.getType()
						.value() == OfficialDocTypeEnum.DOCEMENT.value() ? R.drawable.corner_official_approval_docement
						: R.drawable.corner_official_approval_meeting);
		mHolder.setTextColor(R.id.ask_for_leave_reason, item.getType()
				.value() == OfficialDocTypeEnum.DOCEMENT.value() ? getResources().getColor(
				R.color.shape_color_docement) : getResources().getColor(
				R.color.shape_color_meeting));

		// Status 3 shows the task_revoke icon. Every other status hides it, which also clears a
		// recycled row.
		if (item.getStatus() == 3) {
			mHolder.setImageResource(R.id.mytask_state, R.drawable.task_revoke)
					.setVisible(R.id.mytask_state, true);
		} else {
			mHolder.setVisible(R.id.mytask_state, false);
		}

	}

	@Override
	public void onItemClick(MineApprovalInfoDto item) {
		// Passes the item id, this tab's query type and the literal "approve" as the title key.
		skipToActivity(OfficialDocApproveDetailActivity.class, new String[] {
				"KEY_LEAVE_ID", "KEY_QUERY_TYPE", "KEY_TITLE" }, new String[] {
				item.getId(), mQueryType, "approve" });
	}

	@Override
	public boolean enablePullRefresh() {
		return true;
	}

	@Override
	public boolean enablePullLoad() {
		return true;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 事件监听器， 更新页面，
	 * 
	 * @param event
	 */
	@Subscribe
	public void onEventMainThread(DataChanged<Bundle> event) {
		Bundle mBundle = event.getMsg();
		// A missing query type gives "", which never equals a real type. A missing result counts
		// as success. getMsg() must not be null.
		String queryType = mBundle.getString("KEY_QUERY_TYPE", "");
		boolean result = mBundle.getBoolean("KEY_TASK_RESULT", true);
		if (queryType.equals(mQueryType) && result) {
			loadData();
		}
	}

	// //////////////////////////////////////////////////我的审批
	private class OfficialApprovalRecordsRunnable implements Runnable {
		/**
		 * Captured when the runnable is built, so the request uses the page asked for even if
		 * paging state moves on.
		 */
		private int pageIndex;
		private int pageSize;

		private OfficialApprovalRecordsRunnable(int pageIndex, int pageSize) {
			this.pageIndex = pageIndex;
			this.pageSize = pageSize;
		}

		@Override
		public void run() {
			reqOfficialApprovalRecords(pageIndex, pageSize);
		}
	}

	/**
	 * 公文审批记录
	 */
	private void reqOfficialApprovalRecords(final int pageIndex,
			final int pageSize) {
		// With no cached login, nothing is requested and the adapter is not filled for this page.
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),
				LoginResp.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getAskForService(
					"dp");

			Call<ListResp<MineApprovalInfoDto>> mCall = mRestService
					.getOfficialDocApprovalList(mQueryType,
							"officialdoc", pageIndex, pageSize,
							mLoginResp.getAccessToken());
			mCall.enqueue(new retrofit.Callback<ListResp<MineApprovalInfoDto>>() {

				@Override
				public void onResponse(
						Response<ListResp<MineApprovalInfoDto>> response,
						Retrofit retrofit) {
					List<MineApprovalInfoDto> mAskForRecordInfos = null;
					if (response.isSuccess()) {
						ListResp<MineApprovalInfoDto> mListResp = response
								.body();
						if (mListResp != null) {
							// For a total of 25 at page 3 with a page size of 10, 25 <= 30 holds,
							// so this is the last page.
							mTotal = mListResp.getTotal();
							// 已加载到最后一页
							if (mTotal <= pageIndex * getPageSize()) {
								setLoadAllData(true);
							}
							mAskForRecordInfos = mListResp.getRows();
						}
					} else {
						// On an HTTP error the rows stay null, so an empty fill still ends the
						// loading state.
						ErrorParseHelper.parseErrorMsg(getContext(),
								response.errorBody());
					}
					fillDataToAdapter(mAskForRecordInfos);
				}

				@Override
				public void onFailure(Throwable throwable) {
					// Failure fills with null, so the list leaves its loading state.
					fillDataToAdapter(null);
					LogUtils.e("onFailure " + throwable.getLocalizedMessage());
				}
			});
		}
	}

	/**
	 * Every fill while attached, including an empty one, broadcasts OFFICIAL_APPROVAL_CHANGED so
	 * the activity refetches the tab counts.
	 */
	private void fillDataToAdapter(List<MineApprovalInfoDto> mAskForRecordInfos) {
		addDataToAdapter(mAskForRecordInfos);
		Intent intent = new Intent("OFFICIAL_APPROVAL_CHANGED");
		// Skips the broadcast once the fragment is detached and has no context.
		if (getContext() != null) {
			getContext().sendBroadcast(intent);
		}
	}
}
