/*
 * Part of the stand-in for the school platform's REST services (see StubServer): one request,
 * with its query, form (url-encoded or multipart) fields, headers and path variables.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Wraps one HttpExchange and parses its parts lazily, keeping each result for later calls. The raw
 * query is parsed on the first query() call. The body bytes are read on the first body() call, and
 * the multipart parts are parsed on the first parts() call. Form fields are built on the first
 * form() call. Because body() reads the request stream once and keeps the bytes, form, formAll,
 * json and parts can be called in any order on the same request. When the Content-Type starts with
 * "multipart/", form() takes the non-file parts; otherwise it url-decodes the body. formAll always
 * reads the body as url-encoded pairs.
 */
class Req {

    /** One multipart part; filename is null for a plain field. */
    static class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    final HttpExchange ex;
    private final int port;
    Map<String, String> pathVars = new HashMap<String, String>();
    private Map<String, String> query;
    private Map<String, String> form;
    private List<Part> parts;
    private byte[] body;

    Req(HttpExchange ex, int port) {
        this.ex = ex;
        this.port = port;
    }

    String method() {
        return ex.getRequestMethod();
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    String path(String name) {
        return pathVars.get(name);
    }

    String query(String name) {
        if (query == null) {
            query = parseUrlEncoded(ex.getRequestURI().getRawQuery());
        }
        return query.get(name);
    }

    int queryInt(String name, int def) {
        String v = query(name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A field of a url-encoded or multipart body. */
    String form(String name) throws ApiError {
        if (form == null) {
            form = new HashMap<String, String>();
            String type = contentType();
            if (type.startsWith("multipart/")) {
                for (Part p : parts()) {
                    if (p.filename == null) {
                        form.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                    }
                }
            } else {
                form = parseUrlEncoded(new String(body(), StandardCharsets.UTF_8));
            }
        }
        return form.get(name);
    }

    /** Every value of a url-encoded form field sent more than once (Retrofit's @Field List), in order. */
    List<String> formAll(String name) throws ApiError {
        List<String> out = new ArrayList<String>();
        for (String pair : new String(body(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(decode(pair.substring(0, eq)))) {
                out.add(decode(pair.substring(eq + 1)));
            }
        }
        return out;
    }

    /** A required, non-empty form field. */
    String need(String name, String errorMsg) throws ApiError {
        String v = form(name);
        if (v == null || v.trim().isEmpty()) {
            throw ApiError.badRequest(errorMsg);
        }
        return v.trim();
    }

    /** A JSON object body (Retrofit's @Body); an empty body gives an empty object. */
    JsonObject json() throws ApiError {
        String text = new String(body(), StandardCharsets.UTF_8).trim();
        try {
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw ApiError.badRequest("请求格式错误");
        }
    }

    List<Part> parts() throws ApiError {
        if (parts == null) {
            String type = header("Content-Type");
            parts = parseMultipart(body(), type == null ? "" : type);
        }
        return parts;
    }

    /** Where this server is reached, as the client called it. */
    String baseUrl() {
        String host = header("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host);
    }

    private String contentType() {
        String type = header("Content-Type");
        return type == null ? "" : type.toLowerCase(Locale.ROOT);
    }

    byte[] body() throws ApiError {
        if (body == null) {
            try {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                body = out.toByteArray();
            } catch (IOException e) {
                throw ApiError.badRequest("请求读取失败");
            }
        }
        return body;
    }

    private static Map<String, String> parseUrlEncoded(String s) {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static List<Part> parseMultipart(byte[] data, String contentType) throws ApiError {
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = param.substring("boundary=".length());
                if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
                    boundary = boundary.substring(1, boundary.length() - 1);
                }
            }
        }
        if (boundary == null) {
            throw ApiError.badRequest("请以multipart/form-data上传文件");
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> result = new ArrayList<Part>();
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            start = skipCrlf(data, start);
            int next = indexOf(data, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && data[end - 2] == '\r' && data[end - 1] == '\n') {
                end -= 2;
            }
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd >= 0 && headerEnd < end) {
                Part part = new Part();
                String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        part.name = attr(line, "name");
                        part.filename = attr(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = line.substring("content-type:".length()).trim();
                    }
                }
                int dataStart = headerEnd + 4;
                part.data = new byte[Math.max(0, end - dataStart)];
                System.arraycopy(data, dataStart, part.data, 0, part.data.length);
                result.add(part);
            }
            pos = next;
        }
        return result;
    }

    private static String attr(String header, String key) {
        for (String item : header.split(";")) {
            item = item.trim();
            if (item.toLowerCase(Locale.ROOT).startsWith(key + "=")) {
                String v = item.substring(key.length() + 1).trim();
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int skipCrlf(byte[] data, int i) {
        if (i + 1 < data.length && data[i] == '\r' && data[i + 1] == '\n') {
            return i + 2;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
