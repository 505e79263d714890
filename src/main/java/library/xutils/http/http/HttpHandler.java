package library.xutils.http.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import library.xutils.http.HttpException;
import library.xutils.http.HttpUtils;
import library.xutils.http.http.callback.RequestCallBack;
import library.xutils.http.http.client.HttpRequest;

/**
 * One queued request, run on a worker thread of HttpUtils. Its result is a String (the body) or,
 * for downloads, the target File. Every callback is posted to the main thread, and the state
 * changes there just before the callback runs.
 */
@SuppressWarnings("unchecked")
public class HttpHandler<T> implements Runnable {

	/**
	 * Ordered by progress: below FAILURE the request is still running, below SUCCESS it has not
	 * finished well. EXISTS means a download found its file already complete.
	 */
	public enum State {
		WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5), EXISTS(6);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		/**
		 * null for a number no state has.
		 */
		public static State valueOf(int value) {
			for (State state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return null;
		}
	}

	/** Least time between two progress callbacks; the last bytes are always reported. */
	private static final long LOADING_RATE = 1000;

	private final HttpRequest request;
	private final int timeout;
	private final RequestCallBack<T> callBack;
	private final HttpUtils.HttpCache httpCache;
	private final File target;
	private final boolean autoResume;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile State state = State.WAITING;
	private volatile boolean cancelled = false;
	private boolean finished = false;
	private long lastLoadingTime = 0;

	/**
	 * A null target asks for the body as text; otherwise the body is saved to target, continuing
	 * after the bytes already there when autoResume is set.
	 */
	public HttpHandler(HttpRequest request, int timeout, RequestCallBack<T> callBack,
			HttpUtils.HttpCache httpCache, File target, boolean autoResume) {
		this.request = request;
		this.timeout = timeout;
		this.callBack = callBack;
		this.httpCache = httpCache;
		this.target = target;
		this.autoResume = autoResume;
	}

	public State getState() {
		return state;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callBack;
	}

	/**
	 * Stops a request that has not finished: no later callback but onCancelled is delivered.
	 * A finished or already cancelled request is left as it is.
	 */
	public void cancel() {
		synchronized (this) {
			if (cancelled || finished) {
				return;
			}
			cancelled = true;
		}
		state = State.CANCELLED;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onCancelled();
				}
			}
		});
	}

	@Override
	public void run() {
		if (cancelled) {
			return;
		}
		deliver(State.STARTED, new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		try {
			if (target != null) {
				download();
			} else {
				String text = httpCache == null ? null : httpCache.get(request);
				if (text == null) {
					text = fetchString();
					if (httpCache != null) {
						httpCache.put(request, text);
					}
				}
				succeed((T) text);
			}
		} catch (HttpException e) {
			fail(e);
		} catch (Throwable e) {
			fail(new HttpException(e));
		}
	}

	private String fetchString() throws IOException, HttpException {
		HttpURLConnection conn = request.execute(timeout, 0, new HttpRequest.ProgressListener() {
			@Override
			public void onProgress(long total, long current) throws IOException {
				checkCancelled();
				loading(total, current, true);
			}
		});
		try {
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			checkCancelled();
			return new ResponseStream(conn).readString();
		} finally {
			conn.disconnect();
		}
	}

	private void download() throws IOException, HttpException {
		long start = autoResume && target.exists() ? target.length() : 0;
		HttpURLConnection conn = request.execute(timeout, start, null);
		try {
			int code = conn.getResponseCode();
			if (code == 416 && start > 0) {
				// Nothing lies past the bytes already saved: the file is complete. Both the
				// exists event and the 416 failure are delivered.
				final HttpException error = new HttpException(code, conn.getResponseMessage());
				final String path = target.getAbsolutePath();
				synchronized (this) {
					if (cancelled) {
						return;
					}
					finished = true;
				}
				deliver(State.EXISTS, new Runnable() {
					@Override
					public void run() {
						callBack.onFileExists(path);
						callBack.onFailure(error, error.getMessage());
					}
				});
				return;
			}
			if (code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			// A server that ignores the range answers 200 with the whole file, which then
			// replaces the partial one.
			boolean append = code == 206 && start > 0;
			long length = -1;
			String contentLength = conn.getHeaderField("Content-Length");
			if (contentLength != null) {
				length = Long.parseLong(contentLength.trim());
			}
			long total = length < 0 ? -1 : (append ? start + length : length);
			long current = append ? start : 0;
			File parent = target.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(target, append);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					checkCancelled();
					out.write(buffer, 0, len);
					current += len;
					loading(total, current, false);
				}
				out.flush();
			} finally {
				out.close();
				in.close();
			}
			succeed((T) target);
		} finally {
			conn.disconnect();
		}
	}

	private void checkCancelled() throws InterruptedIOException {
		if (cancelled) {
			throw new InterruptedIOException("cancelled");
		}
	}

	private void loading(final long total, final long current, final boolean isUploading) {
		long now = System.currentTimeMillis();
		if (current != total && now - lastLoadingTime < LOADING_RATE) {
			return;
		}
		lastLoadingTime = now;
		deliver(State.LOADING, new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, isUploading);
			}
		});
	}

	private void succeed(T result) {
		synchronized (this) {
			if (cancelled) {
				return;
			}
			finished = true;
		}
		final ResponseInfo<T> responseInfo = new ResponseInfo<T>(result);
		deliver(State.SUCCESS, new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(responseInfo);
			}
		});
	}

	private void fail(final HttpException error) {
		synchronized (this) {
			if (cancelled) {
				return;
			}
			finished = true;
		}
		deliver(State.FAILURE, new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	/**
	 * On the main thread: unless cancelled by then, moves to newState and runs the callback.
	 */
	private void deliver(final State newState, final Runnable action) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				state = newState;
				if (callBack != null) {
					action.run();
				}
			}
		});
	}
}
