package library.xutils.http;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import library.xutils.http.http.HttpHandler;
import library.xutils.http.http.RequestParams;
import library.xutils.http.http.ResponseStream;
import library.xutils.http.http.callback.RequestCallBack;
import library.xutils.http.http.client.HttpRequest;
import library.xutils.http.http.client.HttpRequest.HttpMethod;

/**
 * Sends requests: queued on its own thread pool with callbacks on the main thread (send,
 * download), or on the calling thread (sendSync).
 */
public class HttpUtils {

	private static final int DEFAULT_POOL_SIZE = 3;

	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(DEFAULT_POOL_SIZE,
			DEFAULT_POOL_SIZE, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	private final HttpCache httpCache = new HttpCache();

	private int timeout = 15 * 1000;

	public HttpUtils() {
		// Idle workers end, so a HttpUtils that is dropped leaves no threads behind.
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * How many queued requests run at the same time.
	 */
	public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
		if (threadPoolSize > executor.getMaximumPoolSize()) {
			executor.setMaximumPoolSize(threadPoolSize);
			executor.setCorePoolSize(threadPoolSize);
		} else {
			executor.setCorePoolSize(threadPoolSize);
			executor.setMaximumPoolSize(threadPoolSize);
		}
		return this;
	}

	/**
	 * How long, in ms, the text answer of an asynchronous GET is reused for the same address.
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		httpCache.setExpiry(currRequestExpiry);
		return this;
	}

	/**
	 * Connect and read timeout in ms.
	 */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/**
	 * The callback gets the body as text.
	 */
	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(new HttpRequest(method, url, params), timeout,
				callBack, httpCache, null, false);
		executor.execute(handler);
		return handler;
	}

	/**
	 * Blocks until the answer's head has arrived. A status of 300 or more throws with that code;
	 * no answer throws with code 0.
	 */
	public ResponseStream sendSync(HttpMethod method, String url, RequestParams params)
			throws HttpException {
		try {
			HttpURLConnection conn = new HttpRequest(method, url, params).execute(timeout, 0, null);
			int code = conn.getResponseCode();
			if (code >= 300) {
				String message = conn.getResponseMessage();
				conn.disconnect();
				throw new HttpException(code, message);
			}
			return new ResponseStream(conn);
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}

	/**
	 * GETs url into the file at target. With autoResume, bytes already in the file are kept and
	 * only the rest is asked for. The callback gets the File.
	 */
	public HttpHandler<File> download(String url, String target, RequestParams params,
			boolean autoResume, RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(
				new HttpRequest(HttpMethod.GET, url, params), timeout, callBack, null,
				new File(target), autoResume);
		executor.execute(handler);
		return handler;
	}

	/**
	 * Recent GET answers by address, each kept for the configured expiry.
	 */
	public static class HttpCache {

		private static final int MAX_ENTRIES = 100;

		private long expiry = 60 * 1000;

		private final Map<String, Object[]> entries = new LinkedHashMap<String, Object[]>(16,
				0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
				return size() > MAX_ENTRIES;
			}
		};

		synchronized void setExpiry(long expiry) {
			this.expiry = expiry;
		}

		public synchronized String get(HttpRequest request) {
			if (request.getMethod() != HttpMethod.GET) {
				return null;
			}
			Object[] entry = entries.get(request.getUrl());
			if (entry == null) {
				return null;
			}
			if (System.currentTimeMillis() > (Long) entry[1]) {
				entries.remove(request.getUrl());
				return null;
			}
			return (String) entry[0];
		}

		public synchronized void put(HttpRequest request, String text) {
			if (request.getMethod() == HttpMethod.GET && expiry > 0 && text != null) {
				entries.put(request.getUrl(),
						new Object[] { text, System.currentTimeMillis() + expiry });
			}
		}
	}
}
