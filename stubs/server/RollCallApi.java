/*
 * Part of the stand-in for the school platform's REST services (see StubServer): classes, dorms
 * and their students (uc; "teachers/mine/classes" is GradesApi's), the classroom roll call per
 * lesson (attendance) and the dorm patrol per room and day (dormitory). Roll calls are kept in
 * "rollCalls" (classId, date, lessonNo, late, absence, leaveEarly), patrols in "patrols" (roomId,
 * date, absence). A class's lessons are its "lessons" section keys (1-4 morning, 5-8 afternoon,
 * 9-12 evening), the same every day.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * register maps each path to a handler that shares one Store, and every handler calls s.user(req)
 * first. A save finds or creates one row per classId, date and lessonNo, or per roomId and date,
 * and then replaces that row's lists. Before that, it checks each sent id against a roster:
 * students with accountType "1" in the class, or whose dormNo matches the dorm's. lessonsOfDay
 * groups lesson keys into slots by (key - 1) / 4 + 1, so key 6 gives slot 2, and it merges that
 * slot's marks without duplicates. day() cuts each date to its first ten characters.
 */
class RollCallApi {

    private static final String UC = "/api/uc/v0.1/";
    private static final String ATTEND = "/api/attendance/v0.1/";
    private static final String DORM = "/api/dormitory/v0.1/";
    private static final String[] SLOT_NAMES = {"上午", "下午", "晚上"};

    static void register(Router r, final Store s) {
        r.get(UC + "teachers/{accountId}/classes", req -> teacherClasses(s, req));
        r.get(UC + "classes", req -> allClasses(s, req));
        r.get(UC + "classes/{classId}/students", req -> classStudents(s, req));
        r.get(UC + "teachers/{accountId}/dorms", req -> teacherDorms(s, req));
        r.get(UC + "dorms", req -> allDorms(s, req));
        r.get(UC + "dorms/{dormId}/students", req -> dormStudents(s, req));
        r.get(ATTEND + "classes/{classId}/date/{date}", req -> lessonsOfDay(s, req));
        r.get(ATTEND + "classes/{classId}/date/{date}/lessons/{lessonNo}", req -> rollCall(s, req));
        r.post(ATTEND + "status", req -> saveRollCall(s, req));
        r.get(DORM + "patrol/result/batch", req -> patrolledRooms(s, req));
        r.get(DORM + "patrol/result/roomIds/{roomId}", req -> patrolOfRoom(s, req));
        r.get(DORM + "patrol/resultdetail/roomIds/{roomId}", req -> patrolDetail(s, req));
        r.post(DORM + "status", req -> savePatrol(s, req));
    }

    // ---------------------------------------------------------------- uc: classes, students, dorms

