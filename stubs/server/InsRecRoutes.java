/*
 * Part of the stand-in for the app's own HTTP API (see BackendServer): the routes of the user's
 * insurance items (add from a plan, upload the card, delete, the hospitals they cover), plan
 * detail, the insurance products on sale and their orders, and the user's medical records kept
 * on the server (add, list, update, delete, count).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class InsRecRoutes {

    /** The products on sale, with their plans and description tabs. */
    static final JsonObject SEED = HomeRoutes.seedObject("insrec.json");

    /** What this area keeps per server: the users' medical records and insurance orders. Tests read it. */
    public static class Store {
        /** user id -> medical records (YGMedicalRecord JSON), oldest first. */
        public final Map<String, List<JsonObject>> records = new LinkedHashMap<>();
        /** user id -> insurance orders (YGInsOrder JSON), oldest first. */
        final Map<String, List<JsonObject>> orders = new LinkedHashMap<>();
    }

    private static final Map<State, Store> STORES = Collections.synchronizedMap(new WeakHashMap<>());

    public static Store store(State state) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(state, s -> new Store());
        }
    }

    static void register(BackendServer s) {
        s.route("GET", "/native", "/insurance/plan/:id", InsRecRoutes::planWithHospitals);
        s.route("GET", "/native", "/insuranceItemHospitals", InsRecRoutes::itemHospitals);
        s.route("GET", "/call", "/app.myInsuranceItem", r -> r.page(r.user().insuranceItems));
        s.route("GET", "/call", "/app.myValidInsuranceItem", InsRecRoutes::validItems);
        s.route("GET", "/call", "/app.insurancePlanInfo", InsRecRoutes::planInfo);
        s.route("POST", "/call", "/app.myInsuranceItemInsert", InsRecRoutes::insertItem);
        s.route("POST", "/call", "/app.myInsuranceItemRenewal", InsRecRoutes::renewItem);
        s.route("POST", "/call", "/app.deleteInsuranceItem", InsRecRoutes::deleteItem);
        s.route("GET", "/native", "/insitems/list", r -> r.page(BootRoutes.copies(r, HomeRoutes.list(SEED, "insItems"))));
        s.route("GET", "/native", "/insitems/:id", InsRecRoutes::insItem);
        s.route("GET", "/files", "/insitem/:id/:tab", InsRecRoutes::insTabPage);
        s.route("GET", "/native", "/ins/orders", InsRecRoutes::orders);
        s.route("GET", "/native", "/user/medicalRecord", InsRecRoutes::records);
        s.route("POST", "/native", "/user/medicalRecord", InsRecRoutes::addRecord);
        s.route("DELETE", "/native", "/user/medicalRecord", InsRecRoutes::deleteRecords);
        s.route("DELETE", "/native", "/medicalRecords/:id", InsRecRoutes::deleteRecord);
        s.route("PUT", "/native", "/user/medicalRecord/:id", InsRecRoutes::updateRecord);
        s.route("GET", "/native", "/user/medicalRecord/count", InsRecRoutes::recordCount);
        s.route("GET", "/native", "/user/shortId/confirm", InsRecRoutes::confirmShortId);
    }

    // ---- plans ----

    /** The seeded plan with that id, with "company" set to its company (without plans), or null. */
    static JsonObject plan(Req r, String id) {
        for (JsonObject company : r.state.insuranceCompanies) {
            for (JsonElement e : company.getAsJsonArray("plans")) {
                if (id != null && id.equals(e.getAsJsonObject().get("id").getAsString())) {
                    JsonObject plan = BootRoutes.copy(r, e.getAsJsonObject());
                    JsonObject c = BootRoutes.copy(r, company);
                    c.remove("plans");
                    plan.add("company", c);
                    return plan;
                }
            }
        }
        return null;
    }

    private static JsonObject planOr404(Req r, String id) {
        JsonObject plan = plan(r, id);
        if (plan == null) {
            throw new BackendServer.ApiException(404, "E_INSURANCE_PLAN.NOTEXIST", "保险方案不存在");
        }
        return plan;
    }

    /**
     * The hospitals a plan covers in the X-City city, as {hospital, percent, floating}: those its
     * own insurancePlanHospitals name, or, for a plan with no such list, every hospital at the
     * plan's percent.
     */
    static List<JsonObject> coveredHospitals(Req r, JsonObject plan, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject h : BootRoutes.inCity(r)) {
            JsonObject covered = null;
            if (plan.has("insurancePlanHospitals")) {
                for (JsonElement e : plan.getAsJsonArray("insurancePlanHospitals")) {
                    JsonObject ph = e.getAsJsonObject();
                    if (h.get("id").getAsString().equals(ph.get("hospital").getAsString())) {
                        covered = ph;
                    }
                }
                if (covered == null) {
                    continue;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("_type", type);
            o.addProperty("id", plan.get("id").getAsString() + "-" + h.get("id").getAsString());
            JsonObject hospital = BootRoutes.copy(r, h);
            hospital.remove("departments");
            hospital.add("distance", HomeRoutes.distance(r, hospital));
            o.add("hospital", hospital);
            JsonObject source = covered != null ? covered : plan;
            o.addProperty("percent", source.has("percent") ? source.get("percent").getAsFloat() : 0f);
            o.addProperty("floating", source.has("floating") && source.get("floating").getAsBoolean());
            list.add(o);
        }
        return list;
    }

    /** GET /insurance/plan/:id (X-City): the plan with the hospitals it covers in that city. */
    static Object planWithHospitals(Req r) {
        return withHospitals(r, planOr404(r, r.pathParam("id")));
    }

    /** The plan with its insurancePlanHospitals replaced by the hospitals it covers in the X-City city. */
    private static JsonObject withHospitals(Req r, JsonObject plan) {
        JsonArray hospitals = new JsonArray();
        for (JsonObject o : coveredHospitals(r, plan, "InsurancePlanHospital")) {
            o.addProperty("insuranceId", plan.get("id").getAsString());
            hospitals.add(o);
        }
        plan.add("insurancePlanHospitals", hospitals);
        return plan;
    }

    /**
     * GET /call/app.insurancePlanInfo?insurancePlan=ID (X-City): the plan with its company, price
     * table and duties, and the hospitals it covers in that city.
     */
    static Object planInfo(Req r) {
        return withHospitals(r, planOr404(r, r.required("insurancePlan")));
    }

    // ---- the user's insurance items ----

    static String date(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    private static JsonObject itemOr404(User user, String id) {
        for (JsonObject item : user.insuranceItems) {
            if (item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        throw new BackendServer.ApiException(404, "E_INSURANCE_ITEM.NOTEXIST", "保险不存在");
    }

    /**
     * POST /call/app.myInsuranceItemInsert {plan}: a new item of the user on that plan, valid for
     * a year from today, "reviewing" until its card is uploaded.
     */
    static Object insertItem(Req r) {
        User user = r.user();
        JsonObject plan = planOr404(r, r.required("plan"));
        if (plan.has("stopSaling") && plan.get("stopSaling").getAsBoolean()) {
            throw BackendServer.ApiException.bad("E_INSURANCE_PLAN.STOPPED", "该保险方案已停售");
        }
        for (JsonObject item : user.insuranceItems) {
            if (item.get("plan").getAsString().equals(plan.get("id").getAsString())) {
                throw BackendServer.ApiException.bad("E_INSURANCE_ITEM.EXISTED", "您已添加过该保险");
            }
        }
        JsonObject company = plan.getAsJsonObject("company");
        JsonObject item = new JsonObject();
        item.addProperty("_type", "InsuranceItem");
        item.addProperty("id", r.state.nextId("insitem"));
        item.addProperty("plan", plan.get("id").getAsString());
        item.addProperty("name", plan.get("name").getAsString());
        item.addProperty("fullName", company.get("name").getAsString() + plan.get("name").getAsString());
        item.addProperty("number", "P" + r.state.randomDigits(12));
        item.addProperty("status", "reviewing");
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        item.addProperty("endDate", date(end.getTime()));
        item.add("inLimit", plan.get("inLimit"));
        item.add("outLimit", plan.get("outLimit"));
        item.add("images", new JsonArray());
        item.add("attributes", plan.get("attributes"));
        item.add("company", company);
        JsonArray plans = new JsonArray();
        plans.add(plan.deepCopy());
        item.add("plans", plans);
        user.insuranceItems.add(item);
        return item;
    }

    /**
     * POST /call/app.myInsuranceItemRenewal {phoneNumber, birthday, positiveImg, negativeImg[, item_id]}:
     * the card of that item (or, without item_id, of the user's newest item still under review).
     * With both photos, an 11-digit phone number and a birthday the card is complete and the item
     * becomes "valid".
     */
    static Object renewItem(Req r) {
        User user = r.user();
        String phone = r.required("phoneNumber").trim();
        String birthday = r.param("birthday");
        String positive = r.required("positiveImg");
        String negative = r.required("negativeImg");
        if (!phone.matches("1\\d{10}")) {
            throw BackendServer.ApiException.bad("E_PHONE.INVALID", "手机号码格式不正确");
        }
        JsonObject item = null;
        if (r.param("item_id") != null) {
            item = itemOr404(user, r.param("item_id"));
        } else {
            for (JsonObject i : user.insuranceItems) {
                if ("reviewing".equals(i.get("status").getAsString())) {
                    item = i;
                }
            }
            if (item == null) {
                throw BackendServer.ApiException.bad("E_INSURANCE_ITEM.NOTEXIST", "请先添加保险");
            }
        }
        JsonArray images = new JsonArray();
        images.add(r.absolute("/files/" + positive));
        images.add(r.absolute("/files/" + negative));
        item.add("images", images);
        item.addProperty("phoneNumber", phone);
        if (birthday != null) {
            item.addProperty("birthday", birthday);
        }
        item.addProperty("status", birthday != null && !birthday.trim().isEmpty() ? "valid" : "reviewing");
        return item;
    }

    /** POST /call/app.deleteInsuranceItem {id}: removes that item of the user; data 0 means done. */
    static Object deleteItem(Req r) {
        User user = r.user();
        JsonObject item = itemOr404(user, r.required("id"));
        user.insuranceItems.remove(item);
        return 0;
    }

    /** GET /call/app.myValidInsuranceItem: the user's items that are valid and not past their end date. */
    static Object validItems(Req r) {
        String now = date(new Date());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : r.user().insuranceItems) {
            if ("valid".equals(item.get("status").getAsString()) && item.get("endDate").getAsString().compareTo(now) > 0) {
                list.add(item);
            }
        }
        return r.page(list);
    }

    /**
     * GET /insuranceItemHospitals?insurance=ITEM&latitude&longitude (X-City): the hospitals the
     * item's plans cover in that city, as InsuranceItemHospital, nearest first when a position is
     * given.
     */
    static Object itemHospitals(Req r) {
        JsonObject item = itemOr404(r.user(), r.required("insurance"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement p : item.getAsJsonArray("plans")) {
            JsonObject plan = plan(r, p.getAsJsonObject().get("id").getAsString());
            if (plan != null) {
                list.addAll(coveredHospitals(r, plan, "InsuranceItemHospital"));
            }
        }
        list.sort(Comparator.comparingDouble(o -> {
            JsonElement d = o.getAsJsonObject("hospital").get("distance");
            return d == null || d.isJsonNull() ? Double.MAX_VALUE : d.getAsDouble();
        }));
        return list;
    }

    // ---- insurance on sale ----

    /** GET /insitems/:id: the product with its plans and tabs; each tab's page is served by this server. */
    static Object insItem(Req r) {
        String id = r.pathParam("id");
        JsonObject seeded = State.byId(HomeRoutes.list(SEED, "insItems"), id);
        if (seeded == null) {
            throw new BackendServer.ApiException(404, "E_INSITEM.NOTEXIST", "保险产品不存在");
        }
        JsonObject item = BootRoutes.copy(r, seeded);
        JsonArray tabs = item.getAsJsonArray("tabs");
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).getAsJsonObject().addProperty("url", r.absolute("/files/insitem/" + id + "/" + i));
        }
        return item;
    }

    /** GET /files/insitem/:id/:tab: the page of one description tab of a product. */
    static Object insTabPage(Req r) {
        JsonObject item = State.byId(HomeRoutes.list(SEED, "insItems"), r.pathParam("id"));
        JsonArray tabs = item == null ? new JsonArray() : item.getAsJsonArray("tabs");
        int index;
        try {
            index = Integer.parseInt(r.pathParam("tab"));
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= tabs.size()) {
            throw new BackendServer.ApiException(404, "E_NOT_FOUND", r.path);
        }
        JsonObject tab = tabs.get(index).getAsJsonObject();
        String html = "<html><head><meta charset=\"utf-8\"><title>" + tab.get("text").getAsString() + "</title></head><body><h3>"
                + tab.get("text").getAsString() + "</h3><p>" + tab.get("content").getAsString() + "</p></body></html>";
        return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** GET /ins/orders: the signed-in user's insurance orders, newest first, one page. */
    static Object orders(Req r) {
        User user = r.user();
        Store store = store(r.state);
        List<JsonObject> list;
        synchronized (store) {
            list = new ArrayList<>(store.orders.getOrDefault(user.id, Collections.emptyList()));
        }
        Collections.reverse(list);
        return r.page(list);
    }

    // ---- medical records ----

    private static List<JsonObject> recordsOf(Store store, User user) {
        return store.records.computeIfAbsent(user.id, k -> new ArrayList<>());
    }

    private static final String[] RECORD_FIELDS = {"patient", "date", "hospitalName", "hospital", "medicalRecordId",
            "departmentName", "diseaseName", "fee", "desc", "items", "synchronousDate"};

    private static void takeRecordFields(Req r, JsonObject record) {
        JsonObject body = r.bodyObject();
        for (String f : RECORD_FIELDS) {
            if (body.has(f) && !body.get(f).isJsonNull()) {
                record.add(f, body.get(f).deepCopy());
            }
        }
        if (body.has("isPending") && !body.get("isPending").isJsonNull()) {
            record.addProperty("isPending", body.get("isPending").getAsBoolean());
        }
    }

    /**
     * The record with each of its items' photos given as an address on this server: a key the
     * app uploaded ("media-record/x.png") is served at /files/<key>, the stand-in for the storage's
     * download host.
     */
    private static JsonObject withPhotoUrls(Req r, JsonObject record) {
        if (record.has("items") && record.get("items").isJsonArray()) {
            for (JsonElement item : record.getAsJsonArray("items")) {
                JsonArray images = item.isJsonObject() && item.getAsJsonObject().has("images")
                        ? item.getAsJsonObject().getAsJsonArray("images") : new JsonArray();
                for (int i = 0; i < images.size(); i++) {
                    String image = images.get(i).getAsString();
                    if (!image.contains("://")) {
                        images.set(i, new JsonPrimitive(r.absolute("/files/" + image)));
                    }
                }
            }
        }
        return record;
    }

    /**
     * GET /user/medicalRecord[?isPending=true|false]: the user's records (those with that pending
     * flag when it is given), newest first, one page, their photos as addresses on this server.
     */
    static Object records(Req r) {
        User user = r.user();
        String pending = r.param("isPending");
        Store store = store(r.state);
        List<JsonObject> list = new ArrayList<>();
        synchronized (store) {
            for (JsonObject record : recordsOf(store, user)) {
                if (pending == null || pending.equals(record.get("isPending").getAsString())) {
                    list.add(withPhotoUrls(r, record.deepCopy()));
                }
            }
        }
        Collections.reverse(list);
        return r.page(list);
    }

    /**
     * POST /user/medicalRecord {patient, date, hospitalName, hospital, medicalRecordId, isPending,
     * departmentName, diseaseName, fee, desc, items, synchronousDate}: stores a record of the user;
     * a record the app already stored under the same medicalRecordId is replaced.
     */
    static Object addRecord(Req r) {
        User user = r.user();
        if (r.param("diseaseName") == null && r.param("medicalRecordId") == null) {
            throw BackendServer.ApiException.bad("E_PARAMS.REQUIRED", "缺少病历内容");
        }
        Store store = store(r.state);
        synchronized (store) {
            List<JsonObject> list = recordsOf(store, user);
            String localId = r.param("medicalRecordId");
            if (localId != null) {
                for (Iterator<JsonObject> it = list.iterator(); it.hasNext(); ) {
                    JsonObject old = it.next();
                    if (old.has("medicalRecordId") && localId.equals(old.get("medicalRecordId").getAsString())) {
                        it.remove();
                    }
                }
            }
            JsonObject record = new JsonObject();
            record.addProperty("_type", "MedicalRecord");
            record.addProperty("id", r.state.nextId("record"));
            record.addProperty("userId", user.id);
            record.addProperty("isPending", false);
            takeRecordFields(r, record);
            record.addProperty("createdAt", date(new Date()));
            list.add(record);
            return record.deepCopy();
        }
    }

    /** PUT /user/medicalRecord/:id {isPending, ... the record's fields}: changes that record of the user. */
    static Object updateRecord(Req r) {
        User user = r.user();
        Store store = store(r.state);
        synchronized (store) {
            for (JsonObject record : recordsOf(store, user)) {
                if (record.get("id").getAsString().equals(r.pathParam("id"))) {
                    takeRecordFields(r, record);
                    return record.deepCopy();
                }
            }
        }
        throw new BackendServer.ApiException(404, "E_MEDICAL_RECORD.NOTEXIST", "病历不存在");
    }

    /** DELETE /medicalRecords/:id: removes that record of the user. */
    static Object deleteRecord(Req r) {
        User user = r.user();
        Store store = store(r.state);
        synchronized (store) {
            for (Iterator<JsonObject> it = recordsOf(store, user).iterator(); it.hasNext(); ) {
                JsonObject record = it.next();
                if (record.get("id").getAsString().equals(r.pathParam("id"))) {
                    it.remove();
                    return record;
                }
            }
        }
        throw new BackendServer.ApiException(404, "E_MEDICAL_RECORD.NOTEXIST", "病历不存在");
    }

    /** DELETE /user/medicalRecord[?isPending=true|false]: removes the user's records (with that flag); {count} removed. */
    static Object deleteRecords(Req r) {
        User user = r.user();
        String pending = r.param("isPending");
        int removed = 0;
        Store store = store(r.state);
        synchronized (store) {
            for (Iterator<JsonObject> it = recordsOf(store, user).iterator(); it.hasNext(); ) {
                JsonObject record = it.next();
                if (pending == null || pending.equals(record.get("isPending").getAsString())) {
                    it.remove();
                    removed++;
                }
            }
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("count", removed);
        return o;
    }

    /** GET /user/medicalRecord/count: {counts}, how many records were added on the server and not yet taken by the app. */
    static Object recordCount(Req r) {
        User user = r.user();
        int counts = 0;
        Store store = store(r.state);
        synchronized (store) {
            for (JsonObject record : recordsOf(store, user)) {
                if (record.get("isPending").getAsBoolean()) {
                    counts++;
                }
            }
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("counts", counts);
        return o;
    }

    /** GET /user/shortId/confirm: {shortId, confirmed}; the user's short id is the address records can be sent to. */
    static Object confirmShortId(Req r) {
        User user = r.user();
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("shortId", user.shortId);
        o.put("confirmed", true);
        return o;
    }
}
