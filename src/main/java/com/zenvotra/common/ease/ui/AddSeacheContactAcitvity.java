/*
 * Searches the user directory by keyword and lets the user pick one result to add to a list of
 * people the caller has already chosen. The IME search action hands an InfoRunnable to RESTUtil,
 * which runs reqInfoList. Its Retrofit callback either fills SearchAdapter or shows the
 * empty-state layout. Rows whose account is already in infos show as checked and disabled. Tapping
 * a row or its checkbox appends that person to infos, posts the whole list on the default EventBus
 * as a DataChanged Bundle under KEY_DATE, and closes the screen. EventBus registration happens in
 * setData and is undone in onDestroy.
 */
package com.zenvotra.common.ease.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.base.adapter.CommonAdapter;
import com.zenvotra.common.base.adapter.ViewHolder;
import com.zenvotra.common.bean.DataChanged;
import com.zenvotra.common.ease.db.LinkManData;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.GroupSimpleInfo;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AddSeacheContactAcitvity extends BaseTitleActivity {
	private LinearLayout linearLayout;
	private ListView lv_search;
	private SearchAdapter mSearchAdapter;
	private EditText search_editview;
	private TextView tv_search_close;
	private List<LinkManData> data;
	private String search;
	private String type;
	/**
	 * Holds the people chosen before this screen opened. initEventData appends to it and posts it
	 * back, casting it to ArrayList.
	 */
	private List<GroupSimpleInfo.GroupUserInfo> infos;

	@Override
	public void leftClick(View v) {

	}

	@Override
	public void rightClick(View v) {

	}

	@Override
	public void onOtherClick(View v) {

	}

	@Override
	public int centerLayoutId() {
		return R.layout.activity_contact_search;
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		// The base title bar is hidden here, and the close text view below finishes the activity
		// instead.
		showTopView(false);
		search_editview = (EditText) findViewById(R.id.contact_search_editview);
		tv_search_close = (TextView) findViewById(R.id.contact_search_close);
		lv_search = (ListView) findViewById(R.id.lv_contact_search);
		linearLayout = (LinearLayout) findViewById(R.id.layout_nopeople);
		List<LinkManData> data = new ArrayList<LinkManData>();
		// The adapter starts with an empty list, and search results replace it through setData.
		mSearchAdapter = new SearchAdapter(lv_search, R.layout.layout_linkman_item, data);
		lv_search.setAdapter(mSearchAdapter);

		tv_search_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search_editview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Only the search action is consumed. Other actions return false and are left to
				// default handling. An empty or whitespace-only keyword shows a prompt and sends
				// no request.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
					search = search_editview.getText().toString().trim();
					if (!TextUtils.isEmpty(search)) {
						// Asks for page 1 with a page size of 1000, so a single page covers up to
						// 1000 matches for the keyword.
						RESTUtil.getRest().executeTask(new InfoRunnable(search, 1, 1000));
					} else {
						ToastManager.getInstance(getActivity()).show("请输入搜索关键字");
					}

					return true;
				}
				return false;
			}
		});
		infos = new ArrayList<GroupSimpleInfo.GroupUserInfo>();

	}

	@Override
	public void initParams() {
		type = getIntent().getStringExtra("KEY_QUERY_TYPE");
		// The caller's selected list arrives under KEY_DATE, the same key initEventData uses for
		// the list it posts back.
		infos = (List<GroupSimpleInfo.GroupUserInfo>) getIntent().getSerializableExtra("KEY_DATE");
	}

	@Override
	public void setData() {
		EventBus.getDefault().register(this);
	}

	@Override
	public void setListener() {

	}

	/**
	 * When no cached login response exists, nothing is requested, so neither the empty-state view
	 * nor a toast appears. Otherwise the cached access token authorizes the searchTeacher call.
	 */
	private void reqInfoList(String kw, int nextPage, int pageSize) {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getService("uc");
			Call<ListResp<LinkManData>> mCall = mRestService.searchTeacher(mLoginResp.getAccessToken(), kw, "M", pageSize, nextPage);
			mCall.enqueue(new Callback<ListResp<LinkManData>>() {
				@Override
				public void onResponse(Response<ListResp<LinkManData>> response, Retrofit retrofit) {
					if (response.isSuccess()) {
						ListResp<LinkManData> mListResp = response.body();
						if (mListResp != null) {
							List<LinkManData> data = mListResp.getRows();
							// A non-empty page replaces the adapter data and hides the empty-state
							// layout. A null body or empty rows both go to showNoPeople.
							if (data != null && !data.isEmpty()) {
								mSearchAdapter.setData(data);
								mSearchAdapter.notifyDataSetChanged();
								linearLayout.setVisibility(View.GONE);
							} else {
								showNoPeople();
							}
						} else {
							showNoPeople();
						}
					} else {
						// On an HTTP error the list is cleared first, then the error body is
						// handed to ErrorParseHelper.
						showNoPeople();
						hideWaiting();
						ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
					}
					hideWaiting();
				}

				@Override
				public void onFailure(Throwable throwable) {
					hideWaiting();
					showNoPeople();
					ToastManager.getInstance(getContext()).show("请求失败");
				}
			});
		}
	}

	/**
	 * Clears the adapter's list in place and shows the no-people layout, so results from an
	 * earlier search disappear.
	 */
	private void showNoPeople() {
		linearLayout.setVisibility(View.VISIBLE);
		mSearchAdapter.getAllData().clear();
		mSearchAdapter.notifyDataSetChanged();
	}

	private class SearchAdapter extends CommonAdapter<LinkManData> {

		public SearchAdapter(AbsListView view, int itemLayoutResId, List<LinkManData> manData) {
			super(view, itemLayoutResId, manData);
		}

		@Override
		public void convert(ViewHolder mHolder, final LinkManData item, boolean isScrolling) {
			mHolder.setText(R.id.user_desc, item.getHeaderString());
			ImageView imageView = (ImageView) mHolder.findViewById(R.id.user_icon);
			CheckBox checkBox = (CheckBox) mHolder.findViewById(R.id.cbox_add_pepple);

			// Compares this row's account id with each selected person. On the first match the
			// checkbox is checked and disabled and the loop stops; each mismatch before that
			// resets it to unchecked and enabled. For example, with selected ids [a, b] and a row
			// with id b, the first pass resets the box and the second checks and disables it.
			for (int i = 0; i < infos.size(); i++) {
				if (item.getAccountId().equals(infos.get(i).getAccountId())) {
					checkBox.setChecked(true);
					checkBox.setEnabled(false);
					break;
				} else {
					checkBox.setChecked(false);
					checkBox.setEnabled(true);
				}
			}
			EaseUserUtils.setUserWebAvatar(getContext(), item.getPhoto(), imageView);
			if (!TextUtils.isEmpty(item.getSex())) {
				// Only the exact value "男" selects the male icon, and any other non-empty value
				// selects the other icon. A missing value falls back to male.
				if (item.getSex().equals("男")) {
					mHolder.setImageResource(R.id.user_sex, R.drawable.sex_male);
				} else {
					mHolder.setImageResource(R.id.user_sex, R.drawable.sex_formale);
				}
			} else {
				mHolder.setImageResource(R.id.user_sex, R.drawable.sex_male);
			}

			// The group name is preferred, and the class name shows only when the group name is
			// null.
			if (item.getGroupName() != null) {
				mHolder.setText(R.id.user_headteacher, item.getGroupName());
			} else {
				mHolder.setText(R.id.user_headteacher, item.getClassName());
			}

			mHolder.setVisible(R.id.iv_msg, false).setVisible(R.id.iv_phone, false);
			// The row and its checkbox run the same action, so either tap selects the person and
			// closes the search.
			mHolder.setOnClickListener(R.id.rl_UserInfo, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupSimpleInfo.GroupUserInfo info = new GroupSimpleInfo.GroupUserInfo();
					info.setName(item.getName());
					info.setPhoto(item.getPhoto());
					info.setAccountId(item.getAccountId());
					EventBus.getDefault().post(initEventData(info));
					finish();
				}
			});

			mHolder.setOnClickListener(R.id.cbox_add_pepple, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					GroupSimpleInfo.GroupUserInfo info = new GroupSimpleInfo.GroupUserInfo();
					info.setName(item.getName());
					info.setPhoto(item.getPhoto());
					info.setAccountId(item.getAccountId());
					EventBus.getDefault().post(initEventData(info));
					finish();

				}
			});
		}
	}

	/**
	 * Carries the keyword and paging arguments so RESTUtil.executeTask can run the request later.
	 */
	private class InfoRunnable implements Runnable {
		private String kw;
		private int nextPage;
		private int pageSize;

		private InfoRunnable(String kw, int nextPage, int pageSize) {
			this.kw = kw;
			this.nextPage = nextPage;
			this.pageSize = pageSize;
		}

		@Override
		public void run() {
			reqInfoList(kw, nextPage, pageSize);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(DataChanged<Bundle> event) {
		Bundle mBundle = event.getMsg();
	}

	/**
	 * 把选中的联系人加入已选列表并封装成事件数据
	 */

	private DataChanged<Bundle> initEventData(GroupSimpleInfo.GroupUserInfo info) {
		// Appends to infos itself rather than a copy, so the person also counts as selected in
		// later convert calls. The list is stored in the Bundle as a Serializable.
		ArrayList<GroupSimpleInfo.GroupUserInfo> selected = (ArrayList<GroupSimpleInfo.GroupUserInfo>) infos;
		selected.add(info);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("KEY_DATE", selected);
		return new DataChanged<>(mBundle);
	}
}
