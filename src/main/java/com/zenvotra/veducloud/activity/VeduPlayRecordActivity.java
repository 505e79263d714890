/*
 * Shows the signed-in user's course play records as a paged list with pull refresh and pull load,
 * plus an edit mode for deleting several records at once. Paging goes from loadDataAsync through
 * CourseRunnable to reqCourseRecoredList, whose response sets mTotal, and mTotal gates later page
 * requests. The right button toggles mEditMode, which fillAdapterData reads to show the row
 * checkboxes. Row taps and select-all keep each item's checked flag and mCheckedData in step.
 * Delete joins the selected course ids into mCourseIds, asks for confirmation, then
 * DeleteRecoredRunnable sends them and a success response leaves edit mode and refreshes.
 */
package com.zenvotra.veducloud.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvotra.common.base.BaseXListViewActivity;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.CourseInfoResp;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.ResultResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.BtnClickUtils;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.FunctionShowPopupWindow;
import com.zenvotra.common.util.SkipActivity;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class VeduPlayRecordActivity extends BaseXListViewActivity<CourseInfoResp>{
	/**
	 * Read by fillAdapterData for checkbox visibility and by onItemClick to choose between
	 * toggling a row and opening its detail screen.
	 */
	private boolean mEditMode = false;// 是否属于编辑模式
	private LinearLayout mBottomParent;
	private TextView mBottomSelect, mBottomDelete;
	/**
	 * Total record count from the last list response; stays 0 until the first page returns, so
	 * only page 1 can be requested before then.
	 */
	private int mTotal;
	private boolean mSlelectAll = false;
	/**
	 * Records the user has ticked; its order is the order of course ids sent to the delete
	 * request.
	 */
	private List<CourseInfoResp> mCheckedData = new ArrayList<CourseInfoResp>();
	/**
	 * Comma-joined course ids built on each delete tap and read later by deleteRecoredFavorite
	 * when the request actually runs.
	 */
	private String mCourseIds = "";
	
	@Override
	public boolean enablePullRefresh() {
		return true;
	}

	@Override
	public boolean enablePullLoad() {
		return true;
	}


	@Override
	public void onCenterViewCreated(View view) {
		super.onCenterViewCreated(view);
		mBottomParent = (LinearLayout) findViewById(R.id.bottom_parent);
		mBottomSelect = (TextView) findViewById(R.id.bottom_select_action);
		mBottomDelete = (TextView) findViewById(R.id.bottom_todo_action);
		
		// Logs an analytics event each time this screen's center view is built.
		EventUtil.setMobclickAgentEvent(this,
				UMengDataDistribution.ES_ELN_HISTORY.name(),
				UMengDataDistribution.ES_ELN_HISTORY.value());
		// Student clients get a dark green click background on both bottom buttons; other client
		// types keep the layout's default.
		if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
			mBottomSelect.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
			mBottomDelete.setBackgroundResource(R.drawable.common_item_click_dark_green_selector);
		}
	}

	
	@Override
	public void initParams() {
		super.initParams();
		showRightBtn();
		
		setRightBtnTxt("编辑");
	}

	
	@Override
	public void setListener() {
		super.setListener();
		mBottomDelete.setOnClickListener(this);
		mBottomSelect.setOnClickListener(this);
	}

	@Override
	public void rightClick(View v) {
		super.rightClick(v);
		
		// Each toggle starts from an empty selection and resets the select-all state, so a new
		// edit session never inherits an earlier selection list.
		mCheckedData.clear();
		mEditMode = !mEditMode;
		setRightBtnTxt(mEditMode ? "取消" : "编辑");
		mBottomParent.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
		mSlelectAll = false;
		mBottomSelect.setText("全选");
		// Rows must be rebound so fillAdapterData shows or hides the checkboxes for the new mode.
		getAdapter().notifyDataSetChanged();
		if (!mEditMode) {
			// Leaving edit mode also clears every item's checked flag, so the boxes start unticked
			// next time.
			setDataAllIsChecked(false);
	        System.out.println(Arrays.toString(mCheckedData.toArray()));
			return;
		}
	}

	@Override
	public void onOtherClick(View v) {
		super.onOtherClick(v);
		
		 int id = v.getId();
	        if(id == mBottomSelect.getId()){//全选与取消
	        	// Select-all flips between marking every loaded item and clearing all marks, and
	        	// mCheckedData is replaced to match the adapter's full data.
	        	mSlelectAll = ! mSlelectAll;
	        	mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
	        	setDataAllIsChecked(mSlelectAll); 
	        	if(mSlelectAll){
	        		mCheckedData.clear();
	        		mCheckedData.addAll(getAdapter().getAllData());
	        	}else{
	        		mCheckedData.clear();
	        	}
	        }else if(id == mBottomDelete.getId()){
	        	// Rebuilt from scratch on each tap. For checked ids a, b and c the loop gives
	        	// "a,b,c", with no trailing comma because the last element is appended without
	        	// one.
	        	mCourseIds="";
	        	for(int i=0;i<mCheckedData.size();i++){
	        		if(i<mCheckedData.size()-1){
	    				mCourseIds =mCourseIds + mCheckedData.get(i).getCourseId()+",";
	    				}else if(i==mCheckedData.size()-1){
	    					mCourseIds =mCourseIds +mCheckedData.get(i).getCourseId();
	    				}
	        		}
	        	// An empty selection produces an empty string, which shows a prompt instead of the
	        	// confirmation popup.
	        	if(mCourseIds.equals("")||mCourseIds==null){
	        		ToastManager.getInstance(getContext()).show("请选择你需要删除的播放记录");
	        	}else{
	        		 showRevokePopup();
	        	}
	        } 
	}

	
	private void showRevokePopup() {
		// The delete request is only queued when the popup's chooseTwo action fires; closing it
		// any other way sends nothing.
		FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext()) {

			@Override
			public void chooseTwo() {
				super.chooseTwo();
				RESTUtil.getRest().executeTask(new DeleteRecoredRunnable());
			}
		};
		popupWindow.setTitle("提示");
		popupWindow.setContent("当前选项是否全部删除?");
		// Casting getContext() to Activity requires the context to be this activity; its decor
		// view is the popup anchor.
		popupWindow.show(((Activity)getContext()).getWindow().getDecorView());
	}

	/**
     * 将全部数据设为选中或未选中
     */
	private void setDataAllIsChecked(boolean isChecked) {
		for(CourseInfoResp bean:getAdapter().getAllData()){
			bean.setChecked(isChecked);
		}
		getAdapter().notifyDataSetChanged();
	}

	
	@Override
	public int adapterLayoutId() {
		return R.layout.layout_vedu_collection_item;
	}

	
	@Override
	public void loadDataAsync(int nextPage, int pageSize) {
		// Page 1 is always requested. A later page is requested only if records remain past the
		// previous pages. For example, with mTotal 25 and pageSize 10, page 3 asks because 25 >
		// 20, while page 4 stops because 25 > 30 is false.
		if (1 == nextPage || mTotal > ((nextPage - 1) * pageSize)) {
			// 联网请求网络数据
			RESTUtil.getRest().executeTask(new CourseRunnable(nextPage, pageSize));
        }else{
        	setLoadAllData(true);
        	showNoDataLayout();
        }
	}

	
	@Override
	public void fillAdapterData(ViewHolder mHolder, CourseInfoResp item,
			boolean isScrolling) {
		// The scope text is the chapter count plus "课时，" and the course time, and the date slot
		// shows the view count with "人学习".
		mHolder.setText(R.id.video_title, item.getName())
				.setImagePicUrl(R.id.video_pic, item.getPhotoUrl())
				.setText(R.id.video_used_scope,item.getChapterNum()+"课时，"+item.getCourseTime())
				.setText(R.id.video_date, item.getView()+"人学习")
				.setInvisible(R.id.video_used_scope, false)
				.setVisible(R.id.video_item_checkbox, mEditMode)
				.setChecked(R.id.video_item_checkbox, item.isChecked);
		
	}

	
	@Override
	public void onItemClick(CourseInfoResp item) {
		
	}

	/**
	 * A fast double tap is ignored. In edit mode a tap toggles the row's checkbox instead of
	 * opening the course.
	 */
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		if(!BtnClickUtils.isFastDoubleClick()){
			CourseInfoResp item = (CourseInfoResp) parent.getItemAtPosition(position);
			if (item != null) {
				if (mEditMode) {
					CheckBox mBox = (CheckBox) view.findViewById(R.id.video_item_checkbox);
					// The checkbox state is flipped first and then copied to the item, so the item
					// flag, the box and mCheckedData all agree before the rows are rebound.
					mBox.setChecked(!mBox.isChecked());
					item.setChecked(mBox.isChecked());
					if(mBox.isChecked()){
						mCheckedData.add(item);
					}else{
						mCheckedData.remove(item);
					}
					
					getAdapter().notifyDataSetChanged();
					return;
				}

				Bundle mBundle = new Bundle();
				// The detail screen receives the course id under the "KEY_ID" key.
				mBundle.putString("KEY_ID", item.getCourseId());
				SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
			}
			
		}
  
    }


	private class CourseRunnable implements Runnable{
		private int nextPage;
		private int pageSize;

		private CourseRunnable(int nextPage, int pageSize) {
			this.nextPage = nextPage;
			this.pageSize = pageSize;
		}

		@Override
		public void run() {
			reqCourseRecoredList(nextPage, pageSize);
		}
		
	}



	/**
	 * Does nothing when no cached login is found, so no request goes out and the list is left as
	 * it is.
	 */
	private void reqCourseRecoredList(final int nextPage, int pageSize) {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
			Call<ListResp<CourseInfoResp>> mCall = mRestService.getCourseRcords(nextPage,
					pageSize, mLoginResp.getAccessToken());
			mCall.enqueue(new Callback<ListResp<CourseInfoResp>>() {
				@Override
				public void onResponse(Response<ListResp<CourseInfoResp>> response,Retrofit retrofit) {
					if (response.isSuccess()) {
						ListResp<CourseInfoResp> mListResp = response.body();
						if (mListResp != null) {
							mTotal = mListResp.getTotal();
							// Marks the list fully loaded once this page reaches the total; for
							// example, total 25 on page 3 of size 10 gives 25 <= 30.
							if (mTotal <= nextPage * getPageSize()) {
								setLoadAllData(true);
							}
							List<CourseInfoResp> course = mListResp.getRows();
							// An empty or missing page shows the empty-state layout instead of
							// adding rows.
							if (course == null || course.isEmpty()) {
								showNoDataLayout();
							} else {
								addDataToAdapter(course);
							}
							hideWaiting();
						} else {
							showNoDataLayout();
						}
					} else {
						showNoDataLayout();
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
					hideWaiting();
				}

				@Override
				public void onFailure(Throwable throwable) {
					hideWaiting();
					ToastManager.getInstance(getContext()).show("请求失败");
				}
			});
		}
		
	}
	
	private void showNoDataLayout(){
		// The empty-state button opens the course catalogue screen so the user can find a course.
		showBackgroud2("还没有学习记录哦~", "去找喜欢的课程", new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				skipToActivity(NewVeduCloudActivity.class);
			}
		});
	}
	
	private class DeleteRecoredRunnable implements  Runnable{

		@Override
		public void run() {
			deleteRecoredFavorite();
		}
	}
	
	/**
	 * Sends the ids currently in mCourseIds, using the cached login's access token. As with
	 * loading, nothing happens without a cached login.
	 */
	private void deleteRecoredFavorite() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
			Call<ResultResp> mCall = mRestService.deleteRecord(mCourseIds,mLoginResp.getAccessToken());
			mCall.enqueue(new Callback<ResultResp>() {
				@Override
				public void onResponse(Response<ResultResp> response,Retrofit retrofit) {
					if (response.isSuccess()) {
						
						ResultResp mBaseResp = response.body();
						// A successful delete leaves edit mode, hides the bottom bar and reloads
						// through onRefresh. A result of false only shows the failure toast and
						// keeps edit mode and the selection.
						if(mBaseResp.isResult()){
							mEditMode = false;
							setRightBtnTxt(mEditMode ? "取消" : "编辑");
							mBottomParent.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
							onRefresh();
							ToastManager.getInstance(getContext()).show("删除成功");
							mCheckedData.clear();
						}else{
							ToastManager.getInstance(getContext()).show("删除失败");
						}
						
					} else {
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
					hideWaiting();
				}

				@Override
				public void onFailure(Throwable throwable) {
					hideWaiting();
					ToastManager.getInstance(getContext()).show("请求失败");
				}
			});
		}
	}
	
	

}
