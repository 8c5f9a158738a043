/*
 * Stands in for the insurer's policy form page (ApiUrls.insHost + a product plan's formUrl), which
 * can't be had: a plain page that asks for the holder's name, ID card number and phone number,
 * stores an insurance order of the product's plan for the user of the page's token (listed by
 * /ins/orders) and ends at native://insOrder, which the app's form screen turns into its order list.
 * The order is stored unpaid.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

class InsFormRoutes {

    static void register(BackendServer s) {
        s.route("GET", null, "/form/:plan", r -> page(form(r, null)));
        s.route("POST", null, "/form/:plan", InsFormRoutes::submit);
    }

    /** What the form is for: the product, its plan and the count, taken from the page's address. */
    private static class Sale {
        JsonObject item;
        JsonObject plan;
        int count;
    }

    /**
     * The product insId whose plan is the :plan of the path (and the plan parameter), on sale,
     * with a count from 1 to what is left; otherwise 404 or 400.
     */
    private static Sale sale(Req r) {
        Sale sale = new Sale();
        sale.item = State.byId(HomeRoutes.list(InsRecRoutes.SEED, "insItems"), r.required("insId"));
        if (sale.item == null) {
            throw new BackendServer.ApiException(404, "E_INSITEM.NOTEXIST", "保险产品不存在");
        }
        for (JsonElement e : sale.item.getAsJsonArray("plan")) {
            String id = e.getAsJsonObject().get("id").getAsString();
            if (id.equals(r.pathParam("plan")) && id.equals(r.param("plan", id))) {
                sale.plan = e.getAsJsonObject();
            }
        }
        if (sale.plan == null) {
            throw new BackendServer.ApiException(404, "E_INSPLAN.NOTEXIST", "保险计划不存在");
        }
        if (!"SELL".equals(sale.item.get("status").getAsString())) {
            throw BackendServer.ApiException.bad("E_INSITEM.STOPPED", "该产品已停售");
        }
        sale.count = r.intParam("count", 1);
        if (sale.count < 1 || sale.count > sale.item.get("count").getAsInt()) {
            throw BackendServer.ApiException.bad("E_PARAMS.INVALID", "投保份数不正确");
        }
        return sale;
    }

    /** The form of the page's sale, with the holder's fields as sent and an error line when given. */
    private static String form(Req r, String error) {
        Sale sale = sale(r);
        if (r.state.userByToken(r.param("token")) == null) {
            throw new BackendServer.ApiException(401, "E_AUTH.TOKEN.INVALID", "请先登录");
        }
        return "<h3>" + ContentRoutes.escape(sale.item.get("title").getAsString()) + " · " + ContentRoutes.escape(sale.plan.get("title").getAsString())
                + " × " + sale.count + "</h3>"
                + (error == null ? "" : "<p style=\"color:red\">" + ContentRoutes.escape(error) + "</p>")
                // no action: the form is sent to this page's own address, its query included
                + "<form method=\"post\">"
                + field(r, "投保人姓名", "holderName") + field(r, "身份证号", "holderIdCard") + field(r, "手机号码", "holderPhone")
                + "<p><button type=\"submit\">提交投保</button></p></form>";
    }

    private static String field(Req r, String label, String name) {
        return "<p><label>" + label + " <input name=\"" + name + "\" value=\"" + ContentRoutes.escape(r.param(name, "")) + "\"></label></p>";
    }

    /**
     * POST /form/:plan?insId&plan&count&token {holderName, holderIdCard, holderPhone}: an order of
     * the token's user, then a page that goes on to native://insOrder; a holder field that does not
     * check out shows the form again with what is wrong.
     */
    static Object submit(Req r) {
        // the page's form sends its fields as a query in the body
        r.putPairs(r.bodyText);
        Sale sale = sale(r);
        User user = r.state.userByToken(r.param("token"));
        if (user == null) {
            throw new BackendServer.ApiException(401, "E_AUTH.TOKEN.INVALID", "请先登录");
        }
        String name = r.param("holderName", "").trim();
        String idCard = r.param("holderIdCard", "").trim();
        String phone = r.param("holderPhone", "").trim();
        if (name.isEmpty()) {
            return page(form(r, "请填写投保人姓名"));
        }
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return page(form(r, "身份证号格式不正确"));
        }
        if (!phone.matches("1\\d{10}")) {
            return page(form(r, "手机号码格式不正确"));
        }
        JsonObject order = new JsonObject();
        order.addProperty("_type", "InsOrder");
        order.addProperty("id", r.state.nextId("insorder"));
        order.addProperty("insId", sale.item.get("id").getAsString());
        order.addProperty("title", sale.item.get("title").getAsString());
        order.addProperty("plan", sale.plan.get("id").getAsString());
        order.addProperty("planTitle", sale.plan.get("title").getAsString());
        order.addProperty("count", sale.count);
        order.addProperty("price", sale.plan.get("price").getAsInt() * sale.count);
        order.addProperty("holderName", name);
        order.addProperty("holderIdCard", idCard);
        order.addProperty("holderPhone", phone);
        order.addProperty("status", "unpaid");
        order.addProperty("createdAt", InsRecRoutes.date(new Date()));
        InsRecRoutes.Store store = InsRecRoutes.store(r.state);
        synchronized (store) {
            store.orders.computeIfAbsent(user.id, k -> new ArrayList<>()).add(order);
        }
        return page("<p>投保信息已提交，订单号：" + ContentRoutes.escape(order.get("id").getAsString()) + "</p>"
                + "<p><a href=\"native://insOrder\">查看我的保险订单</a></p>"
                + "<script>location.href = 'native://insOrder';</script>");
    }

    private static BackendServer.Raw page(String body) {
        String html = "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>投保人信息</title></head><body>" + body + "</body></html>";
        return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
