/*
 * Builds an authenticated API request: each constructor fills the ":id" placeholder of the URL
 * with a user id, keeps an optional city id and sends at once, and getHeaders later assembles the
 * headers from the current user, the city, paging and device details. The three- and five-argument
 * constructors funnel into the four-argument one, so every request is sent from inside its
 * constructor.
 */
package cn.valmevex.mydoctor.framework;

import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.AppUtils;
import cn.valmevex.mydoctor.utils.DeviceUtils;
import cn.valmevex.mydoctor.utils.analytics.CityManager;

import com.chinaway.framework.swordfish.utils.SystemInfo;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;
import java.util.Map;

public class ApiRequest2 extends BaseHttpRequest {

    /**
     * Explicit city for this request; when null or empty, getHeaders falls back to the city
     * selected in CityManager.
     */
    private String cityId;

    public ApiRequest2(String url, String uid, String cityId, HttpResponseHandler handler) {
        // uid must not be null, since String.replace throws on a null replacement; the constructor
        // that passes "" simply deletes any ":id".
        super(url.replace(":id", uid), handler, 0);
        // Assigned before send() so that any header lookup made while sending already sees it.
        this.cityId = cityId;
        send();
    }

    /**
     * Sends with the selected city.
     */
    public ApiRequest2(String url, String uid, HttpResponseHandler handler) {
        this(url, uid, null, handler);
    }

    /**
     * For a path without ":id"; sends with the selected city.
     */
    public ApiRequest2(String url, RequestParams params, HttpResponseHandler handler) {
        this(url + params.toQueryString(), "", null, handler);
    }

    public ApiRequest2(String url, RequestParams params, String uid, String cityId, HttpResponseHandler handler) {
        this(url + params.toQueryString(), uid, cityId, handler);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> map = new HashMap<String, String>();

        String token = getUserToken();
        if (!StringUtils2.isNullOrEmpty(token)) {
            map.put("X-Auth-Token", token);
        }

        String selectCityId = !StringUtils2.isNullOrEmpty(cityId)?cityId:getCityId();
        if (selectCityId != null) {
            map.put("X-City", selectCityId);
        }

        if (paging != null) {
            if (paging.getCursor() != null) {
                map.put("X-Page-Cursor", paging.getCursor());
            }
            // A zero or negative count sends no X-Page-Count header.
            if (paging.getPageCount() > 0) {
                map.put("X-Page-Count", "" + paging.getPageCount());
            }
        }
        String extra = SystemInfo.getDeviceDescription(ValmevexApplication.getInstance());

        map.put("User-Agent", "Android-" + AppUtils.getVersionName(ValmevexApplication.getInstance()) + "-" + extra);
        map.put("Device-Token", DeviceUtils.getStoredDeviceId());
        map.put("Accept-Encoding", "gzip");

        return map;
    }

    private String getUserToken() {
        YGUser user = ValmevexApplication.getInstance().getCurrentUser();
        // No user yields "", which getHeaders treats as no token, so X-Auth-Token is left out.
        return user != null ? user.token : "";
    }

    private String getCityId() {
        YGCity city = CityManager.getInstance().getSelectedCity();
        return city.id;
    }
}
