package library.xutils.db.db.converter;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Converters by field type, shared by every database. A registered converter also decides how
 * query values of its type are written.
 */
public class ColumnConverterFactory {

	private static final ConcurrentHashMap<Class<?>, ColumnConverter<?>> converterMap = new ConcurrentHashMap<Class<?>, ColumnConverter<?>>();

	private ColumnConverterFactory() {
	}

	public static void registerColumnConverter(Class<?> columnType, ColumnConverter<?> columnConverter) {
		converterMap.put(columnType, columnConverter);
	}

	/**
	 * null when none is registered for the type.
	 */
	public static ColumnConverter<?> getColumnConverter(Class<?> columnType) {
		return converterMap.get(columnType);
	}
}
