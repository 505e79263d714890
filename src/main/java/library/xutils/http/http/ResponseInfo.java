package library.xutils.http.http;

/**
 * What a successful request produced: the body text, or the downloaded file.
 */
public class ResponseInfo<T> {

	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
