/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the school
 * circle (zone) service, /api/sday/v0.1/...: a user's circle profile, the count of unread
 * items related to the caller, the school timeline, new posts with their images (uploaded to the
 * cs service with a token from token/img) and likes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class ZoneApi {

    private static final String SDAY = "/api/sday/v0.1/";

    static void register(Router r, final Store s) {
        r.get(SDAY + "profile", req -> profile(s, req));
        r.get(SDAY + "relatedToMe/count", req -> relatedCount(s, req));
        r.get(SDAY + "timelines/school", req -> schoolTimelines(s, req));
        r.get(SDAY + "timelines/hot", req -> hotTimelines(s, req));
        r.post(SDAY + "timelines", req -> addTimeline(s, req));
        r.get(SDAY + "token/img", req -> imageToken(s, req));
        r.post(SDAY + "timelines/{timelineId}/zan", req -> zan(s, req, true));
        r.delete(SDAY + "timelines/{timelineId}/zan", req -> zan(s, req, false));
    }

    /** query userId (default: the caller) -> ZoneSchoolList-shaped profile */
    private static Object profile(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        String userId = req.query("userId");
        JsonObject acc = userId == null || userId.isEmpty() ? me : s.find("accounts", "accountId", userId);
        if (acc == null) {
            throw ApiError.notFound("用户不存在");
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("userId", Store.str(acc, "accountId"));
        resp.addProperty("nickname", acc.has("nickname") ? Store.str(acc, "nickname") : Store.str(acc, "name"));
        resp.addProperty("avatar", Store.str(acc, "photo"));
        resp.addProperty("comeFrom", s.comeFrom(acc));
        resp.addProperty("sex", Store.integer(acc, "sex", 0));
        resp.addProperty("imId", Store.str(acc, "imId"));
        return resp;
    }

    /** -> ZoneCount{count}: unread "zoneRelated" rows addressed to the caller */
    private static Object relatedCount(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        int n = 0;
        for (JsonObject row : s.list("zoneRelated")) {
            if (me.equals(Store.str(row, "toUserId")) && !Store.bool(row, "read")) {
                n++;
            }
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("count", n);
        return resp;
    }

    /**
     * query timelineId, size, upOrDown -> ListResp<ZoneSchoolList>, newest first. upOrDown 1: the
     * newest page, total = how many are newer than timelineId (all when it is empty); 2: the page
     * older than timelineId, total = how many older ones there are.
     */
    private static Object schoolTimelines(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonObject row : s.list("timelines")) {
            JsonObject copy = row.deepCopy();
            copy.addProperty("touchZan", likeOf(s, me, Store.str(row, "timelineId")) != null);
            all.add(copy);
        }
        String timelineId = req.query("timelineId");
        int at = all.size();
        for (int i = 0; i < all.size(); i++) {
            if (Store.str(all.get(i), "timelineId").equals(timelineId)) {
                at = i;
                break;
            }
        }
        boolean older = req.queryInt("upOrDown", 1) == 2;
        List<JsonElement> rows = new ArrayList<JsonElement>(older && at < all.size()
                ? all.subList(at + 1, all.size()) : older ? new ArrayList<JsonObject>() : all);
        JsonObject resp = Store.page(rows, 1, req.queryInt("size", 10));
        if (!older) {
            resp.addProperty("total", at);
        }
        return resp;
    }

    /** query type (the app sends 1) -> ListResp<ZoneSchoolList>: the ten most liked posts, most liked first. */
    private static Object hotTimelines(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonObject row : s.list("timelines")) {
            JsonObject copy = row.deepCopy();
            copy.addProperty("touchZan", likeOf(s, me, Store.str(row, "timelineId")) != null);
            all.add(copy);
        }
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Store.integer(b, "zanNum", 0) - Store.integer(a, "zanNum", 0);
            }
        });
        return Store.page(new ArrayList<JsonElement>(all), 1, 10);
    }

    /** AddZone body {content, anonymous, images, zan, comment, type} -> IdResp{dataId}; newest first. */
    private static Object addTimeline(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject body = req.json();
        String content = Store.str(body, "content");
        boolean hasImages = body.has("images") && body.get("images").isJsonArray()
                && body.getAsJsonArray("images").size() > 0;
        if ((content == null || content.trim().isEmpty()) && !hasImages) {
            throw ApiError.badRequest("内容不能为空");
        }
        JsonObject row = new JsonObject();
        row.addProperty("timelineId", s.newId("tl"));
        row.addProperty("userId", Store.str(me, "accountId"));
        row.addProperty("imId", Store.str(me, "imId"));
        row.addProperty("nickname", me.has("nickname") ? Store.str(me, "nickname") : Store.str(me, "name"));
        row.addProperty("avatar", Store.str(me, "photo"));
        row.addProperty("comeFrom", s.comeFrom(me));
        row.addProperty("sex", Store.integer(me, "sex", 0));
        row.addProperty("content", content);
        row.addProperty("type", Store.integer(body, "type", 1));
        row.addProperty("anonymous", Store.integer(body, "anonymous", 0) == 1);
        row.addProperty("canZan", Store.integer(body, "zan", 1) == 1);
        row.addProperty("canComment", Store.integer(body, "comment", 1) == 1);
        if (hasImages) {
            row.add("images", images(s, req, Store.str(row, "timelineId"), body.getAsJsonArray("images")));
        }
        row.addProperty("postTime", new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
        row.addProperty("commentNum", "0");
        row.addProperty("viewNum", "0");
        row.addProperty("zanNum", "0");
        s.list("timelines").add(0, row);
        JsonObject resp = new JsonObject();
        resp.addProperty("dataId", Store.str(row, "timelineId"));
        return resp;
    }

    /**
     * Post images as the app sends them: per image the upload reply ({key, path}; path is the cs
     * service's URL of the stored file) -> zoneImages rows. A path that names no uploaded file is refused.
     */
    private static JsonArray images(Store s, Req req, String timelineId, JsonArray sent) throws ApiError {
        JsonArray out = new JsonArray();
        for (JsonElement e : sent) {
            String path = e.isJsonObject() ? Store.str(e.getAsJsonObject(), "path") : e.getAsString();
            if (path != null && path.startsWith(req.baseUrl())) {
                path = path.substring(req.baseUrl().length());
            }
            String name = path == null || !path.startsWith("/files/") ? "" : path.substring("/files/".length());
            if (name.isEmpty() || name.contains("/") || name.contains("..") || !new File(s.uploadDir, name).isFile()) {
                throw ApiError.badRequest("图片未上传");
            }
            JsonObject img = new JsonObject();
            String id = s.newId("img");
            img.addProperty("id", id);
            img.addProperty("resId", id);
            img.addProperty("timelineId", timelineId);
            img.addProperty("baseUrl", path);
            img.addProperty("thumbnailUrl", path);
            img.addProperty("mimeType", name.toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg");
            img.addProperty("sort", out.size());
            img.addProperty("zanNum", "0");
            out.add(img);
        }
        return out;
    }

    /** -> ImageUploadToken{token}: a token of the caller that the cs upload endpoint accepts. */
    private static Object imageToken(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        String token = s.newToken();
        s.tokens.put(token, me);
        JsonObject resp = new JsonObject();
        resp.addProperty("token", token);
        return resp;
    }

    /** The caller's like of a post or image (resId: the timelineId or the image id), or null. */
    private static JsonObject likeOf(Store s, String userId, String resId) {
        for (JsonObject z : s.filter("zans", "resId", resId)) {
            if (userId.equals(Store.str(z, "userId"))) {
                return z;
            }
        }
        return null;
    }

    /**
     * POST body ZoneZanResp{timelineId, type, resId}: the caller likes the post (resId = timelineId)
     * or one of its images (resId = image id); DELETE (query resId): the caller's like is taken back.
     * The liked item's zanNum follows -> ResultResp{result}.
     */
    private static Object zan(Store s, Req req, boolean like) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        String timelineId = req.path("timelineId");
        JsonObject post = s.find("timelines", "timelineId", timelineId);
        if (post == null) {
            throw ApiError.notFound("动态不存在");
        }
        if (like && !Store.bool(post, "canZan")) {
            throw ApiError.badRequest("该动态不允许点赞");
        }
        JsonObject body = like ? req.json() : null;
        String resId = like ? Store.str(body, "resId") : req.query("resId");
        JsonObject target = timelineId.equals(resId) ? post : null;
        if (target == null && post.has("images")) {
            for (JsonElement img : post.getAsJsonArray("images")) {
                target = resId != null && resId.equals(Store.str(img.getAsJsonObject(), "id"))
                        ? img.getAsJsonObject() : target;
            }
        }
        if (target == null) {
            throw ApiError.notFound("点赞对象不存在");
        }
        JsonObject had = likeOf(s, me, resId);
        if (like == (had != null)) {
            return UcApi.result(false);
        }
        if (like) {
            JsonObject z = new JsonObject();
            z.addProperty("timelineId", timelineId);
            z.addProperty("userId", me);
            z.addProperty("resId", resId);
            z.addProperty("type", Store.integer(body, "type", 1));
            z.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            s.list("zans").add(z);
        } else {
            s.list("zans").remove(had);
        }
        int n = Integer.parseInt(Store.str(target, "zanNum")) + (like ? 1 : -1);
        target.addProperty("zanNum", String.valueOf(n));
        return UcApi.result(true);
    }
}
