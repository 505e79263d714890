/*
 * Lists stored invitation and notification messages, newest first, with a swipe-to-delete menu.
 * `onCreate` loads the messages from `InviteMessgeDao`, binds them to a `NewFriendsMsgAdapter` and
 * resets the stored unread count to zero. A "DB_DATA_CHANGED" broadcast, registered in `onCreate`
 * and unregistered in `onDestroy`, makes the adapter redraw. On exit the remaining message count
 * is saved as "readCount".
 */
package com.zenvotra.common.ease.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvotra.common.R;
import com.zenvotra.common.ease.adapter.NewFriendsMsgAdapter;
import com.zenvotra.common.ease.db.InviteMessgeDao;
import com.zenvotra.common.ease.domain.InviteMessage;
import com.zenvotra.common.enums.ClientType;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.SharedUtil;

import java.util.Collections;
import java.util.List;

import library.swipemenu.SwipeMenu;
import library.swipemenu.SwipeMenuCreator;
import library.swipemenu.SwipeMenuItem;
import library.xlistview.SwipeMenuXListView;

/**
 * 应用申请与通知
 */
public class NewFriendsMsgActivity extends EMBaseActivity {

	private SwipeMenuXListView listView;
	/**
	 * In-memory list shared by the adapter and the swipe handler; swipe positions index into it
	 * directly.
	 */
	private List<InviteMessage> msgs;
	// adapter
	private NewFriendsMsgAdapter adapter;
	private InviteMessgeDao dao;
	private LinearLayout linearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppUtil.getClientType(getBaseContext()).equals(
				ClientType.STUDENT)
				? R.layout.em_activity_new_friends_msg_student
				: R.layout.em_activity_new_friends_msg);
		AppUtil.registBroadcast(this, onDbChangedReceiver, "DB_DATA_CHANGED");
		listView = (SwipeMenuXListView) findViewById(R.id.list);
		linearLayout = (LinearLayout) findViewById(R.id.layout_nopeople);
		dao = new InviteMessgeDao(this);
		msgs = dao.getMessagesList();
		// The empty placeholder is shown only when nothing was loaded; the code here never hides
		// it again.
		if (msgs.size() == 0) {
			linearLayout.setVisibility(View.VISIBLE);
		}
		// Reverses the order the DAO returned, so its last message appears at the top.
		Collections.reverse(msgs);
		adapter = new NewFriendsMsgAdapter(this, 1, msgs);
		listView.setAdapter(adapter);

		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		// Opening this list marks every invitation as seen by storing an unread count of 0.
		dao.saveUnreadMessageCount(0);
		listView.setMenuCreator(createSwipeMenu());

		listView
				.setOnMenuItemClickListener(new SwipeMenuXListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position,
							SwipeMenu menu,
							int index) {
						// An invitation still in `BEINVITEED` status is refused before deletion.
						// Any message is then deleted from the database by sender and group id and
						// removed from the list.
						if (msgs.get(position)
								.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
							adapter.refruseInvitation(msgs
									.get(position));
						}
						//侧滑删除申请信息
						dao.deleteMessage(msgs.get(position).getFrom(), msgs.get(position).getGroupId());
						msgs.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * 左滑删除item
	 * 
	 */
	private SwipeMenuCreator createSwipeMenu() {
		return new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						NewFriendsMsgActivity.this);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// The delete button is 72dp wide, converted to pixels for the current screen
				// density.
				deleteItem.setWidth((int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 72,
						getResources().getDisplayMetrics()));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
	}

	BroadcastReceiver onDbChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equalsIgnoreCase("DB_DATA_CHANGED")) {
				onDbChanged();
			}
		}
	};

	/**
	 * Only redraws from the current in-memory list; it doesn't reread the DAO.
	 */
	private void onDbChanged() {
		if (null != adapter) {
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtil.unregistBroadcast(this, onDbChangedReceiver);
		// Runs after unregistering; stores how many messages remained after any swipe deletions.
		SharedUtil.putInt(getBaseContext(), "readCount", msgs
				.size());
	}
}
