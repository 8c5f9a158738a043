package cn.valmevex.mydoctor.receiver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.InsureDetailActivity;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.ProcessHtmlUriActivity;
import cn.valmevex.mydoctor.activity.appointment.AppointmentsActivity;
import cn.valmevex.mydoctor.activity.appointment.MultiAppointmentsActivity;
import cn.valmevex.mydoctor.activity.commodity.CommodityDetailActivity;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.activity.hospital.HospitalDetailActivity;
import cn.valmevex.mydoctor.activity.insurance.InsuranceSaleDetailActivity;
import cn.valmevex.mydoctor.activity.insurance.InsuranceSaleFormActivity;
import cn.valmevex.mydoctor.activity.insurance.InsuranceSaleOrderListActivity;
import cn.valmevex.mydoctor.activity.message.MessageListActivity;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.activity.web.BrowserActivity;
import cn.valmevex.mydoctor.activity.web.NewsActivity;
import cn.valmevex.mydoctor.activity.web.WelfareShopActivity;
import cn.valmevex.mydoctor.activity.weclass.WeClassActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.config.ApiUrls;

import com.tencent.android.tpush.XGPushBaseReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What reaches the app from outside: links from web pages, the two push services' broadcasts. */
public class SystemEntriesTest extends UserTestCase {

    /** The activity the host picks for an implicit intent, from the manifest's filters. */
    private Class<? extends Activity> resolve(Intent intent) throws Exception {
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertTrue(intent.toString(), info != null);
        return Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    }

