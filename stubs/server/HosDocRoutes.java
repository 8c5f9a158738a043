/*
 * Part of the stand-in for the app's own HTTP API (see BackendServer): the routes of hospitals,
 * doctors, departments and the search catalogue (hot and suggested keywords, hot professionals
 * and symptoms, diseases, hospital and doctor detail, departments, schedules, articles, insurance
 * plans of a hospital, favorites, comments, corrections and feedback), and the old find-doctor
 * flow's /schedules and /professionals. Keyword and typed search itself (/call/app.searching) is
 * in HomeRoutes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

class HosDocRoutes {

    /** What users stored through these routes, one per server state. */
    static class Store {
        /** user id -> favorites as {type: doctor|hospital, id}. */
        final Map<String, List<String[]>> favorites = new LinkedHashMap<>();
        /** Comments, the seed's then those posted (YGComment JSON with "hospital"/"doctor" ids kept as *Id). */
        final List<JsonObject> comments = State.seedList("comments.json");
        final List<JsonObject> corrections = new ArrayList<>();
        final List<JsonObject> feedbacks = new ArrayList<>();
        /** keyword -> times searched, for the hot list. */
        final Map<String, Integer> searched = new LinkedHashMap<>();
    }

    private static final Map<State, Store> STORES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The store of a server's state (tests read favorites, comments, corrections from here). */
    static Store store(State state) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(state, s -> new Store());
        }
    }

    static void register(BackendServer s) {
        s.route("GET", "/native", "/searching/keywords/hot", HosDocRoutes::hotKeywords);
        s.route("GET", "/native", "/searching/keywords", HosDocRoutes::keywords);
        s.route("GET", "/native", "/professionals/hot", HosDocRoutes::hotProfessionals);
        s.route("GET", "/native", "/symptoms/hot", r -> symptoms(r, true));
        s.route("GET", "/native", "/symptoms", r -> symptoms(r, false));
        s.route("GET", "/native", "/disease", HosDocRoutes::diseases);
        s.route("GET", "/native", "/hospitals/", HosDocRoutes::hospitals);
        s.route("GET", "/native", "/hospitals/online", HosDocRoutes::onlineHospitals);
        s.route("GET", "/native", "/hospitals/:id", HosDocRoutes::hospital);
        s.route("GET", "/native", "/hospitals/:id/less", HosDocRoutes::hospitalLess);
        s.route("GET", "/native", "/hospitals/:id/comments", r -> comments(r, "hospital"));
        s.route("GET", "/native", "/hospital/:id/images", HosDocRoutes::hospitalImages);
        s.route("GET", "/native", "/hospital/:id/dept", HosDocRoutes::departments);
        s.route("GET", "/native", "/department/:id/doctors", HosDocRoutes::departmentDoctors);
        s.route("GET", "/native", "/doctors/:id", HosDocRoutes::doctor);
        s.route("GET", "/native", "/doctors/:id/comments", r -> comments(r, "doctor"));
        s.route("GET", "/native", "/scheduling", HosDocRoutes::scheduling);
        s.route("GET", "/native", "/schedules", HosDocRoutes::schedules);
        s.route("GET", "/native", "/professionals", HosDocRoutes::professionalTree);
        s.route("GET", "/native", "/:model/:modelId/articles", HosDocRoutes::articles);
        s.route("GET", "/native", "/insurancePlans", HosDocRoutes::insurancePlans);
        s.route("GET", "/native", "/favorites", HosDocRoutes::favorites);
        s.route("POST", "/native", "/favorites", HosDocRoutes::addFavorite);
        s.route("DELETE", "/native", "/favorites", HosDocRoutes::removeFavorite);
        s.route("POST", "/native", "/comments", HosDocRoutes::postComment);
        s.route("POST", "/native", "/correction", HosDocRoutes::correction);
        s.route("POST", "/native", "/feedbacks", HosDocRoutes::feedback);
    }

    // ---- keywords and catalogue ----

    /**
     * A keyword under its category (id and name), as the app groups hot words by searchCategoryId
     * and titles each group with searchCategory.name.
     */
    private static JsonObject keyword(String word, String categoryId, String category) {
        JsonObject k = new JsonObject();
        k.addProperty("_type", "SearchingKeyword");
        k.addProperty("id", "kw-" + Integer.toHexString(word.hashCode()));
        k.addProperty("keyword", word);
        k.addProperty("searchCategoryId", categoryId);
        JsonObject c = new JsonObject();
        c.addProperty("_type", "SearchingKeyword$SearchCategory");
        c.addProperty("id", categoryId);
        c.addProperty("name", category);
        k.add("searchCategory", c);
        return k;
    }

    /**
     * GET /searching/keywords/hot?count: the most searched keywords (热门搜索), then the city's
     * recommended hospitals (热门医院) and the professionals (热门科室), each word once, at most
     * count (10) of them.
     */
    static Object hotKeywords(Req r) {
        Store store = store(r.state);
        Map<String, String[]> words = new LinkedHashMap<>();
        synchronized (store) {
            List<Map.Entry<String, Integer>> entries = new ArrayList<>(store.searched.entrySet());
            entries.sort((a, b) -> b.getValue() - a.getValue());
            for (Map.Entry<String, Integer> e : entries) {
                words.putIfAbsent(e.getKey(), new String[] {"searched", "热门搜索"});
            }
        }
        for (JsonObject h : BootRoutes.inCity(r)) {
            if (h.has("recommend") && h.get("recommend").getAsBoolean() && str(h, "shortName") != null) {
                words.putIfAbsent(str(h, "shortName"), new String[] {"hospital", "热门医院"});
            }
        }
        for (JsonObject p : r.state.professionals) {
            if (str(p, "name") != null) {
                words.putIfAbsent(str(p, "name"), new String[] {"professional", "热门科室"});
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String[]> w : words.entrySet()) {
            if (list.size() < r.intParam("count", 10)) {
                list.add(keyword(w.getKey(), w.getValue()[0], w.getValue()[1]));
            }
        }
        return list;
    }

    /** GET /searching/keywords?keyword: names of hospitals, doctors, professionals and symptoms containing it. */
    static Object keywords(Req r) {
        String word = r.param("keyword", "").trim();
        JsonArray list = new JsonArray();
        if (word.isEmpty()) {
            return list;
        }
        for (JsonObject h : BootRoutes.inCity(r)) {
            if (HomeRoutes.matches(h, word, "name", "shortName", "tinyName")) {
                list.add(keyword(str(h, "name"), "hospital", "医院"));
            }
        }
        for (JsonObject d : HomeRoutes.doctors(r, word, null, null)) {
            list.add(keyword(str(d, "name"), "doctor", "医生"));
        }
        for (JsonObject p : HomeRoutes.allProfessionals(r)) {
            if (HomeRoutes.matches(p, word, "name", "shortName")) {
                list.add(keyword(str(p, "name"), "professional", "科室"));
            }
        }
        for (JsonObject s : r.state.symptoms) {
            if (HomeRoutes.matches(s, word, "name")) {
                list.add(keyword(str(s, "name"), "symptom", "症状"));
            }
        }
        return list;
    }

    /** GET /professionals/hot: the sub professionals that a department of a city hospital offers, by rank. */
    static Object hotProfessionals(Req r) {
        List<String> offered = new ArrayList<>();
        for (JsonObject h : BootRoutes.inCity(r)) {
            for (JsonElement d : h.getAsJsonArray("departments")) {
                addOnce(offered, str(d.getAsJsonObject(), "professional"));
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : HomeRoutes.allProfessionals(r)) {
            if (offered.contains(str(p, "id"))) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * The symptom person types a patient of each person type is shown, as the app's recommend
     * screen counts them (a man is an adult too); GENERAL symptoms suit everyone.
     */
    private static final Map<String, List<String>> PERSON_TYPES = new LinkedHashMap<>();

    static {
        PERSON_TYPES.put("ADULT", Arrays.asList("ADULT"));
        PERSON_TYPES.put("MAN", Arrays.asList("ADULT", "MAN"));
        PERSON_TYPES.put("WOMAN", Arrays.asList("ADULT", "WOMAN"));
        PERSON_TYPES.put("CHILDREN", Arrays.asList("CHILDREN"));
    }

    /**
     * GET /symptoms[/hot]?bodyPart&personType: symptoms of a body part that suit the person type
     * (hot ones only for /hot), paged, each professional as a Relation holding the Professional.
     */
    static Object symptoms(Req r, boolean hotOnly) {
        String bodyPart = r.param("bodyPart");
        String personType = r.param("personType");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : r.state.symptoms) {
            if (hotOnly && !(s.has("hot") && s.get("hot").getAsBoolean())) {
                continue;
            }
            if (bodyPart != null && !bodyPart.equals(str(s, "bodyPart"))) {
                continue;
            }
            String type = str(s, "personType");
            if (personType != null && !"GENERAL".equals(personType) && !"GENERAL".equals(type)
                    && !PERSON_TYPES.getOrDefault(personType, Collections.emptyList()).contains(type)) {
                continue;
            }
            JsonObject o = BootRoutes.copy(r, s);
            JsonArray relations = new JsonArray();
            for (JsonElement id : s.getAsJsonArray("professionals")) {
                JsonObject p = HomeRoutes.professionalById(r, id.getAsString());
                if (p != null) {
                    JsonObject relation = new JsonObject();
                    relation.addProperty("_type", "Relation");
                    relation.addProperty("id", str(s, "id") + "-" + id.getAsString());
                    relation.add("professional", p);
                    relations.add(relation);
                }
            }
            o.add("professionals", relations);
            list.add(o);
        }
        return r.page(list);
    }

    /** GET /disease?q: disease names (symptoms and professionals) containing q, as plain strings. */
    static Object diseases(Req r) {
        String q = r.param("q", "").trim();
        List<String> names = new ArrayList<>();
        for (JsonObject s : r.state.symptoms) {
            if (HomeRoutes.matches(s, q, "name")) {
                addOnce(names, str(s, "name"));
            }
        }
        for (JsonObject p : HomeRoutes.allProfessionals(r)) {
            if (HomeRoutes.matches(p, q, "name", "desc")) {
                addOnce(names, str(p, "name"));
            }
        }
        return names;
    }

    // ---- hospitals ----

    static JsonObject hospitalOr404(Req r, String id) {
        JsonObject h = State.byId(r.state.hospitals, id);
        if (h == null) {
            throw new BackendServer.ApiException(404, "E_NOT_FOUND", "医院不存在");
        }
        return h;
    }

    /** GET /hospitals/online: the city's hospitals that take online payment. */
    static Object onlineHospitals(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject h : BootRoutes.inCity(r)) {
            if (h.has("isOnline") && h.get("isOnline").getAsBoolean()) {
                list.add(BootRoutes.copy(r, h));
            }
        }
        return list;
    }

    /** GET /hospitals/: the city's hospitals by rank, a page at a time, with the distance from latitude/longitude. */
    static Object hospitals(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject h : BootRoutes.byRank(BootRoutes.inCity(r))) {
            JsonObject c = BootRoutes.copy(r, h);
            c.add("distance", HomeRoutes.distance(r, c));
            list.add(c);
        }
        return r.page(list);
    }

    /** GET /hospitals/:id: the hospital with its comment count, star from comments and the plans that cover it. */
    static Object hospital(Req r) {
        JsonObject h = BootRoutes.copy(r, hospitalOr404(r, r.pathParam("id")));
        String id = str(h, "id");
        List<JsonObject> comments = commentsOf(r, "hospital", id);
        h.addProperty("comments", comments.size());
        if (!comments.isEmpty()) {
            h.addProperty("star", averageStar(comments, "hospitalStar", h));
            h.addProperty("starCount", starCount(h) + comments.size());
        }
        List<JsonObject> plans = plansOf(r, id);
        h.addProperty("insurancePlanCount", plans.size());
        h.add("insurancePlans", BackendServer.GSON.toJsonTree(plans));
        int doctors = 0;
        for (JsonObject dd : r.state.departmentDoctors) {
            if (id.equals(str(dd, "hospital"))) {
                doctors++;
            }
        }
        h.addProperty("goodDoctorCount", doctors);
        h.add("distance", HomeRoutes.distance(r, h));
        return h;
    }

    /** GET /hospitals/:id/less: id, name, address, phone and position only. */
    static Object hospitalLess(Req r) {
        JsonObject h = hospitalOr404(r, r.pathParam("id"));
        JsonObject o = new JsonObject();
        for (String f : new String[] {"_type", "id", "name", "shortName", "address", "phoneNumber", "latitude", "longitude", "cityID"}) {
            if (h.has(f)) {
                o.add(f, h.get(f));
            }
        }
        return o;
    }

    /** GET /hospital/:id/images: one HospitalImage per image of the hospital. */
    static Object hospitalImages(Req r) {
        JsonObject h = BootRoutes.copy(r, hospitalOr404(r, r.pathParam("id")));
        JsonArray list = new JsonArray();
        int i = 0;
        if (h.has("images")) {
            for (JsonElement url : h.getAsJsonArray("images")) {
                JsonObject img = new JsonObject();
                img.addProperty("_type", "HospitalImage");
                img.addProperty("id", str(h, "id") + "-img-" + (++i));
                img.addProperty("url", url.getAsString());
                img.addProperty("desc", str(h, "name") + " " + i);
                list.add(img);
            }
        }
        return list;
    }

    /** GET /hospital/:id/dept: the hospital's departments. */
    static Object departments(Req r) {
        JsonObject h = BootRoutes.copy(r, hospitalOr404(r, r.pathParam("id")));
        return h.getAsJsonArray("departments");
    }

    /** GET /department/:id/doctors: the doctors working in the department, paged. */
    static Object departmentDoctors(Req r) {
        String departmentId = r.pathParam("id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject dd : r.state.departmentDoctors) {
            if (departmentId.equals(str(dd, "department"))) {
                JsonObject d = doctorJson(r, str(dd, "doctor"));
                if (d != null) {
                    d.add("departmentDoctor", HomeRoutes.departmentDoctor(r, dd));
                    list.add(d);
                }
            }
        }
        return r.page(list);
    }

    // ---- doctors ----

    static JsonObject doctorJson(Req r, String id) {
        JsonObject d = State.byId(r.state.doctors, id);
        if (d == null) {
            return null;
        }
        JsonObject o = BootRoutes.copy(r, d);
        String professionalId = o.has("professional") ? o.remove("professional").getAsString() : null;
        JsonObject p = HomeRoutes.professionalById(r, professionalId);
        JsonArray professionals = new JsonArray();
        if (p != null) {
            o.add("professional", p);
            professionals.add(p);
        }
        o.add("professionals", professionals);
        List<JsonObject> comments = commentsOf(r, "doctor", id);
        o.addProperty("comments", comments.size());
        if (!comments.isEmpty()) {
            o.addProperty("star", averageStar(comments, "doctorStar", o));
            o.addProperty("starCount", starCount(o) + comments.size());
        }
        return o;
    }

    /** GET /doctors/:id: the doctor, whether the signed-in user keeps it, and its first department relation. */
    static Object doctor(Req r) {
        String id = r.pathParam("id");
        JsonObject d = doctorJson(r, id);
        if (d == null) {
            throw new BackendServer.ApiException(404, "E_NOT_FOUND", "医生不存在");
        }
        User user = r.userOrNull();
        d.addProperty("favorite", user != null && isFavorite(r, user, "doctor", id));
        for (JsonObject dd : r.state.departmentDoctors) {
            if (id.equals(str(dd, "doctor"))) {
                d.add("departmentDoctor", HomeRoutes.departmentDoctor(r, dd));
                break;
            }
        }
        return d;
    }

    /**
     * GET /scheduling?doctor=: the doctor's department relations with their weekly slots and the
     * dates of the next two weeks on which a slot falls.
     */
    static Object scheduling(Req r) {
        String doctorId = r.required("doctor");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject dd : r.state.departmentDoctors) {
            if (!doctorId.equals(str(dd, "doctor"))) {
                continue;
            }
            JsonObject o = HomeRoutes.departmentDoctor(r, dd);
            JsonArray dates = new JsonArray();
            java.util.Calendar c = java.util.Calendar.getInstance();
            for (int i = 1; i <= 14; i++) {
                c.add(java.util.Calendar.DAY_OF_MONTH, 1);
                int weekday = (c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday = 1
                if (!dd.has("weekdays")) {
                    continue;
                }
                for (JsonElement w : dd.getAsJsonArray("weekdays")) {
                    if (w.getAsJsonObject().get("weekday").getAsInt() == weekday) {
                        JsonObject date = new JsonObject();
                        date.addProperty("_type", "ScheduleDate");
                        date.addProperty("date", day.format(c.getTime()));
                        date.add("time", w.getAsJsonObject().get("time"));
                        dates.add(date);
                    }
                }
            }
            o.add("dates", dates);
            list.add(o);
        }
        return list;
    }

    /**
     * GET /schedules (the old find-doctor list): a Schedule a doctor of the X-City city who works
     * in the professional, or in one of the symptom's professionals, at the hospital when given:
     * the doctor, each of its departments with its hospital, and the first one's hospital and fees.
     */
    static Object schedules(Req r) {
        List<String> professionals = new ArrayList<>();
        JsonObject symptom = r.param("symptom") == null ? null : State.byId(r.state.symptoms, r.param("symptom"));
        if (symptom != null && symptom.has("professionals")) {
            for (JsonElement p : symptom.getAsJsonArray("professionals")) {
                professionals.add(p.isJsonPrimitive() ? p.getAsString()
                        : p.getAsJsonObject().has("professional") ? str(p.getAsJsonObject().getAsJsonObject("professional"), "id")
                        : str(p.getAsJsonObject(), "id"));
            }
        } else {
            professionals.add(r.param("professional"));
        }
        Map<String, JsonObject> doctors = new LinkedHashMap<>();
        for (String professional : professionals) {
            for (JsonObject d : HomeRoutes.doctors(r, null, professional, r.param("hospital"))) {
                doctors.putIfAbsent(str(d, "id"), d);
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : doctors.values()) {
            JsonArray departments = new JsonArray();
            for (JsonElement rel : d.getAsJsonArray("relations")) {
                JsonObject department = rel.getAsJsonObject().getAsJsonObject("department").deepCopy();
                JsonObject hospital = BootRoutes.copy(r, State.byId(r.state.hospitals,
                        str(rel.getAsJsonObject().getAsJsonObject("hospital"), "id")));
                hospital.add("distance", HomeRoutes.distance(r, hospital));
                department.add("hospital", hospital);
                departments.add(department);
            }
            JsonObject first = d.getAsJsonArray("relations").get(0).getAsJsonObject();
            JsonObject schedule = new JsonObject();
            schedule.addProperty("_type", "Schedule");
            schedule.addProperty("id", "sch-" + str(d, "id"));
            schedule.add("doctor", d);
            schedule.add("departments", departments);
            schedule.add("department", departments.get(0).getAsJsonObject().deepCopy());
            schedule.add("hospital", departments.get(0).getAsJsonObject().get("hospital"));
            schedule.add("appointmentType", first.get("appointmentType"));
            schedule.add("price", first.get("price"));
            schedule.add("ygPrice", first.get("ygPrice"));
            list.add(schedule);
        }
        return r.page(list);
    }

    /** GET /professionals: the top professionals, each with its sub ones as children. */
    static Object professionalTree(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject p : r.state.professionals) {
            JsonObject top = BootRoutes.copy(r, p);
            top.add("children", top.remove("sub"));
            list.add(top);
        }
        return list;
    }

    // ---- articles, plans ----

    /** GET /:model/:modelId/articles: news whose text or hospital/doctor names the model's name. */
    static Object articles(Req r) {
        String model = r.pathParam("model");
        String modelId = r.pathParam("modelId");
        JsonObject owner = "doctor".equals(model) ? State.byId(r.state.doctors, modelId)
                : "hospital".equals(model) ? State.byId(r.state.hospitals, modelId) : null;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : r.state.news) {
            boolean linked = modelId.equals(str(n, model)) || (owner != null
                    && HomeRoutes.matches(n, str(owner, "name"), "title", "summary"));
            if (linked) {
                JsonObject a = new JsonObject();
                a.addProperty("_type", "Article");
                a.addProperty("id", model + "-" + modelId + "-" + str(n, "id"));
                a.add("news", BootRoutes.copy(r, n));
                list.add(a);
            }
        }
        return r.page(list);
    }

    static List<JsonObject> plansOf(Req r, String hospitalId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject company : r.state.insuranceCompanies) {
            if (!company.has("plans")) {
                continue;
            }
            for (JsonElement pe : company.getAsJsonArray("plans")) {
                JsonObject plan = pe.getAsJsonObject();
                if (!plan.has("insurancePlanHospitals")) {
                    // A plan with no hospital list covers every hospital at its own percent.
                    JsonObject all = new JsonObject();
                    all.addProperty("hospital", hospitalId);
                    all.add("percent", plan.get("percent"));
                    all.add("floating", plan.get("floating"));
                    plan = plan.deepCopy();
                    JsonArray one = new JsonArray();
                    one.add(all);
                    plan.add("insurancePlanHospitals", one);
                }
                for (JsonElement he : plan.getAsJsonArray("insurancePlanHospitals")) {
                    JsonObject ph = he.getAsJsonObject();
                    String h = ph.has("hospital") && ph.get("hospital").isJsonPrimitive() ? ph.get("hospital").getAsString()
                            : ph.has("hospital") ? str(ph.getAsJsonObject("hospital"), "id") : null;
                    if (hospitalId.equals(h)) {
                        JsonObject o = ph.deepCopy();
                        o.addProperty("_type", "InsurancePlanHospital");
                        if (!o.has("id")) {
                            o.addProperty("id", str(plan, "id") + "-" + hospitalId);
                        }
                        o.remove("hospital");
                        JsonObject p = plan.deepCopy();
                        p.remove("insurancePlanHospitals");
                        JsonObject c = new JsonObject();
                        for (String f : new String[] {"_type", "id", "name", "shortName", "logo", "phoneNumber"}) {
                            if (company.has(f)) {
                                c.add(f, company.get(f));
                            }
                        }
                        p.add("company", c);
                        o.add("insurance", p);
                        o.addProperty("insuranceId", str(plan, "id"));
                        list.add(o);
                    }
                }
            }
        }
        return list;
    }

    /** GET /insurancePlans?hospital: the insurance plans that cover the hospital, with their percent (plans without a hospital list cover all). */
    static Object insurancePlans(Req r) {
        return r.page(plansOf(r, r.required("hospital")));
    }

    // ---- favorites ----

    private static boolean isFavorite(Req r, User user, String type, String id) {
        Store store = store(r.state);
        synchronized (store) {
            for (String[] f : store.favorites.getOrDefault(user.id, Collections.emptyList())) {
                if (f[0].equals(type) && f[1].equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The type and id a favorite request names: doctor=ID or hospital=ID. */
    private static String[] target(Req r) {
        if (r.param("doctor") != null) {
            return new String[] {"doctor", r.param("doctor")};
        }
        if (r.param("hospital") != null) {
            return new String[] {"hospital", r.param("hospital")};
        }
        throw BackendServer.ApiException.bad("E_PARAMS.REQUIRED", "缺少收藏对象");
    }

    /**
     * GET /favorites?doctor=|hospital=: {favorited} (false when signed out). GET /favorites?type=doctor|hospital: the
     * user's kept doctors or hospitals, newest first, with their distance.
     */
    static Object favorites(Req r) {
        String type = r.param("type");
        if (type == null) {
            // The hospital screens ask before anyone signs in: nobody keeps anything then.
            String[] t = target(r);
            JsonObject o = new JsonObject();
            o.addProperty("favorited", r.userOrNull() != null && isFavorite(r, r.userOrNull(), t[0], t[1]));
            return o;
        }
        User user = r.user();
        List<String[]> kept;
        Store store = store(r.state);
        synchronized (store) {
            kept = new ArrayList<>(store.favorites.getOrDefault(user.id, Collections.emptyList()));
        }
        Collections.reverse(kept);
        List<JsonObject> list = new ArrayList<>();
        for (String[] f : kept) {
            if (!f[0].equals(type)) {
                continue;
            }
            JsonObject o = "doctor".equals(type) ? doctorJson(r, f[1]) : hospitalCopy(r, f[1]);
            if (o != null) {
                list.add(o);
            }
        }
        return r.page(list);
    }

    private static JsonObject hospitalCopy(Req r, String id) {
        JsonObject h = State.byId(r.state.hospitals, id);
        if (h == null) {
            return null;
        }
        JsonObject o = BootRoutes.copy(r, h);
        o.add("distance", HomeRoutes.distance(r, o));
        return o;
    }

    /** POST /favorites {doctor|hospital}: keeps it (once). */
    static Object addFavorite(Req r) {
        User user = r.user();
        String[] t = target(r);
        if (("doctor".equals(t[0]) ? State.byId(r.state.doctors, t[1]) : State.byId(r.state.hospitals, t[1])) == null) {
            throw new BackendServer.ApiException(404, "E_NOT_FOUND", "收藏对象不存在");
        }
        if (!isFavorite(r, user, t[0], t[1])) {
            Store store = store(r.state);
            synchronized (store) {
                store.favorites.computeIfAbsent(user.id, k -> new ArrayList<>()).add(t);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("favorited", true);
        return o;
    }

    /** DELETE /favorites?doctor=|hospital=: forgets it. */
    static Object removeFavorite(Req r) {
        User user = r.user();
        String[] t = target(r);
        Store store = store(r.state);
        synchronized (store) {
            List<String[]> kept = store.favorites.get(user.id);
            if (kept != null) {
                kept.removeIf(f -> f[0].equals(t[0]) && f[1].equals(t[1]));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("favorited", false);
        return o;
    }

    // ---- comments, corrections, feedback ----

    private static List<JsonObject> commentsOf(Req r, String model, String id) {
        List<JsonObject> list = new ArrayList<>();
        Store store = store(r.state);
        synchronized (store) {
            for (JsonObject c : store.comments) {
                if (id.equals(str(c, model + "Id"))) {
                    list.add(c.deepCopy());
                }
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** GET /hospitals/:id/comments, /doctors/:id/comments: newest first, paged. */
    static Object comments(Req r, String model) {
        String id = r.pathParam("id");
        if (("doctor".equals(model) ? State.byId(r.state.doctors, id) : State.byId(r.state.hospitals, id)) == null) {
            throw new BackendServer.ApiException(404, "E_NOT_FOUND", "对象不存在");
        }
        return r.page(commentsOf(r, model, id));
    }

    /**
     * POST /comments {appointment, hospital, hospitalStar, hospitalDesc, doctor, doctorStar, doctorDesc};
     * the rated appointment becomes COMMENTED. A doctor's detail screen rates the doctor alone.
     */
    static Object postComment(Req r) {
        User user = r.user();
        JsonObject c = new JsonObject();
        c.addProperty("_type", "Comment");
        c.addProperty("id", r.state.nextId("comment"));
        if (r.param("doctor") == null || r.param("hospital") != null) {
            String hospital = r.required("hospital");
            hospitalOr404(r, hospital);
            c.addProperty("hospitalId", hospital);
            c.addProperty("hospitalStar", star(r, "hospitalStar"));
        }
        if (r.param("hospitalDesc") != null) {
            c.addProperty("hospitalDesc", r.param("hospitalDesc"));
        }
        if (r.param("doctor") != null) {
            if (State.byId(r.state.doctors, r.param("doctor")) == null) {
                throw new BackendServer.ApiException(404, "E_NOT_FOUND", "医生不存在");
            }
            c.addProperty("doctorId", r.param("doctor"));
            c.addProperty("doctorStar", star(r, "doctorStar"));
            if (r.param("doctorDesc") != null) {
                c.addProperty("doctorDesc", r.param("doctorDesc"));
            }
        }
        if (r.param("appointment") != null) {
            ApptRoutes.commented(r, r.param("appointment"));
            c.addProperty("appointment", r.param("appointment"));
        }
        JsonObject u = new JsonObject();
        u.addProperty("_type", "User");
        u.addProperty("id", user.id);
        u.addProperty("nickName", user.nickName);
        if (user.avatar != null) {
            u.addProperty("avatar", user.avatar);
        }
        c.add("user", u);
        c.addProperty("createdAt", now());
        c.addProperty("thirdPart", false);
        Store store = store(r.state);
        synchronized (store) {
            store.comments.add(c);
        }
        return c;
    }

    /** POST /correction {model, modelId, desc, contact}. */
    static Object correction(Req r) {
        String model = r.required("model");
        String modelId = r.required("modelId");
        String desc = r.required("desc");
        JsonObject o = new JsonObject();
        o.addProperty("_type", "Correction");
        o.addProperty("id", r.state.nextId("correction"));
        o.addProperty("model", model);
        o.addProperty("modelId", modelId);
        o.addProperty("desc", desc);
        if (r.param("contact") != null) {
            o.addProperty("contact", r.param("contact"));
        }
        User user = r.userOrNull();
        if (user != null) {
            o.addProperty("user", user.id);
        }
        o.addProperty("createdAt", now());
        Store store = store(r.state);
        synchronized (store) {
            store.corrections.add(o);
        }
        return o;
    }

    /** POST /feedbacks {type, content}. */
    static Object feedback(Req r) {
        String content = r.required("content");
        JsonObject o = new JsonObject();
        o.addProperty("_type", "Feedback");
        o.addProperty("id", r.state.nextId("feedback"));
        o.addProperty("type", r.param("type", "GENERAL"));
        o.addProperty("content", content);
        User user = r.userOrNull();
        if (user != null) {
            o.addProperty("user", user.id);
        }
        o.addProperty("createdAt", now());
        Store store = store(r.state);
        synchronized (store) {
            store.feedbacks.add(o);
        }
        return o;
    }

    // ---- helpers ----

    private static float star(Req r, String name) {
        float v;
        try {
            v = Float.parseFloat(r.required(name));
        } catch (NumberFormatException e) {
            throw BackendServer.ApiException.bad("E_PARAMS.INVALID", "评分无效");
        }
        if (v < 0 || v > 5) {
            throw BackendServer.ApiException.bad("E_PARAMS.INVALID", "评分应在0到5之间");
        }
        return v;
    }

    private static int starCount(JsonObject o) {
        return o.has("starCount") ? o.get("starCount").getAsInt() : 0;
    }

    /** The seed star weighted by its starCount, averaged with the posted stars. */
    private static double averageStar(List<JsonObject> comments, String field, JsonObject o) {
        double sum = o.has("star") ? o.get("star").getAsDouble() * starCount(o) : 0;
        for (JsonObject c : comments) {
            sum += c.get(field).getAsDouble();
        }
        return Math.round(sum / (starCount(o) + comments.size()) * 10) / 10.0;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static String str(JsonObject o, String field) {
        return o != null && o.has(field) && o.get(field).isJsonPrimitive() ? o.get(field).getAsString() : null;
    }

    private static void addOnce(List<String> list, String s) {
        if (s != null && !list.contains(s)) {
            list.add(s);
        }
    }
}
