/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the school
 * circle (zone) service, /api/sday/v0.1/...: a user's circle profile, the count of unread
 * items related to the caller, the school timeline and new posts.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ZoneApi {

    private static final String SDAY = "/api/sday/v0.1/";

    static void register(Router r, final Store s) {
        r.get(SDAY + "profile", req -> profile(s, req));
        r.get(SDAY + "relatedToMe/count", req -> relatedCount(s, req));
        r.get(SDAY + "timelines/school", req -> schoolTimelines(s, req));
        r.post(SDAY + "timelines", req -> addTimeline(s, req));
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
        s.user(req);
        List<JsonObject> all = s.list("timelines");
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
            row.add("images", body.getAsJsonArray("images"));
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
}