    /** The next screen started, checked to be cls with the extra idKey set to id. */
    private void started(Class<?> cls, String idKey, String id) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra(idKey));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the screen shows text, in a view or as the address its web view loaded. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof WebView && String.valueOf(shadowOf((WebView) view).getLastLoadedUrl()).contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aLinkForEachHostOpensItsScreenWithThatItem() throws Exception {
        Object[][] links = {
                {"doctor", DoctorDetailActivity.class, "doc-lin", "林示例", "doc-zhou", "周示例"},
                {"hospital", HospitalDetailActivity.class, "hos-qinglan", "青岚示例综合医院", "hos-songtao", "松涛示例儿童医院"},
                {"insurancePlan", InsureDetailActivity.class, "plan-qh-basic", "青禾示例门诊险", "plan-yf-care", "远帆示例综合医疗险"},
                {"wkt", WeClassActivity.class, "wkt-1", "wkt-1", "wkt-2", "wkt-2"},
                {"commodity", CommodityDetailActivity.class, "commodity-1", "示例基础体检套餐", "commodity-2", "示例洁牙套餐"},
                {"shop", WelfareShopActivity.class, "shop-eye", "shop-eye", "shop-gym", "shop-gym"}};
        for (Object[] link : links) {
            for (int i = 2; i < 6; i += 2) {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("native://" + link[0] + "?id=" + link[i]))
                        .addCategory(Intent.CATEGORY_BROWSABLE);
                Activity entry = Robolectric.buildActivity(resolve(view), view).setup().get();
                assertTrue(entry.isFinishing());
                Intent next = shadowOf(app).getNextStartedActivity();
                assertEquals(((Class<?>) link[1]).getName(), next.getComponent().getClassName());
                final Activity screen = Robolectric.buildActivity(((Class<?>) link[1]).asSubclass(Activity.class), next).setup().get();
                final String shown = (String) link[i + 1];
                // a lesson's screen opens the lesson's own page once it has it
                waitFor(() -> shows(screen.getWindow().getDecorView(), shown) || (shadowOf(app).peekNextStartedActivity() != null
                        && shown.equals(shadowOf(app).peekNextStartedActivity().getStringExtra("wktId"))));
                shadowOf(app).clearNextStartedActivities();
            }
        }
    }

    @Test
    public void anOpenedJPushNotificationOpensTheAppointmentsTheNewsItemOrTheMessage() throws Exception {
        quickLogin("13800138070");
        shadowOf(app).clearNextStartedActivities();
        Object[][] pushes = {
                {JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"model\":\"Appointment\",\"modelId\":\"a1\"}",
                        MultiAppointmentsActivity.class, "key_start_type", "notification"},
                {JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"category\":\"message\",\"model\":\"news\",\"modelId\":\"news-2\"}",
                        NewsActivity.class, "id", "news-2"},
                {JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"model\":\"Message\",\"modelId\":\"m1\"}",
                        MessageListActivity.class, "id", "m1"},
                {JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"model\":\"news\",\"modelId\":\"news-3\"}",
                        NewsActivity.class, "id", "news-3"}};
        // JPush adds the package as category; the host registers manifest receivers by their actions.
        for (Object[] push : pushes) {
            broadcast(new Intent((String) push[0])
                    .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "我的医生")
                    .putExtra(JPushInterface.EXTRA_EXTRA, (String) push[1]));
            started((Class<?>) push[2], (String) push[3], (String) push[4]);
        }
    }

    @Test
    public void aJPushCustomMessageOfTheWebCategoryTitlesTheBrowserWithItsText() throws Exception {
        shadowOf(app).clearNextStartedActivities();
        broadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "春季体检开始预约")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"category\":\"web\",\"url\":\"http://127.0.0.1/spring\"}"));
        started(BrowserActivity.class, "title", "春季体检开始预约");
    }

    @Test
    public void anXgClickOpensItsScreenAndATextMessageTitlesTheBrowserWithItsContent() throws Exception {
        quickLogin("13800138071");
        shadowOf(app).clearNextStartedActivities();
        Object[][] clicks = {
                {"{\"model\":\"Appointment\",\"modelId\":\"a2\"}", AppointmentsActivity.class, "a2"},
                {"{\"category\":\"message\",\"model\":\"news\",\"modelId\":\"news-1\"}", NewsActivity.class, "news-1"},
                {"{\"model\":\"Message\",\"modelId\":\"m2\"}", MessageListActivity.class, "m2"}};
        for (Object[] click : clicks) {
            broadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                    .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_NOTIFICATION_CLICKED)
                    .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, (String) click[0]));
            started((Class<?>) click[1], "id", (String) click[2]);
        }

        broadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, "我的医生")
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "春季体检开始预约")
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"category\":\"web\",\"url\":\"http://127.0.0.1/spring\"}"));
        started(BrowserActivity.class, "title", "春季体检开始预约");
    }

    @Test
    public void aSignedOutXgClickOnAnAppointmentOrARecordOpensSignIn() throws Exception {
        shadowOf(app).clearNextStartedActivities();
        for (String model : new String[]{"Appointment", "MedicalRecord"}) {
            broadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                    .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_NOTIFICATION_CLICKED)
                    .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"model\":\"" + model + "\",\"modelId\":\"x1\"}"));
            // sign-in first, with the main screen under it, and not the pushed screen
            java.util.Set<String> started = new java.util.HashSet<>();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(next.getComponent().getClassName());
            }
            assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(LoginActivity.class.getName(), MainActivity.class.getName())), started);
        }
    }

    @Test
    public void theInsuranceSaleFormOpensWithTheUsersTokenAndItsOrderShowsInMyInsuranceOrders() throws Exception {
        quickLogin("13800138072");
        InsuranceSaleDetailActivity detail = Robolectric.buildActivity(InsuranceSaleDetailActivity.class,
                new Intent(app, InsuranceSaleDetailActivity.class).putExtra("id", "insitem-care")).setup().get();
        final ViewGroup plans = (ViewGroup) detail.findViewById(R.id.fl_plan);
        waitFor(() -> plans.getChildCount() > 0);
        detail.findViewById(R.id.tv_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();

        Intent form = shadowOf(detail).getNextStartedActivity();
        assertEquals(InsuranceSaleFormActivity.class, resolve(form));
        InsuranceSaleFormActivity screen = Robolectric.buildActivity(InsuranceSaleFormActivity.class, form).setup().get();
        String url = shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
        String token = ValmevexApplication.getInstance().getCurrentUser().token;
        assertTrue(url, url.startsWith(ApiUrls.insHost + "/form/") && url.contains("insId=insitem-care")
                && url.endsWith("token=" + token));

        // the page asks for the holder; sent (to its own address, as its form has no action), it
        // goes on to native://insOrder, which opens my insurance orders with the new one
        assertTrue(fetch(url, null).contains("name=\"holderIdCard\""));
        String done = fetch(url, "holderName=%E5%BC%A0%E4%B8%89&holderIdCard=11010119900101123X&holderPhone=13800138072");
        assertTrue(done, done.contains("native://insOrder"));
        String order = done.replaceAll("(?s).*订单号：([^<]+)<.*", "$1");
        WebView web = (WebView) screen.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "native://insOrder");
        Activity orders = Robolectric.buildActivity(InsuranceSaleOrderListActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor(() -> shows(orders.getWindow().getDecorView(), "订单号：" + order));
    }

    /** What the page at url answers, as a web view asks for it: a GET, or a POST of a form's fields. */
    private static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
