/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the caller's
 * own classes (uc teachers/mine/classes; all classes and a class's students are RollCallApi's),
 * exam scores (examscore/v0.1) and class attendance statistics (classAttend/v0.1). A teacher's
 * classes are the "classes" they head, students the accounts with that classId; exams from
 * "exams" with one row per student and subject in "examScores";
 * attendance from "classAttendance" (one row per student, date and status 1..5) and from the roll
 * calls and dorm patrols stored through RollCallApi.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class GradesApi {

    private static final String UC = "/api/uc/v0.1/";
    private static final String EXAM = "/api/examscore/v0.1/";
    private static final String ATTEND = "/api/classAttend/v0.1/";
    /** status 1..5 of an attendance row */
    private static final String[] STATUS_NAMES = {"迟到", "旷课", "早退", "缺寝", "请假"};

    static void register(Router r, final Store s) {
        r.get(UC + "teachers/mine/classes", req -> myClasses(s, req));
        r.get(EXAM + "users/{userId}", req -> exams(s, req));
        r.get(EXAM + "detail/{id}", req -> examDetail(s, req));
        r.get(ATTEND + "classId/{classId}/statistic", req -> attendStatistic(s, req));
        r.get(ATTEND + "classId/{classId}/detail", req -> attendDetail(s, req));
    }

    /** query pageSize, pageNum -> ListResp<ClassSimpleInfo{classId, className, num}> of the classes the caller heads */
    private static Object myClasses(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "accountId");
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject c : s.filter("classes", "headTeacherId", me)) {
            rows.add(classInfo(s, c));
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** -> ListResp<Examscore{id, title}>: the exams the student has scores in, oldest first */
    private static Object exams(Store s, Req req) throws ApiError {
        s.user(req);
        String userId = req.path("userId");
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject exam : s.list("exams")) {
            if (!scores(s, Store.str(exam, "examId"), userId).isEmpty()) {
                mine.add(exam);
            }
        }
        mine.sort((a, b) -> Store.str(a, "date").compareTo(Store.str(b, "date")));
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject exam : mine) {
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.str(exam, "examId"));
            row.addProperty("title", Store.str(exam, "title"));
            rows.add(row);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** query userId -> ExamscoreData{examScoreItemList[{title, value}]}: the student's subjects in that exam */
    private static Object examDetail(Store s, Req req) throws ApiError {
        s.user(req);
        if (s.find("exams", "examId", req.path("id")) == null) {
            throw ApiError.notFound("考试不存在");
        }
        JsonArray items = new JsonArray();
        for (JsonObject score : scores(s, req.path("id"), req.query("userId"))) {
            JsonObject item = new JsonObject();
            item.addProperty("title", Store.str(score, "subject"));
            item.addProperty("value", Store.str(score, "value"));
            items.add(item);
        }
        JsonObject resp = new JsonObject();
        resp.add("examScoreItemList", items);
        return resp;
    }

    /**
     * query type (1 day, 2 week, 3 month), begDate, endDate -> List<AttendStudentClass{name, count, status}>:
     * one row per status 1..5 with the number of the class's attendance rows in the period.
     */
    private static Object attendStatistic(Store s, Req req) throws ApiError {
        s.user(req);
        List<JsonObject> rows = attendance(s, req);
        JsonArray out = new JsonArray();
        for (int status = 1; status <= STATUS_NAMES.length; status++) {
            int count = 0;
            for (JsonObject row : rows) {
                if (Store.integer(row, "status", 0) == status) {
                    count++;
                }
            }
            JsonObject stat = new JsonObject();
            stat.addProperty("name", STATUS_NAMES[status - 1]);
            stat.addProperty("count", count);
            stat.addProperty("status", status);
            out.add(stat);
        }
        return out;
    }

    /**
     * query type, status, begDate, endDate -> List<AttendStudentData{name, photo, item, timeForQingjia, leaveId}>:
     * the class's attendance rows of that status in the period, by date.
     */
    private static Object attendDetail(Store s, Req req) throws ApiError {
        s.user(req);
        int status = req.queryInt("status", 0);
        JsonArray out = new JsonArray();
        for (JsonObject row : attendance(s, req)) {
            if (Store.integer(row, "status", 0) != status) {
                continue;
            }
            JsonObject st = s.find("accounts", "accountId", Store.str(row, "userId"));
            JsonObject data = new JsonObject();
            data.addProperty("name", Store.str(st, "name"));
            data.addProperty("photo", Store.str(st, "photo"));
            data.addProperty("item", Store.str(row, "date") + " " + Store.str(row, "item"));
            data.addProperty("timeForQingjia", Store.str(row, "timeForQingjia"));
            data.addProperty("leaveId", Store.str(row, "leaveId"));
            out.add(data);
        }
        return out;
    }

    /** The class's attendance rows in the asked period: the day, the begDate..endDate week, or begDate's month. */
    private static List<JsonObject> attendance(Store s, Req req) throws ApiError {
        String classId = req.path("classId");
        if (s.find("classes", "classId", classId) == null) {
            throw ApiError.notFound("班级不存在");
        }
        int type = req.queryInt("type", 1);
        String beg = req.query("begDate");
        String end = req.query("endDate");
        if (beg == null || end == null || beg.length() < 10 || end.length() < 10) {
            throw ApiError.badRequest("日期格式不正确");
        }
        if (type == 3) {
            end = beg.substring(0, 7) + "-31";
            beg = beg.substring(0, 7) + "-01";
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : rowsOf(s, classId)) {
            String date = Store.str(row, "date");
            if (date.compareTo(beg) >= 0 && date.compareTo(end) <= 0) {
                out.add(row);
            }
        }
        out.sort((a, b) -> Store.str(a, "date").compareTo(Store.str(b, "date")));
        return out;
    }

    /**
     * The class's seeded attendance rows, plus one per student marked in a roll call (status 1 late,
     * 2 absent, 3 left early) and one per student of the class absent at a dorm patrol (status 4).
     */
    private static List<JsonObject> rowsOf(Store s, String classId) {
        List<JsonObject> out = new ArrayList<JsonObject>(s.filter("classAttendance", "classId", classId));
        String[] lists = {"late", "absence", "leaveEarly"};
        for (JsonObject call : s.filter("rollCalls", "classId", classId)) {
            for (int i = 0; i < lists.length; i++) {
                for (JsonElement id : call.getAsJsonArray(lists[i])) {
                    out.add(mark(id.getAsString(), Store.str(call, "date"), i + 1, "第" + Store.str(call, "lessonNo") + "节"));
                }
            }
        }
        for (JsonObject patrol : s.list("patrols")) {
            for (JsonElement id : patrol.getAsJsonArray("absence")) {
                if (classId.equals(Store.str(s.find("accounts", "accountId", id.getAsString()), "classId"))) {
                    out.add(mark(id.getAsString(), Store.str(patrol, "date"), 4, "晚查寝"));
                }
            }
        }
        return out;
    }

    private static JsonObject mark(String userId, String date, int status, String item) {
        JsonObject row = new JsonObject();
        row.addProperty("userId", userId);
        row.addProperty("date", date);
        row.addProperty("status", status);
        row.addProperty("item", item);
        return row;
    }

    private static JsonObject classInfo(Store s, JsonObject c) {
        JsonObject info = new JsonObject();
        info.addProperty("classId", Store.str(c, "classId"));
        info.addProperty("className", Store.str(c, "className"));
        info.addProperty("num", studentsOf(s, Store.str(c, "classId")).size());
        return info;
    }

    private static List<JsonObject> studentsOf(Store s, String classId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject acc : s.filter("accounts", "classId", classId)) {
            if ("1".equals(Store.str(acc, "accountType"))) {
                out.add(acc);
            }
        }
        return out;
    }

    private static List<JsonObject> scores(Store s, String examId, String userId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject score : s.filter("examScores", "examId", examId)) {
            if (userId != null && userId.equals(Store.str(score, "userId"))) {
                out.add(score);
            }
        }
        return out;
    }
}
