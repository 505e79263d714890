/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the chat (im) part
 * of the uc service, /api/uc/v0.1/im/...: the caller's contacts, a user by chat id, people and
 * groups by name, and a group by id (asked by the chat stand-in for groups it does not hold).
 * Contacts come from the "imContacts" seed (pairs of chat ids, friends both ways), groups from "imGroups".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
    }

    /** -> List<EaseUser>: the accounts paired with the caller in "imContacts" */
    private static Object contacts(Store s, Req req) throws ApiError {
        String me = Store.str(s.user(req), "imId");
        JsonArray out = new JsonArray();
        for (JsonObject pair : s.list("imContacts")) {
            String other = me.equals(Store.str(pair, "a")) ? Store.str(pair, "b")
                    : me.equals(Store.str(pair, "b")) ? Store.str(pair, "a") : null;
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

    /** -> the group: groupId, groupName, description, owner, public, membersOnly, members[]; 404 if unknown */
    private static Object group(Store s, Req req) throws ApiError {
        JsonObject group = s.find("imGroups", "groupId", req.path("groupId"));
        if (group == null) {
            throw ApiError.notFound("群组不存在");
        }
        return group;
    }

    private static boolean contains(JsonObject row, String field, String part) {
        String value = Store.str(row, field);
        return value != null && value.contains(part);
    }
}
