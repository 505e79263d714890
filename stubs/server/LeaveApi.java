/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the bpm leave
 * flow. Module "leave" holds student leaves (approved by the class's head teacher), module
 * "leave/teacher" staff leaves with course swaps (approved by a school leader); "workflow" lists
 * the approval categories with their pending counts. The older eschool screens call the same
 * "leave" paths (list, v0.1 detail, approve). Also the colleague list the course swap picks from
 * (uc teachers/{accountId}/contacts).
 *
 * A leave is one row of "leaves": leaveId, module, applicantId, type, out, reason, startTime,
 * endTime, finalResult (1 handling, 2 completed, 3 refused, 4 revoked), courses and nodes (one
 * per approver, in order: uId, nodeName, result 0 not reached / 1 agreed / 2 rejected / 3
 * pending, reason, approvalTime). A leave is pending at the approver of its node with result 3.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class LeaveApi {

    private static final String STUDENT = "leave";
    private static final String TEACHER = "leave/teacher";

    static final int HANDLING = 1;
    static final int COMPLETED = 2;
    static final int REFUSE = 3;
    static final int REVOKE = 4;

    static final int NODE_UNKNOWN = 0;
    static final int NODE_ACCESS = 1;
    static final int NODE_REJECT = 2;
    static final int NODE_TASKING = 3;

    static void register(Router r, final Store s) {
        String st = "/api/" + STUDENT + "/v0.1/";
        String te = "/api/" + TEACHER + "/v0.1/";
        r.get("/api/workflow/v0.1/mine/approvals", req -> categories(s, req));

        r.post(st + "request", req -> applyStudent(s, req));
        r.get(st + "approval/totals", req -> approvalTotals(s, req, STUDENT));
        r.get(st + "approval/{type}/record", req -> approvalList(s, req, STUDENT));
        r.get("/api/" + STUDENT + "/v0.2/detailIds/{leaveId}", req -> studentDetail(s, req));
        r.get(st + "detailIds/{leaveId}", req -> handleDetail(s, req));
        r.post(st + "approval/leaveIds/{leaveId}", req -> decide(s, req, STUDENT,
                intOf(req.need("result", "请选择审批结果")), req.form("reason"), null));

        r.post(te + "request", req -> applyTeacher(s, req));
        r.get(te + "mine/totals", req -> mineTotals(s, req));
        r.get(te + "mine/{type}/records", req -> mineList(s, req));
        r.get(te + "detailIds/{leaveId}", req -> teacherDetail(s, req));
        r.delete(te + "leaveids/{leaveId}", req -> revoke(s, req));
        r.get(te + "approval/totals", req -> approvalTotals(s, req, TEACHER));
        r.get(te + "approval/{type}/record", req -> approvalList(s, req, TEACHER));
        r.post(te + "approval/leaveIds/{leaveId}", req -> {
            JsonObject body = req.json();
            return decide(s, req, TEACHER, Store.integer(body, "result", 0), Store.str(body, "reason"),
                    body.has("courses") && body.get("courses").isJsonArray() ? body.getAsJsonArray("courses") : null);
        });

        r.get("/api/uc/v0.1/teachers/{accountId}/contacts", req -> colleagues(s, req));
    }

    /** Leaves pending at this approver, of both modules (the home page's approval badge). */
    static int pending(Store s, String accountId) {
        return count(s, accountId, STUDENT, "require") + count(s, accountId, TEACHER, "require");
    }

    // ---------------------------------------------------------------- workflow

    /** -> [MineApprovalDto{name, type, requireCount}] for the two leave categories */
    private static Object categories(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        JsonArray out = new JsonArray();
        out.add(category("学生请假", "1", count(s, me, STUDENT, "require")));
        out.add(category("教师请假", "2", count(s, me, TEACHER, "require")));
        OfficialDocApi.approvals(s, me, out);
        RoomsApi.approvals(s, me, out);
        return out;
    }

    private static JsonObject category(String name, String type, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("type", type);
        o.addProperty("requireCount", String.valueOf(count));
        return o;
    }

    // ---------------------------------------------------------------- applying

    /** form type (1 sick, 2 personal), out, reason, startTime, endTime -> IdResp; goes to the head teacher */
    private static Object applyStudent(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        int type = intOf(req.need("type", "请选择请假类型"));
        if (type != 1 && type != 2) {
            throw ApiError.badRequest("请选择请假类型");
        }
        JsonObject cls = s.classOf(me);
        JsonObject teacher = cls == null ? null : s.find("accounts", "accountId", Store.str(cls, "headTeacherId"));
        if (teacher == null) {
            throw ApiError.badRequest("没有可用的审批人");
        }
        JsonObject leave = newLeave(s, me, STUDENT, type, req.need("reason", "请输入请假理由"),
                req.need("startTime", "选择开始时间"), req.need("endTime", "选择结束时间"));
        leave.addProperty("out", intOf(req.form("out") == null ? "0" : req.form("out")));
        leave.getAsJsonArray("nodes").add(node(teacher, "班主任审批"));
        return stored(s, leave);
    }

    /** body TeacherLeaveApplyReq{coursesInfo, type, startLeaveDate, endLeaveDate, leaveReason} -> IdResp; goes to a leader */
    private static Object applyTeacher(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject body = req.json();
        int type = Store.integer(body, "type", 0);
        if (type < 1 || type > 9) {
            throw ApiError.badRequest("选择请假类型");
        }
        String reason = Store.str(body, "leaveReason");
        if (reason == null || reason.trim().isEmpty()) {
            throw ApiError.badRequest("请输入请假理由");
        }
        JsonObject leader = null;
        for (JsonObject a : s.list("accounts")) {
            if (Store.bool(a, "leader") && "2".equals(Store.str(a, "accountType"))
                    && !Store.str(a, "accountId").equals(Store.str(me, "accountId"))) {
                leader = a;
                break;
            }
        }
        if (leader == null) {
            throw ApiError.badRequest("没有可用的审批人");
        }
        JsonObject leave = newLeave(s, me, TEACHER, type, reason.trim(),
                Store.str(body, "startLeaveDate"), Store.str(body, "endLeaveDate"));
        JsonArray courses = new JsonArray();
        if (body.has("coursesInfo") && body.get("coursesInfo").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("coursesInfo")) {
                JsonObject in = e.getAsJsonObject();
                JsonObject c = new JsonObject();
                c.addProperty("coursesExchangeId", Long.parseLong(s.newId("")));
                c.addProperty("coursesDate", Store.str(in, "coursesDate"));
                c.addProperty("coursesSection", Store.integer(in, "coursesSection", 0));
                c.addProperty("coursesName", Store.str(in, "coursesName"));
                c.addProperty("teacherLeaveName", Store.str(me, "name"));
                substitute(s, c, in);
                courses.add(c);
            }
        }
        leave.add("courses", courses);
        leave.getAsJsonArray("nodes").add(node(leader, "领导审批"));
        return stored(s, leave);
    }

    private static JsonObject newLeave(Store s, JsonObject me, String module, int type, String reason,
                                       String start, String end) throws ApiError {
        Date from = date(start);
        Date to = date(end);
        if (!to.after(from)) {
            throw ApiError.badRequest("结束时间不能早于开始时间");
        }
        JsonObject leave = new JsonObject();
        leave.addProperty("leaveId", s.newId("lv"));
        leave.addProperty("module", module);
        leave.addProperty("applicantId", Store.str(me, "accountId"));
        leave.addProperty("type", type);
        leave.addProperty("reason", reason);
        leave.addProperty("startTime", minutes(from));
        leave.addProperty("endTime", minutes(to));
        leave.addProperty("finalResult", HANDLING);
        leave.add("nodes", new JsonArray());
        return leave;
    }

    /** The first approver's node is pending, the later ones not reached. */
    private static JsonObject node(JsonObject approver, String nodeName) {
        JsonObject n = new JsonObject();
        n.addProperty("uId", Store.str(approver, "accountId"));
        n.addProperty("nodeName", nodeName);
        n.addProperty("result", NODE_UNKNOWN);
        return n;
    }

    private static Object stored(Store s, JsonObject leave) {
        leave.getAsJsonArray("nodes").get(0).getAsJsonObject().addProperty("result", NODE_TASKING);
        s.list("leaves").add(0, leave);
        JsonObject resp = new JsonObject();
        resp.addProperty("dataId", Store.str(leave, "leaveId"));
        return resp;
    }

    // ---------------------------------------------------------------- deciding and revoking

    /**
     * result 1 agree / 2 reject, by the approver the leave is pending at. Agreeing passes it to the
     * next node or completes it; rejecting refuses it. Substitutes sent with a staff leave's
     * courses are kept.
     */
    private static Object decide(Store s, Req req, String module, int result, String reason, JsonArray courses)
            throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        JsonObject leave = leave(s, req, module);
        if (result != NODE_ACCESS && result != NODE_REJECT) {
            throw ApiError.badRequest("请选择审批结果");
        }
        JsonObject current = current(leave);
        if (Store.integer(leave, "finalResult", 0) != HANDLING || current == null) {
            throw ApiError.conflict("该请假已处理");
        }
        if (!me.equals(Store.str(current, "uId"))) {
            throw ApiError.forbidden("您不是该请假的审批人");
        }
        current.addProperty("result", result);
        current.addProperty("reason", reason == null ? "" : reason.trim());
        current.addProperty("approvalTime", minutes(new Date()));
        if (courses != null && leave.has("courses")) {
            for (JsonElement e : courses) {
                JsonObject in = e.getAsJsonObject();
                for (JsonElement c : leave.getAsJsonArray("courses")) {
                    JsonObject mine = c.getAsJsonObject();
                    if (Store.integer(mine, "coursesExchangeId", -1) == Store.integer(in, "coursesExchangeId", -2)) {
                        substitute(s, mine, in);
                    }
                }
            }
        }
        if (result == NODE_REJECT) {
            leave.addProperty("finalResult", REFUSE);
        } else {
            JsonObject next = null;
            for (JsonElement n : leave.getAsJsonArray("nodes")) {
                if (Store.integer(n.getAsJsonObject(), "result", 0) == NODE_UNKNOWN) {
                    next = n.getAsJsonObject();
                    break;
                }
            }
            if (next != null) {
                next.addProperty("result", NODE_TASKING);
            } else {
                leave.addProperty("finalResult", COMPLETED);
            }
        }
        return UcApi.result(true);
    }

    /** The applicant takes back a leave still being handled. */
    private static Object revoke(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        JsonObject leave = leave(s, req, TEACHER);
        if (!me.equals(Store.str(leave, "applicantId"))) {
            throw ApiError.forbidden("只能撤销自己的请假");
        }
        if (Store.integer(leave, "finalResult", 0) != HANDLING) {
            throw ApiError.conflict("该请假已处理，不能撤销");
        }
        leave.addProperty("finalResult", REVOKE);
        JsonObject current = current(leave);
        if (current != null) {
            current.addProperty("result", NODE_UNKNOWN);
        }
        return UcApi.result(true);
    }

    private static void substitute(Store s, JsonObject course, JsonObject in) {
        String id = Store.str(in, "substituteTeacherId");
        JsonObject sub = s.find("accounts", "accountId", id);
        if (sub == null) {
            return;
        }
        course.addProperty("substituteTeacherId", id);
        course.addProperty("substituteTeacherName", Store.str(sub, "name"));
        course.addProperty("substituteCoursesDate", Store.str(in, "substituteCoursesDate"));
        course.addProperty("substituteCoursesSection", Store.integer(in, "substituteCoursesSection", 0));
        course.addProperty("substituteCoursesName", Store.str(in, "substituteCoursesName"));
    }

    // ---------------------------------------------------------------- lists

    /** The approver's lists: require (pending at me), wait (I come later), completed (I decided). */
    private static Object approvalList(Store s, Req req, String module) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject leave : mine(s, me, module, req.path("type"))) {
            JsonObject applicant = s.find("accounts", "accountId", Store.str(leave, "applicantId"));
            JsonObject row = new JsonObject();
            row.addProperty("leaveId", Store.str(leave, "leaveId"));
            row.addProperty("name", Store.str(applicant, "name"));
            row.addProperty("avatar", Store.str(applicant, "photo"));
            row.addProperty("belongDept", s.comeFrom(applicant));
            row.addProperty("className", s.comeFrom(applicant));
            row.addProperty("type", Store.integer(leave, "type", 0));
            row.addProperty("finalResult", Store.integer(leave, "finalResult", 0));
            rows.add(row);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    private static Object approvalTotals(Store s, Req req, String module) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        JsonObject resp = new JsonObject();
        for (String type : new String[]{"require", "wait", "completed"}) {
            resp.addProperty(type, count(s, me, module, type));
        }
        return resp;
    }

    /** The applicant's own staff leaves: wait (being handled) or completed (any other end). */
    private static Object mineList(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        boolean wait = "wait".equals(req.path("type"));
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject leave : own(s, me)) {
            if (wait != (Store.integer(leave, "finalResult", 0) == HANDLING)) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (String f : new String[]{"leaveId", "startTime", "endTime", "type", "finalResult"}) {
                row.add(f, leave.get(f));
            }
            row.addProperty("duration", duration(leave));
            rows.add(row);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    private static Object mineTotals(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        int wait = 0;
        int completed = 0;
        for (JsonObject leave : own(s, me)) {
            if (Store.integer(leave, "finalResult", 0) == HANDLING) {
                wait++;
            } else {
                completed++;
            }
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("wait", wait);
        resp.addProperty("completed", completed);
        return resp;
    }

    private static List<JsonObject> own(Store s, String me) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject leave : s.filter("leaves", "module", TEACHER)) {
            if (me.equals(Store.str(leave, "applicantId"))) {
                out.add(leave);
            }
        }
        return out;
    }

    private static int count(Store s, String me, String module, String type) {
        return mine(s, me, module, type).size();
    }

    private static List<JsonObject> mine(Store s, String me, String module, String type) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject leave : s.filter("leaves", "module", module)) {
            boolean handling = Store.integer(leave, "finalResult", 0) == HANDLING;
            for (JsonElement e : leave.getAsJsonArray("nodes")) {
                JsonObject n = e.getAsJsonObject();
                if (!me.equals(Store.str(n, "uId"))) {
                    continue;
                }
                int result = Store.integer(n, "result", 0);
                if ("require".equals(type) ? handling && result == NODE_TASKING
                        : "wait".equals(type) ? handling && result == NODE_UNKNOWN
                        : "completed".equals(type) && (result == NODE_ACCESS || result == NODE_REJECT)) {
                    out.add(leave);
                    break;
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- details

    /** v0.2 -> AskForDetail{leaveInfo, approvalNodes} */
    private static Object studentDetail(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject leave = leave(s, req, STUDENT);
        JsonObject applicant = s.find("accounts", "accountId", Store.str(leave, "applicantId"));
        JsonObject info = info(s, leave, applicant);
        info.addProperty("num", Store.str(applicant, "studNo"));
        JsonObject cls = s.classOf(applicant);
        info.addProperty("major", Store.str(cls, "majorName"));
        info.addProperty("isOutSchool", Store.integer(leave, "out", 0));
        JsonObject resp = new JsonObject();
        resp.add("leaveInfo", info);
        resp.add("approvalNodes", nodes(s, leave));
        return resp;
    }

    /** -> AskForTeacherDetail{leaveInfo with courses, approvalNodes} */
    private static Object teacherDetail(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject leave = leave(s, req, TEACHER);
        JsonObject applicant = s.find("accounts", "accountId", Store.str(leave, "applicantId"));
        JsonObject info = info(s, leave, applicant);
        info.addProperty("num", Store.str(applicant, "jobNumber"));
        info.add("courses", leave.has("courses") ? leave.get("courses").deepCopy() : new JsonArray());
        JsonObject resp = new JsonObject();
        resp.add("leaveInfo", info);
        resp.add("approvalNodes", nodes(s, leave));
        return resp;
    }

    /** the older v0.1 -> AskForHandleDetail{flow, curIdx, finalResult, leaveInfo, approvaldetailInfo} */
    private static Object handleDetail(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject leave = leave(s, req, STUDENT);
        JsonObject applicant = s.find("accounts", "accountId", Store.str(leave, "applicantId"));
        JsonArray flow = new JsonArray();
        flow.add(step("申请人", Store.str(applicant, "name")));
        JsonArray decided = new JsonArray();
        for (JsonElement e : leave.getAsJsonArray("nodes")) {
            JsonObject n = e.getAsJsonObject();
            String name = Store.str(s.find("accounts", "accountId", Store.str(n, "uId")), "name");
            flow.add(step(Store.str(n, "nodeName"), name));
            int result = Store.integer(n, "result", 0);
            if (result == NODE_ACCESS || result == NODE_REJECT) {
                JsonObject h = new JsonObject();
                h.addProperty("name", name);
                h.addProperty("approvalTime", Store.str(n, "approvalTime"));
                h.addProperty("reason", Store.str(n, "reason"));
                h.addProperty("result", result);
                decided.add(h);
            }
        }
        JsonObject info = info(s, leave, applicant);
        info.addProperty("num", Store.str(applicant, "studNo"));
        info.addProperty("major", Store.str(s.classOf(applicant), "majorName"));
        info.addProperty("className", s.comeFrom(applicant));
        JsonObject resp = new JsonObject();
        resp.add("flow", flow);
        resp.addProperty("curIdx", decided.size() + 1);
        resp.addProperty("finalResult", Store.integer(leave, "finalResult", 0));
        resp.add("leaveInfo", info);
        resp.add("approvaldetailInfo", decided);
        return resp;
    }

    private static JsonObject step(String roleName, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("roleName", roleName);
        o.addProperty("name", name);
        return o;
    }

    private static JsonObject info(Store s, JsonObject leave, JsonObject applicant) {
        JsonObject info = new JsonObject();
        info.addProperty("name", Store.str(applicant, "name"));
        info.addProperty("avatar", Store.str(applicant, "photo"));
        info.addProperty("belongDept", s.comeFrom(applicant));
        for (String f : new String[]{"type", "reason", "startTime", "endTime", "finalResult"}) {
            info.add(f, leave.get(f));
        }
        info.addProperty("duration", duration(leave));
        return info;
    }

    private static JsonArray nodes(Store s, JsonObject leave) {
        JsonArray out = new JsonArray();
        for (JsonElement e : leave.getAsJsonArray("nodes")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            n.addProperty("name", Store.str(s.find("accounts", "accountId", Store.str(n, "uId")), "name"));
            JsonArray users = new JsonArray();
            users.add(Store.str(n, "uId"));
            n.add("approvalUsers", users);
            out.add(n);
        }
        return out;
    }

    // ---------------------------------------------------------------- colleagues

    /** -> ListResp<LinkManData> of the school's other staff */
    private static Object colleagues(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject a : s.filter("accounts", "accountType", "2")) {
            if (me.equals(Store.str(a, "accountId"))) {
                continue;
            }
            JsonObject row = new JsonObject();
            for (String f : new String[]{"accountId", "name", "phone", "imId", "photo", "sex"}) {
                row.add(f, a.get(f));
            }
            row.addProperty("groupName", Store.str(a, "departmentName"));
            row.addProperty("leader", Store.bool(a, "leader"));
            rows.add(row);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject leave(Store s, Req req, String module) throws ApiError {
        JsonObject leave = s.find("leaves", "leaveId", req.path("leaveId"));
        if (leave == null || !module.equals(Store.str(leave, "module"))) {
            throw ApiError.notFound("该请假不存在");
        }
        return leave;
    }

    private static JsonObject current(JsonObject leave) {
        for (JsonElement e : leave.getAsJsonArray("nodes")) {
            if (Store.integer(e.getAsJsonObject(), "result", 0) == NODE_TASKING) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Like the app's own: "1天2小时30分钟". */
    private static String duration(JsonObject leave) {
        try {
            long step = date(Store.str(leave, "endTime")).getTime() - date(Store.str(leave, "startTime")).getTime();
            long day = step / 86400000L;
            long hour = step % 86400000L / 3600000L;
            long minute = step % 3600000L / 60000L;
            return (day == 0 ? "" : day + "天") + (hour == 0 ? "" : hour + "小时") + (minute == 0 ? "" : minute + "分钟");
        } catch (ApiError e) {
            return "";
        }
    }

    /** "yyyy-MM-dd HH:mm[:ss]" */
    private static Date date(String text) throws ApiError {
        if (text != null) {
            String t = text.trim();
            try {
                return new SimpleDateFormat(t.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm",
                        Locale.CHINA).parse(t);
            } catch (ParseException ignored) {
                // falls through
            }
        }
        throw ApiError.badRequest("选择正确的开始时间或结束时间");
    }

    private static String minutes(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(d);
    }

    private static int intOf(String v) throws ApiError {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("参数格式错误");
        }
    }
}
