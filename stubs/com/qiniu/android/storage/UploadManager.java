// Stand-in for the Qiniu storage SDK's com.qiniu.android.storage.UploadManager (the real one uploads to
// the maker's fixed public hosts). Here the file goes by HTTP multipart POST to the app's own upload
// endpoint, http://<AppConfig.SERVER_HOST>/api/cs/v0.1/public (the app's REST server or its stand-in),
// with form fields "key" and "token" and the file as part "file1"; the upload token also goes as header
// "accessToken", the header that endpoint reads. The handler gets, on the main thread, the stored key,
// a ResponseInfo from the real reply, and the reply as a JSONObject: a JSON object reply as it is, a
// JSON array of stored paths (that endpoint's answer) as {"key": key, "path": first path}.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;
import com.zenvotra.common.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class UploadManager {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "qiniu-standin-upload");
            t.setDaemon(true);
            return t;
        }
    });
    private static final String BOUNDARY = "----UploadManagerBoundary7d93a1f";

    public UploadManager() {
    }

    /**
     * The options argument is ignored, so any progress handler or cancellation signal it carries
     * never runs, whereas in the Qiniu SDK UploadOptions is how a caller follows and cancels an
     * upload.
     */
    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler completionHandler, UploadOptions options) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                upload(file, key, token, completionHandler);
            }
        });
    }

    private void upload(File file, String key, String token, UpCompletionHandler handler) {
        long start = System.currentTimeMillis();
        String host = AppConfig.SERVER_HOST;
        if (host == null || file == null || !file.isFile()) {
            finish(handler, key, new ResponseInfo(-4, host == null ? "no upload host" : "file not readable: " + file,
                    host, 0), null);
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://" + host + "/api/cs/v0.1/public").openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            if (token != null) {
                conn.setRequestProperty("accessToken", token);
            }
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeField(out, "key", key);
            writeField(out, "token", token);
            out.writeBytes("--" + BOUNDARY + "\r\n");
            out.write(("Content-Disposition: form-data; name=\"file1\"; filename=\"" + file.getName() + "\"\r\n")
                    .getBytes("UTF-8"));
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = body != null ? readAll(body) : "";
            double secs = (System.currentTimeMillis() - start) / 1000.0;
            if (code != 200) {
                finish(handler, key, new ResponseInfo(code, text.isEmpty() ? "HTTP " + code : text, host, secs), null);
                return;
            }
            JSONObject reply;
            String storedKey = key;
            try {
                Object parsed = new JSONTokener(text).nextValue();
                if (parsed instanceof JSONObject) {
                    reply = (JSONObject) parsed;
                    storedKey = reply.optString("key", key);
                } else if (parsed instanceof JSONArray && ((JSONArray) parsed).length() > 0) {
                    reply = new JSONObject();
                    reply.put("key", key);
                    reply.put("path", ((JSONArray) parsed).get(0));
                } else {
                    finish(handler, key, new ResponseInfo(code, "unexpected reply: " + text, host, secs), null);
                    return;
                }
            } catch (JSONException e) {
                finish(handler, key, new ResponseInfo(code, "reply is not JSON: " + text, host, secs), null);
                return;
            }
            finish(handler, storedKey, new ResponseInfo(code, null, host, secs), reply);
        } catch (IOException e) {
            finish(handler, key, new ResponseInfo(-1, e.toString(), host,
                    (System.currentTimeMillis() - start) / 1000.0), null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void writeField(DataOutputStream out, String name, String value) throws IOException {
        if (value == null) {
            return;
        }
        out.writeBytes("--" + BOUNDARY + "\r\n");
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(value.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void finish(final UpCompletionHandler handler, final String key, final ResponseInfo info,
                               final JSONObject response) {
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, response);
            }
        });
    }
}
