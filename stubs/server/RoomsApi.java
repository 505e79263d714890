/*
 * Part of the stand-in for the school platform's REST services (see StubServer): rooms and devices.
 * uc lists the seed's meeting rooms (meeting), training rooms (tr), a room's devices (td) and the
 * semester's weeks (semester/current); bpm keeps meeting-room bookings (mra/v0.1), training-room
 * bookings (tr/v0.1) and device repair requests (tdr/v0.1) with their states; workflow's
 * mine/approvals (LeaveApi) adds the approval kinds of the rooms the caller keeps (types 4, 5, 6).
 * The keeper of a room (rooms[].keeperId) approves its bookings and the repairs of its devices.
 * States: meeting and repair 1 waiting, 2 approved, 3 rejected, 4 revoked; training room
 * 1 booked, 2 revoked, 3 did not come, 4 came.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Routes for rooms, devices, the semester's weeks, bookings and repairs are bound by register to
 * handlers that read and change the collections kept in the shared Store. Every handler first
 * resolves the caller through s.user(req), and a missing room or record ends in an ApiError. New
 * records come from newRecord, which sets status 1 and copies the room's keeperId, so approve,
 * trainConfirm, revoke and mine later compare the caller's accountId with the applicantId or
 * keeperId stored on the record. Times are "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" strings, compared
 * as text for overlap and range checks, which works because the fields have fixed width. Lists are
 * reversed from Store order to show newest first and paged with Store.page.
 */
class RoomsApi {

    private static final String UC = "/api/uc/v0.1/";
    private static final String MRA = "/api/mra/v0.1/";
    private static final String TR = "/api/tr/v0.1/";
    private static final String TDR = "/api/tdr/v0.1/";

    static void register(Router r, final Store s) {
        r.get(UC + "meeting", req -> rooms(s, req, "meeting"));
        r.get(UC + "tr", req -> rooms(s, req, "train"));
        r.get(UC + "td", req -> devices(s, req));
        r.get(UC + "semester/current", req -> semester(s, req));

        r.post(MRA + "request", req -> meetingBook(s, req));
        r.get(MRA + "mine/totals/release", req -> totals(s, req, "meetingBookings", false));
        r.get(MRA + "mine/totals/approval", req -> totals(s, req, "meetingBookings", true));
        r.get(MRA + "mine/{type}/release", req -> released(s, req, "meetingBookings"));
        r.get(MRA + "mine/{type}/approval", req -> toApprove(s, req, "meetingBookings"));
        r.post(MRA + "approval/{id}", req -> approve(s, req, "meetingBookings"));
        r.get(MRA + "{roomId}/weeks", req -> meetingWeeks(s, req));
        r.get(MRA + "{id}", req -> meetingDetail(s, req));
        r.delete(MRA + "{id}", req -> revoke(s, req, "meetingBookings", 1, 4));

        r.post(TR + "application", req -> trainBook(s, req));
        r.get(TR + "application", req -> trainMine(s, req, false));
        r.get(TR + "count", req -> trainCount(s, req, false));
        r.get(TR + "approval/count", req -> trainCount(s, req, true));
        r.get(TR + "approval", req -> trainMine(s, req, true));
        r.post(TR + "approval/{traId}", req -> trainConfirm(s, req));
        r.get(TR + "approval/{traId}", req -> trainRemark(s, req));
        r.get(TR + "{trId}/weeks", req -> trainWeeks(s, req));
        r.get(TR + "{traId}", req -> trainDetail(s, req));
        r.delete(TR + "{traId}", req -> revoke(s, req, "trainBookings", 1, 2));

        r.post(TDR + "request", req -> repairReport(s, req));
        r.get(TDR + "mine/totals/release", req -> totals(s, req, "repairs", false));
        r.get(TDR + "mine/totals/approval", req -> totals(s, req, "repairs", true));
        r.get(TDR + "mine/{type}/release", req -> released(s, req, "repairs"));
        r.get(TDR + "mine/{type}/approval", req -> toApprove(s, req, "repairs"));
        r.post(TDR + "approval/{id}", req -> approve(s, req, "repairs"));
        r.get(TDR + "{id}", req -> repairDetail(s, req));
        r.delete(TDR + "{id}", req -> revoke(s, req, "repairs", 1, 4));
    }

