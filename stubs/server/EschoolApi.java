/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the eschool
 * service: the home grid modules (app/v0.2/mymodules), the home page data (home/v0.2/all and the
 * older home/v0.1/all), the news and announcement lists, and the web pages their contentUrl
 * links point at (/pages/<kind>/<id>).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class EschoolApi {

    private static final int HOME_NEWS = 5;
    private static final int HOME_ANNOU = 3;

    static void register(Router r, final Store s) {
        r.get("/api/app/v0.2/mymodules", req -> myModules(s, req));
        r.get("/api/home/v0.2/all", req -> homeAll(s, req));
        r.get("/api/home/v0.1/all", req -> homeAllV1(s, req));
        r.get("/api/announcement/v0.1/list", req -> list(s, req, "announcements"));
        r.get("/api/news/v0.1/list", req -> list(s, req, "news"));
        r.get("/pages/{kind}/{id}", req -> page(s, req));
    }

    /**
     * query clientType, modulesDigest, appVersion -> HomeFunctions{appLatestInfo, modulesDigest,
     * modules}. The modules are those of the caller's account type; when the client's digest is
     * the current one the module list is left out (the client keeps its cache).
     */
    private static Object myModules(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        String accountType = Store.str(me, "accountType");
        JsonObject app = s.section("app");
        JsonArray modules = new JsonArray();
        for (JsonObject m : s.list("modules")) {
            JsonArray types = m.has("accountTypes") ? m.getAsJsonArray("accountTypes") : null;
            boolean mine = types == null;
            if (types != null) {
                for (JsonElement t : types) {
                    mine |= t.getAsString().equals(accountType);
                }
            }
            if (!mine) {
                continue;
            }
            JsonObject f = new JsonObject();
            String code = Store.str(m, "code");
            f.addProperty("name", Store.str(m, "name"));
            f.addProperty("icon", Store.str(m, "icon"));
            f.addProperty("code", code);
            f.addProperty("linkType", Store.str(m, "linkType"));
            f.addProperty("linkTarget", Store.str(m, "linkTarget"));
            f.addProperty("version", m.has("version") ? Store.str(m, "version") : Store.str(app, "latestVersion"));
            f.addProperty("showHint", Store.bool(m, "showHint"));
            f.addProperty("hasTop", Store.bool(m, "hasTop"));
            modules.add(f);
        }
        String digest = Store.md5(StubServer.GSON.toJson(modules));
        JsonObject latest = new JsonObject();
        for (String k : new String[]{"latestVersion", "updateURL", "forceUpdate", "promptMessage", "moduleMessage"}) {
            if (app.has(k)) {
                latest.add(k, app.get(k));
            }
        }
        JsonObject resp = new JsonObject();
        resp.add("appLatestInfo", latest);
        resp.addProperty("modulesDigest", digest);
        if (!digest.equals(req.query("modulesDigest"))) {
            resp.add("modules", modules);
        }
        return resp;
    }

    /** -> HomeInfos{news, annou, hot, carsousels, approvalTask} */
    private static Object homeAll(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject resp = new JsonObject();
        resp.add("news", head(s, "news", HOME_NEWS));
        resp.add("annou", head(s, "announcements", HOME_ANNOU));
        resp.add("hot", head(s, "hot", Integer.MAX_VALUE));
        resp.add("carsousels", head(s, "carousels", Integer.MAX_VALUE));
        resp.addProperty("approvalTask", pendingApprovals(s, Store.str(me, "accountId")));
        return resp;
    }

    /** the older home: HomeInfo{carsouselInfo, newsBaseInfo, announcementBaseInfo, hotMajor} */
    private static Object homeAllV1(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject resp = new JsonObject();
        resp.add("carsouselInfo", head(s, "carousels", Integer.MAX_VALUE));
        JsonArray news = head(s, "news", 1);
        JsonArray annou = head(s, "announcements", 1);
        if (news.size() > 0) {
            resp.add("newsBaseInfo", news.get(0));
        }
        if (annou.size() > 0) {
            resp.add("announcementBaseInfo", annou.get(0));
        }
        resp.add("hotMajor", head(s, "hot", Integer.MAX_VALUE));
        return resp;
    }

    /** query pageSize, pageNum -> ListResp of the collection, newest first */
    private static Object list(Store s, Req req, String collection) throws ApiError {
        s.user(req);
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject row : Store.newestFirst(s.list(collection), "createDate")) {
            rows.add(Store.without(row, "content"));
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** A small HTML page for a news item, announcement, carousel, hot topic or plain page. */
    private static Object page(Store s, Req req) throws ApiError {
        String kind = req.path("kind");
        String collection = "news".equals(kind) ? "news"
                : "announcement".equals(kind) ? "announcements"
                : "carousel".equals(kind) ? "carousels"
                : "hot".equals(kind) ? "hot"
                : "page".equals(kind) ? "pages" : null;
        JsonObject row = collection == null ? null : s.find(collection, "id", req.path("id"));
        if (row == null) {
            throw ApiError.notFound("页面不存在");
        }
        String title = escape(Store.str(row, "title"));
        String date = Store.str(row, "createDate");
        String content = Store.str(row, "content");
        if (content == null) {
            content = Store.str(row, "digest");
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + "<h1>" + title + "</h1>"
                + (date == null ? "" : "<p>" + escape(date) + "</p>")
                + "<p>" + escape(content == null ? "" : content) + "</p></body></html>";
        return new StubServer.Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Leave requests waiting for this approver (the bpm calls keep them in "leaves"). */
    static int pendingApprovals(Store s, String accountId) {
        return LeaveApi.pending(s, accountId);
    }

    private static JsonArray head(Store s, String collection, int max) {
        JsonArray out = new JsonArray();
        for (JsonObject row : Store.newestFirst(s.list(collection), "createDate")) {
            if (out.size() >= max) {
                break;
            }
            out.add(Store.without(row, "content"));
        }
        return out;
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
