package library.xutils.http.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;

/**
 * The body of a synchronous answer. It can be read once, as text or into a file; reading closes
 * the connection.
 */
public class ResponseStream {

	private final HttpURLConnection connection;

	public ResponseStream(HttpURLConnection connection) {
		this.connection = connection;
	}

	/**
	 * Decodes with the charset named in Content-Type, UTF-8 when none is named.
	 */
	public String readString() throws IOException {
		String charset = "UTF-8";
		String contentType = connection.getContentType();
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					charset = part.substring("charset=".length()).replace("\"", "").trim();
				}
			}
		}
		InputStream in = connection.getInputStream();
		try {
			Reader reader = new InputStreamReader(in, charset);
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[4096];
			int len;
			while ((len = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
			return sb.toString();
		} finally {
			in.close();
			connection.disconnect();
		}
	}

	/**
	 * Writes the body to the given path, replacing any file there.
	 */
	public void readFile(String savePath) throws IOException {
		InputStream in = connection.getInputStream();
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(savePath));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
			in.close();
			connection.disconnect();
		}
	}
}
