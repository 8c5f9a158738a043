package cn.valmevex.mydoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.utils.SpUtils;

public class ChangeHostActivityTest extends AppTestCase {

    @Test
    public void theTypedHostReceivesTheNextRequest() throws Exception {
        SpUtils.putString(app, "yg_config", "api_host_key", "");
        ApiUrls.isProduction = true;
        ApiUrls.init();
        assertTrue(ApiUrls.nativeUrl.startsWith("https://"));

        ActivityController<ChangeHostActivity> controller =
                Robolectric.buildActivity(ChangeHostActivity.class, new Intent(app, ChangeHostActivity.class)).setup();
        ChangeHostActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.et_host)).setText(" " + server.address() + " ");
        activity.findViewById(R.id.right_lbl).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(server.address(), SpUtils.getString2(app, "yg_config", "api_host_key", null));

        final List<YGCity> cities = new ArrayList<>();
        new ApiRequest<List<YGCity>>("/cities", new RequestParams(), new HttpResponseHandler<List<YGCity>>() {
            @Override
            public void handleData(List<YGCity> data) {
                cities.addAll(data);
            }
        });
        waitFor(() -> !cities.isEmpty());
        assertEquals(ApiUrls.nativeUrl, server.address() + "/native");
        assertEquals(server.address().replace("http://", ""), server.state().lastRequest("/cities").host);
    }
}
