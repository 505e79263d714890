/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the school
 * circle (zone) service, /api/sday/v0.1/...: a user's circle profile and the count of unread
 * items related to the caller.
 */
package server;

import com.google.gson.JsonObject;

class ZoneApi {

    private static final String SDAY = "/api/sday/v0.1/";

    static void register(Router r, final Store s) {
        r.get(SDAY + "profile", req -> profile(s, req));
        r.get(SDAY + "relatedToMe/count", req -> relatedCount(s, req));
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
}
