/*
 * Screen for finding people and starting a friend request. Pressing the keyboard search key calls
 * searchContact, which passes a SearchRunnable to RESTUtil; the runnable calls reqSearchList,
 * which queries the "uc" service with the cached login token and fills the list through
 * UserListAdapter. A row's button calls Addperson, which checks self and existing contacts before
 * opening AddReasonActivity with the chosen id. A "msg" extra at launch instead fills a
 * single-user panel through searchUser. addContact checks and forwards the shared toAddUsername
 * field, which is set by the extra or by the last search.
 */
package com.zenvotra.common.ease.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.EaseAlertDialog;
import com.zenvotra.common.R;
import com.zenvotra.common.ease.DemoHelper;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.http.RESTUtil;
import com.zenvotra.common.http.api.RESTService;
import com.zenvotra.common.http.model.ListResp;
import com.zenvotra.common.http.model.LoginResp;
import com.zenvotra.common.http.model.SearchPersonResp;
import com.zenvotra.common.http.model.UserInfo;
import com.zenvotra.common.logger.LogUtils;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.ErrorParseHelper;
import com.zenvotra.common.util.ToastManager;
import com.zenvotra.common.widget.CircleImageView;
import com.zenvotra.common.widget.ClearEditText;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 添加好友页面
 */
