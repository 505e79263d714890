/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the eschool
 * services behind some home grid functions: job offers (jobs/v0.1: totals, list by category,
 * detail), the principal mailbox (other/v0.1/mailbox: list, details, reply) and wage slips
 * (wages/v0.1: a user's slips of a month, one slip's detail).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class HomeFeaturesApi {

    /** job categories: 1 part-time, 2 internship, 3 employment (TakeOfferType) */
    private static final int PART_TIME = 1;
    private static final int INTERNSHIP = 2;
    private static final int EMPLOYMENT = 3;

    static void register(Router r, final Store s) {
        r.get("/api/jobs/v0.1/totals", req -> jobTotals(s, req));
        r.get("/api/jobs/v0.1/m", req -> jobList(s, req));
        r.get("/api/jobs/v0.1/{jobId}", req -> jobDetail(s, req));
        r.get("/api/other/v0.1/mailbox", req -> mailList(s, req));
        r.get("/api/other/v0.1/mailbox/{mailId}/details", req -> mailDetail(s, req));
        r.post("/api/other/v0.1/mailbox/{mailId}/response", req -> mailReply(s, req));
        r.get("/api/wages/v0.1/users/{userId}", req -> wageList(s, req));
        r.get("/api/wages/v0.1/detail/{wagesId}", req -> wageDetail(s, req));
    }

    // ---------------------------------------------------------------- jobs

    /** -> JobsResultSize{partTime, internship, employment}: open jobs per category */
    private static Object jobTotals(Store s, Req req) throws ApiError {
        s.user(req);
        int[] counts = new int[4];
        for (JsonObject job : s.list("jobs")) {
            int category = Store.integer(job, "category", 0);
            if (category >= PART_TIME && category <= EMPLOYMENT) {
                counts[category]++;
            }
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("partTime", counts[PART_TIME]);
        resp.addProperty("internship", counts[INTERNSHIP]);
        resp.addProperty("employment", counts[EMPLOYMENT]);
        return resp;
    }

    /** query category, pageNum, pageSize -> ListResp<JobsResp> of that category (list fields only) */
    private static Object jobList(Store s, Req req) throws ApiError {
        s.user(req);
        int category = req.queryInt("category", PART_TIME);
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject job : s.list("jobs")) {
            if (Store.integer(job, "category", 0) == category) {
                rows.add(Store.without(job, "desc", "requires", "tags", "applicants"));
            }
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** -> JobsResp with its description, requirements, tags and the caller's apply state */
    private static Object jobDetail(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject job = s.find("jobs", "jobId", req.path("jobId"));
        if (job == null) {
            throw ApiError.notFound("招聘信息不存在");
        }
        JsonArray applicants = job.has("applicants") ? job.getAsJsonArray("applicants") : new JsonArray();
        boolean applied = false;
        for (JsonElement a : applicants) {
            applied |= a.getAsString().equals(Store.str(me, "accountId"));
        }
        JsonObject resp = Store.without(job, "applicants");
        resp.addProperty("applyCount", applicants.size());
        resp.addProperty("applyOrNot", applied);
        return resp;
    }

    // ---------------------------------------------------------------- principal mailbox

    /** The principal (a leader account) reads every letter; anyone else the letters they wrote. */
    private static boolean canRead(JsonObject me, JsonObject mail) {
        return Store.bool(me, "leader") || Store.str(me, "accountId").equals(Store.str(mail, "senderId"));
    }

    /** A letter as the app reads it (MailBoxResp): the sender's name, the reply flag. */
    private static JsonObject mailOf(Store s, JsonObject mail, boolean withResponses) {
        JsonObject out = Store.without(mail, "senderId", "responses");
        JsonObject sender = s.find("accounts", "accountId", Store.str(mail, "senderId"));
        out.addProperty("name", Store.bool(mail, "anonymous") || sender == null ? "匿名" : Store.str(sender, "name"));
        JsonArray responses = mail.has("responses") ? mail.getAsJsonArray("responses") : new JsonArray();
        out.addProperty("responseFlag", responses.size() > 0 ? 1 : 0);
        if (withResponses) {
            out.add("responses", responses.deepCopy());
        }
        return out;
    }

    /** query pageSize, pageNum -> ListResp<MailBoxResp>, newest first */
    private static Object mailList(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject mail : Store.newestFirst(s.list("mailbox"), "date")) {
            if (canRead(me, mail)) {
                rows.add(mailOf(s, mail, false));
            }
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    private static JsonObject readableMail(Store s, Req req, JsonObject me) throws ApiError {
        JsonObject mail = s.find("mailbox", "mailId", req.path("mailId"));
        if (mail == null) {
            throw ApiError.notFound("信件不存在");
        }
        if (!canRead(me, mail)) {
            throw ApiError.forbidden("无权查看该信件");
        }
        return mail;
    }

    /** -> MailBoxResp with its responses */
    private static Object mailDetail(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        return mailOf(s, readableMail(s, req, me), true);
    }

    /** form response -> ResultResp; the principal's reply is added to the letter */
    private static Object mailReply(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject mail = readableMail(s, req, me);
        if (!Store.bool(me, "leader")) {
            throw ApiError.forbidden("只有校长可以回复信件");
        }
        String text = req.need("response", "回复内容不能为空");
        JsonObject response = new JsonObject();
        response.addProperty("responserAvatar", Store.str(me, "photo"));
        response.addProperty("responserName", Store.str(me, "name"));
        response.addProperty("responseDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        response.addProperty("response", text.trim());
        if (!mail.has("responses")) {
            mail.add("responses", new JsonArray());
        }
        mail.getAsJsonArray("responses").add(response);
        return UcApi.result(true);
    }

    // ---------------------------------------------------------------- wages

    /** query month (yyyy-MM) -> ListResp<WageInquiryList{wagesId, title}>: the caller's own slips of that month */
    private static Object wageList(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        if (!Store.str(me, "accountId").equals(req.path("userId"))) {
            throw ApiError.forbidden("只能查询本人的工资");
        }
        String month = req.query("month");
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject wage : s.filter("wages", "userId", req.path("userId"))) {
            if (month != null && month.equals(Store.str(wage, "month"))) {
                JsonObject row = new JsonObject();
                row.addProperty("wagesId", Store.str(wage, "wagesId"));
                row.addProperty("title", Store.str(wage, "title"));
                rows.add(row);
            }
        }
        return Store.page(rows, 1, Math.max(rows.size(), 1));
    }

    /** -> WageInquiryResp{name, photo, deptName, jobNumber, wagesDetail[{title, value}]} with a total row */
    private static Object wageDetail(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject wage = s.find("wages", "wagesId", req.path("wagesId"));
        if (wage == null) {
            throw ApiError.notFound("工资条不存在");
        }
        if (!Store.str(me, "accountId").equals(Store.str(wage, "userId"))) {
            throw ApiError.forbidden("只能查询本人的工资");
        }
        JsonArray detail = new JsonArray();
        double total = 0;
        for (JsonElement e : wage.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            total += item.get("value").getAsDouble();
            JsonObject row = new JsonObject();
            row.addProperty("title", Store.str(item, "title"));
            row.addProperty("value", String.format(Locale.ROOT, "%.2f", item.get("value").getAsDouble()));
            detail.add(row);
        }
        JsonObject sum = new JsonObject();
        sum.addProperty("title", "实发工资");
        sum.addProperty("value", String.format(Locale.ROOT, "%.2f", total));
        detail.add(sum);
        JsonObject resp = new JsonObject();
        resp.addProperty("name", Store.str(me, "name"));
        resp.addProperty("photo", Store.str(me, "photo"));
        resp.addProperty("deptName", Store.str(me, "departmentName"));
        resp.addProperty("jobNumber", Store.str(me, "jobNumber"));
        resp.add("wagesDetail", detail);
        return resp;
    }
}
