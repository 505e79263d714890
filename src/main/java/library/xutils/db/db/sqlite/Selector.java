/*
 * Builds a parameterized SELECT over one entity's table. where() resets the conditions and adds
 * the first one; and() appends more, joined by AND. toSql() and getArgs() must be read from the
 * same state, because each '?' in the SQL matches one argument by position.
 */
package library.xutils.db.db.sqlite;

import java.util.ArrayList;
import java.util.List;

import library.xutils.db.db.table.TableUtils;

/**
 * A SELECT over one entity's table. Values are passed as parameters, converted as they are
 * stored (see TableUtils.toColumnValue).
 */
public class Selector {

	private final Class<?> entityType;
	private final StringBuilder whereClause = new StringBuilder();
	private final List<String> args = new ArrayList<String>();
	/**
	 * Zero or below means no LIMIT clause; no argument is added for it either.
	 */
	private int limit = 0;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	/**
	 * The first condition, e.g. where("state", "<", State.SUCCESS); a null value with "=" or "!="
	 * becomes IS NULL / IS NOT NULL.
	 */
	public Selector where(String columnName, String op, Object value) {
		whereClause.setLength(0);
		args.clear();
		appendCondition(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		// Without an earlier condition no AND is written, so and() can also start the clause.
		if (whereClause.length() > 0) {
			whereClause.append(" AND ");
		}
		appendCondition(columnName, op, value);
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public String toSql() {
		StringBuilder sql = new StringBuilder("SELECT * FROM \"")
				.append(TableUtils.getTableName(entityType)).append('"');
		if (whereClause.length() > 0) {
			sql.append(" WHERE ").append(whereClause);
		}
		if (limit > 0) {
			// LIMIT comes after WHERE, so its value goes last in getArgs(); from(X).where("a",
			// "=", v).limit(10) gives ... WHERE "a" = ? LIMIT ? with the arguments [v as stored,
			// "10"].
			sql.append(" LIMIT ?");
		}
		return sql.toString();
	}

	/**
	 * The parameters of toSql(), in order.
	 */
	public String[] getArgs() {
		List<String> all = new ArrayList<String>(args);
		if (limit > 0) {
			all.add(String.valueOf(limit));
		}
		return all.toArray(new String[all.size()]);
	}

	private void appendCondition(String columnName, String op, Object value) {
		whereClause.append('"').append(columnName).append('"');
		Object columnValue = TableUtils.toColumnValue(value);
		// Other operators with a null value produce text such as "a" < NULL, with no argument
		// added.
		if (columnValue == null) {
			if ("=".equals(op)) {
				whereClause.append(" IS NULL");
			} else if ("!=".equals(op) || "<>".equals(op)) {
				whereClause.append(" IS NOT NULL");
			} else {
				whereClause.append(' ').append(op).append(" NULL");
			}
		} else {
			whereClause.append(' ').append(op).append(" ?");
			args.add(String.valueOf(columnValue));
		}
	}
}
