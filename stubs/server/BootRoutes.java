/*
 * Part of the stand-in for the app's own HTTP API (see BackendServer): the routes the app calls at
 * start and for its static caches (switches, cities, ads, static texts, body parts, professionals,
 * hospitals, insurance companies, version), plus /files, the made-up images and pages the seed
 * data links to and the update package.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class BootRoutes {

    static void register(BackendServer s) {
        s.route("GET", "/native", "/switch", BootRoutes::switches);
        s.route("GET", "/native", "/cities", r -> byRank(copies(r, r.state.cities)));
        s.route("GET", "/native", "/advs", BootRoutes::advertisements);
        s.route("GET", "/native", "/static", BootRoutes::statics);
        s.route("GET", "/native", "/static/bodyparts", r -> byRank(copies(r, r.state.bodyParts)));
        s.route("GET", "/native", "/professionals/list", r -> byRank(copies(r, r.state.professionals)));
        s.route("GET", "/native", "/professionals/hospitals/list", BootRoutes::hospitalProfessionals);
        s.route("GET", "/native", "/hospitals/static/list", BootRoutes::staticHospitals);
        s.route("GET", "/native", "/insurance/static/list", r -> copies(r, r.state.insuranceCompanies));
        s.route("GET", "/native", "/static/user/insuranceItems", r -> r.user().insuranceItems);
        s.route("GET", "/native", "/android/version", BootRoutes::version);
        s.route("GET", "/files", "/:name", BootRoutes::file);
    }

    /** GET /switch?os=android: the feature flags of that platform, [SwitchConfig{name,status}]. */
    static Object switches(Req r) {
        String os = r.param("os", "android");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : r.state.switches) {
            if (os.equalsIgnoreCase(o.get("os").getAsString())) {
                list.add(o);
            }
        }
        return list;
    }

    /**
     * GET /advs?position=N[&businessId=id]: the ads of that position for the X-City city (an ad
     * without "city" shows everywhere); an ad with a businessId shows only for that business.
     */
    static Object advertisements(Req r) {
        int position = r.intParam("position", -1);
        String businessId = r.param("businessId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject ad : copies(r, r.state.advertisements)) {
            boolean cityOk = !ad.has("city") || ad.get("city").getAsString().equals(r.cityId());
            boolean businessOk = !ad.has("businessId") || ad.get("businessId").getAsString().equals(businessId);
            if (ad.get("position").getAsInt() == position && cityOk && businessOk) {
                list.add(ad);
            }
        }
        return list;
    }

    /** GET /static?name=legal|help|card: the text; without a name the contact block. */
    static Object statics(Req r) {
        String name = r.param("name");
        if (name == null) {
            JsonObject json = new JsonObject();
            json.add("contact", r.state.statics.get("contact"));
            return json;
        }
        JsonElement text = r.state.statics.get(name);
        if (text == null || !text.isJsonPrimitive()) {
            throw BackendServer.ApiException.bad("E_STATIC.NOTEXIST", "没有名为 " + name + " 的内容");
        }
        return text.getAsString();
    }

    /** GET /hospitals/static/list: the X-City city's hospitals, without their lists. */
    static Object staticHospitals(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject h : inCity(r)) {
            JsonObject o = copy(r, h);
            o.remove("departments");
            o.remove("images");
            list.add(o);
        }
        return list;
    }

    /**
     * GET /professionals/hospitals/list: for the X-City city's hospitals, which professionals
     * (each department's, and its parent) each hospital has, [HospitalProfessional].
     */
    static Object hospitalProfessionals(Req r) {
        Map<String, String> parents = new LinkedHashMap<>();
        for (JsonObject p : r.state.professionals) {
            for (JsonElement sub : p.getAsJsonArray("sub")) {
                parents.put(sub.getAsJsonObject().get("id").getAsString(), p.get("id").getAsString());
            }
        }
        Map<String, JsonObject> relations = new LinkedHashMap<>();
        for (JsonObject h : inCity(r)) {
            String hospitalId = h.get("id").getAsString();
            for (JsonElement d : h.getAsJsonArray("departments")) {
                String professionalId = d.getAsJsonObject().get("professional").getAsString();
                for (String id : new String[] {professionalId, parents.get(professionalId)}) {
                    if (id != null) {
                        JsonObject o = new JsonObject();
                        o.addProperty("_type", "HospitalProfessional");
                        o.addProperty("id", hospitalId + ":" + id);
                        o.addProperty("hospitalId", hospitalId);
                        o.addProperty("professionalId", id);
                        relations.put(hospitalId + ":" + id, o);
                    }
                }
            }
        }
        return new ArrayList<>(relations.values());
    }

    /** GET /android/version?build=N: the newest version, update=true when it is newer than N. */
    static Object version(Req r) {
        JsonObject v = copy(r, r.state.statics.getAsJsonObject("androidVersion"));
        v.addProperty("update", v.get("build").getAsInt() > r.intParam("build", Integer.MAX_VALUE));
        return v;
    }

    /**
     * GET /files/name: an uploaded file; else name.png: a plain made-up picture; name.html: a
     * short made-up page; the package /android/version names: a small placeholder archive.
     */
    static Object file(Req r) throws Exception {
        String name = r.pathParam("name");
        if (r.state.upload(name) != null) {
            return UploadRoutes.stored(r, name);
        }
        if (("/files/" + name).equals(r.state.statics.getAsJsonObject("androidVersion").get("url").getAsString())) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("placeholder.txt"));
                zip.write(("Placeholder for " + name + ", the update the backend replacement offers.").getBytes(StandardCharsets.UTF_8));
            }
            return new BackendServer.Raw("application/vnd.android.package-archive", out.toByteArray());
        }
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.9f));
            g.fillRect(0, 0, 320, 180);
            g.setColor(Color.DARK_GRAY);
            g.drawString(name.substring(0, name.length() - 4), 12, 96);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new BackendServer.Raw("image/png", out.toByteArray());
        }
        if (name.endsWith(".html")) {
            String id = name.substring(0, name.length() - 5);
            JsonObject item = State.byId(r.state.news, id);
            String title = item != null ? item.get("title").getAsString() : id;
            String text = item != null ? item.get("summary").getAsString() : "";
            String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3><p>" + text + "</p></body></html>";
            return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        throw new BackendServer.ApiException(404, "E_NOT_FOUND", name);
    }

    // ---- helpers shared by the areas ----

    /** The seeded hospitals of the X-City city. */
    static List<JsonObject> inCity(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject h : r.state.hospitals) {
            if (h.get("cityID").getAsString().equals(r.cityId())) {
                list.add(h);
            }
        }
        return list;
    }

    static List<JsonObject> byRank(List<JsonObject> list) {
        list.sort(Comparator.comparingInt(o -> o.has("rank") ? o.get("rank").getAsInt() : Integer.MAX_VALUE));
        return list;
    }

    static List<JsonObject> copies(Req r, List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) {
            out.add(copy(r, o));
        }
        return out;
    }

    /**
     * A deep copy with every server path ("/files/...") in a link field made absolute with the Host
     * the app used, so pictures load from this server whatever address it has.
     */
    static JsonObject copy(Req r, JsonObject o) {
        JsonObject c = o.deepCopy();
        absolutize(r, c);
        return c;
    }

    private static void absolutize(Req r, JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                JsonElement v = f.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/files/")) {
                    f.setValue(new JsonPrimitive(r.absolute(v.getAsString())));
                } else {
                    absolutize(r, v);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/files/")) {
                    a.set(i, new JsonPrimitive(r.absolute(v.getAsString())));
                } else {
                    absolutize(r, v);
                }
            }
        }
    }
}