    // ---------------------------------------------------------------- uc: rooms, devices, weeks

    /** query pageNum, pageSize -> ListResp of ChooseTrainRoom{id, name, location} of one room type */
    private static Object rooms(Store s, Req req, String type) throws ApiError {
        s.user(req);
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject room : s.filter("rooms", "type", type)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Store.str(room, "roomId"));
            o.addProperty("name", Store.str(room, "name"));
            o.addProperty("location", Store.str(room, "address"));
            rows.add(o);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** query id (room), pageNum, pageSize -> ListResp of Equipment */
    private static Object devices(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject room = room(s, req.query("id"));
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject d : s.filter("devices", "roomId", Store.str(room, "roomId"))) {
            rows.add(device(s, d));
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    private static JsonObject device(Store s, JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(d, "deviceId"));
        o.addProperty("name", Store.str(d, "name"));
        o.addProperty("code", Store.str(d, "code"));
        o.addProperty("location", Store.str(s.find("rooms", "roomId", Store.str(d, "roomId")), "address"));
        o.addProperty("price", Store.str(d, "price"));
        o.addProperty("buildingDate", Store.str(d, "buildingDate"));
        return o;
    }

    /**
     * -> List of CurrentTime{week, status, timeArr[7] Mon..Sun} for the semester (seed "semesters")
     * that holds today, or the last one begun; status marks today's week.
     */
    private static Object semester(Store s, Req req) throws ApiError {
        s.user(req);
        String today = day(new Date());
        JsonObject current = null;
        for (JsonObject sem : s.list("semesters")) {
            if (Store.str(sem, "start").compareTo(today) <= 0) {
                current = sem;
            }
        }
        JsonArray out = new JsonArray();
        if (current == null) {
            return out;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(parse(Store.str(current, "start"), "yyyy-MM-dd"));
        for (int w = 1; w <= Store.integer(current, "weeks", 0); w++) {
            JsonArray days = new JsonArray();
            for (int d = 0; d < 7; d++) {
                days.add(day(c.getTime()));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            JsonObject week = new JsonObject();
            week.addProperty("week", "第" + w + "周");
            week.addProperty("status", days.get(0).getAsString().compareTo(today) <= 0
                    && today.compareTo(days.get(6).getAsString()) <= 0);
            week.add("timeArr", days);
            out.add(week);
        }
        return out;
    }

    /**
     * Adds to workflow's mine/approvals (LeaveApi) the MineApprovalDto{name, type, requireCount}
     * of the kinds of rooms the caller keeps.
     */
    static void approvals(Store s, String me, JsonArray out) {
        boolean train = false;
        boolean meeting = false;
        for (JsonObject room : s.filter("rooms", "keeperId", me)) {
            train |= "train".equals(Store.str(room, "type"));
            meeting |= "meeting".equals(Store.str(room, "type"));
        }
        if (train) {
            out.add(kind("实训室使用确认", "4", pending(s, "trainBookings", me)));
        }
        if (train || meeting) {
            out.add(kind("设备报修审批", "5", pending(s, "repairs", me)));
        }
        if (meeting) {
            out.add(kind("会议室预约审批", "6", pending(s, "meetingBookings", me)));
        }
    }

    private static JsonObject kind(String name, String type, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("type", type);
        o.addProperty("requireCount", String.valueOf(count));
        return o;
    }

    private static int pending(Store s, String collection, String keeperId) {
        int n = 0;
        for (JsonObject row : s.filter(collection, "keeperId", keeperId)) {
            n += Store.integer(row, "status", 0) == 1 ? 1 : 0;
        }
        return n;
    }

    // ---------------------------------------------------------------- meeting rooms (mra)

    /**
     * body AddConferenceRoom{mrId, begDate, endDate "yyyy-MM-dd HH:mm:ss", theme, remark} -> IdResp.
     * A booking may not overlap a waiting or approved booking of the same room.
     */
    private static Object meetingBook(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject body = req.json();
        JsonObject room = room(s, Store.str(body, "mrId"));
        String beg = Store.str(body, "begDate");
        String end = Store.str(body, "endDate");
        parse(beg, "yyyy-MM-dd HH:mm:ss");
        parse(end, "yyyy-MM-dd HH:mm:ss");
        if (beg.compareTo(end) >= 0) {
            throw ApiError.badRequest("结束时间须晚于开始时间");
        }
        for (JsonObject b : s.filter("meetingBookings", "roomId", Store.str(room, "roomId"))) {
            int st = Store.integer(b, "status", 0);
            if ((st == 1 || st == 2) && beg.compareTo(Store.str(b, "endDate")) < 0
                    && Store.str(b, "begDate").compareTo(end) < 0) {
                throw ApiError.conflict("该时间段会议室已被预约");
            }
        }
        JsonObject b = newRecord(s, me, room, "mra");
        b.addProperty("begDate", beg);
        b.addProperty("endDate", end);
        b.addProperty("theme", Store.str(body, "theme"));
        b.addProperty("remark", Store.str(body, "remark"));
        s.list("meetingBookings").add(b);
        return idResp(b);
    }

    /** query begDate, endDate -> List of WeeksPlans{date, begDate H:mm, endDate, applicant, mraId} overlapping the span */
    private static Object meetingWeeks(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject room = room(s, req.path("roomId"));
        String from = req.query("begDate");
        String to = req.query("endDate");
        JsonArray out = new JsonArray();
        for (JsonObject b : s.filter("meetingBookings", "roomId", Store.str(room, "roomId"))) {
            int st = Store.integer(b, "status", 0);
            String beg = Store.str(b, "begDate");
            String end = Store.str(b, "endDate");
            if ((st == 1 || st == 2) && (to == null || beg.compareTo(to) < 0) && (from == null || from.compareTo(end) < 0)) {
                JsonObject p = new JsonObject();
                p.addProperty("date", beg.substring(0, 10));
                p.addProperty("begDate", clock(beg));
                p.addProperty("endDate", clock(end));
                p.addProperty("applicant", Store.str(account(s, b), "name"));
                p.addProperty("mraId", Store.str(b, "id"));
                out.add(p);
            }
        }
        return out;
    }

    /** -> ConferenceDetail{mraInfoDetail, approvalNodes}; for the applicant or the keeper */
    private static Object meetingDetail(Store s, Req req) throws ApiError {
        JsonObject b = mine(s, req, "meetingBookings", req.path("id"));
        JsonObject room = s.find("rooms", "roomId", Store.str(b, "roomId"));
        JsonObject info = person(s, b);
        info.addProperty("roomName", Store.str(room, "name"));
        info.addProperty("location", Store.str(room, "address"));
        for (String f : new String[]{"begDate", "endDate", "theme", "remark"}) {
            info.addProperty(f, Store.str(b, f));
        }
        info.addProperty("status", Store.integer(b, "status", 0));
        JsonObject resp = new JsonObject();
        resp.add("mraInfoDetail", info);
        resp.add("approvalNodes", nodes(s, b, "会议室管理员审批"));
        return resp;
    }

    // ---------------------------------------------------------------- meeting rooms and repairs: lists, approval

    /** path type wait|completed -> ListResp of the caller's records (MRAReleaseDto / DeReReleaseDto) */
    private static Object released(Store s, Req req, String collection) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        boolean wait = "wait".equals(req.path("type"));
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject b : newestFirst(s.filter(collection, "applicantId", me))) {
            if (wait == (Store.integer(b, "status", 0) == 1)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Store.str(b, "id"));
                o.addProperty("roomName", Store.str(s.find("rooms", "roomId", Store.str(b, "roomId")), "name"));
                o.addProperty("deviceName", Store.str(s.find("devices", "deviceId", Store.str(b, "deviceId")), "name"));
                o.addProperty("applyTime", Store.str(b, "applyTime"));
                o.addProperty("status", Store.integer(b, "status", 0));
                rows.add(o);
            }
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /**
     * path type wait|completed -> ListResp of the records the caller approves (MRAApprovalDto /
     * DeReApprovalDto); completed ones are those approved or rejected, not revoked.
     */
    private static Object toApprove(Store s, Req req, String collection) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        boolean wait = "wait".equals(req.path("type"));
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject b : newestFirst(s.filter(collection, "keeperId", me))) {
            int st = Store.integer(b, "status", 0);
            if (wait ? st == 1 : st == 2 || st == 3) {
                JsonObject o = person(s, b);
                o.addProperty("id", Store.str(b, "id"));
                o.addProperty("applyTime", Store.str(b, "applyTime"));
                o.addProperty("roomName", Store.str(s.find("rooms", "roomId", Store.str(b, "roomId")), "name"));
                o.addProperty("deviceName", Store.str(s.find("devices", "deviceId", Store.str(b, "deviceId")), "name"));
                o.addProperty("status", st);
                rows.add(o);
            }
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** -> ResultSize{wait, completed} of the caller's records, as applicant or as approver */
    private static Object totals(Store s, Req req, String collection, boolean approver) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        int wait = 0;
        int completed = 0;
        for (JsonObject b : s.filter(collection, approver ? "keeperId" : "applicantId", me)) {
            int st = Store.integer(b, "status", 0);
            if (st == 1) {
                wait++;
            } else if (!approver || st == 2 || st == 3) {
                completed++;
            }
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("wait", wait);
        resp.addProperty("completed", completed);
        return resp;
    }

    /** query result 1 (agree) | 2 (reject), reason -> ResultResp; only the keeper, only while waiting */
    private static Object approve(Store s, Req req, String collection) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        JsonObject b = record(s, collection, req.path("id"));
        if (!me.equals(Store.str(b, "keeperId"))) {
            throw ApiError.forbidden("您不是该申请的审批人");
        }
        if (Store.integer(b, "status", 0) != 1) {
            throw ApiError.conflict("该申请已处理");
        }
        int result = req.queryInt("result", 0);
        if (result != 1 && result != 2) {
            throw ApiError.badRequest("审批结果不正确");
        }
        b.addProperty("status", result == 1 ? 2 : 3);
        b.addProperty("reason", req.query("reason"));
        b.addProperty("approvalTime", now());
        return UcApi.result(true);
    }

