/*
 * Part of the stand-in for the app's own HTTP API (see BackendServer): the routes of the insurance
 * tab (the plan list with its filters and sort, the count of the user's insurance items).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class InsuranceRoutes {

    static void register(BackendServer s) {
        s.route("GET", "/native", "/insurance/plan", InsuranceRoutes::plans);
        s.route("GET", "/native", "/user/insuranceItems/count", InsuranceRoutes::itemCount);
    }

    /**
     * GET /insurance/plan: the plans of every company, each with its company, narrowed by
     * companyId (comma list), costly (1 covers social medical insurance, 0 does not) and the
     * yearly price range minPrice..maxPrice, sorted by orderBy (price, inLimit, outLimit) with
     * desc=1 for descending; one page.
     */
    static Object plans(Req r) {
        List<String> companyIds = r.param("companyId") == null ? null : Arrays.asList(r.param("companyId").split(","));
        String costly = r.param("costly");
        Double minPrice = number(r.param("minPrice"));
        Double maxPrice = number(r.param("maxPrice"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject company : r.state.insuranceCompanies) {
            String companyId = company.get("id").getAsString();
            if (companyIds != null && !companyIds.contains(companyId)) {
                continue;
            }
            for (JsonElement e : company.getAsJsonArray("plans")) {
                JsonObject plan = BootRoutes.copy(r, e.getAsJsonObject());
                double price = plan.has("price") ? plan.get("price").getAsDouble() : 0;
                if (costly != null && !(plan.has("costly") && costly.equals(plan.get("costly").getAsString()))) {
                    continue;
                }
                if ((minPrice != null && price < minPrice) || (maxPrice != null && price > maxPrice)) {
                    continue;
                }
                JsonObject c = BootRoutes.copy(r, company);
                c.remove("plans");
                plan.add("company", c);
                list.add(plan);
            }
        }
        String orderBy = r.param("orderBy");
        if ("price".equals(orderBy) || "inLimit".equals(orderBy) || "outLimit".equals(orderBy)) {
            Comparator<JsonObject> byField = Comparator.comparingDouble(o -> o.has(orderBy) ? o.get(orderBy).getAsDouble() : 0);
            list.sort("1".equals(r.param("desc")) ? byField.reversed() : byField);
        }
        return r.page(list);
    }

    private static Double number(String text) {
        try {
            return text == null || text.trim().isEmpty() ? null : Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            throw BackendServer.ApiException.bad("E_PARAMS.INVALID", "价格格式不正确");
        }
    }

    /** GET /user/insuranceItems/count: how many insurance items the signed-in user has, {count}. */
    static Object itemCount(Req r) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("count", r.user().insuranceItems.size());
        return o;
    }
}
