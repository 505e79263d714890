/*
 * Stores friend and group-join request messages, plus one unread counter, in an SQLite database
 * file kept per chat account. The constructor shares one static open helper across instances and
 * replaces it when the current chat user changes, so DAOs built after a user switch read a
 * different file. saveMessage, updateMessage and deleteMessage write the request table, and
 * getMessagesList reads it back in insertion order. The unread table is written only by
 * saveUnreadMessageCount, which keeps it at no more than one row. Status is stored as the enum
 * ordinal, so the order of InviteMesageStatus constants decides how stored rows decode.
 */
package com.zenvotra.common.ease.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.chat.EMChatManager;
import com.zenvotra.common.ease.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友申请与入群申请消息，保存在本地SQLite
 */
public class InviteMessgeDao {
	/**
	 * Request table; the COLUMN_NAME_* constants are public so callers of updateMessage can build
	 * ContentValues keyed by these column names.
	 */
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_GROUP_ID = "groupid";
	public static final String COLUMN_NAME_GROUP_Name = "groupname";
	public static final String COLUMN_NAME_TIME = "time";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";

	/**
	 * One-row table holding the unread request count shown on the contact list.
	 */
	private static final String UNREAD_TABLE_NAME = "unread_msg_count";
	private static final String COLUMN_NAME_UNREAD_MSG_COUNT = "count";

	private static final int DB_VERSION = 1;

	/** 每个IM账号一个库：<账号>_invite.db */
	private static DbOpenHelper sHelper;
	/**
	 * Account the shared helper was opened for; it is compared with the current user so that a
	 * different login gets its own database file.
	 */
	private static String sHelperUser;

	/**
	 * Helper captured at construction; this instance keeps pointing at it even if a later instance
	 * replaces the static helper for another user.
	 */
	private final DbOpenHelper helper;

	public InviteMessgeDao(Context context) {
		String user = EMChatManager.getInstance().getCurrentUser();
		synchronized (InviteMessgeDao.class) {
			// Reuses the helper while the same user stays logged in; for example, user u1 twice
			// reuses u1_invite.db, while a later u2 closes that helper and opens u2_invite.db.
			if (sHelper == null || !user.equals(sHelperUser)) {
				if (sHelper != null) {
					sHelper.close();
				}
				// Prefers the application context so the static helper does not hold on to the
				// Activity that was passed in.
				sHelper = new DbOpenHelper(context.getApplicationContext() != null
						? context.getApplicationContext() : context, user + "_invite.db");
				sHelperUser = user;
			}
			helper = sHelper;
		}
	}

	/**
	 * 保存一条消息，返回它的id
	 */
	public synchronized Integer saveMessage(InviteMessage message) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_FROM, message.getFrom());
		values.put(COLUMN_NAME_GROUP_ID, message.getGroupId());
		values.put(COLUMN_NAME_GROUP_Name, message.getGroupName());
		values.put(COLUMN_NAME_REASON, message.getReason());
		values.put(COLUMN_NAME_TIME, message.getTime());
		// Written as the ordinal; getMessagesList maps it back by indexing values(), so inserting
		// or reordering constants changes the meaning of stored rows.
		values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
		// insert returns the new AUTOINCREMENT row id, or -1 on failure, and that value is copied
		// into the message and returned.
		long id = db.insert(TABLE_NAME, null, values);
		message.setId((int) id);
		return (int) id;
	}

	/**
	 * 更新消息
	 */
	public synchronized void updateMessage(int msgId, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only the columns present in values change, on the single row whose id equals msgId.
		db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[]{String.valueOf(msgId)});
	}

	/**
	 * 全部消息，按保存顺序
	 */
	public synchronized List<InviteMessage> getMessagesList() {
		SQLiteDatabase db = helper.getReadableDatabase();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		// Ordering by the autoincrement id returns rows oldest-saved first.
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " order by " + COLUMN_NAME_ID + " asc", null);
		try {
			// Fetched once so each row's stored ordinal can index straight into this array.
			InviteMessage.InviteMesageStatus[] statuses = InviteMessage.InviteMesageStatus.values();
			while (cursor.moveToNext()) {
				InviteMessage msg = new InviteMessage();
				msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
				msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
				msg.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_ID)));
				msg.setGroupName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_Name)));
				msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
				msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
				msg.setStatus(statuses[cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_STATUS))]);
				msgs.add(msg);
			}
		} finally {
			cursor.close();
		}
		return msgs;
	}

	/**
	 * 删除某人的申请消息：groupId为null时是好友申请，否则是该群的入群申请
	 */
	public synchronized void deleteMessage(String from, String groupId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// ifnull maps a NULL group id to '' so a friend request (groupId null) matches the ''
		// argument; for example, deleteMessage("u1", null) removes u1's friend requests but leaves
		// u1's join requests for any group.
		db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ? AND ifnull(" + COLUMN_NAME_GROUP_ID + ", '') = ?",
				new String[]{from, groupId == null ? "" : groupId});
	}

	public synchronized int getUnreadMessagesCount() {
		int count = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + COLUMN_NAME_UNREAD_MSG_COUNT + " from " + UNREAD_TABLE_NAME, null);
		try {
			// Reads only the first row and returns 0 when the table is empty, as it is in a new
			// database.
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} finally {
			cursor.close();
		}
		return count;
	}

	public synchronized void saveUnreadMessageCount(int count) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deleting before inserting keeps the table at one row, so getUnreadMessagesCount's first
		// row is always the latest value.
		db.delete(UNREAD_TABLE_NAME, null, null);
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_UNREAD_MSG_COUNT, count);
		db.insert(UNREAD_TABLE_NAME, null, values);
	}

	private static class DbOpenHelper extends SQLiteOpenHelper {

		DbOpenHelper(Context context, String name) {
			super(context, name, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The id column is AUTOINCREMENT, which gives the insertion order used by
			// getMessagesList.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_NAME_FROM + " TEXT, "
					+ COLUMN_NAME_GROUP_ID + " TEXT, "
					+ COLUMN_NAME_GROUP_Name + " TEXT, "
					+ COLUMN_NAME_REASON + " TEXT, "
					+ COLUMN_NAME_STATUS + " INTEGER, "
					+ COLUMN_NAME_TIME + " INTEGER); ");
			db.execSQL("CREATE TABLE " + UNREAD_TABLE_NAME + " ("
					+ COLUMN_NAME_UNREAD_MSG_COUNT + " INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
