/*
 * Collects a free-text reason and sends either a friend request or a group join, depending on
 * which intent extra is set. initParams reads the target user, the group id and the members-only
 * flag. The title bar's right button then calls rightClick, which prefers the user over the group.
 * Each request runs on a new background thread behind a progress dialog that touches outside it
 * don't cancel. runOnUiThread then dismisses the dialog and toasts the outcome.
 */
package com.zenvotra.common.ease.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.zenvotra.common.R;
import com.zenvotra.common.base.BaseTitleActivity;
import com.zenvotra.common.enums.UMengDataDistribution;
import com.zenvotra.common.util.EventUtil;
import com.zenvotra.common.util.ToastManager;

public class AddReasonActivity extends BaseTitleActivity {
	private String groupid;
	private String toAddUsername;
	private boolean isMembersOnly;
	private EditText et_reason;
	private ProgressDialog progressDialog;

	@Override
	public int centerLayoutId() {
		return R.layout.em_activity_add_reason;
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		setMiddleTxt("申请验证");
		setRightBtnTxt("发送");
		showRightBtn();
		et_reason = (EditText) findViewById(R.id.et_reason);
	}

	@Override
	public void initParams() {
		// getExtras() is dereferenced directly, so the launching intent must carry at least one
		// extra. groupid and isMembersOnly fall back to null and false.
		toAddUsername = getIntent().getExtras().getString("toAddUsername");
		groupid = getIntent().getStringExtra("groupid");
		isMembersOnly = getIntent().getBooleanExtra("isMembersOnly", false);
	}

	@Override
	public void setData() {

	}

	@Override
	public void setListener() {

	}

	@Override
	public void onOtherClick(View v) {

	}

	@Override
	public void leftClick(View v) {
		finish();
	}

	@Override
	public void rightClick(View v) {
		// When both extras are set, only the contact request is sent and counted as an analytics
		// event. With neither set, a tap does nothing.
		if (!TextUtils.isEmpty(toAddUsername)) {
			addUser(toAddUsername);
			EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_ASKNEWFRI.name(), UMengDataDistribution.ES_CHAT_ASKNEWFRI.value());
		} else if (!TextUtils.isEmpty(groupid)) {
			addToGroup(groupid, isMembersOnly);
		}
	}

	/**
	 * For a members-only group the reason text becomes an application that waits for approval;
	 * otherwise the user joins at once. Only the application path closes the screen on success, so
	 * after a direct join the activity stays open.
	 */
	public void addToGroup(final String groupid, final boolean isMembersOnly) {
		EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_CHAT_ASKROOM.name(), UMengDataDistribution.ES_CHAT_ASKROOM.value());
		String sendingText = getResources().getString(R.string.Is_sending_a_request);
		getResources().getString(R.string.Request_to_join);
		final String sentText = getResources().getString(R.string.send_the_request_is);
		final String joinedText = getResources().getString(R.string.Join_the_group_chat);
		final String joinFailedText = getResources().getString(R.string.Failed_to_join_the_group_chat);

		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(sendingText);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// 如果是membersOnly的群，需要申请加入，不能直接join
					if (isMembersOnly) {
						// The text is read on the worker thread after the tap, so whatever was
						// typed up to the tap is sent as the reason.
						String reason = et_reason.getText().toString();
						EMGroupManager.getInstance().applyJoinToGroup(groupid, reason);
					} else {
						EMGroupManager.getInstance().joinGroup(groupid);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							if (isMembersOnly) {
								ToastManager.getInstance(getApplicationContext()).show(sentText);
								finish();
							} else {
								ToastManager.getInstance(getApplicationContext()).show(joinedText);
							}
						}
					});
				} catch (final EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							ToastManager.getInstance(getApplicationContext()).show(joinFailedText + e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Sends a contact request with the typed reason as its message. On success it toasts and
	 * closes the screen. Any exception keeps the screen open and shows the failure text followed
	 * by the exception message.
	 */
	private void addUser(final String name) {
		// The dialog is kept in a field rather than a local so the UI-thread callbacks below can
		// dismiss it.
		progressDialog = new ProgressDialog(this);
		String sendingText = getResources().getString(R.string.Is_sending_a_request);
		progressDialog.setMessage(sendingText);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		new Thread(new Runnable() {
			public void run() {
				try {
					String reason = et_reason.getText().toString();
					EMContactManager.getInstance().addContact(name, reason);
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String str = AddReasonActivity.this.getResources().getString(R.string.send_successful);
							ToastManager.getInstance(getApplicationContext()).show(str);
							AddReasonActivity.this.finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							String failedText = getResources().getString(R.string.Request_add_buddy_failure);
							ToastManager.getInstance(getApplicationContext()).show(failedText + e.getMessage());
						}

					});
				}
			}
		}).start();
	}

}
