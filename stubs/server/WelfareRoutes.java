/*
 * Part of the stand-in for the app's own HTTP API (see BackendServer): the routes of the welfare
 * tab (member card, shop categories and shops, the user's redeem coupons).
 */
package server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

class WelfareRoutes {

    /** The welfare seed: shop categories, shops, and the coupons a new card brings. */
    static final JsonObject SEED = HomeRoutes.seedObject("welfare.json");

    /** What the users of one server own: member cards and coupons, by user id. */
    static class Data {
        final Map<String, JsonObject> cards = new LinkedHashMap<>();
        final Map<String, List<JsonObject>> redeems = new LinkedHashMap<>();
    }

    private static final Map<State, Data> DATA = new WeakHashMap<>();

    static synchronized Data data(State state) {
        return DATA.computeIfAbsent(state, s -> new Data());
    }

    static void register(BackendServer s) {
        s.route("GET", "/native", "/card", WelfareRoutes::card);
        s.route("POST", "/native", "/card", WelfareRoutes::applyCard);
        s.route("GET", "/native", "/shopCategories", WelfareRoutes::categories);
        s.route("GET", "/native", "/shops", WelfareRoutes::shops);
        s.route("GET", "/native", "/shops/search", WelfareRoutes::shops);
        s.route("GET", "/native", "/shops/:id", WelfareRoutes::shop);
        s.route("GET", "/native", "/redeems", WelfareRoutes::redeems);
        s.route("PUT", "/native", "/redeems/:id", WelfareRoutes::readRedeem);
    }

    /** The member card of the signed-in user, for tests. */
    public static JsonObject cardOf(State state, String userId) {
        return data(state).cards.get(userId);
    }

    /** GET /card: the signed-in user's member card; no data when the user has none. */
    static Object card(Req r) {
        return data(r.state).cards.get(r.user().id);
    }

    /**
     * POST /card {fullName, birthday, gender, phoneNumber}: applies for the member card. The card
     * gets a 16-digit number and brings the coupons the seed marks onCard. A user has one card.
     */
    static Object applyCard(Req r) {
        User user = r.user();
        Data data = data(r.state);
        if (data.cards.containsKey(user.id)) {
            throw BackendServer.ApiException.bad("E_CARD.EXISTED", "您已申领过会员卡");
        }
        String fullName = r.required("fullName");
        JsonObject card = new JsonObject();
        card.addProperty("_type", "Card");
        card.addProperty("id", r.state.nextId("card"));
        card.addProperty("fullName", fullName);
        card.addProperty("displayNumber", "8800" + String.format(Locale.US, "%06d", Integer.parseInt(user.shortId)) + r.state.randomDigits(6));
        card.addProperty("legacy", false);
        card.addProperty("createdAt", format(new Date()));
        data.cards.put(user.id, card);
        for (JsonObject template : HomeRoutes.list(SEED, "redeems")) {
            if (template.has("onCard") && template.get("onCard").getAsBoolean()) {
                grantRedeem(r, user, template);
            }
        }
        r.state.log("card " + card.get("displayNumber").getAsString() + " for " + user.id);
        return card;
    }

    private static void grantRedeem(Req r, User user, JsonObject template) {
        Date start = new Date();
        Calendar expires = Calendar.getInstance();
        expires.setTime(start);
        expires.add(Calendar.DAY_OF_MONTH, template.get("validDays").getAsInt());
        JsonObject redeem = BootRoutes.copy(r, template);
        redeem.remove("validDays");
        redeem.remove("onCard");
        redeem.addProperty("startDate", format(start));
        redeem.addProperty("expires", format(expires.getTime()));
        JsonObject userRedeem = new JsonObject();
        userRedeem.addProperty("_type", "UserRedeem");
        userRedeem.addProperty("id", r.state.nextId("redeem"));
        userRedeem.addProperty("read", false);
        userRedeem.addProperty("displayNumber", r.state.randomDigits(4) + " " + r.state.randomDigits(4) + " " + r.state.randomDigits(4));
        userRedeem.add("redeem", redeem);
        data(r.state).redeems.computeIfAbsent(user.id, k -> new ArrayList<>()).add(userRedeem);
    }

    /** GET /shopCategories: the shop categories, by rank. */
    static Object categories(Req r) {
        return BootRoutes.byRank(BootRoutes.copies(r, HomeRoutes.list(SEED, "categories")));
    }

    /**
     * GET /shops?category=id and /shops/search?name=text: the shops of that category, or whose
     * name holds that text, shown everywhere or in the X-City city.
     */
    static Object shops(Req r) {
        String category = r.param("category");
        String name = r.param("name");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject shop : HomeRoutes.list(SEED, "shops")) {
            boolean cityOk = !shop.has("city") || shop.get("city").getAsString().equals(r.cityId());
            boolean categoryOk = category == null || category.equals(shop.get("category").getAsString());
            boolean nameOk = name == null || shop.get("name").getAsString().contains(name);
            if (cityOk && categoryOk && nameOk) {
                list.add(BootRoutes.copy(r, shop));
            }
        }
        return r.page(BootRoutes.byRank(list));
    }

    /** GET /shops/:id: one shop. */
    static Object shop(Req r) {
        JsonObject shop = State.byId(HomeRoutes.list(SEED, "shops"), r.pathParam("id"));
        if (shop == null) {
            throw new BackendServer.ApiException(404, "E_SHOP.NOTEXIST", "商家不存在");
        }
        return BootRoutes.copy(r, shop);
    }

    /**
     * GET /redeems?expired=0|1: the signed-in user's coupons still valid (0, the default) or
     * expired (1), one page.
     */
    static Object redeems(Req r) {
        boolean expired = "1".equals(r.param("expired"));
        String now = format(new Date());
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject userRedeem : data(r.state).redeems.getOrDefault(r.user().id, new ArrayList<>())) {
            String expires = userRedeem.getAsJsonObject("redeem").get("expires").getAsString();
            if ((expires.compareTo(now) < 0) == expired) {
                list.add(userRedeem);
            }
        }
        return r.page(list);
    }

    /** PUT /redeems/:id: marks the signed-in user's coupon read. */
    static Object readRedeem(Req r) {
        for (JsonObject userRedeem : data(r.state).redeems.getOrDefault(r.user().id, new ArrayList<>())) {
            if (userRedeem.get("id").getAsString().equals(r.pathParam("id"))) {
                userRedeem.addProperty("read", true);
                return userRedeem;
            }
        }
        throw new BackendServer.ApiException(404, "E_REDEEM.NOTEXIST", "兑换券不存在");
    }

    static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
