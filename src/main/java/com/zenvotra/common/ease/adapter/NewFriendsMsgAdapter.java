/*
 * Shows stored friend requests and group join applications, resolving names and avatars through
 * DemoHelper, and lets the user accept or refuse pending ones. Agree and refuse run the SDK call
 * on a new thread. On success, the new status is written to the invite table, then set on the item
 * on the UI thread and the list is redrawn. On failure, a toast shows the error. The context must
 * be an Activity, because results are posted back with runOnUiThread.
 */
package com.zenvotra.common.ease.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseUserUtils;
import com.zenvotra.common.R;
import com.zenvotra.common.ease.DemoHelper;
import com.zenvotra.common.ease.db.InviteMessgeDao;
import com.zenvotra.common.ease.domain.InviteMessage;
import com.zenvotra.common.util.ToastManager;

import java.util.List;

/**
 * 申请与通知列表：同意 / 拒绝好友申请和入群申请
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

	private Context context;
	/**
	 * One DAO for the adapter's lifetime, used from the worker threads in saveStatus.
	 */
	private InviteMessgeDao messgeDao;

	public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		messgeDao = new InviteMessgeDao(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Rows are reused: the views are looked up once and kept in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.em_row_invite_msg, parent, false);
			holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.reason = (TextView) convertView.findViewById(R.id.message);
			holder.agree = (Button) convertView.findViewById(R.id.agree);
			holder.refuse = (Button) convertView.findViewById(R.id.refuse);
			holder.status = (TextView) convertView.findViewById(R.id.user_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final InviteMessage msg = getItem(position);
		// May be null for a stranger whose profile is still being fetched; the raw sender ID and a
		// null avatar are used until then.
		EaseUser user = DemoHelper.getInstance().getUserInfo(msg.getFrom());
		String name = user != null && !TextUtils.isEmpty(user.getNick()) ? user.getNick() : msg.getFrom();
		holder.name.setText(name);
		EaseUserUtils.setUserWebAvatar(context, user == null ? null : user.getAvatar(), holder.avator);

		String reason;
		// A message with a group ID is shown as a join application whatever its status. Friend
		// replies get fixed texts, and a pending friend request shows the sender's reason or a
		// default.
		if (msg.getGroupId() != null) {
			reason = "申请加入群：" + msg.getGroupName();
		} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {
			reason = "已同意你的好友请求";
		} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEREFUSED) {
			reason = "拒绝了你的好友请求";
		} else {
			reason = TextUtils.isEmpty(msg.getReason()) ? "请求加你为好友" : msg.getReason();
		}
		holder.reason.setText(reason);

		// Only incoming requests not yet answered show the buttons. Every other status shows the
		// status text, which is empty unless the user agreed or refused from this list.
		boolean pending = msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED
				|| msg.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED;
		holder.agree.setVisibility(pending ? View.VISIBLE : View.GONE);
		holder.refuse.setVisibility(pending ? View.VISIBLE : View.GONE);
		holder.status.setVisibility(pending ? View.GONE : View.VISIBLE);
		if (msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
			holder.status.setText("已同意");
		} else if (msg.getStatus() == InviteMessage.InviteMesageStatus.REFUSED) {
			holder.status.setText("已拒绝");
		} else {
			holder.status.setText("");
		}

		// Listeners are set on every bind because a reused row may now hold a different message.
		holder.agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acceptInvitation(msg);
			}
		});
		holder.refuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refruseInvitation(msg);
			}
		});
		return convertView;
	}

	/**
	 * 同意好友申请或入群申请
	 */
	public void acceptInvitation(final InviteMessage msg) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// A null group ID selects the friend API; otherwise the application to that
					// group is accepted.
					if (msg.getGroupId() == null) {
						EMContactManager.getInstance().acceptInvitation(msg.getFrom());
					} else {
						EMGroupManager.getInstance().acceptApplication(msg.getFrom(), msg.getGroupId());
					}
					// The status is saved only after the SDK call returns without throwing, so a
					// failed call leaves the row pending with its buttons still shown.
					saveStatus(msg, InviteMessage.InviteMesageStatus.AGREED);
				} catch (final Exception e) {
					showError("同意失败：" + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * 拒绝好友申请或入群申请
	 */
	public void refruseInvitation(final InviteMessage msg) {
		new Thread(new Runnable() {
			public void run() {
				try {
					if (msg.getGroupId() == null) {
						EMContactManager.getInstance().refuseInvitation(msg.getFrom());
					} else {
						// Declines with an empty reason.
						EMGroupManager.getInstance().declineApplication(msg.getFrom(), msg.getGroupId(), "");
					}
					saveStatus(msg, InviteMessage.InviteMesageStatus.REFUSED);
				} catch (final Exception e) {
					showError("拒绝失败：" + e.getMessage());
				}
			}
		}).start();
	}

	private void saveStatus(final InviteMessage msg, final InviteMessage.InviteMesageStatus status) {
		ContentValues values = new ContentValues();
		// Stored as the enum's ordinal, so reordering InviteMesageStatus would change what saved
		// rows mean.
		values.put(InviteMessgeDao.COLUMN_NAME_STATUS, status.ordinal());
		messgeDao.updateMessage(msg.getId(), values);
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The item is changed on the UI thread, where getView reads it, and then the list
				// is redrawn.
				msg.setStatus(status);
				notifyDataSetChanged();
			}
		});
	}

	private void showError(final String text) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastManager.getInstance(context).show(text);
			}
		});
	}

	private static class ViewHolder {
		ImageView avator;
		TextView name;
		TextView reason;
		Button agree;
		Button refuse;
		TextView status;
	}
}
