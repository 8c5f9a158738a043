/*
 * Part of the stand-in for the app's own HTTP API (see BackendServer): an account kept in memory,
 * answered in the shape of the app's model.YGUser.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class User {

    /** A way to sign in: "local" (the phone number) or a bound third-party account (qq, weibo, wechat). */
    public static class Passport {
        public final String id;
        public final String provider;
        public final String identifier;

        public Passport(String id, String provider, String identifier) {
            this.id = id;
            this.provider = provider;
            this.identifier = identifier;
        }
    }

    public final String id;
    public String phoneNumber;
    /** null for an account made by the phone quick login that has no password yet. */
    public String password;
    public String nickName;
    public String avatar;
    /** true male, false female, null unset. */
    public Boolean gender;
    /** "yyyy-MM-dd HH:mm:ss" or null. */
    public String birthday;
    public final String shortId;
    public int score;
    public final String huanxinUsername;
    public final String huanxinPassword;
    public final List<Passport> passports = new ArrayList<>();
    /** The user's insurance items (YGInsuranceItem JSON), added by the insurance routes. */
    public final List<JsonObject> insuranceItems = new ArrayList<>();

    User(String id, String shortId, String phoneNumber) {
        this.id = id;
        this.shortId = shortId;
        this.phoneNumber = phoneNumber;
        this.nickName = phoneNumber != null && phoneNumber.length() >= 4
                ? "用户" + phoneNumber.substring(phoneNumber.length() - 4) : "用户" + shortId;
        this.huanxinUsername = "hx_" + id;
        this.huanxinPassword = "hx-" + Integer.toHexString((id + shortId).hashCode());
    }

    public Passport passport(String provider) {
        for (Passport p : passports) {
            if (p.provider.equals(provider)) {
                return p;
            }
        }
        return null;
    }

    /** The YGUser the app reads; token is the one just issued (or null). */
    public JsonObject toJson(String token) {
        JsonObject json = new JsonObject();
        json.addProperty("_type", "User");
        json.addProperty("id", id);
        json.addProperty("token", token);
        json.addProperty("nickName", nickName);
        json.addProperty("avatar", avatar);
        json.addProperty("gender", gender);
        json.addProperty("birthday", birthday);
        json.addProperty("phoneNumber", phoneNumber);
        json.addProperty("noPassword", password == null);
        json.addProperty("shortId", shortId);
        json.addProperty("score", score);
        JsonObject huanxin = new JsonObject();
        huanxin.addProperty("_type", "User$Huanxin");
        huanxin.addProperty("id", huanxinUsername);
        huanxin.addProperty("username", huanxinUsername);
        huanxin.addProperty("password", huanxinPassword);
        json.add("huanxin", huanxin);
        JsonArray list = new JsonArray();
        for (Passport p : passports) {
            JsonObject o = new JsonObject();
            o.addProperty("_type", "Passport");
            o.addProperty("id", p.id);
            o.addProperty("provider", p.provider);
            list.add(o);
        }
        json.add("passports", list);
        return json;
    }
}
