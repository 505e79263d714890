/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the eschool
 * service's staff attendance modules. "attn" (attn/v0.1): the school's attendance setting (sign
 * addresses, range in metres, morning and evening times), clock in/out, one teacher's day, a
 * leader's correction, monthly statistics and a group's daily statistics, all computed from the
 * sign records kept in "attnRecords". "attendance" (attendance/v0.1): a teacher's class hours per
 * week, counted from the weekly timetable in the setting. Status codes are the app's
 * SignStatusType: 1 late, 2 early, 3 out of range, 4 missing, 5 absent, 6 leave, 7 normal. A day
 * that has passed is closed: each staff member's missing morning or evening record is stored as 4.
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

class AttendanceApi {

    private static final String A = "/api/attn/v0.1/";
    private static final String CT = "/api/attendance/v0.1/ct/";
    private static final String[] STATUS_NAMES = {"", "迟到", "早退", "范围外", "缺卡", "旷工", "请假", "正常"};
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final double EARTH_RADIUS_M = 6378137.0;

    static void register(Router r, final Store s) {
        r.get(A + "cfg", req -> setting(s, req));
        r.post(A + "sign", req -> sign(s, req));
        r.get(A + "uid/{uid}/date/{date}", req -> day(s, req));
        r.get(A + "id/{attnId}/remark", req -> remark(s, req));
        r.get(A + "stat/agg/date/{date}", req -> monthStat(s, req));
        r.get(A + "stat/uid/{uid}/date/{date}", req -> monthRows(s, req));
        r.get(A + "stat/gid/{gid}/date/{date}", req -> groupDay(s, req));
        r.put(A + "{attnId}", req -> correct(s, req));
        r.get(CT + "mine", req -> monthClasses(s, req));
        r.get(CT + "week", req -> weekClasses(s, req));
    }

    // ---------------------------------------------------------------- setting

    /** AttendanceSetting: radius, addresses, amStartTime, pmEndTime */
    private static Object setting(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject cfg = s.section("attendance");
        JsonObject out = new JsonObject();
        out.addProperty("radius", Store.integer(cfg, "radius", 0));
        out.add("addresses", cfg.get("addresses"));
        out.addProperty("amStartTime", Store.str(cfg, "amTime"));
        out.addProperty("pmEndTime", Store.str(cfg, "pmTime"));
        return out;
    }

    // ---------------------------------------------------------------- signing

