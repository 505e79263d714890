package library.xutils.http.http.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import library.xutils.http.http.RequestParams;

/**
 * One request: method, address and parameters, sent over HttpURLConnection. GET puts the body
 * parameters into the query string; POST sends them form-encoded, or as multipart/form-data when
 * the params hold files (the file bytes are streamed, with progress).
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}

	/**
	 * Told how many request body bytes have been written; may throw to abort the send.
	 */
	public interface ProgressListener {
		void onProgress(long total, long current) throws IOException;
	}

	private static final String CHARSET = "UTF-8";
	private static final String LINE_END = "\r\n";

	private final HttpMethod method;
	private final String url;
	private final RequestParams params;

	public HttpRequest(HttpMethod method, String url, RequestParams params) {
		this.method = method;
		this.params = params;
		if (method == HttpMethod.GET && params != null && !params.getBodyParams().isEmpty()) {
			try {
				url = url + (url.contains("?") ? "&" : "?") + encodeForm(params.getBodyParams());
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		this.url = url;
	}

	public HttpMethod getMethod() {
		return method;
	}

	/**
	 * The address sent to, with a GET's body parameters in its query string.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Connects and writes the body. A rangeStart above 0 asks for the bytes from that offset on.
	 * The caller reads the answer from the returned connection and disconnects it.
	 */
	public HttpURLConnection execute(int timeout, long rangeStart, ProgressListener listener)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method.name());
		if (params != null) {
			for (Map.Entry<String, String> header : params.getHeaders()) {
				conn.addRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (rangeStart > 0) {
			conn.setRequestProperty("Range", "bytes=" + rangeStart + "-");
		}
		if (method == HttpMethod.POST) {
			conn.setDoOutput(true);
			if (params != null && !params.getFileParams().isEmpty()) {
				writeMultipart(conn, listener);
			} else {
				byte[] body = params == null ? new byte[0]
						: encodeForm(params.getBodyParams()).getBytes(CHARSET);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + CHARSET);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
				if (listener != null) {
					listener.onProgress(body.length, body.length);
				}
			}
		}
		return conn;
	}

	private static String encodeForm(List<Map.Entry<String, String>> fields)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> field : fields) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(field.getKey(), CHARSET)).append('=');
			if (field.getValue() != null) {
				sb.append(URLEncoder.encode(field.getValue(), CHARSET));
			}
		}
		return sb.toString();
	}

	private void writeMultipart(HttpURLConnection conn, ProgressListener listener)
			throws IOException {
		String boundary = UUID.randomUUID().toString().replace("-", "");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		// Text parts are built up front; for each file only its part header is kept, so the
		// total length is known before any byte is sent.
		ByteArrayOutputStream textParts = new ByteArrayOutputStream();
		for (Map.Entry<String, String> field : params.getBodyParams()) {
			String head = "--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END
					+ "Content-Type: text/plain; charset=" + CHARSET + LINE_END + LINE_END;
			textParts.write(head.getBytes(CHARSET));
			if (field.getValue() != null) {
				textParts.write(field.getValue().getBytes(CHARSET));
			}
			textParts.write(LINE_END.getBytes(CHARSET));
		}
		List<byte[]> fileHeads = new ArrayList<byte[]>();
		long total = textParts.size();
		for (Map.Entry<String, File> part : params.getFileParams()) {
			File file = part.getValue();
			String mime = URLConnection.guessContentTypeFromName(file.getName());
			if (mime == null) {
				mime = "application/octet-stream";
			}
			byte[] head = ("--" + boundary + LINE_END
					+ "Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\""
					+ file.getName() + "\"" + LINE_END
					+ "Content-Type: " + mime + LINE_END + LINE_END).getBytes(CHARSET);
			fileHeads.add(head);
			total += head.length + file.length() + LINE_END.length();
		}
		byte[] end = ("--" + boundary + "--" + LINE_END).getBytes(CHARSET);
		total += end.length;

		if (total <= Integer.MAX_VALUE) {
			conn.setFixedLengthStreamingMode((int) total);
		} else {
			conn.setChunkedStreamingMode(0);
		}
		OutputStream out = conn.getOutputStream();
		long current = 0;
		textParts.writeTo(out);
		current += textParts.size();
		byte[] buffer = new byte[8192];
		int i = 0;
		for (Map.Entry<String, File> part : params.getFileParams()) {
			byte[] head = fileHeads.get(i++);
			out.write(head);
			current += head.length;
			InputStream in = new FileInputStream(part.getValue());
			try {
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					current += len;
					if (listener != null) {
						listener.onProgress(total, current);
					}
				}
			} finally {
				in.close();
			}
			out.write(LINE_END.getBytes(CHARSET));
			current += LINE_END.length();
		}
		out.write(end);
		current += end.length;
		out.flush();
		out.close();
		if (listener != null) {
			listener.onProgress(total, current);
		}
	}
}
