/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the eschool
 * service's "other" module behind the My tab: feedback (other/v0.1/feedback).
 */
package server;

import com.google.gson.JsonObject;

class MyApi {

    static void register(Router r, final Store s) {
        r.post("/api/other/v0.1/feedback", req -> feedback(s, req));
    }

    /** header accessToken, form suggestion -> ResultResp; kept in "feedback" with its author and time */
    private static Object feedback(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        String suggestion = req.need("suggestion", "反馈意见不能为空");
        JsonObject row = new JsonObject();
        row.addProperty("feedbackId", s.newId("fb"));
        row.addProperty("accountId", Store.str(me, "accountId"));
        row.addProperty("suggestion", suggestion.trim());
        row.addProperty("createTime", System.currentTimeMillis());
        s.list("feedback").add(row);
        return UcApi.result(true);
    }
}
