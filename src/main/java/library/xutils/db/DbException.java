package library.xutils.db;

/**
 * A failed database operation: bad SQL, a violated constraint, or an entity that cannot be mapped.
 */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String detailMessage) {
		super(detailMessage);
	}

	public DbException(Throwable throwable) {
		super(throwable);
	}
}
