/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the chat (im) part
 * of the uc service, /api/uc/v0.1/im/...: the caller's contacts, a user by chat id, people and
 * groups by name; the address book: a class's contacts, a student's teachers, teachers or students by name.
 * It keeps the one state of contacts and groups, which the chat stand-in (com.easemob.chat) reads and
 * changes through the chat service's calls below: a user's contact ids and groups, a group by id, an
 * accepted contact request, a new group, a new member.
 * Contacts come from the "imContacts" seed (pairs of chat ids, friends both ways), groups from "imGroups".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

class ImApi {

    private static final String UC = "/api/uc/v0.1/";

    static void register(Router r, final Store s) {
        r.get(UC + "im/mine/contacts", req -> contacts(s, req));
        r.get(UC + "im/users/{imId}", req -> userByImId(s, req));
        r.get(UC + "im/users", req -> searchUsers(s, req));
        r.get(UC + "im/groups", req -> searchGroups(s, req));
        r.get(UC + "im/groups/{groupId}", req -> group(s, req));
        r.get(UC + "im/users/{imId}/contacts", req -> contactIds(s, req.path("imId")));
        r.get(UC + "im/users/{imId}/groups", req -> groupsOf(s, req));
        r.post(UC + "im/contacts", req -> addContact(s, req));
        r.post(UC + "im/groups", req -> createGroup(s, req));
        r.post(UC + "im/groups/{groupId}/members", req -> addMember(s, req));
        r.get(UC + "classes/{classId}/contacts", req -> classContacts(s, req));
        r.get(UC + "students/{accountId}/teachers/contacts", req -> studentTeachers(s, req));
        r.get(UC + "teachers", req -> searchPeople(s, req, "2"));
        r.get(UC + "students", req -> searchPeople(s, req, "1"));
    }

