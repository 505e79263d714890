/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the school
 * circle (zone) service, /api/sday/v0.1/...: a user's circle profile, the count of unread
 * items related to the caller and the list of them, the school timeline, a post with its likers,
 * comments and images, a user's posts, likes and comments, new posts with their images (uploaded to the
 * cs service with a token from token/img) and likes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
        r.get(SDAY + "relatedToMe", req -> related(s, req));
        r.put(SDAY + "profile/nickname", req -> nickname(s, req));
        r.get(SDAY + "timelines/count/{timelineId}", req -> counts(s, req));
        r.get(SDAY + "timelines/users/{userId}", req -> userTimelines(s, req));
        r.get(SDAY + "timelines/{timelineId}", req -> detail(s, req));
        r.delete(SDAY + "timelines/{timelineId}", req -> deleteTimeline(s, req));
        r.get(SDAY + "timelines/{timelineId}/zan", req -> likers(s, req));
        r.get(SDAY + "timelines/{timelineId}/images/zan", req -> postImages(s, req));
        r.get(SDAY + "timelines/{timelineId}/comments", req -> comments(s, req));
        r.post(SDAY + "timelines/{timelineId}/comments", req -> addComment(s, req));
        r.delete(SDAY + "timelines/{timelineId}/comments", req -> deleteComment(s, req));
        r.get(SDAY + "comments/my/{userId}", req -> myComments(s, req));
        r.get(SDAY + "zans/my/{userId}", req -> myLikes(s, req));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A user's public face {userId, avatar, nickname, comeFrom, sex} from the accounts. */
    private static JsonObject person(Store s, String userId) {
        JsonObject acc = s.find("accounts", "accountId", userId);
        JsonObject p = new JsonObject();
        p.addProperty("userId", userId);
        if (acc != null) {
            p.addProperty("avatar", Store.str(acc, "photo"));
            p.addProperty("nickname", acc.has("nickname") ? Store.str(acc, "nickname") : Store.str(acc, "name"));
            p.addProperty("comeFrom", s.comeFrom(acc));
            p.addProperty("sex", Store.integer(acc, "sex", 0));
        }
        return p;
    }

    private static JsonObject post(Store s, Req req) throws ApiError {
        JsonObject post = s.find("timelines", "timelineId", req.path("timelineId"));
        if (post == null) {
            throw ApiError.notFound("动态不存在");
        }
        return post;
    }

    /** A copy of a post with the caller's touchZan on it and on each image (images: [] when it has none). */
    private static JsonObject seen(Store s, String me, JsonObject post) {
        JsonObject copy = post.deepCopy();
        copy.addProperty("touchZan", likeOf(s, me, Store.str(post, "timelineId")) != null);
        if (!copy.has("images")) {
            copy.add("images", new JsonArray());
        }
        if (copy.has("images")) {
            for (JsonElement img : copy.getAsJsonArray("images")) {
                img.getAsJsonObject().addProperty("touchZan",
                        likeOf(s, me, Store.str(img.getAsJsonObject(), "id")) != null);
            }
        }
        return copy;
    }

    /** query view (1: counts as a view) -> ZoneSchoolList */
    private static Object detail(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        JsonObject post = post(s, req);
        if (req.queryInt("view", 0) == 1) {
            post.addProperty("viewNum", String.valueOf(Integer.parseInt(Store.str(post, "viewNum")) + 1));
        }
        return seen(s, me, post);
    }

    /** -> [ZoneDataCount{timelineId, touchZan, commentNum, viewNum, zanNum}] */
    private static Object counts(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        JsonObject post = post(s, req);
        JsonObject c = new JsonObject();
        for (String f : new String[]{"timelineId", "commentNum", "viewNum", "zanNum"}) {
            c.addProperty(f, Store.str(post, f));
        }
        c.addProperty("touchZan", likeOf(s, me, Store.str(post, "timelineId")) != null);
        JsonArray out = new JsonArray();
        out.add(c);
        return out;
    }

    /** Only the author deletes a post -> ResultResp. */
    private static Object deleteTimeline(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        JsonObject post = post(s, req);
        if (!me.equals(Store.str(post, "userId"))) {
            throw ApiError.badRequest("只能删除自己的动态");
        }
        s.list("timelines").remove(post);
        return UcApi.result(true);
    }

    /** query pageNum, pageSize -> ListResp<ZoneZanList> of the post's likers, newest first. */
    private static Object likers(Store s, Req req) throws ApiError {
        s.user(req);
        String id = Store.str(post(s, req), "timelineId");
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject z : s.filter("zans", "resId", id)) {
            JsonObject p = person(s, Store.str(z, "userId"));
            p.addProperty("zanTime", Store.str(z, "time"));
            rows.add(0, p);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** -> [zoneImages] of the post with their like counts and the caller's touchZan. */
    private static Object postImages(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        JsonObject copy = seen(s, me, post(s, req));
        return copy.has("images") ? copy.getAsJsonArray("images") : new JsonArray();
    }

    /** query pageNum, pageSize -> ListResp<ZoneComments>, oldest first. */
    private static Object comments(Store s, Req req) throws ApiError {
        s.user(req);
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject c : s.filter("zoneComments", "timelineId", Store.str(post(s, req), "timelineId"))) {
            JsonObject row = person(s, Store.str(c, "userId"));
            for (String f : new String[]{"commentId", "content", "time"}) {
                row.addProperty(f, Store.str(c, f));
            }
            row.addProperty("type", 1);
            rows.add(row);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** AddComment body {content} -> IdResp; the post's author gets a "zoneRelated" row. */
    private static Object addComment(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        JsonObject post = post(s, req);
        String content = Store.str(req.json(), "content");
        if (!Store.bool(post, "canComment")) {
            throw ApiError.badRequest("该动态不允许评论");
        }
        if (content == null || content.trim().isEmpty()) {
            throw ApiError.badRequest("评论不能为空");
        }
        JsonObject c = new JsonObject();
        c.addProperty("commentId", s.newId("cm"));
        c.addProperty("timelineId", Store.str(post, "timelineId"));
        c.addProperty("userId", me);
        c.addProperty("content", content);
        c.addProperty("time", now());
        s.list("zoneComments").add(c);
        post.addProperty("commentNum", String.valueOf(Integer.parseInt(Store.str(post, "commentNum")) + 1));
        relate(s, post, me, 2, "评论了你的动态", content);
        JsonObject resp = new JsonObject();
        resp.addProperty("dataId", Store.str(c, "commentId"));
        return resp;
    }

    /** An unread "zoneRelated" row for the post's author (type 1: a like, 2: a comment), unless he did it himself. */
    private static void relate(Store s, JsonObject post, String me, int type, String content, String comment) {
        if (!me.equals(Store.str(post, "userId"))) {
            JsonObject r = new JsonObject();
            r.addProperty("id", s.newId("z"));
            r.addProperty("toUserId", Store.str(post, "userId"));
            r.addProperty("fromUserId", me);
            r.addProperty("timelineId", Store.str(post, "timelineId"));
            r.addProperty("type", type);
            r.addProperty("contentType", 1);
            r.addProperty("content", content);
            r.addProperty("comment", comment);
            r.addProperty("image", "");
            r.addProperty("time", now());
            r.addProperty("read", false);
            s.list("zoneRelated").add(r);
        }
    }

    /** query commentId: the post's author or the comment's author deletes it -> ResultResp. */
    private static Object deleteComment(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        JsonObject post = post(s, req);
        JsonObject c = s.find("zoneComments", "commentId", req.query("commentId"));
        if (c == null || !Store.str(post, "timelineId").equals(Store.str(c, "timelineId"))) {
            throw ApiError.notFound("评论不存在");
        }
        if (!me.equals(Store.str(c, "userId")) && !me.equals(Store.str(post, "userId"))) {
            throw ApiError.badRequest("不能删除他人的评论");
        }
        s.list("zoneComments").remove(c);
        post.addProperty("commentNum", String.valueOf(Integer.parseInt(Store.str(post, "commentNum")) - 1));
        return UcApi.result(true);
    }

    /**
     * query pageNum, pageSize -> ListResp<ZoneAboutMe>: the caller's "zoneRelated" rows, newest
     * first, with the sender's face; they count as read from now on. A deleted post's content
     * reads "该动态已被删除".
     */
    private static Object related(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject r : s.filter("zoneRelated", "toUserId", me)) {
            JsonObject row = person(s, Store.str(r, "fromUserId"));
            for (String f : new String[]{"timelineId", "comment", "image", "time"}) {
                row.addProperty(f, Store.str(r, f));
            }
            row.addProperty("type", Store.integer(r, "type", 1));
            row.addProperty("contentType", Store.integer(r, "contentType", 1));
            JsonObject post = s.find("timelines", "timelineId", Store.str(r, "timelineId"));
            row.addProperty("content", post == null ? "该动态已被删除" : Store.str(post, "content"));
            rows.add(0, row);
            r.addProperty("read", true);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** query nickname (1-8 chars) -> ResultResp; the caller's circle name. */
    private static Object nickname(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        String name = req.query("nickname") == null ? "" : req.query("nickname").trim();
        if (name.isEmpty()) {
            throw ApiError.badRequest("昵称不能为空");
        }
        if (name.length() > 8) {
            throw ApiError.badRequest("昵称为1-8个字符");
        }
        me.addProperty("nickname", name);
        return UcApi.result(true);
    }

    /** query pageNum, pageSize -> ListResp<ZoneSchoolList>: a user's own non-anonymous posts, newest first. */
    private static Object userTimelines(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        String userId = req.path("userId");
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject post : s.filter("timelines", "userId", userId)) {
            if (me.equals(userId) || !Store.bool(post, "anonymous")) {
                rows.add(seen(s, me, post));
            }
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** query pageNum, pageSize -> ListResp<ZoneSchoolList>: the posts the user liked, latest like first. */
    private static Object myLikes(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject z : s.filter("zans", "userId", req.path("userId"))) {
            JsonObject post = s.find("timelines", "timelineId", Store.str(z, "resId"));
            if (post != null) {
                rows.add(0, seen(s, me, post));
            }
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** -> ListResp<ZoneCommentList>: the user's comments, newest first; note = the post's author. */
    private static Object myComments(Store s, Req req) throws ApiError {
        s.user(req);
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject c : s.filter("zoneComments", "userId", req.path("userId"))) {
            JsonObject row = person(s, Store.str(c, "userId"));
            JsonObject post = s.find("timelines", "timelineId", Store.str(c, "timelineId"));
            for (String f : new String[]{"timelineId", "content", "time"}) {
                row.addProperty(f, Store.str(c, f));
            }
            row.addProperty("note", post == null ? "" : Store.str(post, "nickname"));
            rows.add(0, row);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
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

    /**
     * query type (1 now, 2 this week, 3 this month) -> ListResp<ZoneSchoolList>: the ten most liked posts, most
     * liked first; for a week or a month, the posts liked in its last 7 or 30 days, ranked by those likes.
     */
    private static Object hotTimelines(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        int type = req.queryInt("type", 1);
        final Map<JsonObject, Integer> likes = new IdentityHashMap<JsonObject, Integer>();
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonObject row : s.list("timelines")) {
            JsonObject copy = row.deepCopy();
            copy.addProperty("touchZan", likeOf(s, me, Store.str(row, "timelineId")) != null);
            copy.addProperty("hot", 1);
            int n = type == 1 ? Store.integer(row, "zanNum", 0) : likedWithin(s, row, type == 2 ? 7 : 30);
            if (type == 1 || n > 0) {
                likes.put(copy, n);
                all.add(copy);
            }
        }
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return likes.get(b) - likes.get(a);
            }
        });
        return Store.page(new ArrayList<JsonElement>(all), 1, 10);
    }

    /** How many likes the post got in the last days. */
    private static int likedWithin(Store s, JsonObject post, int days) {
        long since = System.currentTimeMillis() - days * 24L * 3600 * 1000;
        int n = 0;
        for (JsonObject z : s.filter("zans", "resId", Store.str(post, "timelineId"))) {
            try {
                n += new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Store.str(z, "time")).getTime() >= since ? 1 : 0;
            } catch (ParseException e) {
                // a like without a readable time is not counted
            }
        }
        return n;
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
        boolean anonymous = Store.integer(body, "anonymous", 0) == 1;
        JsonObject row = new JsonObject();
        row.addProperty("timelineId", s.newId("tl"));
        row.addProperty("userId", Store.str(me, "accountId"));
        // an anonymous post keeps only its author's id, for his own list and for deleting it
        if (!anonymous) {
            row.addProperty("imId", Store.str(me, "imId"));
            row.addProperty("nickname", me.has("nickname") ? Store.str(me, "nickname") : Store.str(me, "name"));
            row.addProperty("avatar", Store.str(me, "photo"));
            row.addProperty("comeFrom", s.comeFrom(me));
            row.addProperty("sex", Store.integer(me, "sex", 0));
        } else {
            row.addProperty("nickname", "匿名用户");
        }
        row.addProperty("content", content);
        row.addProperty("type", Store.integer(body, "type", 1));
        row.addProperty("anonymous", anonymous);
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
     * The liked item's zanNum follows; a like of someone else's post reaches his "related to me" -> ResultResp{result}.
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
            z.addProperty("time", now());
            s.list("zans").add(z);
            if (target == post) {
                relate(s, post, me, 1, "赞了你的动态", "");
            }
        } else {
            s.list("zans").remove(had);
        }
        int n = Integer.parseInt(Store.str(target, "zanNum")) + (like ? 1 : -1);
        target.addProperty("zanNum", String.valueOf(n));
        return UcApi.result(true);
    }
}