public class AddContactActivity extends EMBaseActivity {
	private ClearEditText editText;
	private LinearLayout searchedUserLayout;
	private TextView noContactTv;
	private TextView nameText;
	private Button indicatorBtn;
	private ImageView seximg, avatar;
	/**
	 * Id that addContact checks and forwards. onCreate sets it from the "msg" extra, and
	 * searchContact overwrites it with the raw search text, so after a search it holds whatever
	 * was typed.
	 */
	private String toAddUsername;
	/**
	 * Rows from the most recent successful search; each non-null response replaces them.
	 */
	private List<SearchPersonResp> listSearch;
	private ListView listView;
	private int countNews;
	private InputMethodManager inputMethodManager;
	private String msg;
	/**
	 * Result of searchUser; the panel shows only its first element.
	 */
	private List<UserInfo> userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_add_contact);
		editText = (ClearEditText) findViewById(R.id.edit_note);
		searchedUserLayout = (LinearLayout) findViewById(R.id.ll_user);
		nameText = (TextView) findViewById(R.id.name);
		noContactTv = (TextView) findViewById(R.id.tv_no_contact);
		indicatorBtn = (Button) findViewById(R.id.indicator);
		seximg = (ImageView) findViewById(R.id.user_sex);
		avatar = (ImageView) findViewById(R.id.avatar);

		((TextView) findViewById(R.id.tv_search_close)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the IME search action starts a search and reports the event as handled; other
		// actions return false, so default editor handling still applies.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchContact();
					handled = true;
				}
				return handled;
			}
		});
		// Used by hideSoftKeyboard, so it must be set before back can run.
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		listView = (ListView) findViewById(R.id.xlv_search);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		if (AppUtil.getClientType(getBaseContext()).equals(ClientType.STUDENT)) {
		}
		// When present, the extra is the id to preload into the single-user panel.
		msg = getIntent().getStringExtra("msg");
		// The panel becomes visible at once, before searchUser's asynchronous response fills in
		// its views.
		if (msg != null && !TextUtils.isEmpty(msg)) {
			toAddUsername = msg;
			searchUser(toAddUsername);
			// An id already in the contact map gets its add button disabled and labelled "已添加".
			if (DemoHelper.getInstance().getContactList().containsKey(toAddUsername)) {
				indicatorBtn.setText("已添加");
				indicatorBtn.setEnabled(false);
			}
			searchedUserLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up one user by IM id, but only when a LoginResp is cached. A successful non-empty body
	 * puts the first user's name into both the panel and the search box, picks the male icon only
	 * for exactly "男", and loads the web avatar. An empty or null body changes nothing, an error
	 * body goes to ErrorParseHelper, and a transport failure is only logged.
	 */
	private void searchUser(final String imId) {
		LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getService("uc");
			Call<List<UserInfo>> mCall = mRestService.getUserContent(mLoginResp.getAccessToken(), imId);
			mCall.enqueue(new Callback<List<UserInfo>>() {
				@Override
				public void onResponse(Response<List<UserInfo>> response, Retrofit retrofit) {
					if (response.isSuccess()) {
						List<UserInfo> mBaseResp = response.body();
						if (mBaseResp != null && !mBaseResp.isEmpty()) {
							userInfo = mBaseResp;

							nameText.setText(userInfo.get(0).getUserInfo().getName());
							// Copying the name into the search box means the next search action
							// searches by this name.
							editText.setText(userInfo.get(0).getUserInfo().getName());
							if (userInfo.get(0).getUserInfo().getSex().equals("男")) {
								seximg.setImageDrawable(getResources().getDrawable(R.drawable.sex_male));
							} else {
								seximg.setImageDrawable(getResources().getDrawable(R.drawable.sex_formale));
							}
							EaseUserUtils.setUserWebAvatar(getBaseContext(), userInfo.get(0).getUserInfo().getPhoto(),
									avatar);
						}
					} else {
						ErrorParseHelper.parseErrorMsg(getBaseContext(), response.errorBody());
					}
				}

				@Override
				public void onFailure(Throwable t) {
					LogUtils.e(t.getLocalizedMessage());
				}
			});
		}
	}

	/**
	 * 搜索耗时操作
	 */
	private void reqSearchList(String name) {
		// Takes no action without a cached LoginResp; otherwise it queues an asynchronous
		// getSearchPerson call for the given name.
		LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);
		if (mLoginResp != null) {
			RESTService mRestService = RESTUtil.getRest().getService("uc");
			Call<ListResp<SearchPersonResp>> mCall = mRestService.getSearchPerson(mLoginResp.getAccessToken(), name,
					100, 1);
			mCall.enqueue(new Callback<ListResp<SearchPersonResp>>() {
				@Override
				public void onResponse(Response<ListResp<SearchPersonResp>> response, Retrofit retrofit) {
					if (response.isSuccess()) {
						ListResp<SearchPersonResp> mBaseResp = response.body();
						if (mBaseResp != null) {
							LogUtils.e(mBaseResp.toString());
							if (mBaseResp != null) {
								// A non-empty result, such as 3 rows, installs a fresh adapter and
								// hides the "no contact" text; any earlier adapter is discarded,
								// not updated.
								listSearch = mBaseResp.getRows();
								// Null or empty rows clear the list. The "no contact" text and a
								// toast are shown.
								if (listSearch != null && !listSearch.isEmpty()) {
									countNews = listSearch.size();
									listView.setAdapter(new UserListAdapter(AddContactActivity.this, listSearch));
									noContactTv.setVisibility(View.GONE);
								} else {
									listView.setAdapter(null);
									noContactTv.setVisibility(View.VISIBLE);
									ToastManager.getInstance(getBaseContext()).show("没有该用户");
								}
							}
						}
					} else {
						// A non-success status is reported through ErrorParseHelper, and the list
						// stays as it was.
						ErrorParseHelper.parseErrorMsg(getBaseContext(), response.errorBody());
					}
				}

				@Override
				public void onFailure(Throwable t) {
					LogUtils.d(t.getLocalizedMessage());
				}
			});
		}
	}

	/**
	 * 查询
	 */
	public void searchContact() {
		// Records the typed text as toAddUsername before validating it, so even an empty entry
		// overwrites the field.
		final String name = editText.getText().toString();
		toAddUsername = name;
		if (TextUtils.isEmpty(name)) {
			// Empty text shows an alert and sends no request.
			new EaseAlertDialog(this, R.string.Please_enter_a_username).show();
			return;
		}

		// Hides the single-user panel so that only list results are visible during a text search.
		searchedUserLayout.setVisibility(View.GONE);
		RESTUtil.getRest().executeTask(new SearchRunnable(name));
	}

	/**
	 * 添加contact
	 */
	public void addContact(View view) {
		// These checks compare toAddUsername, which the intent also carries, set from
		// the extra or from the last search text.
		if (EMChatManager.getInstance().getCurrentUser().equals(toAddUsername)) {
			// The self check comes first, so the current user is never sent to AddReasonActivity,
			// even when listed as a contact.
			new EaseAlertDialog(this, R.string.not_add_myself).show();
			return;
		}

		// For a known contact, being on the blacklist selects the user_already_in_contactlist
		// message; otherwise the already-a-friend message is shown.
		if (DemoHelper.getInstance().getContactList().containsKey(toAddUsername)) {
			// 提示已在好友列表中(在黑名单列表里)，无需添加
			if (EMContactManager.getInstance().getBlackListUsernames().contains(toAddUsername)) {
				new EaseAlertDialog(this, R.string.user_already_in_contactlist).show();
				return;
			}
			new EaseAlertDialog(this, R.string.This_user_is_already_your_friend).show();
			return;
		}

		// Only an id that passes both checks reaches AddReasonActivity, under the "toAddUsername"
		// extra.
		Intent intent = new Intent();
		intent.setClass(this, AddReasonActivity.class);
		intent.putExtra("toAddUsername", toAddUsername);
		startActivity(intent);

	}

	/**
	 * 添加contact
	 */
	private void Addperson(String username) {
		// Applies the same self and existing-contact checks as addContact, but to the id of the
		// clicked row. Any exception thrown by the checks or by the launch is caught and shown as
		// a cannot-connect toast.
		try {
			// 如果是添加自己，给出提示
			if (EMChatManager.getInstance().getCurrentUser().equals(username)) {
				new EaseAlertDialog(this, R.string.not_add_myself).show();
				return;
			}

			if (DemoHelper.getInstance().getContactList().containsKey(username)) {
				// 提示已在好友列表中(在黑名单列表里)，无需添加
				if (EMContactManager.getInstance().getBlackListUsernames().contains(username)) {
					new EaseAlertDialog(this, R.string.user_already_in_contactlist).show();
					return;
				}
				new EaseAlertDialog(this, R.string.This_user_is_already_your_friend).show();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(this, AddReasonActivity.class);
			intent.putExtra("toAddUsername", username);
			startActivity(intent);
		} catch (Exception e) {
			ToastManager.getInstance(getBaseContext()).show("未能连接服务器,无法添加");
		}
	}

	/**
	 * Hides the keyboard first, while this window still has focus, and then closes the screen.
	 */
	@Override
	public void back(View v) {
		// 隐藏键盘
		hideSoftKeyboard();
		finish();
	}

	/**
	 * 隐藏软键盘
	 */
	protected void hideSoftKeyboard() {
		// Tries to hide the keyboard only when the window's soft-input mode is not
		// SOFT_INPUT_STATE_HIDDEN and some view holds focus, because hideSoftInputFromWindow needs
		// that view's window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 搜索线程
	 * */
	private class SearchRunnable implements Runnable {

		/**
		 * Holds the query text from the moment searchContact ran, so later edits to the box do not
		 * change this request.
		 */
		private String toAddUsername;

		private SearchRunnable(String toAddUsername) {
			this.toAddUsername = toAddUsername;
		}

		public void run() {
			reqSearchList(toAddUsername);
		}
	}

	/**
	 * Search person得到的用户列表Adapter
	 */
	class UserListAdapter extends BaseAdapter {
		/**
		 * The adapter reads rows from this list by position; it is given to the constructor and
		 * not copied here.
		 */
		private List<SearchPersonResp> infos;
		/**
		 * info and holder are single fields that each getView call reassigns; they describe only
		 * the row most recently bound.
		 */
		private SearchPersonResp info;
		private LayoutInflater inflater;
		private ViewHolder holder;

		public UserListAdapter(Context context, List<SearchPersonResp> infos) {
			inflater = LayoutInflater.from(context);
			this.infos = infos;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through a ViewHolder stored as the view's tag. The label suffix depends
		 * on type: "1" means student, "2" teacher, and anything else parent. For example, name
		 * "Li", class "3班" and type "2" give "Li(3班老师)".
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.em_activity_add_item, null);
				holder.civ_user = (CircleImageView) convertView.findViewById(R.id.avatar);
				holder.tv_searchName = (TextView) convertView.findViewById(R.id.tv_searchName);
				holder.user_sex = (ImageView) convertView.findViewById(R.id.user_sex);
				holder.tv_imId = (TextView) convertView.findViewById(R.id.tv_imId);
				holder.btn_indicator = (Button) convertView.findViewById(R.id.btn_indicator);
				// Saves the button's text from the layout so that a recycled view can be reset to
				// it.
				holder.indicatorText = holder.btn_indicator.getText();

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			info = infos.get(position);

			String name;
			if (info.getType().equals("1")) {
				name = info.getName() + "(" + info.getClassName() + "学生)";
			} else if (info.getType().equals("2")) {
				name = info.getName() + "(" + info.getClassName() + "老师)";
			} else {
				name = info.getName() + "(" + info.getClassName() + "家长)";
			}
			holder.tv_searchName.setText(name);
			holder.tv_imId.setText(info.getImId());
			if (info.getSex().equals("男")) {
				holder.user_sex.setImageDrawable(getResources().getDrawable(R.drawable.sex_male));
			} else {
				holder.user_sex.setImageDrawable(getResources().getDrawable(R.drawable.sex_formale));
			}

			EaseUserUtils.setUserWebAvatar(getBaseContext(), info.getPhoto(), holder.civ_user);

			// Resetting text and enabled state is required because a recycled view may still show
			// "已添加" or "本人" from another row.
			holder.btn_indicator.setText(holder.indicatorText);
			holder.btn_indicator.setEnabled(true);
			if (DemoHelper.getInstance().getContactList().containsKey(info.getImId())) {
				holder.btn_indicator.setText("已添加");
				holder.btn_indicator.setEnabled(false);
			}
			// This check runs after the contact check, so "本人" wins when the row is both the
			// current user and a contact.
			if (EMChatManager.getInstance().getCurrentUser().equals(info.getImId())) {
				holder.btn_indicator.setText("本人");
				holder.btn_indicator.setEnabled(false);
			}

			// The click looks up the row by the captured position when it happens and passes that
			// row's IM id to Addperson.
			holder.btn_indicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Addperson(infos.get(position).getImId());
				}
			});
			return convertView;
		}

		/**
		 * Caches the child views of one row layout so that getView avoids repeated findViewById
		 * calls.
		 */
		private class ViewHolder {
			CircleImageView civ_user;
			TextView tv_searchName, tv_imId;
			ImageView user_sex;
			Button btn_indicator;
			CharSequence indicatorText;
		}
	}
}
