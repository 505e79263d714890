/*
 * Maps entity objects to SQLite rows through TableUtils. Each entity write or query first runs
 * createTableIfNotExist, which issues CREATE TABLE once per class per instance. Writes then build
 * INSERT or DELETE statements from the class's column fields, and queries fill new instances
 * column by column. Instances are cached per database name in daoMap, so all callers of one name
 * share one SQLiteDatabase and one checkedTables set. Writes are wrapped in a transaction only
 * after configAllowTransaction(true); otherwise SQLite commits each statement by itself.
 */
package library.xutils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import library.xutils.db.db.sqlite.Selector;
import library.xutils.db.db.table.TableUtils;

/**
 * Stores entity objects in an SQLite database of the app, one table per class (see TableUtils).
 * A table is created the first time its class is used. One instance per database name.
 */
public class DbUtils {

	private static final String TAG = "DbUtils";

	/**
	 * Guarded by the DbUtils class lock, which both the static synchronized create and close take.
	 */
	private static final HashMap<String, DbUtils> daoMap = new HashMap<String, DbUtils>();

	private final String dbName;
	private final SQLiteDatabase database;
	/**
	 * Only grows: a table dropped later through execNonQuery is not recreated by this instance.
	 */
	private final Set<Class<?>> checkedTables = Collections.synchronizedSet(new HashSet<Class<?>>());

	private boolean debug = false;
	private boolean allowTransaction = false;

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private DbUtils(Context context, String dbName) {
		this.dbName = dbName;
		this.database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	public static DbUtils create(Context context, String dbName) {
		return create(context, dbName, 1, null);
	}

	/**
	 * Opens (or reuses) the database. When a stored version other than dbVersion is found, the
	 * listener is told before the new version is recorded; a new database just gets the version.
	 */
	public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
			DbUpgradeListener dbUpgradeListener) {
		DbUtils dao = daoMap.get(dbName);
		if (dao == null) {
			dao = new DbUtils(context.getApplicationContext(), dbName);
			daoMap.put(dbName, dao);
		}
		// Runs on every create call, whether the instance is cached or not. Example: stored
		// version 1 and requested 2 calls onUpgrade(dao, 1, 2) and then stores 2; a later create
		// asking for 1 would call it again with (2, 1).
		int oldVersion = dao.database.getVersion();
		if (oldVersion != dbVersion) {
			// SQLite reports 0 for a database never given a version, so a new file skips the
			// listener and just gets the version.
			if (oldVersion != 0 && dbUpgradeListener != null) {
				dbUpgradeListener.onUpgrade(dao, oldVersion, dbVersion);
			}
			dao.database.setVersion(dbVersion);
		}
		return dao;
	}

