/*
 * Part of the stand-in for the app's own HTTP API (see BackendServer): everything it knows, in
 * memory. Seeded from the made-up data in server/data (read from the class path), then changed by
 * the requests. The public methods are what tests read.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class State {

    /** A request as it arrived: method, URI, Host, headers and body. */
    public static class Seen {
        public final String method;
        public final String uri;
        public final String prefix;
        public final String path;
        public final String host;
        public final Map<String, String> headers;
        public final String body;

        Seen(Req req) {
            this.method = req.method;
            this.uri = req.uri;
            this.prefix = req.prefix;
            this.path = req.path;
            this.host = req.host;
            this.headers = Collections.unmodifiableMap(req.headers);
            this.body = req.bodyText;
        }

        public String header(String name) {
            return headers.get(name);
        }

        @Override
        public String toString() {
            return method + " " + uri;
        }
    }

    /** An image captcha handed out by GET /verification/code. */
    public static class Captcha {
        public final String key;
        public final String code;

        Captcha(String key, String code) {
            this.key = key;
            this.code = code;
        }
    }

    // Seed data (the JSON the app reads, "_type" included).
    public final List<JsonObject> cities = seedList("cities.json");
    public final List<JsonObject> hospitals = seedList("hospitals.json");
    public final List<JsonObject> doctors = seedList("doctors.json");
    public final List<JsonObject> departmentDoctors = seedList("departmentDoctors.json");
    public final List<JsonObject> professionals = seedList("professionals.json");
    public final List<JsonObject> symptoms = seedList("symptoms.json");
    public final List<JsonObject> bodyParts = seedList("bodyparts.json");
    public final List<JsonObject> advertisements = seedList("advs.json");
    public final List<JsonObject> switches = seedList("switch.json");
    public final List<JsonObject> insuranceCompanies = seedList("insurance.json");
    public final List<JsonObject> news = seedList("news.json");
    public final JsonObject statics = seed("static.json").getAsJsonObject();

    // Runtime state.
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Captcha> captchas = new LinkedHashMap<>();
    private final List<Seen> requests = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int sequence = 1000;
    /** The files uploaded through the upload SDK, by key, and the secret their tickets are signed with. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    final String uploadSecret = randomToken();

    private static JsonElement seed(String name) {
        try (InputStream in = State.class.getResourceAsStream("/server/data/" + name)) {
            if (in == null) {
                throw new IllegalStateException("/server/data/" + name + " is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JsonObject> seedList(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed(name).getAsJsonArray()) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    // ---- lookups used by the handlers ----

    public static JsonObject byId(List<JsonObject> list, String id) {
        for (JsonObject o : list) {
            if (id != null && o.has("id") && id.equals(o.get("id").getAsString())) {
                return o;
            }
        }
        return null;
    }

    synchronized String nextId(String prefix) {
        return prefix + "-" + (++sequence);
    }

    synchronized int randomInt(int bound) {
        return random.nextInt(bound);
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    String randomToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    // ---- users and sessions ----

    synchronized User createUser(String phoneNumber) {
        String shortId;
        do {
            shortId = String.valueOf(100000 + random.nextInt(900000));
        } while (userByShortId(shortId) != null);
        User user = new User(nextId("user"), shortId, phoneNumber);
        users.put(user.id, user);
        log("new user " + user.id + " phone=" + phoneNumber);
        return user;
    }

    /** Issues a new X-Auth-Token for the user; earlier tokens stay valid. */
    synchronized String issueToken(User user) {
        String token = randomToken();
        tokens.put(token, user.id);
        return token;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized User user(String id) {
        return users.get(id);
    }

    public synchronized User userByPhone(String phoneNumber) {
        for (User u : users.values()) {
            if (phoneNumber != null && phoneNumber.equals(u.phoneNumber)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByShortId(String shortId) {
        for (User u : users.values()) {
            if (u.shortId.equals(shortId)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByToken(String token) {
        return token == null ? null : users.get(tokens.get(token));
    }

    public synchronized User userByPassport(String provider, String identifier) {
        for (User u : users.values()) {
            User.Passport p = u.passport(provider);
            if (p != null && p.identifier.equals(identifier)) {
                return u;
            }
        }
        return null;
    }

    // ---- uploaded files ----

    synchronized void storeUpload(String key, byte[] file) {
        uploads.put(key, file);
        log("stored upload " + key + " (" + file.length + " bytes)");
    }

    /** The file stored under that key, or null. */
    public synchronized byte[] upload(String key) {
        return uploads.get(key);
    }

    // ---- SMS and captcha ----

    /** "Sends" an SMS code: no SMS can go out, so it is kept here and printed to the log. */
    synchronized String sendSms(String phoneNumber) {
        String code = randomDigits(4);
        smsCodes.put(phoneNumber, code);
        log("SMS to " + phoneNumber + ": verification code " + code);
        return code;
    }

    /** The last SMS code sent to the phone and not used yet, or null. */
    public synchronized String lastSmsCode(String phoneNumber) {
        return smsCodes.get(phoneNumber);
    }

    /** True when code is the phone's pending SMS code; a match uses it up. */
    synchronized boolean useSmsCode(String phoneNumber, String code) {
        if (code != null && code.equals(smsCodes.get(phoneNumber))) {
            smsCodes.remove(phoneNumber);
            return true;
        }
        return false;
    }

    synchronized String newCaptcha(String key, String code) {
        String signature = randomToken();
        captchas.put(signature, new Captcha(key, code));
        log("captcha for " + key + ": " + code);
        return signature;
    }

    /** The captcha handed out with this signature and not used yet, or null. */
    public synchronized Captcha captcha(String signature) {
        return signature == null ? null : captchas.get(signature);
    }

    /** The code of the newest unused captcha handed out for key (the phone number), or null. */
    public synchronized String lastCaptchaCode(String key) {
        String code = null;
        for (Captcha c : captchas.values()) {
            if (c.key != null && c.key.equals(key)) {
                code = c.code;
            }
        }
        return code;
    }

    synchronized Captcha useCaptcha(String signature) {
        return signature == null ? null : captchas.remove(signature);
    }

    // ---- what was seen ----

    void seen(Req req) {
        requests.add(new Seen(req));
    }

    /** Every request so far, oldest first. */
    public List<Seen> requests() {
        return new ArrayList<>(requests);
    }

    /** The newest request whose path (after the prefix) is path, or null. */
    public Seen lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (path.equals(requests.get(i).path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    void log(String line) {
        System.out.println("[backend] " + line);
    }
}
