package library.xutils.db.db.sqlite;

/**
 * SQLite storage types a column can be declared with.
 */
public enum ColumnDbType {
	INTEGER, REAL, TEXT, BLOB
}
