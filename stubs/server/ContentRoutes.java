/*
 * Part of the stand-in for the app's own HTTP API (see BackendServer): the routes of the content
 * screens (news and their comments, WeClass, messages and notices, medical packages, points
 * missions and daily check-in, FAQ and announcements) and the partner pages (KuaiFang, ChunYu,
 * Youzan), which point at small pages this server serves itself.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

class ContentRoutes {

    /** The content seed: news categories, WeClass lessons, packages, missions, FAQ, notices. */
    static final JsonObject SEED = HomeRoutes.seedObject("content.json");

    /** What the users of one server did: comments, messages, mission logs, Youzan sessions. */
    static class Data {
        /** "model/id" to its comments, newest first. */
        final Map<String, List<JsonObject>> comments = new LinkedHashMap<>();
        /** User id to the user's messages, newest first (null until the first look). */
        final Map<String, List<JsonObject>> messages = new LinkedHashMap<>();
        /** User id to the user's mission logs, oldest first. */
        final Map<String, List<JsonObject>> missionLogs = new LinkedHashMap<>();
        /** User id to the user's Youzan access token (present while signed in to the shop). */
        final Map<String, String> youzanTokens = new LinkedHashMap<>();
    }

    private static final Map<State, Data> DATA = new WeakHashMap<>();

    static synchronized Data data(State state) {
        return DATA.computeIfAbsent(state, s -> new Data());
    }

    static void register(BackendServer s) {
        s.route("GET", "/native", "/news/category/list", r -> BootRoutes.byRank(BootRoutes.copies(r, HomeRoutes.list(SEED, "newsCategories"))));
        s.route("GET", "/native", "/news/:id", ContentRoutes::newsItem);
        s.route("POST", "/native", "/news/:id/pv", ContentRoutes::newsViewed);
        s.route("GET", "/native", "/:model/:id/comments", ContentRoutes::comments);
        s.route("POST", "/native", "/user/:model/:id/comments", ContentRoutes::addComment);
        s.route("GET", "/native", "/wkt", ContentRoutes::wkts);
        s.route("GET", "/native", "/wkt/category", ContentRoutes::wktCategories);
        s.route("GET", "/native", "/wkt/:id", r -> wkt(r, false));
        s.route("GET", "/native", "/wkt/history/:id", r -> wkt(r, true));
        s.route("GET", "/native", "/messages", ContentRoutes::messages);
        s.route("GET", "/native", "/messages/:id", r -> message(r));
        s.route("PUT", "/native", "/messages/:id", ContentRoutes::updateMessage);
        s.route("DELETE", "/native", "/messages/:id", ContentRoutes::deleteMessage);
        s.route("GET", "/native", "/notice", r -> r.page(newestFirst(BootRoutes.copies(r, HomeRoutes.list(SEED, "notices")))));
        s.route("GET", "/native", "/commodityCategory", r -> BootRoutes.byRank(BootRoutes.copies(r, HomeRoutes.list(SEED, "commodityCategories"))));
        s.route("GET", "/native", "/commodity", ContentRoutes::commodities);
        s.route("GET", "/native", "/commodity/:id", ContentRoutes::commodity);
        s.route("GET", "/native", "/missions", ContentRoutes::missions);
        s.route("GET", "/native", "/missions/sign", ContentRoutes::signIn);
        s.route("GET", "/native", "/missions/sign/list", ContentRoutes::signList);
        s.route("GET", "/native", "/missions/:id", ContentRoutes::missionDone);
        s.route("GET", "/native", "/missions/:id/detail", r -> mission(r, r.pathParam("id")));
        s.route("GET", "/native", "/faq", r -> BootRoutes.copies(r, HomeRoutes.list(SEED, "faq")));
        s.route("GET", "/native", "/system/announcement/:id", ContentRoutes::announcement);
        s.route("GET", "/native", "/kfyao/url", ContentRoutes::kuaiFangUrl);
        s.route("GET", "/native", "/chunyu/ask_service", ContentRoutes::chunYuUrl);
        s.route("GET", null, "/integralstore/getSign", ContentRoutes::mallUrl);
        s.route("GET", null, "/app/integralstore/getSign", ContentRoutes::mallUrl);
        s.route("GET", "/thirdpart", "/youzan/login-info", ContentRoutes::youzanLoginInfo);
        s.route("GET", "/thirdpart", "/youzan/token", ContentRoutes::youzanToken);
        s.route("GET", "/thirdpart", "/youzan/logout", ContentRoutes::youzanLogout);
        s.route("GET", "/files", "/partner/:name", ContentRoutes::partnerPage);
    }

    // ---- news and comments ----

    /** GET /news/:id: that news item, with content and banner as the news list gives them. */
    static Object newsItem(Req r) {
        JsonObject n = State.byId(r.state.news, r.pathParam("id"));
        if (n == null) {
            throw new BackendServer.ApiException(404, "E_NEWS.NOTEXIST", "资讯不存在");
        }
        JsonObject c = BootRoutes.copy(r, n);
        if (!c.has("content") && c.has("summary")) {
            c.add("content", c.get("summary"));
        }
        if (!c.has("banner") && c.has("cover")) {
            c.add("banner", c.get("cover"));
        }
        return c;
    }

    /** POST /news/:id/pv: one more view of that news item; a signed-in reader completes "news". */
    static Object newsViewed(Req r) {
        JsonObject n = State.byId(r.state.news, r.pathParam("id"));
        if (n == null) {
            throw new BackendServer.ApiException(404, "E_NEWS.NOTEXIST", "资讯不存在");
        }
        n.addProperty("pv", (n.has("pv") ? n.get("pv").getAsInt() : 0) + 1);
        User user = r.userOrNull();
        if (user != null) {
            complete(r, user, "news");
        }
        return newsItem(r);
    }

    /** GET /:model/:id/comments: the comments on that item, newest first, one page. */
    static Object comments(Req r) {
        List<JsonObject> list = data(r.state).comments.get(r.pathParam("model") + "/" + r.pathParam("id"));
        return r.page(list == null ? new ArrayList<>() : BootRoutes.copies(r, list));
    }

    /**
     * POST /user/:model/:id/comments {desc}: the signed-in user's comment on that item. A news
     * item counts it in commentCount, and the first comment completes the "comment" mission.
     */
    static Object addComment(Req r) {
        User user = r.user();
        String desc = r.required("desc").trim();
        if (desc.isEmpty()) {
            throw BackendServer.ApiException.bad("E_COMMENT.EMPTY", "评论内容不能为空");
        }
        String model = r.pathParam("model");
        String id = r.pathParam("id");
        JsonObject news = null;
        if ("news".equals(model)) {
            news = State.byId(r.state.news, id);
            if (news == null) {
                throw new BackendServer.ApiException(404, "E_NEWS.NOTEXIST", "资讯不存在");
            }
        }
        JsonObject author = new JsonObject();
        author.addProperty("_type", "User");
        author.addProperty("id", user.id);
        author.addProperty("nickName", user.nickName);
        if (user.avatar != null) {
            author.addProperty("avatar", user.avatar);
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("_type", "AllComment");
        comment.addProperty("id", r.state.nextId("comment"));
        comment.add("user", author);
        comment.addProperty("desc", desc);
        comment.addProperty("createdAt", WelfareRoutes.format(new Date()));
        data(r.state).comments.computeIfAbsent(model + "/" + id, k -> new ArrayList<>()).add(0, comment);
        if (news != null) {
            news.addProperty("commentCount", (news.has("commentCount") ? news.get("commentCount").getAsInt() : 0) + 1);
        }
        complete(r, user, "comment");
        return BootRoutes.copy(r, comment);
    }

    // ---- WeClass ----

    /**
     * GET /wkt/:id and /wkt/history/:id: that lesson, with the next one coming after it. The
     * history form is only there for a lesson that has finished.
     */
    static Object wkt(Req r, boolean history) {
        List<JsonObject> all = new ArrayList<>(HomeRoutes.list(SEED, "wkts"));
        all.sort(Comparator.comparing(o -> o.get("startTime").getAsString()));
        JsonObject found = State.byId(all, r.pathParam("id"));
        if (found == null || (history && !"FINISH".equals(found.get("status").getAsString()))) {
            throw new BackendServer.ApiException(404, "E_WKT.NOTEXIST", "微课不存在");
        }
        JsonObject c = BootRoutes.copy(r, found);
        int index = all.indexOf(found);
        if (index + 1 < all.size()) {
            c.add("next", BootRoutes.copy(r, all.get(index + 1)));
        }
        return c;
    }

    /**
     * GET /wkt[?status=A,B][&category=id]: the lessons in those states and that category, the
     * latest start first, one page.
     */
    static Object wkts(Req r) {
        String status = r.param("status");
        List<String> states = status == null || status.isEmpty() ? null : java.util.Arrays.asList(status.split(","));
        String category = r.param("category");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : HomeRoutes.list(SEED, "wkts")) {
            if (states != null && !states.contains(w.get("status").getAsString())) {
                continue;
            }
            if (category != null && !category.equals(w.getAsJsonObject("category").get("id").getAsString())) {
                continue;
            }
            list.add(BootRoutes.copy(r, w));
        }
        list.sort(Comparator.comparing((JsonObject o) -> o.get("startTime").getAsString()).reversed());
        return r.page(list);
    }

    /** GET /wkt/category: the categories the lessons are in, each once, in lesson order. */
    static Object wktCategories(Req r) {
        Map<String, JsonObject> categories = new LinkedHashMap<>();
        for (JsonObject w : HomeRoutes.list(SEED, "wkts")) {
            JsonObject c = w.getAsJsonObject("category");
            categories.putIfAbsent(c.get("id").getAsString(), BootRoutes.copy(r, c));
        }
        return new ArrayList<>(categories.values());
    }

    // ---- messages and notices ----

    /** The user's messages; the first look finds the welcome message addressed to them. */
    private static List<JsonObject> messagesOf(Req r, User user) {
        return data(r.state).messages.computeIfAbsent(user.id, k -> {
            JsonObject template = SEED.getAsJsonObject("welcomeMessage");
            JsonObject welcome = template.deepCopy();
            String name = user.nickName != null && !user.nickName.isEmpty() ? user.nickName : user.phoneNumber;
            welcome.addProperty("content", String.format(template.get("content").getAsString(), name == null ? "" : name));
            welcome.addProperty("id", r.state.nextId("message"));
            welcome.addProperty("read", false);
            welcome.addProperty("createdAt", WelfareRoutes.format(new Date()));
            List<JsonObject> list = new ArrayList<>();
            list.add(welcome);
            return list;
        });
    }

    /** GET /messages: the signed-in user's messages, newest first, one page. */
    static Object messages(Req r) {
        return r.page(BootRoutes.copies(r, messagesOf(r, r.user())));
    }

    private static JsonObject ownMessage(Req r) {
        JsonObject m = State.byId(messagesOf(r, r.user()), r.pathParam("id"));
        if (m == null) {
            throw new BackendServer.ApiException(404, "E_MESSAGE.NOTEXIST", "消息不存在");
        }
        return m;
    }

    /** GET /messages/:id: one of the user's messages. */
    static Object message(Req r) {
        return BootRoutes.copy(r, ownMessage(r));
    }

    /** PUT /messages/:id {read: 1|0|true|false}: marks the message read (the default) or unread. */
    static Object updateMessage(Req r) {
        JsonObject m = ownMessage(r);
        JsonObject body = r.bodyObject();
        boolean read = body == null || !body.has("read") || body.get("read").getAsString().matches("1|true");
        m.addProperty("read", read);
        return BootRoutes.copy(r, m);
    }

    /** DELETE /messages/:id: removes the message. */
    static Object deleteMessage(Req r) {
        JsonObject m = ownMessage(r);
        messagesOf(r, r.user()).remove(m);
        return BootRoutes.copy(r, m);
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        list.sort(Comparator.comparing((JsonObject o) -> o.has("createdAt") ? o.get("createdAt").getAsString() : "").reversed());
        return list;
    }

    // ---- medical packages ----

    /**
     * GET /commodity[?commodityCategory=id][&hospitalId=id]: the packages of that category and
     * hospital, one page.
     */
    static Object commodities(Req r) {
        String category = r.param("commodityCategory");
        String hospital = r.param("hospitalId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : HomeRoutes.list(SEED, "commodities")) {
            if (category != null && !category.isEmpty()
                    && !category.equals(c.getAsJsonObject("commodityCategory").get("id").getAsString())) {
                continue;
            }
            if (hospital != null && !hospital.isEmpty() && !(c.has("hospital") && hospital.equals(c.get("hospital").getAsString()))) {
                continue;
            }
            list.add(BootRoutes.copy(r, c));
        }
        return r.page(list);
    }

    /** GET /commodity/:id: that package with its items. */
    static Object commodity(Req r) {
        JsonObject c = State.byId(HomeRoutes.list(SEED, "commodities"), r.pathParam("id"));
        if (c == null) {
            throw new BackendServer.ApiException(404, "E_COMMODITY.NOTEXIST", "套餐不存在");
        }
        return BootRoutes.copy(r, c);
    }

    // ---- missions and check-in ----

    private static List<JsonObject> logsOf(Req r, User user) {
        return data(r.state).missionLogs.computeIfAbsent(user.id, k -> new ArrayList<>());
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static JsonObject missionByName(String name) {
        for (JsonObject m : HomeRoutes.list(SEED, "missions")) {
            if (name.equals(m.get("name").getAsString())) {
                return m;
            }
        }
        throw new BackendServer.ApiException(404, "E_MISSION.NOTEXIST", "任务不存在");
    }

    /** Whether the user completed that mission: today for the daily ones, ever for the others. */
    private static boolean completed(Req r, User user, JsonObject mission) {
        boolean daily = "mission-category-daily".equals(mission.getAsJsonObject("category").get("id").getAsString());
        for (JsonObject log : logsOf(r, user)) {
            if (log.get("missionId").getAsString().equals(mission.get("id").getAsString())
                    && (!daily || log.get("day").getAsString().equals(today()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the mission as done when it is not yet and adds its score to the user's points.
     * Returns the log in the app's MissionLog form: SUCCESSFULLY when it counted now, COMPLETED
     * when it had already been done.
     */
    private static JsonObject complete(Req r, User user, String name) {
        return complete(r, user, missionByName(name), -1);
    }

    private static JsonObject complete(Req r, User user, JsonObject mission, int score) {
        if (completed(r, user, mission)) {
            JsonObject log = new JsonObject();
            log.addProperty("_type", "MissionLog");
            log.addProperty("id", r.state.nextId("mission-log"));
            log.addProperty("status", "COMPLETED");
            log.addProperty("score", 0);
            log.add("mission", mission.deepCopy());
            return log;
        }
        int points = score >= 0 ? score : mission.get("score").getAsInt();
        user.score += points;
        JsonObject log = new JsonObject();
        log.addProperty("_type", "MissionLog");
        log.addProperty("id", r.state.nextId("mission-log"));
        log.addProperty("status", "SUCCESSFULLY");
        log.addProperty("score", points);
        log.add("mission", mission.deepCopy());
        log.addProperty("missionId", mission.get("id").getAsString());
        log.addProperty("day", today());
        logsOf(r, user).add(log);
        r.state.log("mission " + mission.get("name").getAsString() + " +" + points + " for " + user.id);
        return log;
    }

    /** GET /missions: the missions, each with the signed-in user's status. */
    static Object missions(Req r) {
        User user = r.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : HomeRoutes.list(SEED, "missions")) {
            JsonObject c = BootRoutes.copy(r, m);
            c.addProperty("categoryId", m.getAsJsonObject("category").get("id").getAsString());
            c.addProperty("status", completed(r, user, m) ? "COMPLETED" : "UNCOMPLETED");
            list.add(c);
        }
        return list;
    }

    /** GET /missions/:id/detail: one mission with the user's status. */
    static Object mission(Req r, String id) {
        for (Object o : (List<?>) missions(r)) {
            JsonObject m = (JsonObject) o;
            if (m.get("id").getAsString().equals(id)) {
                return m;
            }
        }
        throw new BackendServer.ApiException(404, "E_MISSION.NOTEXIST", "任务不存在");
    }

    /**
     * GET /missions/:name: the signed-in user did that mission (first, sex, birth, avator, bind,
     * add_card, record, register, share_*); it counts once, see complete.
     */
    static Object missionDone(Req r) {
        return complete(r, r.user(), r.pathParam("id"));
    }

    /** The days in a row, up to and including today or yesterday, on which the user signed in. */
    private static int streak(Req r, User user, boolean includeToday) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<String> days = new ArrayList<>();
        for (JsonObject log : logsOf(r, user)) {
            if ("mission-sign".equals(log.get("missionId").getAsString())) {
                days.add(log.get("day").getAsString());
            }
        }
        Calendar c = Calendar.getInstance();
        if (!includeToday || !days.contains(f.format(c.getTime()))) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        int n = 0;
        while (days.contains(f.format(c.getTime()))) {
            n++;
            c.add(Calendar.DAY_OF_MONTH, -1);
        }
        return n;
    }

    private static int signScore(int day) {
        JsonArray scores = SEED.getAsJsonArray("signScores");
        return scores.get(Math.min(day, scores.size()) - 1).getAsInt();
    }

    /**
     * GET /missions/sign: today's check-in. The score grows with the days in a row (seed
     * signScores, a 7-day cycle). A second check-in the same day gives status COMPLETED, no score.
     */
    static Object signIn(Req r) {
        User user = r.user();
        int size = SEED.getAsJsonArray("signScores").size();
        int day = streak(r, user, false) % size + 1;
        return complete(r, user, missionByName("sign"), signScore(day));
    }

    /**
     * GET /missions/sign/list: the days of the current 7-day cycle with their scores, COMPLETED for
     * those already signed in this cycle.
     */
    static Object signList(Req r) {
        User user = r.user();
        int size = SEED.getAsJsonArray("signScores").size();
        int streak = streak(r, user, true);
        int done = streak == 0 ? 0 : (streak - 1) % size + 1;
        List<JsonObject> list = new ArrayList<>();
        for (int day = 1; day <= size; day++) {
            JsonObject o = new JsonObject();
            o.addProperty("_type", "MissionSign");
            o.addProperty("id", "sign-day-" + day);
            o.addProperty("day", day);
            o.addProperty("score", signScore(day));
            o.addProperty("status", day <= done ? "COMPLETED" : "UNCOMPLETED");
            list.add(o);
        }
        return list;
    }

    // ---- help ----

    /** GET /system/announcement/:id: that announcement text (e.g. consult, the booking notice). */
    static Object announcement(Req r) {
        JsonElement text = SEED.getAsJsonObject("announcements").get(r.pathParam("id"));
        if (text == null) {
            throw new BackendServer.ApiException(404, "E_ANNOUNCEMENT.NOTEXIST", "公告不存在");
        }
        JsonObject o = new JsonObject();
        o.addProperty("_type", "Announcement");
        o.addProperty("id", r.pathParam("id"));
        o.add("content", text);
        return o;
    }

    // ---- partner pages ----

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static Map<String, Object> url(String url) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("url", url);
        return o;
    }

    /** GET /kfyao/url: the drug-delivery page for the signed-in user. */
    static Object kuaiFangUrl(Req r) {
        User user = r.user();
        return url(r.absolute("/files/partner/kfyao?user=" + enc(user.shortId)));
    }

    /** GET /chunyu/ask_service?birthday&sex: the free-consultation page for that patient. */
    static Object chunYuUrl(Req r) {
        User user = r.user();
        String sex = r.required("sex");
        if (!"0".equals(sex) && !"1".equals(sex)) {
            throw BackendServer.ApiException.bad("E_CHUNYU.SEX", "性别有误");
        }
        return url(r.absolute("/files/partner/chunyu?user=" + enc(user.shortId) + "&sex=" + sex
                + "&birthday=" + enc(r.param("birthday", ""))));
    }

    /** GET /integralstore/getSign: the points mall signed in as the user, with the user's points. */
    static Object mallUrl(Req r) {
        User user = r.user();
        return url(r.absolute("/files/partner/duiba?user=" + enc(user.shortId) + "&credits=" + user.score));
    }

    /** GET /thirdpart/youzan/login-info: signs the user in to the shop; the cookie and token. */
    static Object youzanLoginInfo(Req r) {
        User user = r.user();
        String token = "yz-" + user.id + "-" + r.state.randomDigits(8);
        data(r.state).youzanTokens.put(user.id, token);
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("cookie_key", "open_cookie_" + user.shortId);
        o.put("cookie_value", "uid=" + user.shortId);
        o.put("access_token", token);
        return o;
    }

    /** GET /thirdpart/youzan/token: a visitor's token for browsing the shop unsigned. */
    static Object youzanToken(Req r) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("access_token", "yz-guest-" + r.state.randomDigits(8));
        return o;
    }

    /** GET /thirdpart/youzan/logout: ends the user's shop session. */
    static Object youzanLogout(Req r) {
        User user = r.user();
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("logout", data(r.state).youzanTokens.remove(user.id) != null);
        return o;
    }

    /** GET /files/partner/:name: the small page that stands for that partner's service. */
    static Object partnerPage(Req r) {
        JsonElement title = SEED.getAsJsonObject("partnerPages").get(r.pathParam("name"));
        if (title == null) {
            throw new BackendServer.ApiException(404, "E_NOT_FOUND", r.pathParam("name"));
        }
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, String> p : r.params.entrySet()) {
            rows.append("<li>").append(escape(p.getKey())).append(": ").append(escape(p.getValue())).append("</li>");
        }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(title.getAsString()) + "</title></head><body><h3>"
                + escape(title.getAsString()) + "</h3><ul>" + rows + "</ul></body></html>";
        return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
