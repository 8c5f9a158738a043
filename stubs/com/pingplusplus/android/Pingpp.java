// Stand-in for Ping++ payments (not served): pays nothing; the activity gets "cancel" back unless a
// test sets the answer. On a "success" a test set, it first does what Ping++'s webhook does: it
// tells the app's server (the host the app is pointed at, ApiUrls.storedHost) that the charge
// succeeded.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.valmevex.mydoctor.config.ApiUrls;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 1;

    private static String testResult = "cancel";

    /** Test hook: the pay_result handed back by later payments ("cancel" unless a test sets it). */
    public static void setTestResult(String result) {
        testResult = result;
    }

    /**
     * Starts nothing; posts the result to the activity's onActivityResult on the main looper. A
     * success is first sent to the server's webhook, off the main thread.
     */
    public static void createPayment(final Activity activity, final String charge) {
        final String result = testResult;
        final Handler main = new Handler(Looper.getMainLooper());
        final Runnable answer = new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", result);
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(activity, REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        if (!"success".equals(result)) {
            main.post(answer);
            return;
        }
        final String host = ApiUrls.storedHost();
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifySucceeded(host, charge);
                main.post(answer);
            }
        }).start();
    }

    /** POST {host}/pingpp/webhooks with a charge.succeeded event of the charge, marked paid. */
    private static void notifySucceeded(String host, String charge) {
        if (host == null) {
            return;
        }
        try {
            JSONObject paid = new JSONObject(charge);
            paid.put("paid", true);
            paid.put("time_paid", System.currentTimeMillis() / 1000);
            JSONObject event = new JSONObject();
            event.put("object", "event");
            event.put("type", "charge.succeeded");
            event.put("data", new JSONObject().put("object", paid));
            HttpURLConnection connection = (HttpURLConnection) new URL(host + "/pingpp/webhooks").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(event.toString().getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