    /** query pageSize, pageNum -> ListResp<ClassData{id, name}>: the classes the teacher heads */
    private static Object teacherClasses(Store s, Req req) throws ApiError {
        s.user(req);
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject cls : s.filter("classes", "headTeacherId", req.path("accountId"))) {
            JsonObject row = new JsonObject();
            row.addProperty("id", Store.str(cls, "classId"));
            row.addProperty("name", Store.str(cls, "className"));
            rows.add(row);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** query type (0 or none = all), pageSize, pageNum -> ListResp<AllClassResp{classId, className, num}>; a class without a type is type 2 */
    private static Object allClasses(Store s, Req req) throws ApiError {
        s.user(req);
        int type = req.queryInt("type", 0);
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject cls : s.list("classes")) {
            if (type != 0 && Store.integer(cls, "type", 2) != type) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("classId", Store.str(cls, "classId"));
            row.addProperty("className", Store.str(cls, "className"));
            row.addProperty("num", students(s, Store.str(cls, "classId")).size());
            rows.add(row);
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** query pageSize, pageNum -> ListResp<StudentData{accountId, name, photo, studNo, className}> */
    private static Object classStudents(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject cls = classById(s, req.path("classId"));
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject st : students(s, Store.str(cls, "classId"))) {
            rows.add(student(s, st));
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** -> List<DormsData>: the dorms the teacher looks after */
    private static Object teacherDorms(Store s, Req req) throws ApiError {
        s.user(req);
        JsonArray out = new JsonArray();
        for (JsonObject dorm : s.filter("dorms", "managerId", req.path("accountId"))) {
            out.add(dorm(s, dorm));
        }
        return out;
    }

    /** query pageSize, pageNum -> ListResp<DormsData> */
    private static Object allDorms(Store s, Req req) throws ApiError {
        s.user(req);
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject dorm : s.list("dorms")) {
            rows.add(dorm(s, dorm));
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** -> List<StudentData>: the students living in the dorm (their dormNo is the dorm's) */
    private static Object dormStudents(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject dorm = dormById(s, req.path("dormId"));
        JsonArray out = new JsonArray();
        for (JsonObject st : residents(s, dorm)) {
            out.add(student(s, st));
        }
        return out;
    }

    // ---------------------------------------------------------------- attendance: roll call

    /** -> List<AttendanceDto>: the class's lessons of the day by time slot, with that slot's marks */
    private static Object lessonsOfDay(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject cls = classById(s, req.path("classId"));
        String date = day(req.path("date"));
        JsonArray out = new JsonArray();
        for (int slot = 1; slot <= SLOT_NAMES.length; slot++) {
            JsonArray sections = new JsonArray();
            JsonObject marks = emptyMarks();
            for (int key : lessons(cls)) {
                if ((key - 1) / 4 + 1 != slot) {
                    continue;
                }
                JsonObject section = new JsonObject();
                section.addProperty("sectionId", Store.str(cls, "classId") + "-" + key);
                section.addProperty("sectionKey", key);
                sections.add(section);
                JsonObject saved = findRollCall(s, Store.str(cls, "classId"), date, key);
                if (saved != null) {
                    for (String list : new String[]{"late", "absence", "leaveEarly"}) {
                        addAllNew(marks.getAsJsonArray(list), saved.getAsJsonArray(list));
                    }
                }
            }
            if (sections.size() == 0) {
                continue;
            }
            JsonObject dto = marks;
            dto.addProperty("timeSlot", slot);
            dto.addProperty("timeSlotName", SLOT_NAMES[slot - 1]);
            dto.add("sections", sections);
            out.add(dto);
        }
        return out;
    }

    /** -> DormsStudentData{late, absence, leaveEarly, leave, lessonNo} of one lesson; empty lists before any roll call */
    private static Object rollCall(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject cls = classById(s, req.path("classId"));
        int lessonNo = lessonNo(req.path("lessonNo"));
        JsonObject saved = findRollCall(s, Store.str(cls, "classId"), day(req.path("date")), lessonNo);
        JsonObject resp = emptyMarks();
        if (saved != null) {
            for (String list : new String[]{"late", "absence", "leaveEarly"}) {
                resp.add(list, saved.getAsJsonArray(list).deepCopy());
            }
        }
        resp.addProperty("lessonNo", String.valueOf(lessonNo));
        return resp;
    }

    /**
     * form classId, date, lessonNo, late[], absence[], leaveEarly[] -> ResultResp. Replaces the
     * lesson's roll call; the lesson must be on the class's timetable and every id one of its students.
     */
    private static Object saveRollCall(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject cls = classById(s, req.need("classId", "班级不能为空"));
        String classId = Store.str(cls, "classId");
        String date = day(req.need("date", "日期不能为空"));
        int lessonNo = lessonNo(req.need("lessonNo", "节次不能为空"));
        if (!lessons(cls).contains(lessonNo)) {
            throw ApiError.badRequest("该班级第" + lessonNo + "节没有课");
        }
        List<String> roster = new ArrayList<String>();
        for (JsonObject st : students(s, classId)) {
            roster.add(Store.str(st, "accountId"));
        }
        JsonObject row = findRollCall(s, classId, date, lessonNo);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("rollCallId", s.newId("rc"));
            row.addProperty("classId", classId);
            row.addProperty("date", date);
            row.addProperty("lessonNo", lessonNo);
            s.list("rollCalls").add(row);
        }
        for (String list : new String[]{"late", "absence", "leaveEarly"}) {
            row.add(list, members(req.formAll(list), roster));
        }
        row.addProperty("teacherId", Store.str(me, "accountId"));
        row.addProperty("updateTime", System.currentTimeMillis());
        return UcApi.result(true);
    }

    // ---------------------------------------------------------------- dormitory: patrol

    /** query roomIds (a,b,..), date -> List<Patrol>: the rooms among them patrolled that day */
    private static Object patrolledRooms(Store s, Req req) throws ApiError {
        s.user(req);
        String date = day(req.query("date"));
        JsonArray out = new JsonArray();
        String ids = req.query("roomIds");
        for (String roomId : ids == null ? new String[0] : ids.split(",")) {
            if (findPatrol(s, roomId.trim(), date) != null) {
                out.add(patrol(roomId.trim(), true));
            }
        }
        return out;
    }

    /** query date -> Patrol{roomId, patrol} */
    private static Object patrolOfRoom(Store s, Req req) throws ApiError {
        s.user(req);
        String roomId = Store.str(dormById(s, req.path("roomId")), "dormId");
        return patrol(roomId, findPatrol(s, roomId, day(req.query("date"))) != null);
    }

    /** query date -> DormsStudentData{absence, leave}; empty lists before the room's patrol */
    private static Object patrolDetail(Store s, Req req) throws ApiError {
        s.user(req);
        String roomId = Store.str(dormById(s, req.path("roomId")), "dormId");
        JsonObject saved = findPatrol(s, roomId, day(req.query("date")));
        JsonObject resp = new JsonObject();
        resp.add("absence", saved == null ? new JsonArray() : saved.getAsJsonArray("absence").deepCopy());
        resp.add("leave", new JsonArray());
        return resp;
    }

    /** form date, roomId, absence[] -> ResultResp; replaces the room's patrol of that day, ids must live there */
    private static Object savePatrol(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        JsonObject dorm = dormById(s, req.need("roomId", "寝室不能为空"));
        String roomId = Store.str(dorm, "dormId");
        String date = day(req.need("date", "日期不能为空"));
        List<String> roster = new ArrayList<String>();
        for (JsonObject st : residents(s, dorm)) {
            roster.add(Store.str(st, "accountId"));
        }
        JsonObject row = findPatrol(s, roomId, date);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("patrolId", s.newId("pt"));
            row.addProperty("roomId", roomId);
            row.addProperty("date", date);
            s.list("patrols").add(row);
        }
        row.add("absence", members(req.formAll("absence"), roster));
        row.addProperty("teacherId", Store.str(me, "accountId"));
        row.addProperty("updateTime", System.currentTimeMillis());
        return UcApi.result(true);
    }

    // ---------------------------------------------------------------- helpers

    private static List<JsonObject> students(Store s, String classId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject a : s.filter("accounts", "classId", classId)) {
            if ("1".equals(Store.str(a, "accountType"))) {
                out.add(a);
            }
        }
        return out;
    }

    private static List<JsonObject> residents(Store s, JsonObject dorm) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject a : s.filter("accounts", "dormNo", Store.str(dorm, "dormNo"))) {
            if ("1".equals(Store.str(a, "accountType"))) {
                out.add(a);
            }
        }
        return out;
    }