    /** The applicant takes back a record that is still in its first state. */
    private static Object revoke(Store s, Req req, String collection, int from, int to) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        JsonObject b = record(s, collection, req.pathVars.containsKey("id") ? req.path("id") : req.path("traId"));
        if (!me.equals(Store.str(b, "applicantId"))) {
            throw ApiError.forbidden("只能撤销自己的申请");
        }
        if (Store.integer(b, "status", 0) != from) {
            throw ApiError.conflict("该申请已处理，不能撤销");
        }
        b.addProperty("status", to);
        return UcApi.result(true);
    }

    // ---------------------------------------------------------------- training rooms (tr)

    /**
     * body TrainApplyReq{classId, content, trId, date, sections} -> IdResp. Periods 1..12 of one
     * day; none may be taken by a booked or used booking of the same room.
     */
    private static Object trainBook(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject body = req.json();
        JsonObject room = room(s, Store.str(body, "trId"));
        JsonObject cls = s.find("classes", "classId", Store.str(body, "classId"));
        if (cls == null) {
            throw ApiError.badRequest("请选择班级");
        }
        String date = Store.str(body, "date");
        parse(date, "yyyy-MM-dd");
        JsonArray sections = body.has("sections") ? body.getAsJsonArray("sections") : new JsonArray();
        if (sections.size() == 0) {
            throw ApiError.badRequest("请选择节次");
        }
        JsonArray periods = new JsonArray();
        for (JsonElement e : sections) {
            int p = e.getAsInt();
            if (p < 1 || p > 12) {
                throw ApiError.badRequest("节次不正确");
            }
            for (JsonObject b : trainActive(s, Store.str(room, "roomId"), date)) {
                for (JsonElement q : b.getAsJsonArray("section")) {
                    if (q.getAsInt() == p) {
                        throw ApiError.conflict("所选节次已被预约");
                    }
                }
            }
            periods.add(p);
        }
        JsonObject b = newRecord(s, me, room, "tr");
        b.addProperty("classId", Store.str(cls, "classId"));
        b.addProperty("content", Store.str(body, "content"));
        b.addProperty("date", date);
        b.add("section", periods);
        s.list("trainBookings").add(b);
        return idResp(b);
    }

    private static List<JsonObject> trainActive(Store s, String roomId, String date) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject b : s.filter("trainBookings", "roomId", roomId)) {
            int st = Store.integer(b, "status", 0);
            if ((st == 1 || st == 4) && (date == null || date.equals(Store.str(b, "date")))) {
                out.add(b);
            }
        }
        return out;
    }

    /** query startDate, endDate -> List of WeeksPlan{date, index, className}, one per taken period */
    private static Object trainWeeks(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject room = room(s, req.path("trId"));
        String from = req.query("startDate");
        String to = req.query("endDate");
        JsonArray out = new JsonArray();
        for (JsonObject b : trainActive(s, Store.str(room, "roomId"), null)) {
            String date = Store.str(b, "date");
            if ((from == null || from.compareTo(date) <= 0) && (to == null || date.compareTo(to) <= 0)) {
                for (JsonElement p : b.getAsJsonArray("section")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("date", date);
                    o.addProperty("index", p.getAsInt());
                    o.addProperty("className", Store.str(s.find("classes", "classId", Store.str(b, "classId")), "className"));
                    out.add(o);
                }
            }
        }
        return out;
    }

    /**
     * query status 1 (still to use) | 2 (done: revoked, not come, come), pageNum, pageSize ->
     * ListResp of TrainingRoomApply (mine) or TrainingRoomApprove (the rooms I keep)
     */
    private static Object trainMine(Store s, Req req, boolean keeper) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        boolean open = req.queryInt("status", 1) == 1;
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject b : newestFirst(s.filter("trainBookings", keeper ? "keeperId" : "applicantId", me))) {
            int st = Store.integer(b, "status", 0);
            if (open != (st == 1) || (keeper && st == 2)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("traId", Store.str(b, "id"));
            o.addProperty("trName", Store.str(s.find("rooms", "roomId", Store.str(b, "roomId")), "name"));
            o.addProperty("applyName", Store.str(account(s, b), "name"));
            o.addProperty("photo", Store.str(account(s, b), "photo"));
            o.addProperty("className", Store.str(s.find("classes", "classId", Store.str(b, "classId")), "className"));
            o.addProperty("date", Store.str(b, "date"));
            o.add("section", b.get("section"));
            o.addProperty("status", st);
            rows.add(o);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** -> ResultSize{noUseCount, usedCount} as in trainMine */
    private static Object trainCount(Store s, Req req, boolean keeper) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        int open = 0;
        int done = 0;
        for (JsonObject b : s.filter("trainBookings", keeper ? "keeperId" : "applicantId", me)) {
            int st = Store.integer(b, "status", 0);
            if (st == 1) {
                open++;
            } else if (!keeper || st != 2) {
                done++;
            }
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("noUseCount", open);
        resp.addProperty("usedCount", done);
        return resp;
    }

    /** -> TrainingRoomDetail; flag tells that the keeper left a remark */
    private static Object trainDetail(Store s, Req req) throws ApiError {
        JsonObject b = mine(s, req, "trainBookings", req.path("traId"));
        JsonObject applicant = account(s, b);
        JsonObject o = new JsonObject();
        o.addProperty("applyName", Store.str(applicant, "name"));
        o.addProperty("deptName", Store.str(applicant, "departmentName"));
        o.addProperty("jobNumber", Store.str(applicant, "jobNumber"));
        o.addProperty("photo", Store.str(applicant, "photo"));
        o.addProperty("className", Store.str(s.find("classes", "classId", Store.str(b, "classId")), "className"));
        o.addProperty("trName", Store.str(s.find("rooms", "roomId", Store.str(b, "roomId")), "name"));
        o.addProperty("response", Store.str(s.find("accounts", "accountId", Store.str(b, "keeperId")), "name"));
        o.addProperty("content", Store.str(b, "content"));
        o.addProperty("date", Store.str(b, "date"));
        o.add("section", b.get("section"));
        o.addProperty("status", Store.integer(b, "status", 0));
        o.addProperty("remark", Store.str(b, "remark"));
        o.addProperty("time", Store.str(b, "approvalTime"));
        o.addProperty("flag", b.has("approvalTime"));
        return o;
    }

    /** body TrainApprovalReasonReq{remark, type 1 came | 2 did not come, images} -> ResultResp; the keeper, once */
    private static Object trainConfirm(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        JsonObject b = record(s, "trainBookings", req.path("traId"));
        if (!me.equals(Store.str(b, "keeperId"))) {
            throw ApiError.forbidden("您不是该实训室的责任人");
        }
        if (Store.integer(b, "status", 0) != 1) {
            throw ApiError.conflict("该申请已处理");
        }
        JsonObject body = req.json();
        int type = Store.integer(body, "type", 0);
        if (type != 1 && type != 2) {
            throw ApiError.badRequest("请选择是否到场");
        }
        b.addProperty("status", type == 1 ? 4 : 3);
        b.addProperty("remark", Store.str(body, "remark"));
        b.add("images", body.has("images") && body.get("images").isJsonArray() ? body.get("images") : new JsonArray());
        b.addProperty("approvalTime", now());
        return UcApi.result(true);
    }

    /** -> RemarkDetail{remark, images, createTime} of the keeper's confirmation */
    private static Object trainRemark(Store s, Req req) throws ApiError {
        JsonObject b = mine(s, req, "trainBookings", req.path("traId"));
        if (!b.has("approvalTime")) {
            throw ApiError.notFound("责任人尚未确认");
        }
        JsonObject o = new JsonObject();
        o.addProperty("remark", Store.str(b, "remark"));
        o.add("images", b.get("images"));
        o.addProperty("createTime", Store.str(b, "approvalTime"));
        return o;
    }

    // ---------------------------------------------------------------- device repair (tdr)

    /** body TrainRepairApplyReq{deviceId, reparisType 1 warranty | 2 not, malfunctionDes, cost} -> IdResp */
    private static Object repairReport(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject body = req.json();
        JsonObject device = s.find("devices", "deviceId", Store.str(body, "deviceId"));
        if (device == null) {
            throw ApiError.notFound("设备不存在");
        }
        int type = Store.integer(body, "reparisType", 0);
        if (type != 1 && type != 2) {
            throw ApiError.badRequest("请选择是否属于厂家保修范围");
        }
        String des = Store.str(body, "malfunctionDes");
        if (des == null || des.trim().isEmpty()) {
            throw ApiError.badRequest("请填写故障描述");
        }
        if (!body.has("cost") || body.get("cost").getAsDouble() < 0) {
            throw ApiError.badRequest("预计费用不正确");
        }
        JsonObject b = newRecord(s, me, s.find("rooms", "roomId", Store.str(device, "roomId")), "tdr");
        b.addProperty("deviceId", Store.str(device, "deviceId"));
        b.addProperty("reparisType", type);
        b.addProperty("malfunctionDes", des.trim());
        b.addProperty("cost", body.get("cost").getAsDouble());
        s.list("repairs").add(b);
        return idResp(b);
    }

    /** -> RepairDetail{deReInfo, approvalNodes} */
    private static Object repairDetail(Store s, Req req) throws ApiError {
        JsonObject b = mine(s, req, "repairs", req.path("id"));
        JsonObject device = s.find("devices", "deviceId", Store.str(b, "deviceId"));
        JsonObject room = s.find("rooms", "roomId", Store.str(b, "roomId"));
        JsonObject info = person(s, b);
        info.addProperty("num", Store.str(b, "id"));
        info.addProperty("trName", Store.str(room, "name"));
        info.addProperty("deviceName", Store.str(device, "name"));
        info.addProperty("deviceNo", Store.str(device, "code"));
        info.addProperty("deviceCost", Store.str(device, "price"));
        info.addProperty("location", Store.str(room, "address"));
        info.addProperty("buildTime", Store.str(device, "buildingDate"));
        info.addProperty("reparisType", Store.integer(b, "reparisType", 0));
        info.addProperty("cost", Store.str(b, "cost"));
        info.addProperty("malfunctionDes", Store.str(b, "malfunctionDes"));
        info.addProperty("status", Store.integer(b, "status", 0));
        JsonObject resp = new JsonObject();
        resp.add("deReInfo", info);
        resp.add("approvalNodes", nodes(s, b, "设备管理员审批"));
        return resp;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject room(Store s, String id) throws ApiError {
        JsonObject room = s.find("rooms", "roomId", id);
        if (room == null) {
            throw ApiError.notFound("房间不存在");
        }
        return room;
    }

    private static JsonObject record(Store s, String collection, String id) throws ApiError {
        JsonObject b = s.find(collection, "id", id);
        if (b == null) {
            throw ApiError.notFound("申请不存在");
        }
        return b;
    }

    /** A record the caller applied for or keeps. */
    private static JsonObject mine(Store s, Req req, String collection, String id) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        JsonObject b = record(s, collection, id);
        if (!me.equals(Store.str(b, "applicantId")) && !me.equals(Store.str(b, "keeperId"))) {
            throw ApiError.forbidden("无权查看该申请");
        }
        return b;
    }

    /** A new record in its first state; ids are numeric, as the app parses them. */
    private static JsonObject newRecord(Store s, JsonObject me, JsonObject room, String kind) {
        JsonObject b = new JsonObject();
        b.addProperty("id", s.newId(""));
        b.addProperty("kind", kind);
        b.addProperty("roomId", Store.str(room, "roomId"));
        b.addProperty("applicantId", Store.str(me, "accountId"));
        b.addProperty("keeperId", Store.str(room, "keeperId"));
        b.addProperty("applyTime", now());
        b.addProperty("status", 1);
        return b;
    }

    private static JsonObject idResp(JsonObject b) {
        JsonObject resp = new JsonObject();
        resp.addProperty("dataId", Store.str(b, "id"));
        return resp;
    }

    private static JsonObject account(Store s, JsonObject b) {
        return s.find("accounts", "accountId", Store.str(b, "applicantId"));
    }

    /** The applicant: name, avatar, phone, belongDept. */
    private static JsonObject person(Store s, JsonObject b) {
        JsonObject acc = account(s, b);
        JsonObject o = new JsonObject();
        o.addProperty("name", Store.str(acc, "name"));
        o.addProperty("avatar", Store.str(acc, "photo"));
        o.addProperty("phone", Store.str(acc, "phone"));
        o.addProperty("belongDept", Store.str(acc, "departmentName"));
        return o;
    }

    /** The applicant's node (done) and the keeper's (3 while waiting, 1 agreed, 2 rejected; none once revoked). */
    private static JsonArray nodes(Store s, JsonObject b, String keeperNode) {
        JsonArray out = new JsonArray();
        JsonObject first = new JsonObject();
        first.addProperty("nodeName", "提交申请");
        first.addProperty("name", Store.str(account(s, b), "name"));
        first.addProperty("uId", Store.str(b, "applicantId"));
        first.addProperty("approvalTime", Store.str(b, "applyTime"));
        first.addProperty("result", 1);
        out.add(first);
        int st = Store.integer(b, "status", 0);
        if (st != 4) {
            JsonObject node = new JsonObject();
            node.addProperty("nodeName", keeperNode);
            node.addProperty("name", Store.str(s.find("accounts", "accountId", Store.str(b, "keeperId")), "name"));
            node.addProperty("uId", Store.str(b, "keeperId"));
            node.addProperty("approvalTime", Store.str(b, "approvalTime"));
            node.addProperty("reason", Store.str(b, "reason"));
            node.addProperty("result", st == 1 ? 3 : st == 2 ? 1 : 2);
            out.add(node);
        }
        return out;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<JsonObject>(rows);
        java.util.Collections.reverse(out);
        return out;
    }

    private static Date parse(String text, String pattern) throws ApiError {
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
            f.setLenient(false);
            return f.parse(text);
        } catch (ParseException | NullPointerException e) {
            throw ApiError.badRequest("时间格式不正确");
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" -> "H:mm" */
    private static String clock(String dateTime) {
        String hm = dateTime.substring(11, 16);
        return hm.startsWith("0") ? hm.substring(1) : hm;
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(d);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
