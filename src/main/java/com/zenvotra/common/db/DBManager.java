/*
 * Process-wide singleton around one DbUtils database whose file name depends on the saved login
 * account. Every write goes through getDbUtils, prints the stack trace of any DbException, and
 * broadcasts a "DB_DATA_CHANGED" intent through the stored Context only if the write did not
 * throw. On a DbException, single-row reads return null and list reads return a new empty list.
 * release closes the database and clears the singleton, so the next initialized call opens the
 * file for whichever account is then saved.
 */
package com.zenvotra.common.db;

import android.content.Context;
import android.content.Intent;

import com.zenvotra.common.config.AppConfig;
import com.zenvotra.common.db.bean.Contacts;
import com.zenvotra.common.util.AppUtil;
import com.zenvotra.common.util.SharedUtil;

import java.util.ArrayList;
import java.util.List;

import library.xutils.db.DbException;
import library.xutils.db.DbUtils;
import library.xutils.db.db.sqlite.Selector;
import library.xutils.db.db.table.TableUtils;

public class DBManager {

	private Context mContext;
	private DbUtils dbUtils;
	/**
	 * Shared by every caller of initialized; release sets it back to null.
	 */
	private static DBManager instance = null;

	private DBManager(Context mContext) {
		this.mContext = mContext;

		if (dbUtils == null) {
			dbUtils = createDB(mContext);
		}
	}

	/**
	 * The context is used only on the call that creates the instance; later calls return the
	 * existing manager and ignore their argument.
	 */
	public static DBManager initialized(Context context) {
		if (instance == null) {
			synchronized (DBManager.class) {
				if (instance == null) {
					instance = new DBManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Falls back to the current app name when no account is saved; for example, account "1001"
	 * gives "1001_" followed by AppConfig.DB_NAME.
	 */
	private synchronized String getDbName(Context ctx) {
		String account = SharedUtil.getString(ctx, "PRE_LOGIN_ACCOUNT", AppUtil.getCurrAppName(ctx));
		return String.format("%s_%s", account,AppConfig.DB_NAME);
	}

	private synchronized DbUtils createDB(Context ctx) {
		// Version 1 with an empty column array, so onUpgrade would issue no ALTER statements.
		DbUtils mDbUtils = DbUtils.create(ctx, getDbName(ctx),1, new DBUpgradeListener(new String[0]));
		mDbUtils.configAllowTransaction(true);
		mDbUtils.configDebug(false);
		return mDbUtils;
	}

	/**
	 * Reopens the database if release has cleared it, for example when a caller still holds the
	 * old manager object.
	 */
	private DbUtils getDbUtils() {
		if (dbUtils == null) {
			dbUtils = createDB(mContext);
		}
		return dbUtils;
	}

	/**
	 * The database name is worked out again on the next open, so a changed saved account selects a
	 * different file.
	 */
	public void release() {
		getDbUtils().close();
		dbUtils = null;
		instance = null;
	}

	public synchronized <T> void save(T object) {
		try {
			getDbUtils().saveBindingId(object);
			onDBChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public synchronized <T> void saveAll(List<T> list) {
		try {
			getDbUtils().saveBindingIdAll(list);
			onDBChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public synchronized <T> void saveOrUpdate(T object) {
		try {
			getDbUtils().saveOrUpdate(object);
			onDBChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public synchronized <T> void saveOrUpdateAll(List<T> list) {
		try {
			getDbUtils().saveOrUpdateAll(list);
			onDBChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public synchronized <T> void delete(Class<T> cla, int id) {
		try {
			getDbUtils().deleteById(cla, id);
			onDBChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public synchronized <T> void delete(T object) {
		try {
			getDbUtils().delete(object);
			onDBChanged();
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public synchronized <T> T findFirst(Class<T> cla) {
		T t = null;
		try {
			t = getDbUtils().findFirst(cla);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Matches rows where the key column equals what and returns the first match, or null on a
	 * DbException.
	 */
	public synchronized <T, What> T findByFirst(Class<T> cla, String key, What what) {
		T t = null;
		try {
			t = getDbUtils().findFirst(Selector.from(cla).where(key, "=", what));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return t;
	}

	public synchronized <T> List<T> findAll(Class<T> cla) {
		List<T> t = null;
		try {
			t =getDbUtils().findAll(cla);
		} catch (DbException e) {
			t = new ArrayList<T>();
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * Capped at 100 rows, so 150 matching rows yield only the first 100.
	 */
	public synchronized <T, What> List<T> findAll(Class<T> cla, String key, What what) {
		List<T> t = null;
		try {
			t = getDbUtils().findAll(Selector.from(cla).where(key, "=",what).limit(100));
		} catch (DbException e) {
			t = new ArrayList<T>();
			e.printStackTrace();
		}
		return t;
	}

	private synchronized void onDBChanged() {

		Intent intent = new Intent("DB_DATA_CHANGED");
		mContext.sendBroadcast(intent);
	}

	/**
	 * For each column name in the array, adds a TEXT column to the table of Contacts; for example,
	 * "phone" gives "ALTER TABLE <Contacts table> ADD COLUMN phone TEXT;". The first DbException
	 * stops the remaining columns.
	 */
	private class DBUpgradeListener implements DbUtils.DbUpgradeListener {

		private String[] ALTER_COLUMS;// 数据库升级新加的字段

		public DBUpgradeListener(String[] column) {
			ALTER_COLUMS = column;
		}

		@Override
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

			try {
				if (ALTER_COLUMS != null) {
					for (String str : ALTER_COLUMS) {
						StringBuilder sb = new StringBuilder();
						sb.append("ALTER TABLE ").append(TableUtils.getTableName(Contacts.class)).append(" ADD COLUMN ");
						sb.append(str).append(" TEXT;");

						db.execNonQuery(sb.toString());
					}
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

	}
}
