/*
 * Part of the stand-in for the app's own HTTP API (see BackendServer): sign-up and sign-in, the
 * image captcha and the SMS code (kept in State and printed, since no SMS can go out).
 */
package server;

import com.google.gson.JsonObject;

import java.util.Locale;

class AuthRoutes {

    private static final String CAPTCHA_CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ";

    static void register(BackendServer s) {
        s.route("GET", "/native", "/auth/local/existed", AuthRoutes::existed);
        s.route("GET", "/native", "/verification/code", AuthRoutes::captcha);
        s.route("POST", "/native", "/auth/local/sendSMSVerifyCode", AuthRoutes::sendSms);
        s.route("POST", "/native", "/auth/phone/login", AuthRoutes::phoneLogin);
        s.route("POST", "/native", "/auth/local/signin", AuthRoutes::signin);
        s.route("POST", "/native", "/auth/local/signup", AuthRoutes::signup);
        UserRoutes.register(s);
    }

    /** GET /auth/local/existed?phoneNumber=: {"existed": bool}. */
    static Object existed(Req r) {
        JsonObject json = new JsonObject();
        json.addProperty("existed", r.state.userByPhone(phone(r)) != null);
        return json;
    }

    /**
     * GET /verification/code?key=phone[&width&height]: a new 4-character image captcha as an SVG
     * drawing, {type:"svg", data, signature}; the signature names it in sendSMSVerifyCode.
     */
    static Object captcha(Req r) {
        String key = r.param("key", "");
        int width = Math.max(r.intParam("width", 120), 40);
        int height = Math.max(r.intParam("height", 40), 20);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CAPTCHA_CHARS.charAt(r.state.randomInt(CAPTCHA_CHARS.length())));
        }
        StringBuilder svg = new StringBuilder();
        svg.append(String.format(Locale.US, "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%d\" height=\"%d\" viewBox=\"0 0 %d %d\">",
                width, height, width, height));
        svg.append(String.format(Locale.US, "<rect x=\"0\" y=\"0\" width=\"%d\" height=\"%d\" fill=\"#f2f2f2\"/>", width, height));
        svg.append(String.format(Locale.US, "<path d=\"M0 %d Q%d 0 %d %d\" stroke=\"#999999\" stroke-width=\"1\" fill=\"none\"/>",
                height / 2, width / 2, width, height / 3));
        int fontSize = Math.min(height * 3 / 4, width / 5);
        for (int i = 0; i < code.length(); i++) {
            int x = width * (2 * i + 1) / 8 - fontSize / 3;
            int y = height / 2 + fontSize / 3;
            int angle = r.state.randomInt(31) - 15;
            svg.append(String.format(Locale.US, "<text x=\"%d\" y=\"%d\" font-size=\"%d\" fill=\"#333366\" transform=\"rotate(%d %d %d)\">%c</text>",
                    x, y, fontSize, angle, x, y, code.charAt(i)));
        }
        svg.append("</svg>");
        JsonObject json = new JsonObject();
        json.addProperty("type", "svg");
        json.addProperty("data", svg.toString());
        json.addProperty("signature", r.state.newCaptcha(key, code.toString()));
        return json;
    }

    /**
     * POST /auth/local/sendSMSVerifyCode {code, phoneNumber, signature}: checks the image captcha
     * (each is good for one try) and "sends" a 4-digit SMS code to the phone.
     */
    static Object sendSms(Req r) {
        String phoneNumber = phone(r);
        State.Captcha captcha = r.state.useCaptcha(r.param("signature"));
        if (captcha == null || !captcha.code.equalsIgnoreCase(r.param("code", ""))) {
            throw BackendServer.ApiException.bad("E_VERIFICATION.CODE.WRONG", "图形验证码错误，请重新输入");
        }
        r.state.sendSms(phoneNumber);
        JsonObject json = new JsonObject();
        json.addProperty("phoneNumber", phoneNumber);
        json.addProperty("sent", true);
        return json;
    }

    /** POST /auth/phone/login {phoneNumber, code}: signs in, making the account on first login. */
    static Object phoneLogin(Req r) {
        String phoneNumber = phone(r);
        checkSmsCode(r, phoneNumber);
        User user = r.state.userByPhone(phoneNumber);
        if (user == null) {
            user = r.state.createUser(phoneNumber);
            user.passports.add(new User.Passport(r.state.nextId("passport"), "local", phoneNumber));
        }
        return user.toJson(r.state.issueToken(user));
    }

    /**
     * POST /auth/local/signin: {login, password} for an account with a password, or the third-party
     * body {provider, identifier, tokens, user{nickName, gender, avatar, unionid}}, which makes
     * the account the first time.
     */
    static Object signin(Req r) {
        if (r.param("provider") != null) {
            String provider = r.param("provider");
            String identifier = r.required("identifier");
            User user = r.state.userByPassport(provider, identifier);
            if (user == null) {
                user = r.state.createUser(null);
                JsonObject profile = r.bodyObject().has("user") && r.bodyObject().get("user").isJsonObject()
                        ? r.bodyObject().getAsJsonObject("user") : new JsonObject();
                if (profile.has("nickName") && !profile.get("nickName").isJsonNull()) {
                    user.nickName = profile.get("nickName").getAsString();
                }
                if (profile.has("avatar") && !profile.get("avatar").isJsonNull()) {
                    user.avatar = profile.get("avatar").getAsString();
                }
                if (profile.has("gender") && !profile.get("gender").isJsonNull()) {
                    user.gender = Boolean.valueOf(profile.get("gender").getAsString());
                }
                user.passports.add(new User.Passport(r.state.nextId("passport"), provider, identifier));
            }
            return user.toJson(r.state.issueToken(user));
        }
        String login = r.required("login");
        String password = r.required("password");
        User user = r.state.userByPhone(login);
        if (user == null) {
            user = r.state.userByShortId(login);
        }
        if (user == null) {
            throw BackendServer.ApiException.bad("E_USER.USER.NOTEXIST", "账号不存在");
        }
        if (user.password == null) {
            throw BackendServer.ApiException.bad("E_PASSPORT.PASSPORT.NOTEXIST", "该账号还没有设置密码");
        }
        if (!user.password.equals(password)) {
            throw BackendServer.ApiException.bad("E_PASSPORT.PASSWORD.WRONG", "账号或密码错误");
        }
        return user.toJson(r.state.issueToken(user));
    }

    /** POST /auth/local/signup {phoneNumber, password, code, smsService}: a new account. */
    static Object signup(Req r) {
        String phoneNumber = phone(r);
        String password = r.required("password");
        if (password.length() < 6) {
            throw BackendServer.ApiException.bad("E_PASSWORD.INVALID", "密码至少6位");
        }
        if (r.state.userByPhone(phoneNumber) != null) {
            throw BackendServer.ApiException.bad("E_USER.USER.EXISTED", "该手机号已注册");
        }
        checkSmsCode(r, phoneNumber);
        User user = r.state.createUser(phoneNumber);
        user.passports.add(new User.Passport(r.state.nextId("passport"), "local", phoneNumber));
        user.password = password;
        return user.toJson(r.state.issueToken(user));
    }

    /** The phoneNumber parameter, which must be an 11-digit mobile number. */
    static String phone(Req r) {
        String phoneNumber = r.required("phoneNumber").trim();
        if (!phoneNumber.matches("1\\d{10}")) {
            throw BackendServer.ApiException.bad("E_PHONE.INVALID", "手机号格式不正确");
        }
        return phoneNumber;
    }

    private static void checkSmsCode(Req r, String phoneNumber) {
        if (!r.state.useSmsCode(phoneNumber, r.required("code"))) {
            throw BackendServer.ApiException.bad("E_VERIFY_CODE.WRONG", "短信验证码错误或已失效");
        }
    }
}
