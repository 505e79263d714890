/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the video
 * course (vedu) service, /api/learn/v0.2/... and the hot words of /api/keyword/v0.1/list, over
 * the seed's "veduCategories" (a tree by parentId), "veduCourses" (with their chapters),
 * "veduRanks", "veduKeywords" and the home banner's "veduAds". Each caller's favourites
 * ("veduFavorites") and play history ("veduRecords", written when a course's chapters are
 * fetched) are kept per account. Chapter videos are served by /media/<file>: a tiny MP4 holding
 * only its movie header, whose length is the chapter's time.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class VeduApi {

    private static final String LEARN = "/api/learn/v0.2/";
    private static final String KEYWORD = "/api/keyword/v0.1/";
    /** Courses shown under each category on the home page. */
    private static final int HOME_COURSES = 4;

    static void register(Router r, final Store s) {
        r.get(LEARN + "home/categories", req -> homeCategories(s, req));
        r.get(LEARN + "home/category", req -> categories(s, req));
        r.get(LEARN + "home/ads", req -> {
            s.user(req);
            return s.list("veduAds");
        });
        r.get(LEARN + "rank", req -> {
            s.user(req);
            return s.list("veduRanks");
        });
        r.get(LEARN + "courses", req -> courses(s, req));
        r.get(LEARN + "courses/{courseId}", req -> detail(s, req));
        r.delete(LEARN + "courses/{courseIds}", req -> deleteRecords(s, req));
        r.get(LEARN + "records", req -> records(s, req));
        r.get(LEARN + "coll", req -> favorites(s, req));
        r.post(LEARN + "coll", req -> addFavorite(s, req));
        r.delete(LEARN + "coll", req -> deleteFavorites(s, req));
        r.get(KEYWORD + "list", req -> hotWords(s, req));
        r.get("/media/{file}", req -> media(s, req.path("file")));
    }

    // ---------------------------------------------------------------- categories

    /** -> List<Categories>: the top categories, each with its newest courses (whole subtree). */
    private static Object homeCategories(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonArray out = new JsonArray();
        for (JsonObject c : sortedCategories(s, "")) {
            List<JsonObject> courses = inCategory(s, Store.str(c, "categoryId"));
            sort(courses, "new");
            JsonArray list = new JsonArray();
            for (int i = 0; i < courses.size() && i < HOME_COURSES; i++) {
                list.add(courseInfo(s, me, courses.get(i)));
            }
            JsonObject row = new JsonObject();
            row.addProperty("categoryId", Store.str(c, "categoryId"));
            row.addProperty("name", Store.str(c, "name"));
            row.addProperty("columnType", Store.integer(c, "columnType", 0));
            row.add("courseList", list);
            out.add(row);
        }
        return out;
    }

    /** query parentId (none: the top level), type -> List<VeduCategoryClassify> of that level. */
    private static Object categories(Store s, Req req) throws ApiError {
        s.user(req);
        String parentId = req.query("parentId");
        JsonArray out = new JsonArray();
        for (JsonObject c : sortedCategories(s, parentId == null ? "" : parentId)) {
            JsonObject row = new JsonObject();
            row.addProperty("categoryId", Store.str(c, "categoryId"));
            row.addProperty("name", Store.str(c, "name"));
            row.addProperty("type", Store.integer(c, "type", 1));
            row.addProperty("sort", Store.integer(c, "sort", 0));
            out.add(row);
        }
        return out;
    }

    private static List<JsonObject> sortedCategories(Store s, String parentId) {
        List<JsonObject> rows = s.filter("veduCategories", "parentId", parentId);
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(Store.integer(a, "sort", 0), Store.integer(b, "sort", 0));
            }
        });
        return rows;
    }

    /** The courses of a category and of all categories below it; "0" or none: every course. */
    private static List<JsonObject> inCategory(Store s, String categoryId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject course : s.list("veduCourses")) {
            if (categoryId == null || categoryId.isEmpty() || "0".equals(categoryId)
                    || isUnder(s, Store.str(course, "categoryId"), categoryId)) {
                out.add(course);
            }
        }
        return out;
    }

    private static boolean isUnder(Store s, String categoryId, String ancestorId) {
        String id = categoryId;
        for (int depth = 0; id != null && !id.isEmpty() && depth < 16; depth++) {
            if (id.equals(ancestorId)) {
                return true;
            }
            id = Store.str(s.find("veduCategories", "categoryId", id), "parentId");
        }
        return false;
    }

    // ---------------------------------------------------------------- courses

    /**
     * query categoryId, columnType (0 any), tagId (0 any), kw, rankId (its order: new, hot or
     * score), pageNum, pageSize -> ListResp<CourseInfoResp>. A keyword counts as a search of it.
     */
    private static Object courses(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        int columnType = req.queryInt("columnType", 0);
        int tagId = req.queryInt("tagId", 0);
        String kw = req.query("kw");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject course : inCategory(s, req.query("categoryId"))) {
            if (columnType != 0 && Store.integer(course, "columnType", 0) != columnType) {
                continue;
            }
            if (tagId != 0 && !hasTag(course, tagId)) {
                continue;
            }
            if (kw != null && !kw.trim().isEmpty()
                    && !Store.str(course, "name").toLowerCase(Locale.ROOT).contains(kw.trim().toLowerCase(Locale.ROOT))) {
                continue;
            }
            found.add(course);
        }
        JsonObject rank = s.find("veduRanks", "rankId", String.valueOf(req.queryInt("rankId", 0)));
        sort(found, rank == null ? "new" : Store.str(rank, "order"));
        if (kw != null && !kw.trim().isEmpty()) {
            countSearch(s, kw.trim());
        }
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject course : found) {
            rows.add(courseInfo(s, me, course));
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    private static boolean hasTag(JsonObject course, int tagId) {
        if (course.has("tags")) {
            for (JsonElement t : course.getAsJsonArray("tags")) {
                if (t.getAsInt() == tagId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** order "hot": most learners first, "score": best first, else newest (closeTime) first. */
    private static void sort(List<JsonObject> courses, final String order) {
        Collections.sort(courses, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if ("hot".equals(order)) {
                    return Integer.compare(Store.integer(b, "viewNum", 0), Store.integer(a, "viewNum", 0));
                }
                if ("score".equals(order)) {
                    return Double.compare(b.get("score").getAsDouble(), a.get("score").getAsDouble());
                }
                return Store.str(b, "closeTime").compareTo(Store.str(a, "closeTime"));
            }
        });
    }

    /** A course row as CourseInfoResp, with the caller's favourite flag. */
    private static JsonObject courseInfo(Store s, JsonObject me, JsonObject course) {
        JsonObject row = Store.without(course, "chapters", "intro", "tags", "categoryId", "columnType");
        row.addProperty("chapterNum", course.getAsJsonArray("chapters").size());
        row.addProperty("isCollection", favorite(s, me, Store.str(course, "courseId")) != null ? 1 : 0);
        return row;
    }

    private static JsonObject course(Store s, String courseId) throws ApiError {
        JsonObject course = s.find("veduCourses", "courseId", courseId);
        if (course == null) {
            throw ApiError.notFound("课程不存在");
        }
        return course;
    }

    /**
     * path courseId, query type (1 chapters, 2 intro, 3 related courses), pageNum, pageSize ->
     * CourseDetailResp. Fetching the chapters puts the course at the top of the caller's history
     * (a first visit counts one more learner).
     */
    private static Object detail(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject course = course(s, req.path("courseId"));
        String courseId = Store.str(course, "courseId");
        int type = req.queryInt("type", 1);
        int pageNum = req.queryInt("pageNum", 1);
        int pageSize = req.queryInt("pageSize", 10);
        JsonObject resp = new JsonObject();
        resp.addProperty("courseId", courseId);
        resp.addProperty("name", Store.str(course, "name"));
        JsonArray chapters = course.getAsJsonArray("chapters");
        resp.addProperty("chapterNum", String.valueOf(chapters.size()));
        resp.addProperty("isCollection", favorite(s, me, courseId) != null ? 1 : 0);
        if (type == 1) {
            List<JsonElement> all = new ArrayList<JsonElement>();
            for (JsonElement c : chapters) {
                JsonObject chapter = c.getAsJsonObject().deepCopy();
                String url = Store.str(chapter, "url");
                if (url != null && url.startsWith("/media/")) {
                    chapter.addProperty("url", req.baseUrl() + url);
                }
                all.add(chapter);
            }
            resp.add("chapterList", Store.page(all, pageNum, pageSize).get("rows"));
            addRecord(s, me, course);
        } else if (type == 2) {
            resp.addProperty("intro", Store.str(course, "intro"));
        } else if (type == 3) {
            List<JsonObject> related = new ArrayList<JsonObject>();
            String categoryId = Store.str(course, "categoryId");
            for (JsonObject other : s.list("veduCourses")) {
                if (other != course && categoryId.equals(Store.str(other, "categoryId"))) {
                    related.add(other);
                }
            }
            List<JsonElement> rows = new ArrayList<JsonElement>();
            for (JsonObject other : related) {
                rows.add(courseInfo(s, me, other));
            }
            resp.add("recommend", Store.page(rows, pageNum, pageSize));
        }
        return resp;
    }

    // ---------------------------------------------------------------- history

    private static void addRecord(Store s, JsonObject me, JsonObject course) {
        String accountId = Store.str(me, "accountId");
        String courseId = Store.str(course, "courseId");
        List<JsonObject> records = s.list("veduRecords");
        boolean seen = false;
        for (Iterator<JsonObject> it = records.iterator(); it.hasNext(); ) {
            JsonObject r = it.next();
            if (accountId.equals(Store.str(r, "accountId")) && courseId.equals(Store.str(r, "courseId"))) {
                it.remove();
                seen = true;
            }
        }
        if (!seen) {
            course.addProperty("viewNum", Store.integer(course, "viewNum", 0) + 1);
        }
        JsonObject row = new JsonObject();
        row.addProperty("accountId", accountId);
        row.addProperty("courseId", courseId);
        row.addProperty("time", now());
        records.add(0, row);
    }

    /** pageNum, pageSize -> ListResp<CourseInfoResp>: the caller's history, latest first. */
    private static Object records(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        return mine(s, me, "veduRecords", req);
    }

    /** path "a,b,c": removes those courses from the caller's history -> ResultResp. */
    private static Object deleteRecords(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        List<String> ids = Arrays.asList(req.path("courseIds").split(","));
        return UcApi.result(removeMine(s, me, "veduRecords", ids) > 0);
    }

    // ---------------------------------------------------------------- favourites

    private static JsonObject favorite(Store s, JsonObject me, String courseId) {
        for (JsonObject f : s.filter("veduFavorites", "accountId", Store.str(me, "accountId"))) {
            if (courseId.equals(Store.str(f, "courseId"))) {
                return f;
            }
        }
        return null;
    }

    /** pageNum, pageSize -> ListResp<CourseInfoResp>: the caller's favourites, latest first. */
    private static Object favorites(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        return mine(s, me, "veduFavorites", req);
    }

    /** form courseId -> ResultResp; a course already kept stays kept. */
    private static Object addFavorite(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject course = course(s, req.need("courseId", "请选择课程"));
        if (favorite(s, me, Store.str(course, "courseId")) == null) {
            JsonObject row = new JsonObject();
            row.addProperty("accountId", Store.str(me, "accountId"));
            row.addProperty("courseId", Store.str(course, "courseId"));
            row.addProperty("time", now());
            s.list("veduFavorites").add(0, row);
            course.addProperty("collectionNum", Store.integer(course, "collectionNum", 0) + 1);
        }
        return UcApi.result(true);
    }

    /** query courseId (repeated) -> ResultResp: true when any of them was removed. */
    private static Object deleteFavorites(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        List<String> ids = queryAll(req, "courseId");
        int removed = removeMine(s, me, "veduFavorites", ids);
        for (String id : ids) {
            JsonObject course = s.find("veduCourses", "courseId", id);
            if (course != null && removed > 0) {
                course.addProperty("collectionNum", Math.max(0, Store.integer(course, "collectionNum", 0) - 1));
            }
        }
        return UcApi.result(removed > 0);
    }

    private static Object mine(Store s, JsonObject me, String collection, Req req) {
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject r : s.filter(collection, "accountId", Store.str(me, "accountId"))) {
            JsonObject course = s.find("veduCourses", "courseId", Store.str(r, "courseId"));
            if (course != null) {
                rows.add(courseInfo(s, me, course));
            }
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    private static int removeMine(Store s, JsonObject me, String collection, List<String> courseIds) {
        int removed = 0;
        for (Iterator<JsonObject> it = s.list(collection).iterator(); it.hasNext(); ) {
            JsonObject r = it.next();
            if (Store.str(me, "accountId").equals(Store.str(r, "accountId"))
                    && courseIds.contains(Store.str(r, "courseId"))) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    private static List<String> queryAll(Req req, String name) {
        List<String> out = new ArrayList<String>();
        String raw = req.ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(pair.substring(0, eq))) {
                try {
                    out.add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    out.add(pair.substring(eq + 1));
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- hot words

    private static void countSearch(Store s, String kw) {
        JsonObject row = s.find("veduKeywords", "keyword", kw);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("id", s.newId("kw"));
            row.addProperty("keyword", kw);
            s.list("veduKeywords").add(row);
        }
        row.addProperty("count", Store.integer(row, "count", 0) + 1);
    }

    /** -> ListResp<VeduKeyword>: the ten most searched words. */
    private static Object hotWords(Store s, Req req) throws ApiError {
        s.user(req);
        List<JsonObject> words = new ArrayList<JsonObject>(s.list("veduKeywords"));
        Collections.sort(words, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(Store.integer(b, "count", 0), Store.integer(a, "count", 0));
            }
        });
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject w : words) {
            rows.add(Store.without(w, "count"));
        }
        return Store.page(rows, 1, 10);
    }

    // ---------------------------------------------------------------- videos

    /** A chapter's video: an MP4 with only a movie header (ftyp + moov/mvhd) of the chapter's length. */
    private static Object media(Store s, String file) throws ApiError {
        for (JsonObject course : s.list("veduCourses")) {
            for (JsonElement c : course.getAsJsonArray("chapters")) {
                JsonObject chapter = c.getAsJsonObject();
                if (("/media/" + file).equals(Store.str(chapter, "url"))) {
                    return new StubServer.Raw(200, "video/mp4", mp4(seconds(Store.str(chapter, "time")) * 1000L));
                }
            }
        }
        throw ApiError.notFound("视频不存在");
    }

    /** "mm:ss" or "hh:mm:ss" -> seconds. */
    private static int seconds(String time) {
        int total = 0;
        for (String part : time.split(":")) {
            total = total * 60 + Integer.parseInt(part.trim());
        }
        return total;
    }

    /**
     * The bytes follow the ISO base media layout: a 24-byte ftyp box, then a 116-byte moov box
     * made of its 8-byte header and the 108-byte mvhd. The moov holds no trak box, so a player can
     * read the length from mvhd but finds no audio or video track to play, unlike a real course
     * video.
     */
    private static byte[] mp4(long durationMs) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isommp41");
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0); // version 0, flags
            out.writeInt(0); // creation time
            out.writeInt(0); // modification time
            out.writeInt(1000); // time scale: ms
            out.writeInt((int) durationMs);
            out.writeInt(0x00010000); // rate 1.0
            out.writeShort(0x0100); // volume 1.0
            out.write(new byte[10]);
            int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
            for (int m : matrix) {
                out.writeInt(m);
            }
            out.write(new byte[24]);
            out.writeInt(1); // next track id
            out.flush();
            return buf.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