    /**
     * body TeacherSign{latitude, longitude, remark, images, adId} -> ResultResp. The first sign of the
     * day is the morning one (normal up to amTime, else late), the second the evening one (normal
     * from pmTime on, else early); a fix outside every address's range makes it "out of range".
     */
    private static Object sign(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        String uid = Store.str(me, "accountId");
        if (group(s, uid) == null) {
            throw ApiError.forbidden("您不需要考勤");
        }
        JsonObject body = req.json();
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(Store.str(body, "latitude"));
            lon = Double.parseDouble(Store.str(body, "longitude"));
        } catch (RuntimeException e) {
            throw ApiError.badRequest("定位信息错误");
        }
        String today = today();
        List<JsonObject> done = records(s, uid, today);
        if (done.size() >= 2) {
            throw ApiError.conflict("今天已完成上下班打卡");
        }
        JsonObject cfg = s.section("attendance");
        String now = new SimpleDateFormat("HH:mm:ss").format(new Date());
        int half = done.size();
        JsonObject address = addressInRange(cfg, lat, lon);
        int status;
        if (address == null) {
            status = 3;
        } else if (half == 0) {
            status = now.compareTo(Store.str(cfg, "amTime")) <= 0 ? 7 : 1;
        } else {
            status = now.compareTo(Store.str(cfg, "pmTime")) > 0 ? 7 : 2;
        }
        JsonObject row = new JsonObject();
        row.addProperty("attnId", s.newId("attn"));
        row.addProperty("accountId", uid);
        row.addProperty("date", today);
        row.addProperty("half", half);
        row.addProperty("time", now.substring(0, 5));
        row.addProperty("address", address == null ? null : Store.str(address, "address"));
        row.addProperty("latitude", String.valueOf(lat));
        row.addProperty("longitude", String.valueOf(lon));
        String remark = Store.str(body, "remark");
        row.addProperty("remark", remark == null ? "" : remark.trim());
        JsonElement images = body.get("images");
        row.add("images", images != null && images.isJsonArray() ? images : new JsonArray());
        row.addProperty("type", 1);
        setStatus(row, status);
        s.list("attnRecords").add(row);
        return UcApi.result(true);
    }

    /** The first address within the setting's radius (metres, haversine), or null. */
    private static JsonObject addressInRange(JsonObject cfg, double lat, double lon) {
        int radius = Store.integer(cfg, "radius", 0);
        for (JsonElement e : cfg.getAsJsonArray("addresses")) {
            JsonObject a = e.getAsJsonObject();
            double aLat = Double.parseDouble(Store.str(a, "latitude"));
            double aLon = Double.parseDouble(Store.str(a, "longitude"));
            double dLat = Math.toRadians(lat - aLat);
            double dLon = Math.toRadians(lon - aLon);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(aLat)) * Math.pow(Math.sin(dLon / 2), 2);
            if (2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h)) <= radius) {
                return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- one day

    /** TeacherSignDetail of a staff member's day: teacher, attnCfg, attnRecord (morning first), addresses */
    private static Object day(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject who = s.find("accounts", "accountId", req.path("uid"));
        String date = req.path("date");
        if (who == null || parse(date) == null) {
            throw ApiError.notFound("考勤记录不存在");
        }
        JsonObject cfg = s.section("attendance");
        JsonObject teacher = new JsonObject();
        teacher.addProperty("name", Store.str(who, "name"));
        teacher.addProperty("deptName", Store.str(who, "departmentName"));
        teacher.addProperty("photo", Store.str(who, "photo"));
        JsonObject attnCfg = new JsonObject();
        attnCfg.addProperty("date", date);
        attnCfg.addProperty("weekday", weekday(date));
        attnCfg.addProperty("amTime", Store.str(cfg, "amTime"));
        attnCfg.addProperty("pmTime", Store.str(cfg, "pmTime"));
        attnCfg.addProperty("radius", Store.integer(cfg, "radius", 0));
        attnCfg.addProperty("isTime", group(s, Store.str(who, "accountId")) != null ? 1 : 0);
        JsonArray recs = new JsonArray();
        for (JsonObject r : records(s, Store.str(who, "accountId"), date)) {
            recs.add(Store.without(r, "accountId", "date", "half", "latitude", "longitude"));
        }
        JsonObject out = new JsonObject();
        out.add("teacher", teacher);
        out.add("attnCfg", attnCfg);
        out.add("attnRecord", recs);
        out.add("addresses", cfg.get("addresses"));
        return out;
    }

    /** TeacherSign of one record: time, address, remark, images */
    private static Object remark(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject row = s.find("attnRecords", "attnId", req.path("attnId"));
        if (row == null) {
            throw ApiError.notFound("考勤记录不存在");
        }
        JsonObject out = new JsonObject();
        out.addProperty("time", Store.str(row, "time"));
        out.addProperty("address", Store.str(row, "address"));
        out.addProperty("remark", Store.str(row, "remark"));
        out.add("images", row.get("images"));
        return out;
    }

    /** body StatusReq{status}: status 1 sets the record to normal; only the leader of its owner's group may. */
    private static Object correct(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject row = s.find("attnRecords", "attnId", req.path("attnId"));
        if (row == null) {
            throw ApiError.notFound("考勤记录不存在");
        }
        JsonObject g = group(s, Store.str(row, "accountId"));
        if (g == null || !Store.str(me, "accountId").equals(Store.str(g, "leaderId"))) {
            throw ApiError.forbidden("只有组长可以修改考勤");
        }
        if (Store.integer(req.json(), "status", 0) != 1) {
            throw ApiError.badRequest("考勤状态错误");
        }
        setStatus(row, 7);
        return UcApi.result(true);
    }

    // ---------------------------------------------------------------- statistics

    /**
     * TeacherAttendance of the caller for the month of {date} (yyyy-MM or yyyy-MM-dd): the group,
     * the statistics pages they may see (items: 1 own, 2 class hours, 3 the group they lead), one
     * stat per status 1..7 counting their records, and the records of the status of their latest record.
     */
    private static Object monthStat(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        String uid = Store.str(me, "accountId");
        JsonObject g = group(s, uid);
        List<JsonObject> rows = monthRecords(s, uid, req.path("date"));
        JsonArray items = new JsonArray();
        items.add(item("我的考勤", 1));
        if (!lessons(s, uid).isEmpty()) {
            items.add(item("我的课时", 2));
        }
        if (g != null && uid.equals(Store.str(g, "leaderId"))) {
            items.add(item(Store.str(g, "groupName"), 3));
        }
        int current = rows.isEmpty() ? 7 : Store.integer(rows.get(rows.size() - 1), "status", 7);
        JsonArray stat = new JsonArray();
        for (int st = 1; st < STATUS_NAMES.length; st++) {
            JsonObject one = new JsonObject();
            one.addProperty("status", String.valueOf(st));
            one.addProperty("statusName", STATUS_NAMES[st]);
            one.addProperty("count", withStatus(rows, st).size());
            stat.add(one);
        }
        JsonObject attn = new JsonObject();
        attn.addProperty("currentStatus", current);
        attn.add("stat", stat);
        attn.add("detail", details(withStatus(rows, current)));
        JsonObject out = new JsonObject();
        out.addProperty("groupId", g == null ? null : Store.str(g, "groupId"));
        out.addProperty("groupName", g == null ? null : Store.str(g, "groupName"));
        out.add("items", items);
        out.add("attn", attn);
        return out;
    }

    /** List<CheckingInDetail> of a staff member's records of one status in the month of {date} */
    private static Object monthRows(Store s, Req req) throws ApiError {
        s.user(req);
        return details(withStatus(monthRecords(s, req.path("uid"), req.path("date")), req.queryInt("status", 0)));
    }

    /**
     * List<TeacherAttendanceCensus> of a group's day: without status, per status the number of
     * members with such a record; with status, those members (teacherId, name, photo). Group "0" is
     * the caller's own.
     */
    private static Object groupDay(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        String gid = req.path("gid");
        JsonObject g = "0".equals(gid) ? group(s, Store.str(me, "accountId")) : groupById(s, gid);
        String date = req.path("date");
        if (g == null || parse(date) == null) {
            throw ApiError.notFound("考勤组不存在");
        }
        int only = req.queryInt("status", 0);
        JsonArray out = new JsonArray();
        for (int st = 1; st < STATUS_NAMES.length; st++) {
            if (only != 0 && st != only) {
                continue;
            }
            int count = 0;
            for (JsonElement m : g.getAsJsonArray("members")) {
                if (withStatus(records(s, m.getAsString(), date), st).isEmpty()) {
                    continue;
                }
                count++;
                if (only != 0) {
                    JsonObject who = s.find("accounts", "accountId", m.getAsString());
                    JsonObject p = census(st, date);
                    p.addProperty("teacherId", m.getAsString());
                    p.addProperty("name", Store.str(who, "name"));
                    p.addProperty("photo", Store.str(who, "photo"));
                    out.add(p);
                }
            }
            if (only == 0 && count > 0) {
                JsonObject c = census(st, date);
                c.addProperty("count", String.valueOf(count));
                out.add(c);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- class hours

    /**
     * MyClass for monthDate (yyyy-MM): one row per week (Monday to Sunday) touching the month, named by
     * its number in the term, with the caller's class hours that week; ctTotal the month's class hours.
     */
    private static Object monthClasses(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        List<JsonObject> lessons = lessons(s, Store.str(me, "accountId"));
        Date first = parse(req.query("monthDate") + "-01");
        if (first == null) {
            throw ApiError.badRequest("月份格式错误");
        }
        Date termStart = parse(Store.str(s.section("attendance"), "termStart"));
        Calendar month = cal(first);
        Calendar week = cal(first);
        week.add(Calendar.DATE, -((week.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        JsonArray rows = new JsonArray();
        int total = 0;
        while (week.get(Calendar.YEAR) * 12 + week.get(Calendar.MONTH)
                <= month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH)) {
            Date start = week.getTime();
            week.add(Calendar.DATE, 6);
            Date end = week.getTime();
            week.add(Calendar.DATE, 1);
            if (termStart != null && end.before(termStart)) {
                continue;
            }
            int hours = lessonsBetween(lessons, start, end).size();
            long n = termStart == null ? 0 : (start.getTime() - termStart.getTime()) / (7L * 24 * 3600 * 1000) + 1;
            JsonObject row = new JsonObject();
            row.addProperty("weekName", "第" + n + "周");
            row.addProperty("ctNum", String.valueOf(hours));
            row.addProperty("startDate", fmt(start));
            row.addProperty("endDate", fmt(end));
            rows.add(row);
            total += hours;
        }
        JsonObject out = new JsonObject();
        out.add("rows", rows);
        out.addProperty("ctTotal", total);
        return out;
    }

    /** ListResp<MyWeekClass> of the caller's lessons from startDate to endDate: date (MM-dd), sectionTime, sectionName */
    private static Object weekClasses(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        Date start = parse(req.query("startDate"));
        Date end = parse(req.query("endDate"));
        if (start == null || end == null) {
            throw ApiError.badRequest("日期格式错误");
        }
        List<JsonElement> all = new ArrayList<JsonElement>(lessonsBetween(lessons(s, Store.str(me, "accountId")), start, end));
        return Store.page(all, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    private static List<JsonObject> lessons(Store s, String uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        JsonArray table = s.section("attendance").getAsJsonArray("timetable");
        for (int i = 0; table != null && i < table.size(); i++) {
            JsonObject l = table.get(i).getAsJsonObject();
            if (uid.equals(Store.str(l, "teacherId"))) {
                out.add(l);
            }
        }
        return out;
    }

    /** weekday in the timetable: 1 Monday .. 7 Sunday */
    private static List<JsonObject> lessonsBetween(List<JsonObject> lessons, Date start, Date end) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (Calendar c = cal(start); !c.getTime().after(end); c.add(Calendar.DATE, 1)) {
            int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            for (JsonObject l : lessons) {
                if (Store.integer(l, "weekday", 0) == weekday) {
                    JsonObject one = new JsonObject();
                    one.addProperty("date", new SimpleDateFormat("MM-dd").format(c.getTime()));
                    one.addProperty("sectionTime", Store.str(l, "sectionTime"));
                    one.addProperty("sectionName", Store.str(l, "sectionName"));
                    out.add(one);
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- records

    /** A staff member's records of a day, morning first; a past day is closed first. */
    private static List<JsonObject> records(Store s, String uid, String date) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : s.filter("attnRecords", "accountId", uid)) {
            if (date.equals(Store.str(r, "date"))) {
                out.add(r);
            }
        }
        if (date.compareTo(today()) < 0 && out.size() < 2 && group(s, uid) != null) {
            for (int half = 0; half < 2; half++) {
                boolean has = false;
                for (JsonObject r : out) {
                    has |= Store.integer(r, "half", -1) == half;
                }
                if (!has) {
                    JsonObject row = new JsonObject();
                    row.addProperty("attnId", s.newId("attn"));
                    row.addProperty("accountId", uid);
                    row.addProperty("date", date);
                    row.addProperty("half", half);
                    row.add("images", new JsonArray());
                    row.addProperty("remark", "");
                    row.addProperty("type", 1);
                    setStatus(row, 4);
                    s.list("attnRecords").add(row);
                    out.add(row);
                }
            }
        }
        out.sort((a, b) -> Store.integer(a, "half", 0) - Store.integer(b, "half", 0));
        return out;
    }

    /** The records of the month of {date} up to today, by day. */
    private static List<JsonObject> monthRecords(Store s, String uid, String date) throws ApiError {
        Date first = date == null || date.length() < 7 ? null : parse(date.substring(0, 7) + "-01");
        if (first == null) {
            throw ApiError.badRequest("日期格式错误");
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        Calendar c = cal(first);
        int m = c.get(Calendar.MONTH);
        String today = today();
        while (c.get(Calendar.MONTH) == m && fmt(c.getTime()).compareTo(today) <= 0) {
            out.addAll(records(s, uid, fmt(c.getTime())));
            c.add(Calendar.DATE, 1);
        }
        return out;
    }

    private static List<JsonObject> withStatus(List<JsonObject> rows, int status) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : rows) {
            if (Store.integer(r, "status", 0) == status) {
                out.add(r);
            }
        }
        return out;
    }

    private static JsonArray details(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        for (JsonObject r : rows) {
            JsonObject d = new JsonObject();
            d.addProperty("date", Store.str(r, "date"));
            d.addProperty("weekday", weekday(Store.str(r, "date")));
            d.addProperty("statusName", Store.str(r, "statusName"));
            out.add(d);
        }
        return out;
    }

    private static void setStatus(JsonObject row, int status) {
        row.addProperty("status", status);
        row.addProperty("statusName", STATUS_NAMES[status]);
    }

    private static JsonObject census(int status, String date) {
        JsonObject c = new JsonObject();
        c.addProperty("status", String.valueOf(status));
        c.addProperty("statusName", STATUS_NAMES[status]);
        c.addProperty("date", date);
        c.addProperty("weekday", weekday(date));
        return c;
    }

    private static JsonObject item(String name, int tag) {
        JsonObject i = new JsonObject();
        i.addProperty("name", name);
        i.addProperty("tag", tag);
        return i;
    }

    /** The attendance group a staff member belongs to, or null for those who don't sign. */
    private static JsonObject group(Store s, String uid) {
        JsonArray groups = s.section("attendance").getAsJsonArray("groups");
        for (int i = 0; groups != null && i < groups.size(); i++) {
            JsonObject g = groups.get(i).getAsJsonObject();
            for (JsonElement m : g.getAsJsonArray("members")) {
                if (m.getAsString().equals(uid)) {
                    return g;
                }
            }
        }
        return null;
    }

    private static JsonObject groupById(Store s, String gid) {
        JsonArray groups = s.section("attendance").getAsJsonArray("groups");
        for (int i = 0; groups != null && i < groups.size(); i++) {
            if (gid.equals(Store.str(groups.get(i).getAsJsonObject(), "groupId"))) {
                return groups.get(i).getAsJsonObject();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- dates

    private static String today() {
        return fmt(new Date());
    }

    private static String fmt(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        try {
            return f.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Calendar cal(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    private static String weekday(String date) {
        Date d = parse(date);
        return d == null ? "" : WEEKDAYS[cal(d).get(Calendar.DAY_OF_WEEK) - 1];
    }
}
