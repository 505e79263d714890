/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the in-memory
 * data of one small school, seeded from a JSON file, plus the live state the services keep
 * (login tokens, sms codes, binding keys, uploaded files). Records are Gson JsonObjects kept in
 * named collections ("accounts", "classes", "news", ...), so new calls can use new collections
 * without new classes. Callers hold the Store's monitor (StubServer.dispatch does).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {

    /** A code sent by sms, valid for ten minutes. */
    static class SmsCode {
        final String code;
        final int smsType;
        final long expiresAt;

        SmsCode(String code, int smsType, long expiresAt) {
            this.code = code;
            this.smsType = smsType;
            this.expiresAt = expiresAt;
        }
    }

    private final JsonObject seed;
    private final Map<String, List<JsonObject>> collections = new HashMap<String, List<JsonObject>>();
    /** accessToken -> accountId */
    final Map<String, String> tokens = new HashMap<String, String>();
    /** phone -> last code sent */
    final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
    /** accountId -> key handed out by guide/validate */
    final Map<String, String> bindKeys = new HashMap<String, String>();
    /** where uploaded files are kept */
    final File uploadDir;
    private final SecureRandom random = new SecureRandom();
    private long idSeq = 10000;

    private Store(JsonObject seed) throws IOException {
        this.seed = seed;
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    if (row.isJsonObject()) {
                        rows.add(row.getAsJsonObject());
                    }
                }
                collections.put(e.getKey(), rows);
            }
        }
        this.uploadDir = Files.createTempDirectory("stub-files").toFile();
        this.uploadDir.deleteOnExit();
    }

    static Store load(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        JsonObject seed = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        return new Store(seed);
    }

    /** A top-level object of the seed, such as "school" or "app". */
    JsonObject section(String name) {
        JsonElement e = seed.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** True when the seed's data names this path (e.g. a photo's "/files/<name>"). */
    boolean seedNames(String path) {
        return seed.toString().contains(StubServer.GSON.toJson(path));
    }

    /** The live rows of a collection; an unknown name gives a new empty one. */
    List<JsonObject> list(String name) {
        List<JsonObject> rows = collections.get(name);
        if (rows == null) {
            rows = new ArrayList<JsonObject>();
            collections.put(name, rows);
        }
        return rows;
    }

    JsonObject find(String collection, String field, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject row : list(collection)) {
            if (value.equals(str(row, field))) {
                return row;
            }
        }
        return null;
    }

    List<JsonObject> filter(String collection, String field, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : list(collection)) {
            if (value != null && value.equals(str(row, field))) {
                out.add(row);
            }
        }
        return out;
    }

    String newId(String prefix) {
        return prefix + (++idSeq);
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String newSmsCode() {
        String fixed = System.getProperty("stub.smsCode");
        if (fixed != null && !fixed.isEmpty()) {
            return fixed;
        }
        return String.format("%06d", random.nextInt(1000000));
    }

    // ---------------------------------------------------------------- accounts and tokens

    /** The account of the request's accessToken header; 401 with the token-invalid code otherwise. */
    JsonObject user(Req req) throws ApiError {
        String token = req.header("accessToken");
        String accountId = token == null ? null : tokens.get(token);
        JsonObject account = accountId == null ? null : find("accounts", "accountId", accountId);
        if (account == null) {
            throw ApiError.unauthorized();
        }
        return account;
    }

    /** An account by its login name or its bound phone. */
    JsonObject accountByLogin(String login) {
        JsonObject byName = find("accounts", "account", login);
        return byName != null ? byName : accountByPhone(login);
    }

    JsonObject accountByPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        return find("accounts", "phone", phone);
    }

    /** A class row for a student; null for staff. */
    JsonObject classOf(JsonObject account) {
        return find("classes", "classId", str(account, "classId"));
    }

    /** Where the account belongs: the class for a student, the department for staff. */
    String comeFrom(JsonObject account) {
        JsonObject cls = classOf(account);
        if (cls != null) {
            return str(cls, "className");
        }
        String dept = str(account, "departmentName");
        return dept != null ? dept : str(section("school"), "schoolName");
    }

    // ---------------------------------------------------------------- sms codes

    /** True when code is the live one sent to phone; used codes are removed with consume. */
    boolean smsMatches(String phone, String code) {
        SmsCode sent = smsCodes.get(phone);
        return sent != null && code != null && sent.code.equals(code.trim())
                && System.currentTimeMillis() < sent.expiresAt;
    }

    void consumeSms(String phone) {
        smsCodes.remove(phone);
    }

    // ---------------------------------------------------------------- paging

    /** ListResp: {rows, total}, pageNum counted from 1. */
    static JsonObject page(List<JsonElement> all, int pageNum, int pageSize) {
        int size = pageSize <= 0 ? 10 : pageSize;
        int num = pageNum <= 0 ? 1 : pageNum;
        JsonArray rows = new JsonArray();
        for (int i = (num - 1) * size; i < all.size() && i < num * size; i++) {
            rows.add(all.get(i));
        }
        JsonObject resp = new JsonObject();
        resp.add("rows", rows);
        resp.addProperty("total", all.size());
        return resp;
    }

    // ---------------------------------------------------------------- helpers

    /** Removes the uploaded files (the server is stopping). */
    void deleteUploads() {
        File[] files = uploadDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        uploadDir.delete();
    }

    /** A copy of the rows, newest first by a date field ("yyyy-MM-dd HH:mm…", which sorts as text). */
    static List<JsonObject> newestFirst(List<JsonObject> rows, final String field) {
        List<JsonObject> out = new ArrayList<JsonObject>(rows);
        out.sort((a, b) -> String.valueOf(str(b, field)).compareTo(String.valueOf(str(a, field))));
        return out;
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int integer(JsonObject o, String field, int def) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static boolean bool(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** A copy of a row without the given fields (for rows that carry server-side fields). */
    static JsonObject without(JsonObject row, String... fields) {
        JsonObject copy = row.deepCopy();
        for (String f : fields) {
            copy.remove(f);
        }
        return copy;
    }

    static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] d = md.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