	/**
	 * Writes of several rows, and each single write, run in one transaction.
	 */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/**
	 * Logs every statement.
	 */
	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	/**
	 * Inserts the row; a generated key is written back into the entity.
	 */
	public void saveBindingId(Object entity) throws DbException {
		try {
			// With transactions on, a throwing insert skips setTransactionSuccessful, so
			// endTransaction in finally rolls the row back.
			beginTransaction();
			insert(entity, false);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	/**
	 * Without transactions each row commits as it goes, so a failure part way keeps the rows
	 * already inserted.
	 */
	public void saveBindingIdAll(List<?> entities) throws DbException {
		try {
			beginTransaction();
			for (Object entity : entities) {
				insert(entity, false);
			}
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	/**
	 * Replaces the row with the entity's key, or inserts it when the key is still to be
	 * generated.
	 */
	public void saveOrUpdate(Object entity) throws DbException {
		try {
			beginTransaction();
			// Uses INSERT OR REPLACE, so a row with the same primary key is replaced; an empty
			// auto key instead gets a new row.
			insert(entity, true);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		try {
			beginTransaction();
			for (Object entity : entities) {
				insert(entity, true);
			}
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	/**
	 * Deletes the row with the entity's key.
	 */
	public void delete(Object entity) throws DbException {
		// Throws DbException for a class with no @Id field instead of deleting nothing.
		Field idField = requireIdField(entity.getClass());
		try {
			deleteById(entity.getClass(), idField.get(entity));
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	public void deleteById(Class<?> entityType, Object idValue) throws DbException {
		// Creating the table first keeps a delete on a never-stored class from failing with no
		// such table.
		createTableIfNotExist(entityType);
		Field idField = requireIdField(entityType);
		String sql = "DELETE FROM " + quote(TableUtils.getTableName(entityType)) + " WHERE "
				+ quote(TableUtils.getColumnName(idField)) + " = ?";
		try {
			beginTransaction();
			execute(sql, new Object[] { TableUtils.toColumnValue(idValue) });
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	/**
	 * null when nothing matches.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<Object> rows = query(selector, 1);
		return rows.isEmpty() ? null : (T) rows.get(0);
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		return findFirst(Selector.from(entityType));
	}

	/**
	 * Never null: an empty list when nothing matches.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		return (List<T>) query(selector, 0);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	public void execNonQuery(String sql) throws DbException {
		debugSql(sql);
		try {
			database.execSQL(sql);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/**
	 * Closes the database; a later create() opens it again.
	 */
	public void close() {
		synchronized (DbUtils.class) {
			// Only evicts the cache entry that is still this instance, so closing an older
			// instance after a new create keeps the newer one.
			if (daoMap.get(dbName) == this) {
				daoMap.remove(dbName);
			}
		}
		// create hands the same object to every caller of this name, so this closes the database
		// for all of them.
		database.close();
	}

	private List<Object> query(Selector selector, int maxRows) throws DbException {
		Class<?> entityType = selector.getEntityType();
		createTableIfNotExist(entityType);
		String sql = selector.toSql();
		debugSql(sql);
		List<Object> result = new ArrayList<Object>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, selector.getArgs());
			LinkedHashMap<String, Field> columns = TableUtils.getColumnFields(entityType);
			// A no-argument constructor is required, private allowed; without one the
			// NoSuchMethodException becomes a DbException.
			Constructor<?> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			// A maxRows of 0 or less means no limit; findFirst passes 1 and findAll passes 0.
			while (cursor.moveToNext() && (maxRows <= 0 || result.size() < maxRows)) {
				Object entity = constructor.newInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Result columns with no matching field are skipped, so extra table columns do
					// not break reads.
					Field field = columns.get(cursor.getColumnName(i));
					if (field != null) {
						TableUtils.setFieldValue(entity, field, cursor, i);
					}
				}
				result.add(entity);
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (NoSuchMethodException e) {
			throw new DbException(e);
		} catch (InstantiationException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (InvocationTargetException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Inserts the entity. An int/long key left at 0 (or null) is left out and the generated one
	 * is written back; with replace, a row with the same key is replaced.
	 */
	private void insert(Object entity, boolean replace) throws DbException {
		Class<?> entityType = entity.getClass();
		createTableIfNotExist(entityType);
		Field idField = TableUtils.getIdField(entityType);
		try {
			// Example: an entity with id 0 and an auto-increment key leaves the id column out and
			// is given the new row id through TableUtils.setId; with id 5 the key is written as
			// given.
			boolean generateId = idField != null && TableUtils.isAutoIncrement(idField)
					&& isEmptyId(idField.get(entity));
			StringBuilder names = new StringBuilder();
			StringBuilder marks = new StringBuilder();
			List<Object> values = new ArrayList<Object>();
			for (Map.Entry<String, Field> column : TableUtils.getColumnFields(entityType).entrySet()) {
				if (generateId && column.getValue().equals(idField)) {
					continue;
				}
				if (names.length() > 0) {
					names.append(',');
					marks.append(',');
				}
				names.append(quote(column.getKey()));
				marks.append('?');
				values.add(TableUtils.getColumnValue(entity, column.getValue()));
			}
			String sql = (replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ")
					+ quote(TableUtils.getTableName(entityType))
					+ (names.length() > 0 ? " (" + names + ") VALUES (" + marks + ")" : " DEFAULT VALUES");
			debugSql(sql);
			SQLiteStatement statement = database.compileStatement(sql);
			long rowId;
			try {
				for (int i = 0; i < values.size(); i++) {
					// Bind indexes start at 1, hence i + 1.
					DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
				}
				rowId = statement.executeInsert();
			} finally {
				// Closed in finally so a failing insert does not leave the compiled statement
				// open.
				statement.close();
			}
			// On a row id of -1 the entity's key is left as it was.
			if (generateId && rowId != -1) {
				TableUtils.setId(entity, idField, rowId);
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private void createTableIfNotExist(Class<?> entityType) throws DbException {
		if (checkedTables.contains(entityType)) {
			return;
		}
		Field idField = TableUtils.getIdField(entityType);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(quote(TableUtils.getTableName(entityType))).append(" (");
		boolean first = true;
		for (Map.Entry<String, Field> column : TableUtils.getColumnFields(entityType).entrySet()) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			Field field = column.getValue();
			sql.append(quote(column.getKey())).append(' ')
					.append(TableUtils.getColumnDbType(field.getType()).name());
			if (field.equals(idField)) {
				sql.append(TableUtils.isAutoIncrement(field) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		sql.append(')');
		execNonQuery(sql.toString());
		// Marked only after CREATE succeeds, so a failed create is tried again on the next use.
		checkedTables.add(entityType);
	}

	private void execute(String sql, Object[] args) throws DbException {
		debugSql(sql);
		try {
			database.execSQL(sql, args);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private Field requireIdField(Class<?> entityType) throws DbException {
		Field idField = TableUtils.getIdField(entityType);
		if (idField == null) {
			throw new DbException(entityType.getName() + " has no id field");
		}
		return idField;
	}

	private static boolean isEmptyId(Object idValue) {
		// Any Number equal to 0 counts as empty, for example a long 0 or an Integer 0.
		return idValue == null || (idValue instanceof Number && ((Number) idValue).longValue() == 0);
	}

	private static String quote(String name) {
		// Embedded quotes are doubled, so a name like a"b becomes "a""b" and stays one identifier.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private void debugSql(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}

	private void beginTransaction() {
		if (allowTransaction) {
			database.beginTransaction();
		}
	}

	private void setTransactionSuccessful() {
		if (allowTransaction) {
			database.setTransactionSuccessful();
		}
	}

	private void endTransaction() {
		if (allowTransaction) {
			database.endTransaction();
		}
	}
}
