/*
 * Part of the stand-in for the app's own HTTP API (see BackendServer): the routes of
 * appointments (online, phone and self-recorded bookings, cancel, failure notes, patient and time
 * changes, call records), patients, payment charges (a Ping++-shaped charge, paid when the
 * payment service's webhook says it succeeded), hospital QR scans and scan-to-pay orders, and
 * medical-package orders (the package list itself, /commodity, is in ContentRoutes).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class ApptRoutes {

    /** What users stored through these routes, one per server state. Tests read it. */
    public static class Store {
        /** UserAppointment JSON, newest last; "_owner" holds the user id. */
        public final List<JsonObject> appointments = new ArrayList<>();
        /** user id -> Patient JSON. */
        final Map<String, List<JsonObject>> patients = new LinkedHashMap<>();
        /** ScanOrder JSON, newest last; "_owner" holds the user id. */
        final List<JsonObject> scanOrders = new ArrayList<>();
        /** Orders JSON, newest last; "_owner" holds the user id. */
        final List<JsonObject> orders = new ArrayList<>();
        /** Calls the user made to a hospital or doctor from the app. */
        final List<JsonObject> records = new ArrayList<>();
        /** Charges handed out; "paid" once the webhook tells of their success. */
        final List<JsonObject> charges = new ArrayList<>();
        int nextId = 1;
    }

    private static final Map<State, Store> STORES = Collections.synchronizedMap(new WeakHashMap<>());

    public static Store store(State state) {
        synchronized (STORES) {
            return STORES.computeIfAbsent(state, s -> new Store());
        }
    }

    static void register(BackendServer s) {
        s.route("GET", "/native", "/user/appointments", ApptRoutes::appointments);
        s.route("POST", "/native", "/user/appointments", ApptRoutes::book);
        s.route("POST", "/native", "/user/appointments/record", ApptRoutes::record);
        s.route("GET", "/native", "/user/appointments/:id", r -> out(ownAppointment(r)));
        s.route("PUT", "/native", "/user/appointments/:id", ApptRoutes::updateAppointment);
        s.route("PUT", "/native", "/user/appointments/:id/cancel", ApptRoutes::cancel);
        s.route("PUT", "/native", "/user/appointments/:id/failure", ApptRoutes::failure);
        s.route("PUT", "/native", "/user/appointments/:id/patients", ApptRoutes::changePatient);
        s.route("PUT", "/native", "/user/appointments/:id/time", ApptRoutes::changeTime);
        s.route("GET", "/native", "/user/patients", ApptRoutes::patients);
        s.route("POST", "/native", "/user/patients", ApptRoutes::addPatient);
        s.route("PUT", "/native", "/user/patients/:id", ApptRoutes::updatePatient);
        s.route("DELETE", "/native", "/user/patients/:id", ApptRoutes::deletePatient);
        s.route("GET", "/native", "/user/:type/payment", ApptRoutes::payment);
        s.route("POST", null, "/pingpp/webhooks", ApptRoutes::webhook);
        s.route("GET", "/native", "/scan", ApptRoutes::scan);
        s.route("GET", "/native", "/user/scanorders", ApptRoutes::scanOrders);
        s.route("POST", "/native", "/user/scanorder", ApptRoutes::addScanOrder);
        s.route("GET", "/native", "/user/scanorder/:id", r -> out(ownScanOrder(r)));
        s.route("PUT", "/native", "/user/scanorder/:id", ApptRoutes::updateScanOrder);
        s.route("PUT", "/native", "/user/scanorder/:id/cancel", ApptRoutes::cancelScanOrder);
        s.route("POST", "/native", "/orders", ApptRoutes::addOrder);
        s.route("GET", "/native", "/orders/:id", ApptRoutes::orders);
        s.route("PUT", "/native", "/orders/:id", ApptRoutes::cancelOrder);
    }

    // ---- helpers ----

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static String now() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.ROOT).format(new Date());
    }

    private static String newId(Req r, String prefix) {
        Store st = store(r.state);
        return prefix + "-" + (st.nextId++);
    }

    private static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    private static int intOf(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsInt() : 0;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A copy without the fields only this server keeps. */
    private static JsonObject out(JsonObject o) {
        JsonObject c = o.deepCopy();
        c.remove("_owner");
        c.remove("_quotaTaken");
        return c;
    }

    private static List<JsonObject> outAll(List<JsonObject> list) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject o : list) {
            result.add(out(o));
        }
        return result;
    }

    /** The user's items, newest first. */
    private static List<JsonObject> ownedNewestFirst(List<JsonObject> all, User user) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (user.id.equals(str(all.get(i), "_owner"))) {
                list.add(all.get(i));
            }
        }
        return list;
    }

    private static JsonObject owned(List<JsonObject> all, User user, String id, String what) {
        for (JsonObject o : all) {
            if (id.equals(str(o, "id")) && user.id.equals(str(o, "_owner"))) {
                return o;
            }
        }
        throw new BackendServer.ApiException(404, "E_NOT_FOUND", what + "不存在");
    }

    /** "yyyy-MM-dd" (what the app sends) or "yyyy-MM-dd HH:mm:ss" -> the day at 00:00:00. */
    private static String day(String date) {
        if (empty(date)) {
            return null;
        }
        try {
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date.trim());
            return new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.ROOT).format(d);
        } catch (ParseException e) {
            throw BackendServer.ApiException.bad("E_APPOINTMENT.DATE.INVALID", "就诊日期格式不正确");
        }
    }

    private static JsonObject brief(String type, JsonObject source) {
        JsonObject o = new JsonObject();
        o.addProperty("_type", type);
        o.addProperty("id", str(source, "id"));
        o.addProperty("name", str(source, "name"));
        return o;
    }

    // ---- patients ----

    private static List<JsonObject> patientsOf(Req r, User user) {
        return store(r.state).patients.computeIfAbsent(user.id, k -> new ArrayList<>());
    }

    private static JsonObject patientOr400(Req r, User user, String id) {
        for (JsonObject p : patientsOf(r, user)) {
            if (id.equals(str(p, "id"))) {
                return p;
            }
        }
        throw BackendServer.ApiException.bad("E_PATIENT.NOTEXIST", "就诊人不存在");
    }

    /** The patient fields the request carries, checked: name required, ID number and phone well formed. */
    private static void applyPatient(Req r, JsonObject p) {
        String[] fields = {"name", "idCode", "phone", "gender", "birth"};
        for (String f : fields) {
            String v = r.param(f);
            if (v != null) {
                p.addProperty(f, v.trim());
            }
        }
        if (empty(str(p, "name"))) {
            throw BackendServer.ApiException.bad("E_PATIENT.NAME.EMPTY", "请填写就诊人姓名");
        }
        String idCode = str(p, "idCode");
        if (!empty(idCode) && !idCode.matches("\\d{17}[\\dXx]|\\d{15}")) {
            throw BackendServer.ApiException.bad("E_PATIENT.IDCODE.INVALID", "身份证号格式不正确");
        }
        String phone = str(p, "phone");
        if (!empty(phone) && !phone.matches("1\\d{10}")) {
            throw BackendServer.ApiException.bad("E_PATIENT.PHONE.INVALID", "手机号格式不正确");
        }
    }

    /** GET /user/patients: the user's patients, oldest first. */
    static Object patients(Req r) {
        return r.page(outAll(patientsOf(r, r.user())));
    }

    /** POST /user/patients {name,idCode,phone,gender,birth}. */
    static Object addPatient(Req r) {
        User user = r.user();
        JsonObject p = new JsonObject();
        p.addProperty("_type", "Patient");
        p.addProperty("id", newId(r, "patient"));
        applyPatient(r, p);
        p.addProperty("createdAt", now());
        patientsOf(r, user).add(p);
        return out(p);
    }

    /** PUT /user/patients/:id: changes the fields sent. */
    static Object updatePatient(Req r) {
        User user = r.user();
        JsonObject p = patientOr400(r, user, r.pathParam("id"));
        JsonObject changed = p.deepCopy();
        applyPatient(r, changed);
        for (Map.Entry<String, JsonElement> e : changed.entrySet()) {
            p.add(e.getKey(), e.getValue());
        }
        return out(p);
    }

    /** DELETE /user/patients/:id. */
    static Object deletePatient(Req r) {
        User user = r.user();
        JsonObject p = patientOr400(r, user, r.pathParam("id"));
        patientsOf(r, user).remove(p);
        return out(p);
    }

    // ---- appointments ----

    private static JsonObject ownAppointment(Req r) {
        return owned(store(r.state).appointments, r.user(), r.pathParam("id"), "预约");
    }

    private static void setPatient(Req r, User user, JsonObject a, String patientId) {
        JsonObject p = patientOr400(r, user, patientId);
        a.add("patient", out(p));
        a.addProperty("patientName", str(p, "name"));
        if (str(p, "phone") != null) {
            a.addProperty("patientPhone", str(p, "phone"));
        }
        if (str(p, "idCode") != null) {
            a.addProperty("patientIdCode", str(p, "idCode"));
        }
        if (str(p, "gender") != null) {
            a.addProperty("patientGender", str(p, "gender"));
        }
        if (str(p, "birth") != null) {
            a.addProperty("patientBirth", str(p, "birth"));
        }
    }

    /** Fills hospital, department, doctor and prices from what registerType and id name. */
    private static void setTarget(Req r, JsonObject a, String registerType, String id) {
        if (empty(id)) {
            throw BackendServer.ApiException.bad("E_APPOINTMENT.ID.EMPTY", "缺少预约对象");
        }
        a.addProperty("registerType", registerType);
        JsonObject hospital = null;
        JsonObject department = null;
        JsonObject doctor = null;
        JsonObject dd = null;
        if ("DOCTOR".equals(registerType)) {
            dd = State.byId(r.state.departmentDoctors, id);
            if (dd == null) {
                throw BackendServer.ApiException.bad("E_DEPARTMENTDOCTOR.NOTEXIST", "医生排班不存在");
            }
            hospital = State.byId(r.state.hospitals, str(dd, "hospital"));
            doctor = State.byId(r.state.doctors, str(dd, "doctor"));
            department = departmentOf(hospital, str(dd, "department"));
        } else if ("DEPARTMENT".equals(registerType)) {
            for (JsonObject h : r.state.hospitals) {
                JsonObject d = departmentOf(h, id);
                if (d != null) {
                    hospital = h;
                    department = d;
                }
            }
        } else if ("HOSPITAL".equals(registerType)) {
            hospital = State.byId(r.state.hospitals, id);
        } else {
            throw BackendServer.ApiException.bad("E_APPOINTMENT.REGISTERTYPE.INVALID", "预约类型不正确");
        }
        if (hospital == null) {
            throw BackendServer.ApiException.bad("E_HOSPITAL.NOTEXIST", "医院不存在");
        }
        JsonObject h = brief("Hospital", hospital);
        for (String f : new String[]{"phoneNumber", "address", "disclaimer", "shortName"}) {
            if (str(hospital, f) != null) {
                h.addProperty(f, str(hospital, f));
            }
        }
        a.add("hospital", h);
        a.addProperty("hospitalName", str(hospital, "name"));
        a.remove("department");
        a.remove("departmentName");
        a.remove("doctor");
        a.remove("doctorName");
        a.remove("departmentDoctor");
        if (department != null) {
            a.add("department", brief("Department", department));
            a.addProperty("departmentName", str(department, "name"));
        }
        if (doctor != null) {
            a.add("doctor", brief("Doctor", doctor));
            a.addProperty("doctorName", str(doctor, "name"));
        }
        if (dd != null) {
            a.add("departmentDoctor", HomeRoutes.departmentDoctor(r, dd));
            a.addProperty("price", intOf(dd, "price"));
            a.addProperty("ygPrice", intOf(dd, "ygPrice"));
        } else {
            a.addProperty("price", 0);
            a.addProperty("ygPrice", 0);
        }
    }

    private static JsonObject departmentOf(JsonObject hospital, String departmentId) {
        if (hospital == null || departmentId == null || !hospital.has("departments")) {
            return null;
        }
        for (JsonElement e : hospital.getAsJsonArray("departments")) {
            if (departmentId.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The slot must be one of the doctor's weekly slots (Monday = 1). */
    private static void checkSlot(JsonObject dd, String day, int time) {
        if (day == null || time <= 0) {
            return;
        }
        try {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTime(new SimpleDateFormat(TIME_FORMAT, Locale.ROOT).parse(day));
            int weekday = (c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            if (dd.has("weekdays")) {
                for (JsonElement w : dd.getAsJsonArray("weekdays")) {
                    JsonObject slot = w.getAsJsonObject();
                    if (intOf(slot, "weekday") == weekday && intOf(slot, "time") == time) {
                        return;
                    }
                }
            }
        } catch (ParseException e) {
            // day() has already checked the format.
        }
        throw BackendServer.ApiException.bad("E_APPOINTMENT.TIME.UNAVAILABLE", "该时段医生不出诊");
    }

    /** One place of the schedule's quota is taken; none left gives 400. */
    private static void takeQuota(JsonObject a, JsonObject dd) {
        if (a.has("_quotaTaken") || dd == null || !dd.has("quota")) {
            return;
        }
        int quota = intOf(dd, "quota");
        if (quota <= 0) {
            throw BackendServer.ApiException.bad("E_SCHEDULE.QUOTA.EMPTY", "号源已满，请选择其他时间");
        }
        dd.addProperty("quota", quota - 1);
        a.addProperty("_quotaTaken", str(dd, "id"));
    }

    private static void giveBackQuota(Req r, JsonObject a) {
        String ddId = str(a, "_quotaTaken");
        if (ddId != null) {
            JsonObject dd = State.byId(r.state.departmentDoctors, ddId);
            if (dd != null) {
                dd.addProperty("quota", intOf(dd, "quota") + 1);
            }
            a.remove("_quotaTaken");
        }
    }

    private static void setDateTime(Req r, JsonObject a) {
        String date = day(r.param("date"));
        int time = r.intParam("time", 0);
        if (date != null && time > 0) {
            String ddId = a.has("departmentDoctor") ? str(a.getAsJsonObject("departmentDoctor"), "id") : null;
            JsonObject dd = ddId == null ? null : State.byId(r.state.departmentDoctors, ddId);
            if (dd != null && !"MANUAL".equals(str(a, "type"))) {
                checkSlot(dd, date, time);
            }
            a.addProperty("date", date);
            a.addProperty("time", time);
        }
    }

    /**
     * GET /user/appointments: the user's appointments, newest first, paged. An unpaid online
     * booking whose 30 minutes ran out is shown cancelled and gives its place back.
     */
    static Object appointments(Req r) {
        User user = r.user();
        List<JsonObject> list = ownedNewestFirst(store(r.state).appointments, user);
        for (JsonObject a : list) {
            expireIfUnpaid(r, a);
        }
        return r.page(outAll(list));
    }

    private static void expireIfUnpaid(Req r, JsonObject a) {
        if (!"WAIT_GH_FEE".equals(str(a, "state"))) {
            return;
        }
        try {
            Date created = new SimpleDateFormat(TIME_FORMAT, Locale.ROOT).parse(str(a, "createdAt"));
            if (System.currentTimeMillis() - created.getTime() >= 30 * 60 * 1000L) {
                giveBackQuota(r, a);
            }
        } catch (ParseException ignored) {
            // createdAt is always written by now().
        }
    }

    /**
     * POST /user/appointments {registerType,appointmentType,id[,patient,date,time]}. ONLINE needs
     * a patient, a date and a slot of the doctor's schedule, and takes a place of its quota; it
     * waits for the registration fee when the doctor charges one. PHONE is created first and gets
     * its patient and time later; MANUAL records a booking made elsewhere.
     */
    static Object book(Req r) {
        User user = r.user();
        String type = r.param("appointmentType", "ONLINE");
        String registerType = r.param("registerType", "DOCTOR");
        JsonObject a = new JsonObject();
        a.addProperty("_type", "UserAppointment");
        a.addProperty("id", newId(r, "appointment"));
        a.addProperty("_owner", user.id);
        a.addProperty("type", type);
        setTarget(r, a, registerType, r.param("id"));
        a.addProperty("medicalPrice", 0);
        if (!empty(r.param("patient"))) {
            setPatient(r, user, a, r.param("patient"));
        }
        setDateTime(r, a);
        JsonObject dd = a.has("departmentDoctor")
                ? State.byId(r.state.departmentDoctors, str(a.getAsJsonObject("departmentDoctor"), "id")) : null;
        if ("ONLINE".equals(type)) {
            if (!a.has("patient")) {
                throw BackendServer.ApiException.bad("E_APPOINTMENT.PATIENT.EMPTY", "请选择就诊人");
            }
            if (!a.has("date")) {
                throw BackendServer.ApiException.bad("E_APPOINTMENT.TIME.EMPTY", "请选择就诊时间");
            }
            takeQuota(a, dd);
            a.addProperty("state", intOf(a, "ygPrice") > 0 ? "WAIT_GH_FEE" : "WAIT_DOCTOR");
        } else if ("PHONE".equals(type)) {
            a.addProperty("state", "WAIT_DOCTOR");
        } else if ("MANUAL".equals(type)) {
            a.addProperty("state", "WAIT_DOCTOR");
        } else {
            throw BackendServer.ApiException.bad("E_APPOINTMENT.TYPE.INVALID", "预约方式不正确");
        }
        a.addProperty("createdAt", now());
        store(r.state).appointments.add(a);
        return out(a);
    }

    /** PUT /user/appointments/:id {patient,date,time} (and for MANUAL registerType, modelId). */
    static Object updateAppointment(Req r) {
        User user = r.user();
        JsonObject a = ownAppointment(r);
        if (!empty(r.param("registerType")) && !empty(r.param("modelId"))) {
            setTarget(r, a, r.param("registerType"), r.param("modelId"));
        }
        if (!empty(r.param("patient"))) {
            setPatient(r, user, a, r.param("patient"));
        }
        setDateTime(r, a);
        return out(a);
    }

    /** POST /comments for an appointment (HosDocRoutes): the user rated it. */
    static void commented(Req r, String id) {
        owned(store(r.state).appointments, r.user(), id, "预约").addProperty("state", "COMMENTED");
    }

    /** PUT /user/appointments/:id/cancel: only while not yet seen by the doctor; the place is given back. */
    static Object cancel(Req r) {
        JsonObject a = ownAppointment(r);
        String state = str(a, "state");
        if (!"WAIT_GH_FEE".equals(state) && !"WAIT_DOCTOR".equals(state) && !"DOCTOR_CONFIRMED".equals(state)) {
            throw BackendServer.ApiException.bad("E_APPOINTMENT.STATE.INVALID", "当前状态不能取消预约");
        }
        giveBackQuota(r, a);
        a.addProperty("state", "USER_CANCEL");
        return out(a);
    }

    /** PUT /user/appointments/:id/failure {note}: the booking could not be made. */
    static Object failure(Req r) {
        JsonObject a = ownAppointment(r);
        String note = r.param("note");
        if (empty(note)) {
            throw BackendServer.ApiException.bad("E_APPOINTMENT.NOTE.EMPTY", "请选择预约失败的原因");
        }
        giveBackQuota(r, a);
        a.addProperty("state", "FAILED");
        a.addProperty("note", note);
        return out(a);
    }

    /** PUT /user/appointments/:id/patients {patient}. */
    static Object changePatient(Req r) {
        User user = r.user();
        JsonObject a = ownAppointment(r);
        String patient = r.param("patient");
        if (empty(patient)) {
            throw BackendServer.ApiException.bad("E_APPOINTMENT.PATIENT.EMPTY", "请选择就诊人");
        }
        setPatient(r, user, a, patient);
        return out(a);
    }

    /** PUT /user/appointments/:id/time {date,time}. */
    static Object changeTime(Req r) {
        JsonObject a = ownAppointment(r);
        if (empty(r.param("date")) || r.intParam("time", 0) <= 0) {
            throw BackendServer.ApiException.bad("E_APPOINTMENT.TIME.EMPTY", "请选择就诊时间");
        }
        setDateTime(r, a);
        return out(a);
    }

    /** POST /user/appointments/record {hospital[,department,doctor]}: the user called to book. */
    static Object record(Req r) {
        User user = r.userOrNull();
        String hospitalId = r.param("hospital");
        if (empty(hospitalId) || State.byId(r.state.hospitals, hospitalId) == null) {
            throw BackendServer.ApiException.bad("E_HOSPITAL.NOTEXIST", "医院不存在");
        }
        JsonObject rec = new JsonObject();
        rec.addProperty("_type", "AppointmentRecord");
        rec.addProperty("id", newId(r, "record"));
        rec.addProperty("hospital", hospitalId);
        if (!empty(r.param("department"))) {
            rec.addProperty("department", r.param("department"));
        }
        if (!empty(r.param("doctor"))) {
            rec.addProperty("doctor", r.param("doctor"));
        }
        if (user != null) {
            rec.addProperty("user", user.id);
        }
        rec.addProperty("createdAt", now());
        store(r.state).records.add(rec);
        return rec;
    }

    // ---- payment ----

    /**
     * GET /user/:type/payment?channel&id&amount: a Ping++-shaped charge for what is to be paid
     * (type appointment = registration fee, medical = medical fee, scan = scan order, viphuli).
     * It is not wrapped in the envelope; it stays unpaid until the webhook tells of its success.
     */
    static Object payment(Req r) {
        User user = r.user();
        String type = r.pathParam("type");
        String channel = r.required("channel");
        if (!"wx".equals(channel) && !"alipay".equals(channel)) {
            throw BackendServer.ApiException.bad("E_PAYMENT.CHANNEL.INVALID", "不支持的支付方式");
        }
        String id = r.required("id");
        int amount = r.intParam("amount", 0);
        String subject;
        if ("appointment".equals(type) || "medical".equals(type)) {
            JsonObject a = owned(store(r.state).appointments, user, id, "预约");
            String state = str(a, "state");
            if ("appointment".equals(type)) {
                if (!"WAIT_GH_FEE".equals(state)) {
                    throw BackendServer.ApiException.bad("E_PAYMENT.STATE.INVALID", "该预约无需支付挂号费");
                }
                amount = intOf(a, "ygPrice");
            } else if (amount <= 0) {
                throw BackendServer.ApiException.bad("E_PAYMENT.AMOUNT.INVALID", "支付金额有误");
            }
            subject = str(a, "hospitalName");
        } else if ("scan".equals(type)) {
            JsonObject o = owned(store(r.state).scanOrders, user, id, "订单");
            if (!"WAIT".equals(str(o, "orderStatus"))) {
                throw BackendServer.ApiException.bad("E_PAYMENT.STATE.INVALID", "该订单不能支付");
            }
            amount = intOf(o, "amount");
            subject = str(o.getAsJsonObject("hospital"), "name");
        } else if ("viphuli".equals(type)) {
            if (amount <= 0) {
                throw BackendServer.ApiException.bad("E_PAYMENT.AMOUNT.INVALID", "支付金额有误");
            }
            subject = "VIP";
        } else {
            throw new BackendServer.ApiException(404, "E_NOT_FOUND", "不支持的支付类型");
        }
        JsonObject charge = new JsonObject();
        charge.addProperty("id", "ch_" + newId(r, "charge").replace("-", ""));
        charge.addProperty("object", "charge");
        charge.addProperty("created", System.currentTimeMillis() / 1000);
        charge.addProperty("livemode", false);
        charge.addProperty("paid", false);
        charge.addProperty("refunded", false);
        charge.addProperty("app", "app_local");
        charge.addProperty("channel", channel);
        charge.addProperty("order_no", type + "_" + id);
        charge.addProperty("amount", amount);
        charge.addProperty("currency", "cny");
        charge.addProperty("subject", subject == null ? type : subject);
        charge.addProperty("body", type);
        charge.add("credential", new JsonObject());
        store(r.state).charges.add(charge);
        return new BackendServer.Raw("application/json; charset=utf-8",
                BackendServer.GSON.toJson(charge).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * POST /pingpp/webhooks {type:"charge.succeeded",data:{object:{id}}}: the payment service
     * tells that a charge handed out here was paid. The charge is marked paid and what it was for
     * moves on: a registration fee to WAIT_DOCTOR, a medical fee to MEDICAL_FEE_PAID, a scan order
     * to PAID (a viphuli charge has no order kept here).
     */
    static Object webhook(Req r) {
        JsonObject event = r.bodyObject();
        JsonObject data = event.has("data") ? event.getAsJsonObject("data") : null;
        String chargeId = data != null && data.has("object") ? str(data.getAsJsonObject("object"), "id") : null;
        if (!"charge.succeeded".equals(str(event, "type")) || chargeId == null) {
            throw BackendServer.ApiException.bad("E_WEBHOOK.INVALID", "无法识别的通知");
        }
        Store st = store(r.state);
        JsonObject charge = State.byId(st.charges, chargeId);
        if (charge == null) {
            throw new BackendServer.ApiException(404, "E_NOT_FOUND", "支付不存在");
        }
        if (!charge.get("paid").getAsBoolean()) {
            charge.addProperty("paid", true);
            charge.addProperty("time_paid", System.currentTimeMillis() / 1000);
            String type = str(charge, "body");
            String id = str(charge, "order_no").substring(type.length() + 1);
            if ("appointment".equals(type)) {
                JsonObject a = State.byId(st.appointments, id);
                if ("WAIT_GH_FEE".equals(str(a, "state"))) {
                    a.addProperty("state", "WAIT_DOCTOR");
                }
            } else if ("medical".equals(type)) {
                State.byId(st.appointments, id).addProperty("state", "MEDICAL_FEE_PAID");
            } else if ("scan".equals(type)) {
                JsonObject o = State.byId(st.scanOrders, id);
                o.addProperty("orderStatus", "PAID");
                o.addProperty("chargedAt", now());
            }
        }
        return out(charge);
    }

    // ---- scan to pay ----

    /** GET /scan?t=hospital&id=: the hospital whose QR code was scanned, when it takes online payment. */
    static Object scan(Req r) {
        String t = r.param("t", "hospital");
        String id = r.param("id");
        if (!"hospital".equals(t) || empty(id)) {
            throw BackendServer.ApiException.bad("E_SCAN.INVALID", "无法识别的二维码");
        }
        JsonObject h = State.byId(r.state.hospitals, id);
        if (h == null || !(h.has("isOnline") && h.get("isOnline").getAsBoolean())) {
            throw BackendServer.ApiException.bad("E_SCAN.INVALID", "该医院暂不支持扫码支付");
        }
        return BootRoutes.copy(r, h);
    }

    private static JsonObject ownScanOrder(Req r) {
        return owned(store(r.state).scanOrders, r.user(), r.pathParam("id"), "订单");
    }

    private static int checkedAmount(Req r) {
        int amount = r.intParam("amount", 0);
        if (amount <= 0 || amount >= 100000000) {
            throw BackendServer.ApiException.bad("E_SCANORDER.AMOUNT.INVALID", "请输入正确的金额");
        }
        return amount;
    }

    /** GET /user/scanorders: the user's scan orders, newest first, paged. */
    static Object scanOrders(Req r) {
        return r.page(outAll(ownedNewestFirst(store(r.state).scanOrders, r.user())));
    }

    /** POST /user/scanorder {hospital,amount(cents),remark}: a new order waiting for payment. */
    static Object addScanOrder(Req r) {
        User user = r.user();
        JsonObject h = State.byId(r.state.hospitals, r.param("hospital"));
        if (h == null) {
            throw BackendServer.ApiException.bad("E_HOSPITAL.NOTEXIST", "请选择医院");
        }
        JsonObject o = new JsonObject();
        o.addProperty("_type", "ScanOrder");
        o.addProperty("id", newId(r, "scanorder"));
        o.addProperty("_owner", user.id);
        JsonObject hospital = BootRoutes.copy(r, h);
        hospital.remove("departments");
        o.add("hospital", hospital);
        o.addProperty("amount", checkedAmount(r));
        o.addProperty("remark", r.param("remark", ""));
        o.addProperty("orderStatus", "WAIT");
        o.addProperty("createdAt", now());
        store(r.state).scanOrders.add(o);
        return out(o);
    }

    /** PUT /user/scanorder/:id {amount,remark}: only while it waits for payment. */
    static Object updateScanOrder(Req r) {
        JsonObject o = ownScanOrder(r);
        if (!"WAIT".equals(str(o, "orderStatus"))) {
            throw BackendServer.ApiException.bad("E_SCANORDER.STATE.INVALID", "该订单不能修改");
        }
        o.addProperty("amount", checkedAmount(r));
        if (r.param("remark") != null) {
            o.addProperty("remark", r.param("remark"));
        }
        return out(o);
    }

    /** PUT /user/scanorder/:id/cancel: only while it waits for payment. */
    static Object cancelScanOrder(Req r) {
        JsonObject o = ownScanOrder(r);
        if (!"WAIT".equals(str(o, "orderStatus"))) {
            throw BackendServer.ApiException.bad("E_SCANORDER.STATE.INVALID", "该订单不能取消");
        }
        o.addProperty("orderStatus", "CANCELED");
        return out(o);
    }

    // ---- medical packages ----

    private static List<JsonObject> commodityList() {
        return HomeRoutes.list(ContentRoutes.SEED, "commodities");
    }

    /** POST /orders {user,commodityItem,ordersInfo:[{name,phone,...}]}: a package order, submitted. */
    static Object addOrder(Req r) {
        User user = r.user();
        if (!empty(r.param("user")) && !user.id.equals(r.param("user"))) {
            throw new BackendServer.ApiException(403, "E_AUTH.FORBIDDEN", "无权为其他用户下单");
        }
        String itemId = r.required("commodityItem");
        JsonObject commodity = null;
        JsonObject item = null;
        for (JsonObject c : commodityList()) {
            if (c.has("commodityItems")) {
                for (JsonElement e : c.getAsJsonArray("commodityItems")) {
                    if (itemId.equals(str(e.getAsJsonObject(), "id"))) {
                        commodity = c;
                        item = e.getAsJsonObject();
                    }
                }
            }
        }
        if (item == null) {
            throw BackendServer.ApiException.bad("E_COMMODITY.NOTEXIST", "套餐不存在");
        }
        JsonArray info = new JsonArray();
        String infoText = r.param("ordersInfo");
        if (!empty(infoText)) {
            JsonElement parsed = JsonParser.parseString(infoText);
            if (parsed.isJsonArray()) {
                info = parsed.getAsJsonArray();
            }
        }
        if (info.size() == 0) {
            throw BackendServer.ApiException.bad("E_ORDERS.CONTACT.EMPTY", "请填写联系人信息");
        }
        JsonObject o = new JsonObject();
        o.addProperty("_type", "Orders");
        o.addProperty("id", newId(r, "order"));
        o.addProperty("_owner", user.id);
        JsonObject c = BootRoutes.copy(r, commodity);
        c.remove("commodityDesc");
        o.add("commodity", c);
        o.add("commodityItem", item.deepCopy());
        o.add("ordersInfo", info);
        o.addProperty("status", "submitted");
        o.addProperty("createdAt", now());
        store(r.state).orders.add(o);
        return out(o);
    }

    /** GET /orders/:id: with the signed-in user's id, that user's orders (newest first); else the order. */
    static Object orders(Req r) {
        User user = r.user();
        String id = r.pathParam("id");
        if (user.id.equals(id)) {
            return r.page(outAll(ownedNewestFirst(store(r.state).orders, user)));
        }
        return out(owned(store(r.state).orders, user, id, "订单"));
    }

    /** PUT /orders/:id: cancels a submitted order; answers the changed order as a one-item list. */
    static Object cancelOrder(Req r) {
        JsonObject o = owned(store(r.state).orders, r.user(), r.pathParam("id"), "订单");
        if (!"submitted".equals(str(o, "status"))) {
            throw BackendServer.ApiException.bad("E_ORDERS.STATE.INVALID", "该订单不能取消");
        }
        o.addProperty("status", "cancel");
        List<JsonObject> list = new ArrayList<>();
        list.add(out(o));
        return list;
    }
}
