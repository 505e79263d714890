/*
 * Part of the stand-in for the school platform's REST services (see StubServer): the uc service
 * (/api/uc/v0.1/...): login and logout, user details, sms codes, passwords, phone binding,
 * school list, student self-registration and tourist registration.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class UcApi {

    private static final String UC = "/api/uc/v0.1/";
    private static final long SMS_TTL_MS = 10 * 60 * 1000L;

    static void register(Router r, final Store s) {
        r.post(UC + "login", req -> login(s, req));
        r.get(UC + "loginout", req -> logout(s, req));
        r.get(UC + "users/{accountId}", req -> userInfo(s, req));
        r.post(UC + "sms", req -> sendSms(s, req));
        r.post(UC + "sms/validity", req -> checkSms(s, req));
        r.post(UC + "register", req -> registerTourist(s, req));
        r.get(UC + "schools", req -> schools(s));
        r.post(UC + "guide/validate", req -> guideValidate(s, req));
        r.post(UC + "guide/bundling", req -> guideBundling(s, req));
        r.put(UC + "accounts/pwd", req -> resetPwdBySms(s, req));
        r.put(UC + "accounts/{accountId}/pwd", req -> changePwd(s, req));
        r.put(UC + "accounts/{accountId}/phone", req -> rebindPhone(s, req));
        r.put(UC + "teachers/{accountId}", req -> modifyInfo(s, req, "2"));
        r.put(UC + "students/{accountId}", req -> modifyInfo(s, req, "1"));
    }

    /** form clientType, account, password (MD5 hex) -> LoginResp */
    private static Object login(Store s, Req req) throws ApiError {
        String account = req.need("account", "请输入账号");
        String password = req.need("password", "请输入密码");
        JsonObject acc = s.accountByLogin(account);
        if (acc == null || !password.equalsIgnoreCase(Store.str(acc, "password"))) {
            throw new ApiError(400, 40040101, "账号或密码错误", "account or password does not match");
        }
        String token = s.newToken();
        String accountId = Store.str(acc, "accountId");
        s.tokens.put(token, accountId);

        JsonObject school = s.section("school");
        JsonObject schoolInfo = new JsonObject();
        schoolInfo.addProperty("schoolId", Store.integer(school, "schoolId", 0));
        schoolInfo.addProperty("schoolName", Store.str(school, "schoolName"));
        schoolInfo.addProperty("imDomain", Store.str(school, "imDomain"));
        schoolInfo.addProperty("schoolLogo", Store.str(school, "schoolLogo"));
        JsonArray schools = new JsonArray();
        schools.add(schoolInfo);

        String accountType = Store.str(acc, "accountType");
        JsonObject push = new JsonObject();
        JsonArray group = new JsonArray();
        group.add("school_" + Store.integer(school, "schoolId", 0));
        group.add("type_" + accountType);
        push.add("group", group);
        push.addProperty("alias", accountId);
        push.addProperty("alisType", "accountId");

        JsonObject resp = new JsonObject();
        resp.addProperty("accessToken", token);
        resp.addProperty("accountType", accountType);
        resp.addProperty("accountId", accountId);
        resp.addProperty("imId", Store.str(acc, "imId"));
        resp.addProperty("accountName", Store.str(acc, "name"));
        resp.addProperty("accountPhoto", Store.str(acc, "photo"));
        resp.add("schoolInfo", schools);
        resp.add("push", push);
        return resp;
    }

    /** header accessToken -> ResultResp; the token stops working */
    private static Object logout(Store s, Req req) throws ApiError {
        s.user(req);
        s.tokens.remove(req.header("accessToken"));
        return result(true);
    }

    /** users/{accountId} -> UserInfo{accountType, accountId, userInfo{...}} */
    private static Object userInfo(Store s, Req req) throws ApiError {
        s.user(req);
        JsonObject acc = s.find("accounts", "accountId", req.path("accountId"));
        if (acc == null) {
            throw ApiError.notFound("用户不存在");
        }
        return userInfoOf(s, acc);
    }

    /** An account as UserInfo{accountType, accountId, userInfo{...}} */
    static JsonObject userInfoOf(Store s, JsonObject acc) {
        JsonObject info = new JsonObject();
        for (String f : new String[]{"name", "phone", "photo", "imId", "birthday", "cardId", "familyAddress",
                "jobNumber", "departmentName", "studNo", "classId", "dormNo", "rxnd"}) {
            if (acc.has(f)) {
                info.add(f, acc.get(f));
            }
        }
        info.addProperty("sex", Store.integer(acc, "sex", 0));
        info.addProperty("schoolName", Store.str(s.section("school"), "schoolName"));
        JsonObject cls = s.classOf(acc);
        if (cls != null) {
            for (String f : new String[]{"className", "majorId", "majorName", "collegeId", "collegeName"}) {
                if (cls.has(f)) {
                    info.add(f, cls.get(f));
                }
            }
        }
        if (acc.has("guardianInfo")) {
            info.add("guardianInfo", acc.get("guardianInfo"));
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("accountType", Integer.parseInt(Store.str(acc, "accountType")));
        resp.addProperty("accountId", Store.str(acc, "accountId"));
        resp.add("userInfo", info);
        return resp;
    }

    /**
     * form phone, smsType (1 reset password: the phone must belong to an account; 2 re-bind: needs
     * the token and a phone no other account uses). The code is printed on the server's output.
     */
    private static Object sendSms(Store s, Req req) throws ApiError {
        String phone = needPhone(req, "phone");
        int smsType;
        try {
            smsType = Integer.parseInt(req.need("smsType", "缺少短信类型"));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest("短信类型错误");
        }
        if (smsType == 1) {
            if (s.accountByPhone(phone) == null) {
                throw ApiError.notFound("该手机号未绑定账号");
            }
        } else if (smsType == 2) {
            JsonObject me = s.user(req);
            JsonObject owner = s.accountByPhone(phone);
            if (owner != null && owner != me) {
                throw ApiError.conflict("该手机号已被其他账号绑定");
            }
        } else {
            throw ApiError.badRequest("短信类型错误");
        }
        String code = s.newSmsCode();
        s.smsCodes.put(phone, new Store.SmsCode(code, smsType, System.currentTimeMillis() + SMS_TTL_MS));
        System.out.println("[stub sms] to " + phone + " type " + smsType + ": " + code);
        return result(true);
    }

    /** form phone, code -> ResultResp; the code stays valid for the call that uses it */
    private static Object checkSms(Store s, Req req) throws ApiError {
        String phone = needPhone(req, "phone");
        String code = req.need("code", "请输入验证码");
        if (!s.smsMatches(phone, code)) {
            throw ApiError.badRequest("验证码错误或已过期");
        }
        return result(true);
    }

    /** form phone, smsCode, newPwd (plain) -> ResultResp */
    private static Object resetPwdBySms(Store s, Req req) throws ApiError {
        String phone = needPhone(req, "phone");
        String code = req.need("smsCode", "请输入验证码");
        String newPwd = req.need("newPwd", "请输入新密码");
        if (!s.smsMatches(phone, code)) {
            throw ApiError.badRequest("验证码错误或已过期");
        }
        JsonObject acc = s.accountByPhone(phone);
        if (acc == null) {
            throw ApiError.notFound("该手机号未绑定账号");
        }
        acc.addProperty("password", Store.md5(newPwd));
        s.consumeSms(phone);
        return result(true);
    }

    /** accounts/{accountId}/pwd, form oldPwd, newPwd (plain) -> ResultResp */
    private static Object changePwd(Store s, Req req) throws ApiError {
        JsonObject me = own(s, req);
        String oldPwd = req.need("oldPwd", "请输入原密码");
        String newPwd = req.need("newPwd", "请输入新密码");
        if (!Store.md5(oldPwd).equalsIgnoreCase(Store.str(me, "password"))) {
            throw ApiError.badRequest("原密码错误");
        }
        me.addProperty("password", Store.md5(newPwd));
        return result(true);
    }

    /** accounts/{accountId}/phone, form phone, smsCode -> ResultResp */
    private static Object rebindPhone(Store s, Req req) throws ApiError {
        JsonObject me = own(s, req);
        String phone = needPhone(req, "phone");
        String code = req.need("smsCode", "请输入验证码");
        if (!s.smsMatches(phone, code)) {
            throw ApiError.badRequest("验证码错误或已过期");
        }
        JsonObject owner = s.accountByPhone(phone);
        if (owner != null && owner != me) {
            throw ApiError.conflict("该手机号已被其他账号绑定");
        }
        me.addProperty("phone", phone);
        s.consumeSms(phone);
        return result(true);
    }

    /**
     * teachers/{accountId} or students/{accountId}, form phone, photo (each optional; an empty
     * phone clears it) -> ResultResp. A photo on this server is kept as its /files/ path.
     */
    private static Object modifyInfo(Store s, Req req, String accountType) throws ApiError {
        JsonObject me = own(s, req);
        if (!accountType.equals(Store.str(me, "accountType"))) {
            throw ApiError.forbidden("账号类型不符");
        }
        String phone = req.form("phone");
        String photo = req.form("photo");
        if (phone != null && !phone.trim().isEmpty()) {
            phone = needPhone(req, "phone");
            JsonObject owner = s.accountByPhone(phone);
            if (owner != null && owner != me) {
                throw ApiError.conflict("该手机号已被其他账号绑定");
            }
        }
        if (photo != null && !photo.trim().isEmpty()) {
            photo = photo.trim();
            if (photo.startsWith(req.baseUrl() + "/files/")) {
                photo = photo.substring(req.baseUrl().length());
            }
            me.addProperty("photo", photo);
        }
        if (phone != null) {
            me.addProperty("phone", phone.trim());
        }
        return result(true);
    }

    /** no token -> ListResp<SchoolInfo{schoolId, name}> */
    private static Object schools(Store s) {
        List<JsonElement> rows = new ArrayList<JsonElement>();
        for (JsonObject school : s.list("schools")) {
            rows.add(school);
        }
        return Store.page(rows, 1, Math.max(1, rows.size()));
    }

    /** form name, no (the student number or the ID card's last 6 digits), schoolId -> ValidateResp{accountId, key}
     *  for a student not yet bound */
    private static Object guideValidate(Store s, Req req) throws ApiError {
        String name = req.need("name", "请输入姓名");
        String no = req.need("no", "请输入学号");
        String schoolId = req.need("schoolId", "请选择学校");
        JsonObject student = null;
        for (JsonObject acc : s.list("accounts")) {
            if ("1".equals(Store.str(acc, "accountType")) && name.equals(Store.str(acc, "name"))
                    && (no.equals(Store.str(acc, "studNo")) || no.length() == 6 && acc.has("cardId")
                        && Store.str(acc, "cardId").endsWith(no)) && schoolId.equals(Store.str(acc, "schoolId"))) {
                student = acc;
            }
        }
        if (student == null) {
            throw ApiError.notFound("未找到该学生，请核对姓名和学号");
        }
        if (Store.bool(student, "bound")) {
            throw ApiError.conflict("该学生已绑定手机号，请直接登录");
        }
        String key = s.newToken();
        String accountId = Store.str(student, "accountId");
        s.bindKeys.put(accountId, key);
        JsonObject resp = new JsonObject();
        resp.addProperty("accountId", accountId);
        resp.addProperty("key", key);
        return resp;
    }

    /** form phone, accountId, key -> ResultResp; the student then logs in with the phone */
    private static Object guideBundling(Store s, Req req) throws ApiError {
        String phone = needPhone(req, "phone");
        String accountId = req.need("accountId", "缺少账号");
        String key = req.need("key", "缺少验证信息");
        if (!key.equals(s.bindKeys.get(accountId))) {
            throw ApiError.badRequest("验证信息已失效，请重新验证身份");
        }
        JsonObject student = s.find("accounts", "accountId", accountId);
        if (student == null) {
            throw ApiError.notFound("用户不存在");
        }
        JsonObject owner = s.accountByPhone(phone);
        if (owner != null && owner != student) {
            throw ApiError.conflict("该手机号已被其他账号绑定");
        }
        student.addProperty("phone", phone);
        student.addProperty("bound", true);
        s.bindKeys.remove(accountId);
        return result(true);
    }

    /** form account, password (plain), type (4 = tourist), phone -> IdResp{dataId} */
    private static Object registerTourist(Store s, Req req) throws ApiError {
        String account = req.need("account", "请输入账号");
        String password = req.need("password", "请输入密码");
        String type = req.need("type", "缺少账号类型");
        String phone = req.form("phone");
        if (!"4".equals(type)) {
            throw ApiError.forbidden("只能注册游客账号");
        }
        if (s.accountByLogin(account) != null || (phone != null && s.accountByPhone(phone) != null)) {
            throw ApiError.conflict("该账号已注册");
        }
        String accountId = s.newId("");
        JsonObject acc = new JsonObject();
        acc.addProperty("accountId", accountId);
        acc.addProperty("account", account);
        acc.addProperty("password", Store.md5(password));
        acc.addProperty("accountType", "4");
        acc.addProperty("schoolId", Store.str(s.section("school"), "schoolId"));
        acc.addProperty("name", account);
        acc.addProperty("sex", 1);
        acc.addProperty("phone", phone == null ? "" : phone);
        acc.addProperty("photo", ""); // no photo until one is uploaded
        acc.addProperty("imId", accountId);
        s.list("accounts").add(acc);
        JsonObject resp = new JsonObject();
        resp.addProperty("dataId", accountId);
        return resp;
    }

    // ---------------------------------------------------------------- helpers

    /** The token's account, which must be the one in the path. */
    private static JsonObject own(Store s, Req req) throws ApiError {
        JsonObject me = s.user(req);
        if (!Store.str(me, "accountId").equals(req.path("accountId"))) {
            throw ApiError.forbidden("只能修改自己的账号");
        }
        return me;
    }

    private static String needPhone(Req req, String field) throws ApiError {
        String phone = req.need(field, "请输入手机号");
        if (!phone.matches("1\\d{10}")) {
            throw ApiError.badRequest("手机号格式不正确");
        }
        return phone;
    }

    static JsonObject result(boolean ok) {
        JsonObject resp = new JsonObject();
        resp.addProperty("result", ok);
        return resp;
    }
}
