package library.xutils.db.db.converter;

import android.database.Cursor;

import library.xutils.db.db.sqlite.ColumnDbType;

/**
 * Stores fields of a type the database does not know, and reads them back.
 */
public interface ColumnConverter<T> {

	T getFieldValue(Cursor cursor, int index);

	T getFieldValue(String fieldStringValue);

	Object fieldValue2ColumnValue(T fieldValue);

	ColumnDbType getColumnDbType();
}