    /** query pageSize, pageNum -> ListResp<LinkManData>: the students of the class */
    private static Object classContacts(Store s, Req req) throws ApiError {
        s.user(req);
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject acc : s.filter("accounts", "classId", req.path("classId"))) {
            if ("1".equals(Store.str(acc, "accountType"))) {
                rows.add(linkMan(s, acc, false));
            }
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** query pageSize, pageNum -> ListResp<LinkManData>: the head teacher of the student's class */
    private static Object studentTeachers(Store s, Req req) throws ApiError {
        s.user(req);
        List<JsonElement> rows = new ArrayList<JsonElement>();
        JsonObject cls = s.classOf(s.find("accounts", "accountId", req.path("accountId")));
        JsonObject head = cls == null ? null : s.find("accounts", "accountId", Store.str(cls, "headTeacherId"));
        if (head != null) {
            rows.add(linkMan(s, head, true));
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** query keyword, pageSize, pageNum -> ListResp<LinkManData>: accounts of this type whose name contains keyword */
    private static Object searchPeople(Store s, Req req, String accountType) throws ApiError {
        s.user(req);
        String keyword = req.query("keyword");
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject acc : s.filter("accounts", "accountType", accountType)) {
            if (keyword != null && contains(acc, "name", keyword)) {
                rows.add(linkMan(s, acc, false));
            }
        }
        return Store.page(rows, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** An account as LinkManData; the account id in its numeric form (its digits), as the app parses it */
    private static JsonObject linkMan(Store s, JsonObject acc, boolean headTeacher) {
        JsonObject row = new JsonObject();
        row.addProperty("name", Store.str(acc, "name"));
        row.addProperty("phone", Store.str(acc, "phone"));
        row.addProperty("imId", Store.str(acc, "imId"));
        row.addProperty("photo", Store.str(acc, "photo"));
        row.addProperty("accountId", Store.str(acc, "accountId").replaceAll("[^0-9]", ""));
        row.addProperty("sex", Store.integer(acc, "sex", 0));
        row.addProperty("leader", Store.bool(acc, "leader"));
        row.addProperty("headTeacher", headTeacher);
        JsonObject cls = s.classOf(acc);
        if (cls != null) {
            row.addProperty("className", Store.str(cls, "className"));
        } else {
            row.addProperty("groupName", Store.str(acc, "departmentName"));
        }
        return row;
    }

    /** The chat service's call -> [chat id]: the contacts paired with this chat id in "imContacts" */
    private static JsonArray contactIds(Store s, String me) {
        JsonArray out = new JsonArray();
        for (JsonObject pair : s.list("imContacts")) {
            String other = me.equals(Store.str(pair, "a")) ? Store.str(pair, "b")
                    : me.equals(Store.str(pair, "b")) ? Store.str(pair, "a") : null;
            if (other != null) {
                out.add(other);
            }
        }
        return out;
    }

    /** The chat service's call, form a, b (chat ids): an accepted request makes them contacts -> ResultResp */
    private static Object addContact(Store s, Req req) throws ApiError {
        String a = req.need("a", "缺少用户");
        String b = req.need("b", "缺少用户");
        if (!contactIds(s, a).contains(new JsonPrimitive(b))) {
            JsonObject pair = new JsonObject();
            pair.addProperty("a", a);
            pair.addProperty("b", b);
            s.list("imContacts").add(pair);
        }
        return UcApi.result(true);
    }

    /** -> List<EaseUser>: the accounts paired with the caller in "imContacts" */
    private static Object contacts(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "imId");
        JsonArray out = new JsonArray();
        for (JsonElement id : contactIds(s, me)) {
            String other = id.getAsString();
            JsonObject acc = s.find("accounts", "imId", other);
            if (acc == null) {
                continue;
            }
            JsonObject user = new JsonObject();
            user.addProperty("username", other);
            user.addProperty("imId", other);
            user.addProperty("name", Store.str(acc, "name"));
            user.addProperty("nick", acc.has("nickname") ? Store.str(acc, "nickname") : Store.str(acc, "name"));
            user.addProperty("avatar", Store.str(acc, "photo"));
            user.addProperty("sex", Store.integer(acc, "sex", 0));
            user.addProperty("phone", Store.str(acc, "phone"));
            out.add(user);
        }
        return out;
    }

    /** -> List<UserInfo>: the account with this chat id, an empty list when there is none */
    private static Object userByImId(Store s, Req req) throws ApiError {
        s.user(req);
        JsonArray out = new JsonArray();
        JsonObject acc = s.find("accounts", "imId", req.path("imId"));
        if (acc != null) {
            out.add(UcApi.userInfoOf(s, acc));
        }
        return out;
    }

    /** query name, pageSize, pageNum -> ListResp<SearchPersonResp>: accounts whose name or login contains name */
    private static Object searchUsers(Store s, Req req) throws ApiError {
        s.user(req);
        String name = req.query("name");
        List<JsonElement> found = new ArrayList<JsonElement>();
        for (JsonObject acc : s.list("accounts")) {
            String imId = Store.str(acc, "imId");
            if (name == null || name.isEmpty() || imId == null
                    || !(contains(acc, "name", name) || contains(acc, "account", name))) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.addProperty("name", Store.str(acc, "name"));
            row.addProperty("imId", imId);
            row.addProperty("className", s.comeFrom(acc));
            row.addProperty("type", Store.str(acc, "accountType"));
            row.addProperty("photo", Store.str(acc, "photo"));
            row.addProperty("sex", Store.integer(acc, "sex", 0));
            found.add(row);
        }
        return Store.page(found, req.queryInt("pageNum", 1), req.queryInt("pageSize", 10));
    }

    /** query name -> List<SearchGroupResp>: groups whose name contains name */
    private static Object searchGroups(Store s, Req req) throws ApiError {
        s.user(req);
        String name = req.query("name");
        JsonArray out = new JsonArray();
        for (JsonObject group : s.list("imGroups")) {
            if (name != null && !name.isEmpty() && contains(group, "groupName", name)) {
                JsonObject row = new JsonObject();
                row.addProperty("groupId", Store.str(group, "groupId"));
                row.addProperty("groupName", Store.str(group, "groupName"));
                out.add(row);
            }
        }
        return out;
    }

    /** The chat service's call -> the group: groupId, groupName, description, owner, public, membersOnly, members[]; 404 if unknown */
    private static Object group(Store s, Req req) throws ApiError {
        JsonObject group = s.find("imGroups", "groupId", req.path("groupId"));
        if (group == null) {
            throw ApiError.notFound("群组不存在");
        }
        return group;
    }

    /** The chat service's call -> [group]: the groups this chat id owns or is a member of */
    private static Object groupsOf(Store s, Req req) {
        JsonArray out = new JsonArray();
        JsonPrimitive me = new JsonPrimitive(req.path("imId"));
        for (JsonObject group : s.list("imGroups")) {
            if (me.getAsString().equals(Store.str(group, "owner")) || group.getAsJsonArray("members").contains(me)) {
                out.add(group);
            }
        }
        return out;
    }

    /** The chat service's call, body {groupName, description, owner, public, membersOnly, allowInvites, maxUsers, members[]} -> the group with its new groupId */
    private static Object createGroup(Store s, Req req) throws ApiError {
        JsonObject group = req.json();
        if (Store.str(group, "groupName") == null || Store.str(group, "owner") == null) {
            throw ApiError.badRequest("群名称和群主不能为空");
        }
        group.addProperty("groupId", s.newId("g"));
        if (!group.has("members")) {
            group.add("members", new JsonArray());
        }
        s.list("imGroups").add(group);
        return group;
    }

    /** The chat service's call, form member (a chat id): he joins the group -> the group; 404 if unknown */
    private static Object addMember(Store s, Req req) throws ApiError {
        JsonObject group = (JsonObject) group(s, req);
        JsonPrimitive member = new JsonPrimitive(req.need("member", "缺少用户"));
        if (!group.getAsJsonArray("members").contains(member)) {
            group.getAsJsonArray("members").add(member);
        }
        return group;
    }

    private static boolean contains(JsonObject row, String field, String part) {
        String value = Store.str(row, field);
        return value != null && value.contains(part);
    }
}
