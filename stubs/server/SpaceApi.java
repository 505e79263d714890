/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the cs
 * service's personal cloud space. Each account has a tree of folders (type 1) and files (type 2)
 * in "space" (objectId, ownerId, parentId, "" for the top, name, type, createDate, content), and
 * the files it shares in "spaceShares" (shareId, objectId, ownerId, createDate).
 *   GET    private[/{folderId}]  -> ListResp<FoldersResp> of the caller's folder (the top without an id);
 *                                   the same path with a file's id downloads the file
 *   POST   private[/{folderId}]  form folderName -> [FoldersResp] the new folder
 *   DELETE private/{objectId}    -> ResultResp; a folder goes with all it holds, shares included
 *   GET    share/my              -> ListResp<FoldersResp> of the caller's shares (objectId = share id)
 *   POST   share/{objectId}      -> IdResp{dataId: share id}
 *   DELETE share/{shareId}       -> ResultResp
 *   GET    share/{shareId}       -> the shared file
 * Ids that are not in the space (plain uploads) are downloaded as CsApi does.
 * Register before CsApi: these routes share its path shapes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class SpaceApi {

    private static final String CS = "/api/cs/v0.1/";
    private static final int FOLDER = 1;
    private static final int FILE = 2;

    static void register(Router r, final Store s) {
        r.get(CS + "private", req -> list(s, req, s.user(req), ""));
        r.get(CS + "private/{id}", req -> privateGet(s, req));
        r.post(CS + "private", req -> createFolder(s, req, ""));
        r.post(CS + "private/{id}", req -> createFolder(s, req, req.path("id")));
        r.delete(CS + "private/{id}", req -> deleteItem(s, req));
        r.get(CS + "share/my", req -> myShares(s, req));
        r.get(CS + "share/{id}", req -> shareGet(s, req));
        r.post(CS + "share/{id}", req -> share(s, req));
        r.delete(CS + "share/{id}", req -> unshare(s, req));
    }

    private static Object privateGet(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        String id = req.path("id");
        JsonObject item = s.find("space", "objectId", id);
        if (item == null) {
            return CsApi.file(s, id);
        }
        if (!Store.str(me, "accountId").equals(Store.str(item, "ownerId"))) {
            throw ApiError.notFound("文件不存在");
        }
        return Store.integer(item, "type", FILE) == FOLDER ? list(s, req, me, id) : content(item);
    }

    private static Object shareGet(Store s, Req req) throws ApiError {
        JsonObject share = s.find("spaceShares", "shareId", req.path("id"));
        if (share == null) {
            return CsApi.file(s, req.path("id"));
        }
        return content(s.find("space", "objectId", Store.str(share, "objectId")));
    }

    /** The rows of one folder: folders first, then the newest first. */
    private static Object list(Store s, Req req, JsonObject me, String parentId) {
        String owner = Store.str(me, "accountId");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject item : s.filter("space", "parentId", parentId)) {
            if (owner.equals(Store.str(item, "ownerId"))) {
                rows.add(item);
            }
        }
        rows.sort((a, b) -> {
            int byType = Integer.compare(Store.integer(a, "type", FILE), Store.integer(b, "type", FILE));
            return byType != 0 ? byType : String.valueOf(Store.str(b, "createDate"))
                    .compareTo(String.valueOf(Store.str(a, "createDate")));
        });
        List<JsonElement> out = new ArrayList<JsonElement>();
        for (JsonObject item : rows) {
            JsonObject share = shareOf(s, Store.str(item, "objectId"));
            out.add(resp(s, item, Store.str(item, "objectId"), share == null ? null : Store.str(share, "shareId")));
        }
        return Store.page(out, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    private static Object myShares(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        List<JsonElement> out = new ArrayList<JsonElement>();
        List<JsonObject> shares = s.filter("spaceShares", "ownerId", Store.str(me, "accountId"));
        for (int i = shares.size() - 1; i >= 0; i--) {
            JsonObject item = s.find("space", "objectId", Store.str(shares.get(i), "objectId"));
            if (item != null) {
                String shareId = Store.str(shares.get(i), "shareId");
                out.add(resp(s, item, shareId, shareId));
            }
        }
        return Store.page(out, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    private static Object createFolder(Store s, Req req, String parentId) throws ApiError {
        JsonObject me = s.user(req);
        String name = req.need("folderName", "文件夹名称不能为空").trim();
        if (!parentId.isEmpty()) {
            JsonObject parent = mine(s, me, parentId);
            if (Store.integer(parent, "type", FILE) != FOLDER) {
                throw ApiError.badRequest("不是文件夹");
            }
        }
        for (JsonObject item : s.filter("space", "parentId", parentId)) {
            if (Store.str(me, "accountId").equals(Store.str(item, "ownerId")) && name.equals(Store.str(item, "name"))) {
                throw ApiError.conflict("已存在同名文件夹");
            }
        }
        JsonObject folder = new JsonObject();
        folder.addProperty("objectId", s.newId("sp"));
        folder.addProperty("ownerId", Store.str(me, "accountId"));
        folder.addProperty("parentId", parentId);
        folder.addProperty("type", FOLDER);
        folder.addProperty("name", name);
        folder.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        s.list("space").add(folder);
        JsonArray out = new JsonArray();
        out.add(resp(s, folder, Store.str(folder, "objectId"), null));
        return out;
    }

    private static Object deleteItem(Store s, Req req) throws ApiError {
        JsonObject item = mine(s, s.user(req), req.path("id"));
        List<String> gone = new ArrayList<String>();
        gone.add(Store.str(item, "objectId"));
        for (int i = 0; i < gone.size(); i++) {
            for (JsonObject child : s.filter("space", "parentId", gone.get(i))) {
                gone.add(Store.str(child, "objectId"));
            }
        }
        for (Iterator<JsonObject> it = s.list("space").iterator(); it.hasNext(); ) {
            if (gone.contains(Store.str(it.next(), "objectId"))) {
                it.remove();
            }
        }
        for (Iterator<JsonObject> it = s.list("spaceShares").iterator(); it.hasNext(); ) {
            if (gone.contains(Store.str(it.next(), "objectId"))) {
                it.remove();
            }
        }
        return UcApi.result(true);
    }

    private static Object share(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject item = mine(s, me, req.path("id"));
        if (shareOf(s, Store.str(item, "objectId")) != null) {
            throw ApiError.conflict("文件已共享");
        }
        JsonObject share = new JsonObject();
        share.addProperty("shareId", s.newId("sh"));
        share.addProperty("objectId", Store.str(item, "objectId"));
        share.addProperty("ownerId", Store.str(me, "accountId"));
        s.list("spaceShares").add(share);
        JsonObject resp = new JsonObject();
        resp.addProperty("dataId", Store.str(share, "shareId"));
        return resp;
    }

    private static Object unshare(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject share = s.find("spaceShares", "shareId", req.path("id"));
        if (share == null || !Store.str(me, "accountId").equals(Store.str(share, "ownerId"))) {
            throw ApiError.notFound("共享不存在");
        }
        s.list("spaceShares").remove(share);
        return UcApi.result(true);
    }

    /** An item of the caller's space; 404 for anything else. */
    private static JsonObject mine(Store s, JsonObject me, String objectId) throws ApiError {
        JsonObject item = s.find("space", "objectId", objectId);
        if (item == null || !Store.str(me, "accountId").equals(Store.str(item, "ownerId"))) {
            throw ApiError.notFound("文件不存在");
        }
        return item;
    }

    private static JsonObject shareOf(Store s, String objectId) {
        return s.find("spaceShares", "objectId", objectId);
    }

    /** FoldersResp: createDate, objectId, shareObjectId, dir (the folder path), name, size, type, shared. */
    private static JsonObject resp(Store s, JsonObject item, String objectId, String shareId) {
        JsonObject out = new JsonObject();
        out.addProperty("objectId", objectId);
        out.addProperty("shareObjectId", shareId);
        out.addProperty("shared", shareId != null);
        out.addProperty("name", Store.str(item, "name"));
        out.addProperty("type", Store.integer(item, "type", FILE));
        out.addProperty("size", bytes(item).length);
        out.addProperty("createDate", Store.str(item, "createDate"));
        StringBuilder dir = new StringBuilder();
        for (JsonObject p = s.find("space", "objectId", Store.str(item, "parentId")); p != null;
                p = s.find("space", "objectId", Store.str(p, "parentId"))) {
            dir.insert(0, "/" + Store.str(p, "name"));
        }
        out.addProperty("dir", dir.length() == 0 ? "/" : dir.toString());
        return out;
    }

    private static byte[] bytes(JsonObject item) {
        String content = Store.str(item, "content");
        return content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
    }

    private static Object content(JsonObject item) {
        return new StubServer.Raw(200, CsApi.contentType(Store.str(item, "name").toLowerCase(Locale.ROOT)), bytes(item));
    }
}
