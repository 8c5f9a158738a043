/*
 * Part of the stand-in for the app's own HTTP API (see BackendServer): the signed-in user's account
 * (profile read and update, password set/change/reset, binding a phone number or a third-party
 * account and unbinding it) and the upload ticket the profile photo asks for. Registered from
 * AuthRoutes.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class UserRoutes {

    static void register(BackendServer s) {
        s.route("GET", "/native", "/user", UserRoutes::user);
        s.route("PUT", "/native", "/user", UserRoutes::updateUser);
        s.route("POST", "/native", "/auth/local/resetPassword", UserRoutes::resetPassword);
        s.route("POST", "/native", "/auth/local/changePassword", UserRoutes::changePassword);
        s.route("POST", "/native", "/auth/local/connect", UserRoutes::connect);
        s.route("POST", "/native", "/auth/local/disconnect", UserRoutes::disconnect);
        s.route("GET", "/native", "/upload/request", UserRoutes::uploadRequest);
    }

    /** GET /user: the signed-in user. */
    static Object user(Req r) {
        User user = r.user();
        return user.toJson(r.header("X-Auth-Token"));
    }

    /**
     * PUT /user {nickName, gender, birthday, avatar ...}: the whole user as the app holds it; the
     * profile fields present in the body are taken, the rest (phone, passports, password) stay.
     * An avatar given as the key of an uploaded file becomes the address it is served from.
     */
    static Object updateUser(Req r) {
        User user = r.user();
        JsonObject body = r.bodyObject();
        if (body.has("nickName")) {
            String nickName = text(body.get("nickName"));
            if (nickName == null || nickName.trim().isEmpty()) {
                throw BackendServer.ApiException.bad("E_USER.NICKNAME.EMPTY", "昵称不能为空");
            }
            user.nickName = nickName;
        }
        if (body.has("gender")) {
            String gender = text(body.get("gender"));
            user.gender = gender == null ? null : Boolean.valueOf(gender);
        }
        if (body.has("birthday")) {
            String birthday = text(body.get("birthday"));
            if (birthday != null && !birthday.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
                throw BackendServer.ApiException.bad("E_USER.BIRTHDAY.INVALID", "出生日期格式不正确");
            }
            user.birthday = birthday == null || birthday.length() > 10 ? birthday : birthday + " 00:00:00";
        }
        if (body.has("avatar")) {
            user.avatar = UploadRoutes.url(r, text(body.get("avatar")));
        }
        return user.toJson(r.header("X-Auth-Token"));
    }

    /**
     * POST /auth/local/resetPassword {phoneNumber, password, code, smsService}: a new password for
     * the account of that phone, proved by the SMS code. Answers the user with a new token.
     */
    static Object resetPassword(Req r) {
        String phoneNumber = AuthRoutes.phone(r);
        String password = r.required("password");
        checkPassword(password);
        User user = r.state.userByPhone(phoneNumber);
        if (user == null) {
            throw BackendServer.ApiException.bad("E_USER.USER.NOTEXIST", "该手机号还没有注册");
        }
        checkSmsCode(r, phoneNumber);
        user.password = password;
        return user.toJson(r.state.issueToken(user));
    }

    /** POST /auth/local/changePassword {password (the old one), newPassword}. */
    static Object changePassword(Req r) {
        User user = r.user();
        String oldPassword = r.required("password");
        String newPassword = r.required("newPassword");
        if (user.password == null) {
            throw BackendServer.ApiException.bad("E_PASSPORT.PASSPORT.NOTEXIST", "该账号还没有设置密码");
        }
        if (!user.password.equals(oldPassword)) {
            throw BackendServer.ApiException.bad("E_PASSPORT.PASSWORD.WRONG", "原密码错误");
        }
        checkPassword(newPassword);
        user.password = newPassword;
        return user.toJson(r.header("X-Auth-Token"));
    }

    /**
     * POST /auth/local/connect: {phoneNumber, code, smsService} binds (or changes) the phone number
     * of the signed-in user; {provider, identifier, tokens, unionid} binds a third-party account.
     * Either is refused when it already belongs to another user.
     */
    static Object connect(Req r) {
        User user = r.user();
        String provider = r.param("provider");
        if (provider == null) {
            String phoneNumber = AuthRoutes.phone(r);
            User owner = r.state.userByPhone(phoneNumber);
            if (owner != null && owner != user) {
                throw BackendServer.ApiException.bad("E_USER.PHONE.EXISTED", "该手机号已绑定其他账号");
            }
            checkSmsCode(r, phoneNumber);
            user.phoneNumber = phoneNumber;
            User.Passport local = user.passport("local");
            if (local != null) {
                user.passports.remove(local);
            }
            user.passports.add(new User.Passport(r.state.nextId("passport"), "local", phoneNumber));
            return user.toJson(r.header("X-Auth-Token"));
        }
        String identifier = r.required("identifier");
        User owner = r.state.userByPassport(provider, identifier);
        if (owner != null && owner != user) {
            throw BackendServer.ApiException.bad("E_PASSPORT.PASSPORT.EXISTED", "该账号已绑定其他用户");
        }
        if (user.passport(provider) != null) {
            throw BackendServer.ApiException.bad("E_PASSPORT.PROVIDER.BOUND", "已绑定过该类型的账号");
        }
        user.passports.add(new User.Passport(r.state.nextId("passport"), provider, identifier));
        return user.toJson(r.header("X-Auth-Token"));
    }

    /** POST /auth/local/disconnect {provider}: unbinds it; the last way to sign in stays. */
    static Object disconnect(Req r) {
        User user = r.user();
        User.Passport passport = user.passport(r.required("provider"));
        if (passport == null) {
            throw BackendServer.ApiException.bad("E_PASSPORT.PASSPORT.NOTEXIST", "没有绑定该账号");
        }
        if (user.passports.size() <= 1) {
            throw BackendServer.ApiException.bad("E_PASSPORT.PASSPORT.LAST", "至少要保留一种登录方式");
        }
        user.passports.remove(passport);
        return user.toJson(r.header("X-Auth-Token"));
    }

    /**
     * GET /upload/request?prefix=: an upload ticket {cdn, key, token} for a file of the signed-in
     * user under that prefix (see UploadRoutes); cdn is where this server serves the uploaded key.
     */
    static Object uploadRequest(Req r) throws Exception {
        User user = r.user();
        String prefix = r.param("prefix", "file").replaceAll("[^A-Za-z0-9_-]", "");
        return UploadRoutes.ticket(r, prefix, prefix + "-" + user.id + "-" + r.state.nextId("upload") + ".png");
    }

    private static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 16) {
            throw BackendServer.ApiException.bad("E_PASSWORD.INVALID", "密码长度为6-16位");
        }
    }

    private static void checkSmsCode(Req r, String phoneNumber) {
        if (!r.state.useSmsCode(phoneNumber, r.required("code"))) {
            throw BackendServer.ApiException.bad("E_VERIFY_CODE.WRONG", "短信验证码错误或已失效");
        }
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
