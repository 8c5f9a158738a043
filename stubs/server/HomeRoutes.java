/*
 * Part of the stand-in for the app's own HTTP API (see BackendServer): the routes of the home tab
 * (typed and keyword search on /call/app.searching, hot news, the configurable function modules,
 * the current activity, the Youzan shop address), and the old search screen's /search, /search/hot
 * and /search/suggest.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HomeRoutes {

    /** The home seed: function modules, activities, the Youzan shop address. */
    static final JsonObject SEED = seedObject("home.json");

    static void register(BackendServer s) {
        s.route("GET", "/call", "/app.searching", HomeRoutes::searching);
        s.route("GET", "/native", "/news", HomeRoutes::news);
        s.route("GET", "/native", "/functionModule", HomeRoutes::functionModules);
        s.route("GET", "/native", "/activity/current", HomeRoutes::currentActivity);
        s.route("GET", "/native", "/activity/:id", HomeRoutes::activity);
        s.route("GET", "/thirdpart", "/youzan/url", HomeRoutes::youzanUrl);
        s.route("GET", "/native", "/search", HomeRoutes::search);
        s.route("GET", "/native", "/search/hot", HomeRoutes::searchHot);
        s.route("GET", "/native", "/search/suggest", HomeRoutes::searchSuggest);
    }

    static JsonObject seedObject(String name) {
        try (InputStream in = HomeRoutes.class.getResourceAsStream("/server/data/" + name)) {
            if (in == null) {
                throw new IllegalStateException("/server/data/" + name + " is not on the class path");
            }
            return com.google.gson.JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<JsonObject> list(JsonObject seed, String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(name)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /**
     * GET /call/app.searching: with type=hospital|doctor a page of that type in the X-City city
     * (keyword, professional (ids joined by commas) and hospital narrow it; with insurancePlan, or
     * the signed-in user's insuranceItem, each carries what that plan pays there; sort=recommend
     * puts recommended first, distance the nearest to latitude/longitude, praise the best rated,
     * insurance the best paid; each item carries the count of all); without a type a keyword
     * search giving Searching{hospitalList, doctorList (the first X-Page-Count of each),
     * professionalList and the counts of all}, for the first professional listed when none is
     * sent (the app shows the answer under it); a keyword searched anew counts for the hot list.
     */
    static Object searching(Req r) {
        String type = r.param("type");
        String keyword = r.param("keyword");
        String professional = r.param("professional");
        if ("hospital".equals(type) || "doctor".equals(type)) {
            boolean hospital = "hospital".equals(type);
            List<JsonObject> list = hospital ? hospitals(r, keyword, professional, r.param("hospital"))
                    : doctors(r, keyword, professional, r.param("hospital"));
            String planId = selectedPlan(r);
            for (JsonObject o : list) {
                if (planId != null) {
                    insure(r, o, planId);
                }
                o.addProperty(hospital ? "allHospitalCount" : "allDoctorCount", list.size());
            }
            return r.page(sort(r, list));
        }
        if (keyword == null || keyword.trim().isEmpty()) {
            throw BackendServer.ApiException.bad("E_PARAMS.REQUIRED", "请输入搜索内容");
        }
        List<JsonObject> professionals = professionals(r, keyword);
        if (professional == null) {
            HosDocRoutes.Store store = HosDocRoutes.store(r.state);
            synchronized (store) {
                store.searched.merge(keyword.trim(), 1, Integer::sum);
            }
            professional = professionals.isEmpty() ? null : professionals.get(0).get("id").getAsString();
        }
        List<JsonObject> hospitals = hospitals(r, keyword, professional, null);
        List<JsonObject> doctors = doctors(r, keyword, professional, null);
        JsonObject searching = new JsonObject();
        searching.addProperty("_type", "Searching");
        searching.addProperty("id", "searching-" + keyword);
        searching.add("hospitalList", BackendServer.GSON.toJsonTree(r.page(hospitals)));
        searching.add("doctorList", BackendServer.GSON.toJsonTree(r.page(doctors)));
        searching.add("professionalList", BackendServer.GSON.toJsonTree(professionals));
        searching.addProperty("hospitalCount", hospitals.size());
        searching.addProperty("doctorCount", doctors.size());
        searching.addProperty("professionalCount", professionals.size());
        return searching;
    }

    /**
     * The plan of insurancePlan, or of the signed-in user's insuranceItem; null for neither, or
     * for one that is not (or no longer) there: the list then shows what nothing pays.
     */
    private static String selectedPlan(Req r) {
        if (r.param("insurancePlan") != null) {
            return InsRecRoutes.plan(r, r.param("insurancePlan")) != null ? r.param("insurancePlan") : null;
        }
        if (r.param("insuranceItem") != null && r.userOrNull() != null) {
            for (JsonObject item : r.userOrNull().insuranceItems) {
                if (item.get("id").getAsString().equals(r.param("insuranceItem"))) {
                    return item.get("plan").getAsString();
                }
            }
        }
        return null;
    }

    /**
     * Marks a hospital or doctor as listed for a plan; a hospital, and each relation of a doctor,
     * gets as "insurance" what the plan pays at that hospital when it covers it.
     */
    private static void insure(Req r, JsonObject o, String planId) {
        o.addProperty("selectedInsurance", true);
        List<JsonObject> places = new ArrayList<>();
        if (o.has("relations")) {
            for (JsonElement relation : o.getAsJsonArray("relations")) {
                places.add(relation.getAsJsonObject());
            }
        } else {
            places.add(o);
        }
        for (JsonObject place : places) {
            String hospitalId = place.has("hospitalId") ? place.get("hospitalId").getAsString() : place.get("id").getAsString();
            for (JsonObject covered : HosDocRoutes.plansOf(r, hospitalId)) {
                if (planId.equals(covered.get("insuranceId").getAsString())) {
                    place.add("insurance", covered);
                }
            }
        }
    }

    // ---- the old search screen (activity/search/SearchActivity) ----

    /** GET /search?q: SearchResult{hospitals, doctors, professionals} matching q in the X-City city. */
    static Object search(Req r) {
        String q = r.param("q", "").trim();
        if (q.isEmpty()) {
            throw BackendServer.ApiException.bad("E_PARAMS.REQUIRED", "请输入搜索内容");
        }
        JsonObject result = new JsonObject();
        result.addProperty("_type", "SearchResult");
        result.addProperty("id", "search-" + q);
        result.add("hospitals", BackendServer.GSON.toJsonTree(hospitals(r, q, null, null)));
        result.add("doctors", BackendServer.GSON.toJsonTree(doctors(r, q, null, null)));
        result.add("professionals", BackendServer.GSON.toJsonTree(professionals(r, q)));
        return result;
    }

    /** GET /search/hot: SearchHot words by model, the city's recommended hospitals, then the professionals. */
    static Object searchHot(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject h : BootRoutes.inCity(r)) {
            if (h.has("recommend") && h.get("recommend").getAsBoolean()) {
                list.add(searchWord("SearchHot", h.get("shortName").getAsString(), "hospital", "热门医院"));
            }
        }
        for (JsonObject p : r.state.professionals) {
            list.add(searchWord("SearchHot", p.get("name").getAsString(), "professional", "热门科室"));
        }
        return list;
    }

    /** GET /search/suggest?q: SearchIndex entries (hanzi) of the hospitals, doctors and professionals matching q. */
    static Object searchSuggest(Req r) {
        String q = r.param("q", "").trim();
        JsonArray list = new JsonArray();
        if (q.isEmpty()) {
            return list;
        }
        for (JsonObject h : hospitals(r, q, null, null)) {
            list.add(searchWord("SearchIndex", h.get("name").getAsString(), "hospital", null));
        }
        for (JsonObject d : doctors(r, q, null, null)) {
            list.add(searchWord("SearchIndex", d.get("name").getAsString(), "doctor", null));
        }
        for (JsonObject p : professionals(r, q)) {
            list.add(searchWord("SearchIndex", p.get("name").getAsString(), "professional", null));
        }
        return list;
    }

    /** The professionals whose name, short name or description holds the keyword. */
    static List<JsonObject> professionals(Req r, String keyword) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : allProfessionals(r)) {
            if (matches(p, keyword, "name", "shortName", "desc")) {
                list.add(p);
            }
        }
        return list;
    }

    private static JsonObject searchWord(String type, String word, String model, String modelName) {
        JsonObject o = new JsonObject();
        o.addProperty("_type", type);
        o.addProperty("id", model + "-" + Integer.toHexString(word.hashCode()));
        if ("SearchHot".equals(type)) {
            o.addProperty("query", word);
            o.addProperty("modelType", model);
            o.addProperty("modelName", modelName);
        } else {
            o.addProperty("hanzi", word);
            o.addProperty("model", model);
        }
        return o;
    }

    /** The X-City city's hospitals matching the keyword, professional and hospital id given. */
    static List<JsonObject> hospitals(Req r, String keyword, String professional, String hospitalId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject h : BootRoutes.inCity(r)) {
            if (hospitalId != null && !hospitalId.equals(h.get("id").getAsString())) {
                continue;
            }
            if (!matches(h, keyword, "name", "shortName", "tinyName", "address", "featureDesc")) {
                continue;
            }
            if (professional != null && !hasProfessional(r, h, professional)) {
                continue;
            }
            JsonObject o = BootRoutes.copy(r, h);
            o.add("distance", distance(r, o));
            list.add(o);
        }
        return list;
    }

    /**
     * The doctors working at a hospital of the X-City city (by their department relations), with
     * their professional, hospital and relations filled in and rated as their detail rates them.
     */
    static List<JsonObject> doctors(Req r, String keyword, String professional, String hospitalId) {
        List<String> cityHospitals = new ArrayList<>();
        for (JsonObject h : BootRoutes.inCity(r)) {
            cityHospitals.add(h.get("id").getAsString());
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : r.state.doctors) {
            String doctorId = d.get("id").getAsString();
            JsonArray relations = new JsonArray();
            String firstHospital = null;
            for (JsonObject dd : r.state.departmentDoctors) {
                String h = dd.get("hospital").getAsString();
                if (doctorId.equals(dd.get("doctor").getAsString()) && cityHospitals.contains(h)
                        && (hospitalId == null || hospitalId.equals(h))) {
                    relations.add(departmentDoctor(r, dd));
                    if (firstHospital == null) {
                        firstHospital = h;
                    }
                }
            }
            if (relations.size() == 0 || !matches(d, keyword, "name", "special", "desc", "title")) {
                continue;
            }
            String professionalId = d.has("professional") ? d.get("professional").getAsString() : null;
            if (professional != null && !isProfessional(r, professionalId, professional)) {
                continue;
            }
            JsonObject o = HosDocRoutes.doctorJson(r, doctorId);
            o.addProperty("hospitalID", firstHospital);
            o.add("relations", relations);
            o.add("departmentDoctor", relations.get(0));
            JsonObject hospital = State.byId(r.state.hospitals, firstHospital);
            o.add("distance", distance(r, hospital));
            list.add(o);
        }
        return list;
    }

    /** A department-doctor relation with its hospital and department as objects. */
    static JsonObject departmentDoctor(Req r, JsonObject dd) {
        JsonObject o = BootRoutes.copy(r, dd);
        JsonObject hospital = State.byId(r.state.hospitals, dd.get("hospital").getAsString());
        JsonObject h = new JsonObject();
        h.addProperty("_type", "Hospital");
        h.addProperty("id", hospital.get("id").getAsString());
        h.addProperty("name", hospital.get("name").getAsString());
        o.add("hospital", h);
        o.addProperty("hospitalId", hospital.get("id").getAsString());
        o.addProperty("hospitalName", hospital.get("name").getAsString());
        o.add("latitude", hospital.get("latitude"));
        o.add("longitude", hospital.get("longitude"));
        o.add("distance", distance(r, hospital));
        String departmentId = dd.get("department").getAsString();
        for (JsonElement dep : hospital.getAsJsonArray("departments")) {
            if (departmentId.equals(dep.getAsJsonObject().get("id").getAsString())) {
                JsonObject d = dep.getAsJsonObject().deepCopy();
                d.remove("professional");
                o.add("department", d);
                o.add("departmentName", d.get("name"));
            }
        }
        o.remove("doctor");
        return o;
    }

    /**
     * sort=recommend: recommended first (doctors by their recommend value), then by rank; sort=
     * distance: nearest first when the app sent its position. Other values keep the seed order.
     */
    static List<JsonObject> sort(Req r, List<JsonObject> list) {
        String sort = r.param("sort");
        if ("recommend".equals(sort)) {
            list.sort(Comparator.comparingDouble((JsonObject o) -> -recommendValue(o)));
        } else if ("distance".equals(sort) && r.param("latitude") != null && r.param("longitude") != null) {
            list.sort(Comparator.comparingDouble((JsonObject o) -> o.has("distance") ? o.get("distance").getAsDouble() : Double.MAX_VALUE));
        } else if ("praise".equals(sort)) {
            list.sort(Comparator.comparingDouble((JsonObject o) -> o.has("star") ? -o.get("star").getAsDouble() : 0));
        } else if ("insurance".equals(sort)) {
            list.sort(Comparator.comparingDouble((JsonObject o) -> -paidPercent(o)));
        }
        return list;
    }

    /** The best percent the selected plan pays at the hospital, or at one of the doctor's. */
    private static double paidPercent(JsonObject o) {
        double best = o.has("insurance") ? o.getAsJsonObject("insurance").get("percent").getAsDouble() : 0;
        if (o.has("relations")) {
            for (JsonElement relation : o.getAsJsonArray("relations")) {
                best = Math.max(best, paidPercent(relation.getAsJsonObject()));
            }
        }
        return best;
    }

    private static double recommendValue(JsonObject o) {
        if (!o.has("recommend")) {
            return 0;
        }
        JsonElement e = o.get("recommend");
        return e.getAsJsonPrimitive().isBoolean() ? (e.getAsBoolean() ? 1 : 0) : e.getAsDouble();
    }

    /** Kilometres from the app's latitude/longitude to the place, 0 when either is unknown. */
    static JsonElement distance(Req r, JsonObject place) {
        double km = 0;
        try {
            double lat1 = Double.parseDouble(r.param("latitude"));
            double lng1 = Double.parseDouble(r.param("longitude"));
            double lat2 = place.get("latitude").getAsDouble();
            double lng2 = place.get("longitude").getAsDouble();
            double dLat = Math.toRadians(lat2 - lat1);
            double dLng = Math.toRadians(lng2 - lng1);
            double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                    * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        } catch (RuntimeException unknown) {
            km = 0;
        }
        return new com.google.gson.JsonPrimitive(Math.round(km * 10) / 10.0);
    }

    static boolean matches(JsonObject o, String keyword, String... fields) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        for (String f : fields) {
            if (o.has(f) && o.get(f).isJsonPrimitive() && o.get(f).getAsString().toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasProfessional(Req r, JsonObject hospital, String professional) {
        for (JsonElement d : hospital.getAsJsonArray("departments")) {
            if (isProfessional(r, d.getAsJsonObject().get("professional").getAsString(), professional)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the professional id is, or is under, one of the ids the filter joins by commas. */
    private static boolean isProfessional(Req r, String id, String filter) {
        for (String wanted : filter.split(",")) {
            if (!wanted.isEmpty() && (wanted.equals(id) || wanted.equals(parentProfessional(r, id)))) {
                return true;
            }
        }
        return false;
    }

    /** Every professional, top level and sub, without their sub lists. */
    static List<JsonObject> allProfessionals(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : r.state.professionals) {
            JsonObject top = BootRoutes.copy(r, p);
            top.remove("sub");
            list.add(top);
            for (JsonElement sub : p.getAsJsonArray("sub")) {
                list.add(BootRoutes.copy(r, sub.getAsJsonObject()));
            }
        }
        return list;
    }

    static JsonObject professionalById(Req r, String id) {
        for (JsonObject p : allProfessionals(r)) {
            if (p.get("id").getAsString().equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static String parentProfessional(Req r, String id) {
        for (JsonObject p : r.state.professionals) {
            for (JsonElement sub : p.getAsJsonArray("sub")) {
                if (sub.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return p.get("id").getAsString();
                }
            }
        }
        return null;
    }

    /**
     * GET /news[?hot=1][&category=id]: the news, newest first, as the app's News (content and
     * banner taken from the seed's summary and cover), one page.
     */
    static Object news(Req r) {
        boolean hotOnly = "1".equals(r.param("hot")) || "true".equals(r.param("hot"));
        String category = r.param("category");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : BootRoutes.copies(r, r.state.news)) {
            if (hotOnly && !(n.has("hot") && n.get("hot").getAsBoolean())) {
                continue;
            }
            if (category != null && !(n.has("category") && category.equals(n.get("category").getAsString()))) {
                continue;
            }
            if (!n.has("content") && n.has("summary")) {
                n.add("content", n.get("summary"));
            }
            if (!n.has("banner") && n.has("cover")) {
                n.add("banner", n.get("cover"));
            }
            list.add(n);
        }
        list.sort(Comparator.comparing((JsonObject o) -> o.has("createdAt") ? o.get("createdAt").getAsString() : "").reversed());
        return r.page(list);
    }

    /** GET /functionModule: the modules shown everywhere or in the X-City city, by rank. */
    static Object functionModules(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : list(SEED, "functionModules")) {
            if (!m.has("city") || m.get("city").getAsString().equals(r.cityId())) {
                list.add(BootRoutes.copy(r, m));
            }
        }
        return BootRoutes.byRank(list);
    }

    /**
     * GET /activity/current: the activity running now (between its startDate and endDate); the
     * answer has no data when none is.
     */
    static Object currentActivity(Req r) {
        Date now = new Date();
        for (JsonObject a : list(SEED, "activities")) {
            if (!now.before(date(a, "startDate")) && !now.after(date(a, "endDate"))) {
                return BootRoutes.copy(r, a);
            }
        }
        return null;
    }

    /** GET /activity/:id: that activity. */
    static Object activity(Req r) {
        for (JsonObject a : list(SEED, "activities")) {
            if (a.get("id").getAsString().equals(r.pathParam("id"))) {
                return BootRoutes.copy(r, a);
            }
        }
        throw new BackendServer.ApiException(404, "E_ACTIVITY.NOTEXIST", "活动不存在");
    }

    private static Date date(JsonObject o, String field) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(o.get(field).getAsString());
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * GET /thirdpart/youzan/url: the Youzan shop address configured for the app. No Youzan shop
     * can be had here, so the seed configures none and the url is empty (the app then opens its
     * own commodity list).
     */
    static Object youzanUrl(Req r) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("_type", "YouZan");
        o.put("id", "youzan");
        o.put("url", SEED.get("youzanShopUrl").getAsString());
        return o;
    }
}
