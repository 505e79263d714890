/*
 * Part of the stand-in for the school platform's REST services (see StubServer): official
 * documents on the bpm host (/api/dp/v0.1/..., dpType=officialdoc), their category in "my
 * approvals" (added to LeaveApi's workflow list) and the staff org tree the approver picker reads
 * (/api/uc/v0.1/groups/...).
 *
 * A document ("officialdocs" seed) has status 1 running, 2 completed, 3 revoked; stages of
 * approval nodes shown so far, and "chain": the planned stages still to come (lists of account
 * ids). A node's status is 1 waiting, 2 handed on to chosen next approvers, 3 done; level 4 marks
 * a final approver (may not name next approvers), level 5 a reader (takes no action); isUpdate 1
 * a node that must name the next approvers (PUT; the others approve with POST). When every node of the last stage is done the
 * next planned stage opens, or, with none left, the document is completed.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OfficialDocApi {

    private static final String DP = "/api/dp/v0.1/";
    private static final String UC = "/api/uc/v0.1/";
    private static final String DOCS = "officialdocs";

    static void register(Router r, final Store s) {
        r.get(DP + "mine/totals", req -> releaseTotals(s, req));
        r.get(DP + "mine/release", req -> releaseList(s, req));
        r.get(DP + "mine/approval/totals", req -> approvalTotals(s, req));
        r.get(DP + "mine/{type}/approval", req -> approvalList(s, req));
        r.put(DP + "read", req -> read(s, req));
        r.get(DP + "{id}", req -> detail(s, req));
        r.delete(DP + "{id}", req -> revoke(s, req));
        r.post(DP + "{id}/nodes/{nodeId}", req -> handle(s, req, false));
        r.put(DP + "{id}/nodes/{nodeId}", req -> handle(s, req, true));
        r.get(UC + "groups/org/simple", req -> orgGroups(s, req));
        r.get(UC + "groups/{groupId}/users", req -> groupUsers(s, req));
    }

    // ---------------------------------------------------------------- my approvals

    /**
     * Adds to workflow's mine/approvals (LeaveApi) the MineApprovalDto{name, type 3, requireCount}
     * of the documents waiting for the caller, for staff.
     */
    static void approvals(Store s, String me, JsonArray out) {
        if ("2".equals(Store.str(s.find("accounts", "accountId", me), "accountType"))) {
            JsonObject row = new JsonObject();
            row.addProperty("name", "公文审批");
            row.addProperty("type", "3");
            row.addProperty("requireCount", String.valueOf(waitingFor(s, me).size()));
            out.add(row);
        }
    }

    // ---------------------------------------------------------------- documents I issued

    /** -> ResultSize{wait: running, completed: completed or revoked} */
    private static Object releaseTotals(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject resp = new JsonObject();
        resp.addProperty("wait", issued(s, id(me), 1).size());
        resp.addProperty("completed", issued(s, id(me), 2).size());
        return resp;
    }

    /** query type 1 running / 2 ended, pageNum, pageSize -> ListResp<OfficialDocSimDto>, newest first */
    private static Object releaseList(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject doc : issued(s, id(me), req.queryInt("type", 1))) {
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.str(doc, "id"));
            row.addProperty("inDoctitle", Store.str(doc, "inDoctitle"));
            row.addProperty("docDate", Store.str(doc, "docDate"));
            row.addProperty("docType", Store.integer(doc, "docType", 1));
            row.addProperty("status", Store.integer(doc, "status", 1));
            rows.add(row);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    private static List<JsonObject> issued(Store s, String accountId, int type) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        List<JsonObject> docs = s.list(DOCS);
        for (int i = docs.size() - 1; i >= 0; i--) {
            JsonObject doc = docs.get(i);
            boolean running = Store.integer(doc, "status", 1) == 1;
            if (accountId.equals(Store.str(doc, "initiatorId")) && running == (type == 1)) {
                out.add(doc);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- documents to approve

    /** -> ResultSize{wait, completed} of the caller's nodes */
    private static Object approvalTotals(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject resp = new JsonObject();
        resp.addProperty("wait", waitingFor(s, id(me)).size());
        resp.addProperty("completed", handledBy(s, id(me)).size());
        return resp;
    }

    /** path wait|completed, query pageNum, pageSize -> ListResp<MineApprovalInfoDto> */
    private static Object approvalList(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        String type = req.path("type");
        List<JsonObject> docs;
        if ("wait".equals(type)) {
            docs = waitingFor(s, id(me));
        } else if ("completed".equals(type)) {
            docs = handledBy(s, id(me));
        } else {
            throw ApiError.badRequest("未知的审批类型");
        }
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject doc : docs) {
            JsonObject from = s.find("accounts", "accountId", Store.str(doc, "initiatorId"));
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.str(doc, "id"));
            row.addProperty("initiatorName", Store.str(from, "name"));
            row.addProperty("avatar", Store.str(from, "photo"));
            row.addProperty("belongDept", Store.str(from, "departmentName"));
            row.addProperty("docType", String.valueOf(Store.integer(doc, "docType", 1)));
            row.addProperty("title", Store.str(doc, "inDoctitle"));
            row.addProperty("createDate", Store.str(doc, "docDate"));
            row.addProperty("status", Store.integer(doc, "status", 1));
            rows.add(row);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** running documents where the caller has a waiting node that takes action (not a reader's) */
    private static List<JsonObject> waitingFor(Store s, String accountId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject doc : newestFirst(s)) {
            if (Store.integer(doc, "status", 1) != 1) {
                continue;
            }
            for (JsonObject node : nodes(doc)) {
                if (accountId.equals(Store.str(node, "approvalUserId")) && Store.integer(node, "status", 1) == 1
                        && Store.integer(node, "level", 1) != 5) {
                    out.add(doc);
                    break;
                }
            }
        }
        return out;
    }

    /** documents where the caller has handled a node, or had one in a document since revoked */
    private static List<JsonObject> handledBy(Store s, String accountId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject doc : newestFirst(s)) {
            boolean revoked = Store.integer(doc, "status", 1) == 3;
            for (JsonObject node : nodes(doc)) {
                if (accountId.equals(Store.str(node, "approvalUserId"))
                        && (revoked || Store.integer(node, "status", 1) != 1)) {
                    out.add(doc);
                    break;
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- one document

    /** {id}?dpType -> OfficialDocDetail; for the initiator, an approver on it or a person copied in */
    private static Object detail(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject doc = doc(s, req);
        String my = id(me);
        boolean mine = my.equals(Store.str(doc, "initiatorId"));
        for (JsonObject node : nodes(doc)) {
            mine |= my.equals(Store.str(node, "approvalUserId")) || ccOf(node, my) != null;
        }
        if (!mine) {
            throw ApiError.forbidden("无权查看该公文");
        }
        JsonObject from = s.find("accounts", "accountId", Store.str(doc, "initiatorId"));
        JsonObject resp = new JsonObject();
        for (String f : new String[]{"id", "initiatorId", "num", "assigneeName", "docType", "receiveDocNo",
                "assigneeDate", "inDocOrg", "inDocNo", "copies", "inDoctitle", "contentDigest", "remark", "status"}) {
            if (doc.has(f)) {
                resp.add(f, doc.get(f));
            }
        }
        resp.addProperty("initiatorName", Store.str(from, "name"));
        resp.addProperty("avatar", Store.str(from, "photo"));
        resp.addProperty("belongDept", Store.str(from, "departmentName"));
        JsonArray files = new JsonArray();
        for (JsonElement e : array(doc, "attachments")) {
            JsonObject a = e.getAsJsonObject();
            File f = attachmentFile(s, a);
            JsonObject out = new JsonObject();
            out.addProperty("attachermentName", Store.str(a, "attachermentName"));
            out.addProperty("attachermentType", Store.integer(a, "attachermentType", 4));
            out.addProperty("attachermentUrl", req.baseUrl() + "/api/cs/v0.1/public/" + f.getName());
            out.addProperty("attachermentSize", String.valueOf(f.length()));
            out.addProperty("attachermentSizeName", sizeName(f.length()));
            files.add(out);
        }
        resp.add("attachments", files);
        JsonArray stages = new JsonArray();
        for (JsonElement stage : array(doc, "stages")) {
            JsonArray outStage = new JsonArray();
            for (JsonElement n : stage.getAsJsonArray()) {
                outStage.add(nodeOut(s, n.getAsJsonObject()));
            }
            stages.add(outStage);
        }
        resp.add("approvalNodes", stages);
        resp.addProperty("totalLevel", stages.size() + array(doc, "chain").size());
        return resp;
    }

    private static JsonObject nodeOut(Store s, JsonObject node) {
        JsonObject user = s.find("accounts", "accountId", Store.str(node, "approvalUserId"));
        JsonObject out = new JsonObject();
        out.addProperty("nodeId", Store.str(node, "nodeId"));
        out.addProperty("status", Store.integer(node, "status", 1));
        out.addProperty("approvalUserId", Store.str(node, "approvalUserId"));
        out.addProperty("approvalUserName", Store.str(user, "name"));
        out.addProperty("belongDept", Store.str(user, "departmentName"));
        out.addProperty("advice", Store.str(node, "advice"));
        out.addProperty("handleDate", Store.str(node, "handleDate"));
        out.addProperty("isUpdate", Store.integer(node, "isUpdate", 0));
        out.addProperty("level", Store.integer(node, "level", 1));
        out.add("attachment", array(node, "attachment").deepCopy());
        JsonArray cc = new JsonArray();
        for (JsonElement e : array(node, "cc")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject who = s.find("accounts", "accountId", Store.str(c, "ccId"));
            JsonObject o = new JsonObject();
            o.addProperty("ccId", Store.str(c, "ccId"));
            o.addProperty("ccName", Store.str(who, "name"));
            o.addProperty("ccAvatar", Store.str(who, "photo"));
            o.addProperty("readStatus", Store.integer(c, "readStatus", 0));
            cc.add(o);
        }
        out.add("cc", cc);
        return out;
    }

    /** DELETE {id}: the initiator revokes a running document */
    private static Object revoke(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject doc = doc(s, req);
        if (!id(me).equals(Store.str(doc, "initiatorId"))) {
            throw ApiError.forbidden("只有发起人可以撤销公文");
        }
        if (Store.integer(doc, "status", 1) != 1) {
            throw ApiError.conflict("公文已结束，不能撤销");
        }
        doc.addProperty("status", 3);
        return UcApi.result(true);
    }

    /** PUT read?nodesIds=..: the caller's copies on those nodes are marked read */
    private static Object read(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        List<String> ids = queryAll(req, "nodesIds");
        for (JsonObject doc : s.list(DOCS)) {
            for (JsonObject node : nodes(doc)) {
                JsonObject cc = ids.contains(Store.str(node, "nodeId")) ? ccOf(node, id(me)) : null;
                if (cc != null) {
                    cc.addProperty("readStatus", 1);
                }
            }
        }
        return UcApi.result(true);
    }

    /**
     * POST (approve) or PUT (name the next approvers, for an isUpdate node) {id}/nodes/{nodeId},
     * body {advice, result 2 handed on / 3 done, next[], cc[], attachment[]} -> ResultResp.
     */
    private static Object handle(Store s, Req req, boolean assign) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject doc = doc(s, req);
        JsonObject node = null;
        for (JsonObject n : nodes(doc)) {
            if (n.has("nodeId") && Store.str(n, "nodeId").equals(req.path("nodeId"))) {
                node = n;
            }
        }
        if (node == null) {
            throw ApiError.notFound("审批节点不存在");
        }
        if (!id(me).equals(Store.str(node, "approvalUserId"))) {
            throw ApiError.forbidden("不是您的审批节点");
        }
        if (Store.integer(doc, "status", 1) != 1 || Store.integer(node, "status", 1) != 1) {
            throw ApiError.conflict("该公文已处理");
        }
        int level = Store.integer(node, "level", 1);
        if (level == 5) {
            throw ApiError.forbidden("您只能查阅该公文");
        }
        JsonObject body = req.json();
        List<JsonObject> next = people(s, array(body, "next"));
        List<JsonObject> cc = people(s, array(body, "cc"));
        int result = Store.integer(body, "result", 3);
        if (assign != (Store.integer(node, "isUpdate", 0) == 1)) {
            throw ApiError.forbidden(assign ? "该节点不能指定审批人" : "该节点需指定审批人");
        }
        if (assign && next.isEmpty()) {
            throw ApiError.badRequest("请指定审批人");
        }
        if (level == 4 && !next.isEmpty()) {
            throw ApiError.badRequest("终审节点不能指定审批人");
        }
        if ((result == 2) != !next.isEmpty() || (result != 2 && result != 3)) {
            throw ApiError.badRequest("审批结果与审批人不符");
        }
        for (JsonObject p : next) {
            if (id(p).equals(id(me))) {
                throw ApiError.badRequest("审批人不能添加自己");
            }
        }
        node.addProperty("status", result);
        node.addProperty("isUpdate", 0);
        String advice = Store.str(body, "advice");
        node.addProperty("advice", advice == null ? "" : advice);
        node.addProperty("handleDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        JsonArray pictures = new JsonArray();
        for (JsonElement e : array(body, "attachment")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject p = new JsonObject();
            p.addProperty("attachermentName", Store.str(a, "attachermentName"));
            p.addProperty("attachermentType", Store.integer(a, "attachermentType", 1));
            p.addProperty("attachermentUrl", relative(Store.str(a, "attachermentUrl")));
            pictures.add(p);
        }
        node.add("attachment", pictures);
        JsonArray ccRows = new JsonArray();
        for (JsonObject p : cc) {
            JsonObject c = new JsonObject();
            c.addProperty("ccId", id(p));
            c.addProperty("readStatus", 0);
            ccRows.add(c);
        }
        node.add("cc", ccRows);

        JsonArray stages = doc.getAsJsonArray("stages");
        if (!next.isEmpty()) {
            JsonArray stage = new JsonArray();
            for (JsonObject p : next) {
                stage.add(newNode(s, id(p), 1));
            }
            stages.add(stage);
        } else if (stageDone(stages.get(stages.size() - 1).getAsJsonArray())) {
            JsonArray chain = array(doc, "chain");
            if (chain.size() > 0) {
                JsonArray stage = new JsonArray();
                for (JsonElement who : chain.remove(0).getAsJsonArray()) {
                    stage.add(newNode(s, who.getAsString(), 1));
                }
                stages.add(stage);
            } else {
                doc.addProperty("status", 2);
            }
        }
        return UcApi.result(true);
    }

    private static JsonObject newNode(Store s, String accountId, int level) {
        JsonObject n = new JsonObject();
        n.addProperty("nodeId", s.newId("dn"));
        n.addProperty("approvalUserId", accountId);
        n.addProperty("status", 1);
        n.addProperty("level", level);
        n.add("cc", new JsonArray());
        return n;
    }

    /** every node that acts is done (readers do not hold the stage up) */
    private static boolean stageDone(JsonArray stage) {
        for (JsonElement e : stage) {
            JsonObject n = e.getAsJsonObject();
            if (Store.integer(n, "status", 1) == 1 && Store.integer(n, "level", 1) != 5) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- attachments

    /**
     * The stored file of a seeded attachment (its "content" text, written once into the upload
     * directory under a name without extension, as the cs service stores public files).
     */
    private static File attachmentFile(Store s, JsonObject a) throws ApiError {
        String name = Store.str(a, "fileId");
        if (name == null) {
            name = s.newId("dpf");
            a.addProperty("fileId", name);
        }
        File f = new File(s.uploadDir, name);
        if (!f.isFile()) {
            String content = Store.str(a, "content");
            try {
                Files.write(f.toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new ApiError(500, 50050001, "文件保存失败", String.valueOf(e));
            }
        }
        return f;
    }

    private static String sizeName(long n) {
        return n < 1024 ? n + "B" : String.format("%.1fKB", n / 1024.0);
    }

    // ---------------------------------------------------------------- org tree (uc)

    /** -> ListResp<GroupSimpleInfo{groupId, name, peopleNum}>: one group per staff department */
    private static Object orgGroups(Store s, Req req) throws ApiError {
        s.user(req);
        List<JsonElement> rows = new ArrayList<JsonElement>();
        int i = 0;
        for (Map.Entry<String, List<JsonObject>> e : departments(s).entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("groupId", "dept" + (++i));
            g.addProperty("name", e.getKey());
            g.addProperty("peopleNum", e.getValue().size());
            rows.add(g);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** groups/{groupId}/users -> ListResp<GroupUserInfo> */
    private static Object groupUsers(Store s, Req req) throws ApiError {
        s.user(req);
        int i = 0;
        for (List<JsonObject> members : departments(s).values()) {
            if (("dept" + (++i)).equals(req.path("groupId"))) {
                List<JsonElement> rows = new ArrayList<JsonElement>();
                for (JsonObject acc : members) {
                    JsonObject u = new JsonObject();
                    u.addProperty("name", Store.str(acc, "name"));
                    u.addProperty("phone", Store.str(acc, "phone"));
                    u.addProperty("imId", Store.str(acc, "imId"));
                    u.addProperty("photo", Store.str(acc, "photo"));
                    u.addProperty("accountId", id(acc));
                    u.addProperty("sex", Store.integer(acc, "sex", 0));
                    u.addProperty("leader", Store.bool(acc, "leader"));
                    rows.add(u);
                }
                return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
            }
        }
        throw ApiError.notFound("用户组不存在");
    }

    private static Map<String, List<JsonObject>> departments(Store s) {
        Map<String, List<JsonObject>> out = new LinkedHashMap<String, List<JsonObject>>();
        for (JsonObject acc : s.list("accounts")) {
            String dept = Store.str(acc, "departmentName");
            if ("2".equals(Store.str(acc, "accountType")) && dept != null) {
                if (!out.containsKey(dept)) {
                    out.put(dept, new ArrayList<JsonObject>());
                }
                out.get(dept).add(acc);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject doc(Store s, Req req) throws ApiError {
        JsonObject doc = s.find(DOCS, "id", req.path("id"));
        if (doc == null) {
            throw ApiError.notFound("公文不存在");
        }
        return doc;
    }

    private static List<JsonObject> newestFirst(Store s) {
        List<JsonObject> out = new ArrayList<JsonObject>(s.list(DOCS));
        java.util.Collections.reverse(out);
        return out;
    }

    private static List<JsonObject> nodes(JsonObject doc) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement stage : array(doc, "stages")) {
            for (JsonElement n : stage.getAsJsonArray()) {
                out.add(n.getAsJsonObject());
            }
        }
        return out;
    }

    private static JsonObject ccOf(JsonObject node, String accountId) {
        for (JsonElement e : array(node, "cc")) {
            if (accountId.equals(Store.str(e.getAsJsonObject(), "ccId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            if (o != null && (e == null || e.isJsonNull())) {
                o.add(field, a);
            }
            return a;
        }
        return e.getAsJsonArray();
    }

    /** staff accounts for the ids sent by the app; an unknown one is refused */
    private static List<JsonObject> people(Store s, JsonArray ids) throws ApiError {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : ids) {
            JsonObject found = null;
            for (JsonObject acc : s.list("accounts")) {
                if ("2".equals(Store.str(acc, "accountType")) && id(acc).equals(e.getAsString())) {
                    found = acc;
                }
            }
            if (found == null) {
                throw ApiError.badRequest("审批人不存在");
            }
            if (!out.contains(found)) {
                out.add(found);
            }
        }
        return out;
    }

    private static String id(JsonObject account) {
        return Store.str(account, "accountId");
    }

    /** this server's own file links are kept relative, so they follow the host a client calls */
    private static String relative(String url) {
        if (url == null) {
            return null;
        }
        int i = url.indexOf("/files/");
        return i >= 0 ? url.substring(i) : url;
    }

    /** every value of a repeated query parameter (Retrofit sends an array as name=a&name=b) */
    private static List<String> queryAll(Req req, String name) {
        List<String> out = new ArrayList<String>();
        String q = req.ex.getRequestURI().getRawQuery();
        if (q == null) {
            return out;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    out.add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                    out.add(pair.substring(eq + 1));
                }
            }
        }
        return out;
    }
}