    private static JsonObject student(Store s, JsonObject st) {
        JsonObject row = new JsonObject();
        row.addProperty("accountId", Store.str(st, "accountId"));
        row.addProperty("name", Store.str(st, "name"));
        row.addProperty("photo", Store.str(st, "photo"));
        row.addProperty("studNo", Store.str(st, "studNo"));
        row.addProperty("className", s.comeFrom(st));
        return row;
    }

    /** DormsData{id, no, major, className}: major and class are those of the first resident */
    private static JsonObject dorm(Store s, JsonObject dorm) {
        JsonObject row = new JsonObject();
        row.addProperty("id", Store.str(dorm, "dormId"));
        row.addProperty("no", Store.str(dorm, "dormNo"));
        List<JsonObject> residents = residents(s, dorm);
        JsonObject cls = residents.isEmpty() ? null : s.classOf(residents.get(0));
        row.addProperty("major", cls == null ? "" : Store.str(cls, "majorName"));
        row.addProperty("className", cls == null ? "" : Store.str(cls, "className"));
        row.addProperty("patrol", false);
        return row;
    }

    private static JsonObject classById(Store s, String classId) throws ApiError {
        JsonObject cls = s.find("classes", "classId", classId);
        if (cls == null) {
            throw ApiError.notFound("班级不存在");
        }
        return cls;
    }

    private static JsonObject dormById(Store s, String dormId) throws ApiError {
        JsonObject dorm = s.find("dorms", "dormId", dormId);
        if (dorm == null) {
            throw ApiError.notFound("寝室不存在");
        }
        return dorm;
    }

    private static List<Integer> lessons(JsonObject cls) {
        List<Integer> out = new ArrayList<Integer>();
        if (cls.has("lessons")) {
            for (JsonElement e : cls.getAsJsonArray("lessons")) {
                out.add(e.getAsInt());
            }
        }
        return out;
    }

    private static int lessonNo(String value) throws ApiError {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("节次格式错误");
        }
    }

    /** The day of a "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" value (the patrol screen sends the time too). */
    private static String day(String date) throws ApiError {
        String d = date == null ? "" : date.trim();
        if (!d.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            throw ApiError.badRequest("日期格式错误");
        }
        return d.substring(0, 10);
    }

    private static JsonObject findRollCall(Store s, String classId, String date, int lessonNo) {
        for (JsonObject row : s.filter("rollCalls", "classId", classId)) {
            if (date.equals(Store.str(row, "date")) && Store.integer(row, "lessonNo", 0) == lessonNo) {
                return row;
            }
        }
        return null;
    }

    private static JsonObject findPatrol(Store s, String roomId, String date) {
        for (JsonObject row : s.filter("patrols", "roomId", roomId)) {
            if (date.equals(Store.str(row, "date"))) {
                return row;
            }
        }
        return null;
    }

    private static JsonObject patrol(String roomId, boolean patrolled) {
        JsonObject p = new JsonObject();
        p.addProperty("roomId", roomId);
        p.addProperty("patrol", patrolled);
        return p;
    }

    private static JsonObject emptyMarks() {
        JsonObject o = new JsonObject();
        for (String list : Arrays.asList("late", "absence", "leaveEarly", "leave")) {
            o.add(list, new JsonArray());
        }
        return o;
    }

    /** The sent ids, once each; an id not on the roster is refused. */
    private static JsonArray members(List<String> ids, List<String> roster) throws ApiError {
        JsonArray out = new JsonArray();
        for (String id : ids) {
            if (!roster.contains(id)) {
                throw ApiError.badRequest("学生不在名单中");
            }
            if (!out.contains(new JsonPrimitive(id))) {
                out.add(id);
            }
        }
        return out;
    }

    private static void addAllNew(JsonArray into, JsonArray from) {
        for (JsonElement e : from) {
            if (!into.contains(e)) {
                into.add(e);
            }
        }
    }
}
