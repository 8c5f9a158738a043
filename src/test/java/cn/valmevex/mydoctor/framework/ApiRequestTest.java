package cn.valmevex.mydoctor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.analytics.CityManager;

public class ApiRequestTest extends AppTestCase {

    @Test
    public void getRequestParsesTheEntitiesAndSendsTheCityAndTokenHeaders() throws Exception {
        YGCity shanghai = CityManager.createBeijing();
        shanghai.id = "@RB9bg";
        CityManager.getInstance().setSelectedCity(shanghai);
        YGUser user = new YGUser();
        user.id = "u-1";
        user.token = "token-1";
        ValmevexApplication.getInstance().saveUser(user);

        final List<YGCity> cities = new ArrayList<>();
        new ApiRequest<List<YGCity>>("/cities", new RequestParams(), new HttpResponseHandler<List<YGCity>>() {
            @Override
            public void handleData(List<YGCity> data) {
                cities.addAll(data);
            }
        });
        waitFor(() -> !cities.isEmpty());

        assertEquals(server.state().cities.size(), cities.size());
        assertEquals("北京", cities.get(0).name);
        assertEquals("@RB9bg", server.state().lastRequest("/cities").header("X-City"));
        assertEquals("token-1", server.state().lastRequest("/cities").header("X-Auth-Token"));
    }

    @Test
    public void aBadRequestReachesTheErrorPathWithTheServersMessage() throws Exception {
        final ApiError[] error = {null};
        final boolean[] handled = {false};
        Map<String, Object> body = new HashMap<>();
        body.put("login", "13900000000");
        body.put("password", "wrong");
        new ApiRequest3("/auth/local/signin", new RequestParams(), body, new HttpResponseHandler<YGUser>() {
            @Override
            public void handleData(YGUser user) {
                handled[0] = true;
            }

            @Override
            public void showServerErrorMessage(ApiError apiError) {
                error[0] = apiError;
            }
        });
        waitFor(() -> error[0] != null);

        assertEquals("E_USER.USER.NOTEXIST", error[0].getCode());
        assertEquals("账号不存在", error[0].message);
        assertFalse(handled[0]);
    }
}
