/*
 * Receives JPush broadcasts and turns them into app navigation. onReceive logs each intent with
 * its extras and then routes by action: custom messages go to handleMessage, opened notifications
 * go to openNotification, and the other recognized actions are only logged. Both handlers parse
 * the JSON extra and branch on its category field (web, update, message, or none). For the message
 * category, or when there is no category, dispatchNotification or dispatchMessage then branch on
 * the model field to pick a screen, and most of those screens first pass through ensureLoggedIn.
 * When the app is not running, started intents carry a type extra set to
 * StringKeys.notificationType, and parse failures or unknown values fall back to MainActivity or
 * to the messageReceivedAction broadcast.
 */
package cn.valmevex.mydoctor.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.InsureDetailActivity;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.MyInsuranceActivity;
import cn.valmevex.mydoctor.activity.appointment.AppointmentDetailActivity;
import cn.valmevex.mydoctor.activity.appointment.MultiAppointmentsActivity;
import cn.valmevex.mydoctor.activity.medicalrecord.MedicalRecordActivity;
import cn.valmevex.mydoctor.activity.message.MessageListActivity;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.activity.web.BrowserActivity;
import cn.valmevex.mydoctor.activity.web.NewsActivity;
import cn.valmevex.mydoctor.activity.weclass.WeClassDetailActivity;
import cn.valmevex.mydoctor.activity.weclass.WeClassMediaActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.constants.StringKeys;
import cn.valmevex.mydoctor.model.YGWkt;
import cn.valmevex.mydoctor.utils.DeviceUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.utils.NotificationUtil;
import cn.valmevex.mydoctor.utils.UpdateManager;
import cn.valmevex.mydoctor.utils.ActivityHelper;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushMessageReceiver extends BroadcastReceiver {
    /**
     * Entry point for every JPush action registered for this receiver. Only the message-received
     * and notification-opened actions lead to navigation; the other matched actions just write a
     * log line.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // One extras bundle is read here and shared by every branch below; formatExtras walks all
        // of its keys for the log line.
        Bundle bundle = intent.getExtras();
        LogUtils.warn("JPush", "[JPushMessageReceiver] onReceive - " + intent.getAction() + ", extras: "
                + formatExtras(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            // The registration id is only logged here; nothing in this class stores or forwards
            // it.
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtils.warn("JPush", "[JPushMessageReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.warn("JPush", "[JPushMessageReceiver] 接收到推送下来的自定义消息: "
                    + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            // Custom messages are not shown by JPush itself, so handleMessage decides whether to
            // open a screen, post a local notification or broadcast.
            handleMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.warn("JPush", "[JPushMessageReceiver] 接收到推送下来的通知");

            // Bundle.getInt yields 0 when the notification id key is absent, so a missing id is
            // logged as 0.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtils.warn("JPush", "[JPushMessageReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtils.warn("JPush", "[JPushMessageReceiver] 用户点击打开了通知");

            // Tapping a notification leads to openNotification, which starts activities directly
            // instead of posting another notification.
            openNotification(context, bundle);

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtils.warn("JPush", "[JPushMessageReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // The connection flag is read from the intent with a default of false, so a missing
            // extra is reported as disconnected.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtils.warn("JPush", "[JPushMessageReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            LogUtils.warn("JPush", "[JPushMessageReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Handles a custom (non-displayed) message. A web category opens the browser using the message
     * text as its title. An update category either runs the update check or starts MainActivity. A
     * message category, or no category at all, is passed to dispatchNotification. An unknown
     * category, unparsable JSON or an empty extra only sends the messageReceivedAction broadcast.
     */
    private void handleMessage(Context context, Bundle bundle) {
        // Both handlers return early on a null context or bundle, before any JSON is parsed or any
        // activity is started.
        if (context == null || bundle == null) {
            return;
        }

        // Custom messages may lack a notification title, which is why an empty title is replaced
        // with the notification_title string resource just below.
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        // This id is later handed to JPushInterface.clearNotificationById in dispatchNotification;
        // it is 0 when the extra is missing.
        int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

        if (TextUtils.isEmpty(title)) {
            title = context.getResources().getString(R.string.notification_title);
        }

        if (!StringUtils2.isNullOrEmpty((CharSequence) extra)) {
            try {
                // A non-object or malformed extra throws JSONException here, which lands in the
                // catch below and becomes a plain messageReceivedAction broadcast.
                JSONObject jsonObject = new JSONObject(extra);
                if (jsonObject.has(StringKeys.categoryKey)) {
                    String category = jsonObject.getString(StringKeys.categoryKey);
                    // For web pushes the message text, not the title, becomes the browser title;
                    // openNotification passes the notification title instead.
                    if (category.equals(StringKeys.webKey)) {
                        if (jsonObject.has(StringKeys.urlKey)) {
                            String url = jsonObject.getString(StringKeys.urlKey);
                            openBrowser(context, message, url);
                        } else {
                            openMainActivity(context);
                        }
                    } else if (category.equals(StringKeys.updateKey)) {
                        // When the app is in the foreground, showAlertDialog runs the update check
                        // against the current activity; otherwise only MainActivity is started,
                        // and no update check is made from here.
                        if (DeviceUtils.isAppRunning(context)) {
                            showAlertDialog();
                        } else {
                            Intent i = new Intent(context, MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    } else if (category.equals(StringKeys.messageKey)) {
                        // Both an explicit message category and a missing category go to
                        // dispatchNotification with the same arguments.
                        dispatchNotification(jsonObject, context, title, message, notificationId);
                    } else {
                        // The broadcast carries the title under messageTypeKey, so any in-app
                        // listener for messageReceivedAction can react without a screen being
                        // opened.
                        Intent intent = new Intent(StringKeys.messageReceivedAction);
                        intent.putExtra(StringKeys.messageTypeKey, title);
                        context.sendBroadcast(intent);
                    }
                } else {
                    dispatchNotification(jsonObject, context, title, message, notificationId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Intent intent = new Intent(StringKeys.messageReceivedAction);
                intent.putExtra(StringKeys.messageTypeKey, title);
                context.sendBroadcast(intent);
            }
        } else {
            Intent intent = new Intent(StringKeys.messageReceivedAction);
            intent.putExtra(StringKeys.messageTypeKey, title);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Mirrors handleMessage for a notification the user opened, but it routes messages through
     * dispatchMessage, which starts screens directly. Unknown categories, empty extras and any
     * exception fall back to MainActivity rather than to a broadcast.
     */
    private void openNotification(Context context, Bundle bundle) {
        if (context == null || bundle == null) {
            return;
        }

        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                if (jsonObject.has(StringKeys.categoryKey)) {
                    String category = jsonObject.getString(StringKeys.categoryKey);
                    if (category.equals(StringKeys.webKey)) {
                        if (jsonObject.has(StringKeys.urlKey)) {
                            String url = jsonObject.getString(StringKeys.urlKey);
                            // Here the notification title, not a message body, is used as the
                            // browser title.
                            openBrowser(context, title, url);
                        } else {
                            openMainActivity(context);
                        }
                    } else if (category.equals(StringKeys.updateKey)) {
                            if (DeviceUtils.isAppRunning(context)) {
                                showAlertDialog();
                            } else {
                                Intent i = new Intent(context, MainActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                            }
                    } else if (category.equals(StringKeys.messageKey)) {
                        // An explicit message category and a missing category (below) both lead to
                        // dispatchMessage.
                        dispatchMessage(jsonObject, context, title);
                    } else {
                        openMainActivity(context);
                    }
                } else {
                    dispatchMessage(jsonObject, context, title);
                }
            } catch (Exception e) {
                e.printStackTrace();
                openMainActivity(context);
            }
        } else {
            openMainActivity(context);
        }
    }

    /**
     * Runs UpdateManager.checkUpdate against the activity that ActivityHelper reports as current,
     * and does nothing when there is none, for example while the app is in the background.
     */
    public void showAlertDialog() {
        Activity activity = ActivityHelper.getCurrentActivity();
        if (activity != null) {
            UpdateManager.getInstance().checkUpdate(activity, false, false, false);
        }
    }

    // 未登录时跳转到登录页
    public boolean ensureLoggedIn(Context context) {
        // Returns true when ValmevexApplication has a current user. Otherwise it starts
        // LoginActivity as a side effect and returns false, so callers skip their own screen.
        boolean loggedIn;
        if (ValmevexApplication.getInstance().getCurrentUser() != null) {
            loggedIn = true;
        } else {
            loggedIn = false;
            Intent intent = new Intent(context, LoginActivity.class);
            // When the app is not running, the type extra marks that the login screen was opened
            // from a push.
            if (!DeviceUtils.isAppRunning(context)) {
                intent.putExtra("type", StringKeys.notificationType);
            }
            // FLAG_ACTIVITY_NEW_TASK is required because the context passed to a broadcast
            // receiver is not an activity; each start in this class sets it, apart from the
            // intents handed to NotificationUtil.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return loggedIn;
    }

    /**
     * Common fallback target for missing URLs, unknown categories and parse errors.
     */
    private void openMainActivity(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Picks a screen for an opened notification from the model field, and does nothing when that
     * field is absent. WeClass and news models are checked first and do not require login; every
     * other model goes through ensureLoggedIn. For example, a model equal to StringKeys.wktKey
     * with modelId "7" and a status equal to YGWkt.Status.FINISH.toString() opens
     * WeClassMediaActivity with wktId "7".
     */
    private void dispatchMessage(JSONObject jsonObject, Context context, String title) {
        try {
            if (jsonObject.has(StringKeys.modelKey)) {
                String model = jsonObject.getString(StringKeys.modelKey);
                // A WeClass model without modelId does not match here and falls through to the
                // news check and then to the login-gated branches.
                if (model.equals(StringKeys.wktKey) && jsonObject.has(StringKeys.modelIdKey)) {
                    String wktId = jsonObject.getString(StringKeys.modelIdKey);
                    if (jsonObject.has(StringKeys.statusKey)) {
                        String status = jsonObject.getString(StringKeys.statusKey);
                        // The status text is compared with the enum's toString form: COMING opens
                        // the upcoming detail view, FINISH opens media, and any other status opens
                        // the general detail view.
                        if (status.equals(YGWkt.Status.COMING.toString())) {
                            openWeClassComing(context, wktId);
                        } else if (status.equals(YGWkt.Status.FINISH.toString())) {
                            openWeClassMedia(context, wktId);
                        } else {
                            openWeClassDetail(context, wktId);
                        }
                    } else {
                        openWeClassDetail(context, wktId);
                    }
                } else if (model.equals(StringKeys.newsKey) && jsonObject.has(StringKeys.modelIdKey)) {
                    String newsId = jsonObject.getString(StringKeys.modelIdKey);
                    Intent i = new Intent(context, NewsActivity.class);
                    i.putExtra("id", newsId);
                    if (!DeviceUtils.isAppRunning(context)) {
                        i.putExtra("type", StringKeys.notificationType);
                    }
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else if (ensureLoggedIn(context)) {
                    if (model.equals(StringKeys.appointmentClass) && jsonObject.has(StringKeys.modelIdKey)) {
                        // The appointment id is required to be present but is not passed on; the
                        // list screen opens with 0 and the notification type.
                        MultiAppointmentsActivity.start(context, 0, StringKeys.notificationType);
                    } else if (model.equals(StringKeys.insuranceItemClass) && jsonObject.has(StringKeys.modelIdKey)) {
                        Intent i = new Intent(context, MyInsuranceActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else if (model.equals(StringKeys.medicalRecordClass)) {
                        Intent i = new Intent(context, MedicalRecordActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else if (model.equals(StringKeys.messageClass)) {
                        // For message models a URL takes priority over an id, and with neither
                        // present the plain message list opens.
                        if (jsonObject.has(StringKeys.urlKey)) {
                            String url = jsonObject.getString(StringKeys.urlKey);

                            Intent i = new Intent(context, MessageListActivity.class);
                            i.putExtra("url", url);
                            i.putExtra("title", title);
                            if (!DeviceUtils.isAppRunning(context)) {
                                i.putExtra("type", StringKeys.notificationType);
                            }
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        } else if (jsonObject.has(StringKeys.modelIdKey)) {
                            String messageId = jsonObject.getString(StringKeys.modelIdKey);
                            Intent i = new Intent(context, MessageListActivity.class);
                            i.putExtra("id", messageId);
                            if (!DeviceUtils.isAppRunning(context)) {
                                i.putExtra("type", StringKeys.notificationType);
                            }
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                            // After opening a specific message, the broadcast lets other listeners
                            // learn that a message arrived.
                            Intent intent = new Intent(StringKeys.messageReceivedAction);
                            intent.putExtra(StringKeys.messageTypeKey, title);
                            context.sendBroadcast(intent);
                        } else {
                            Intent i = new Intent(context, MessageListActivity.class);
                            if (!DeviceUtils.isAppRunning(context)) {
                                i.putExtra("type", StringKeys.notificationType);
                            }
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                    } else if (model.equals(StringKeys.userAppointmentClass) && jsonObject.has(StringKeys.modelIdKey)) {
                        String appointmentId = jsonObject.getString(StringKeys.modelIdKey);
                        Intent i = new Intent(context, AppointmentDetailActivity.class);
                        i.putExtra("key_appointment_id", appointmentId);
                        if (!DeviceUtils.isAppRunning(context)) {
                            i.putExtra("type", StringKeys.notificationType);
                        }
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else {
                        // A logged-in user with an unrecognized model, or a known model missing
                        // its modelId, lands on MainActivity.
                        openMainActivity(context);
                    }
                } else {
                    openMainActivity(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            openMainActivity(context);
        }
    }

    /**
     * The WeClass detail openers differ only in the wktDetailTypeKey value, 100 here and 102 in
     * openWeClassComing, which is how the detail screen is told which view to show.
     */
    private void openWeClassDetail(Context context, String wktId) {
        Intent i = new Intent(context, WeClassDetailActivity.class);
        i.putExtra("wktId", wktId);
        i.putExtra("wktDetailTypeKey", 100);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!DeviceUtils.isAppRunning(context)) {
            i.putExtra("type", StringKeys.notificationType);
        }
        context.startActivity(i);
    }

    /**
     * Used for a finished WeClass; unlike the detail openers it passes no wktDetailTypeKey.
     */
    private void openWeClassMedia(Context context, String wktId) {
        Intent i = new Intent(context, WeClassMediaActivity.class);
        i.putExtra("wktId", wktId);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!DeviceUtils.isAppRunning(context)) {
            i.putExtra("type", StringKeys.notificationType);
        }
        context.startActivity(i);
    }

    private void openWeClassComing(Context context, String wktId) {
        Intent i = new Intent(context, WeClassDetailActivity.class);
        i.putExtra("wktId", wktId);
        i.putExtra("wktDetailTypeKey", 102);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!DeviceUtils.isAppRunning(context)) {
            i.putExtra("type", StringKeys.notificationType);
        }
        context.startActivity(i);
    }

    /**
     * Routes a custom message by model, but only when the model key exists and a user is logged
     * in; the && short-circuit means ensureLoggedIn, with its possible LoginActivity start, runs
     * only when a model is present. Insurance and message models go through launchIntent, so their
     * screens are reached through a local notification. Appointment, medical record and news
     * models start their activities directly.
     */
    private void dispatchNotification(JSONObject jsonObject, Context context, String title, String message, int notificationId) {
        try {
            if (jsonObject.has(StringKeys.modelKey) && ensureLoggedIn(context)) {
                // The JPush notification with this id is cleared before any local notification or
                // screen is produced from the same push.
                JPushInterface.clearNotificationById(context, notificationId);
                String model = jsonObject.getString(StringKeys.modelKey);
                Intent intent;
                if (model.equals(StringKeys.appointmentClass) && jsonObject.has(StringKeys.modelIdKey)) {
                    jsonObject.getString(StringKeys.modelIdKey);
                    MultiAppointmentsActivity.start(context, 0, StringKeys.notificationType);
                } else if (model.equals(StringKeys.insuranceItemClass) && jsonObject.has(StringKeys.modelIdKey)) {
                    String insureId = jsonObject.getString(StringKeys.modelIdKey);
                    // Custom messages lead to InsureDetailActivity with the insurance id, while an
                    // opened notification (dispatchMessage) opens MyInsuranceActivity without one.
                    intent = new Intent(context, InsureDetailActivity.class);
                    intent.putExtra("id", insureId);
                    launchIntent(context, title, message, intent);
                } else if (model.equals(StringKeys.medicalRecordClass)) {
                    Intent i = new Intent(context, MedicalRecordActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else if (model.equals(StringKeys.messageClass)) {
                    if (jsonObject.has(StringKeys.urlKey)) {
                        String url = jsonObject.getString(StringKeys.urlKey);
                        Intent i = new Intent(context, MessageListActivity.class);
                        i.putExtra("url", url);
                        i.putExtra("title", title);
                        if (!DeviceUtils.isAppRunning(context)) {
                            i.putExtra("type", StringKeys.notificationType);
                        }
                        launchIntent(context, title, message, i);
                    } else if (jsonObject.has(StringKeys.modelIdKey)) {
                        String messageId = jsonObject.getString(StringKeys.modelIdKey);
                        Intent i = new Intent(context, MessageListActivity.class);
                        i.putExtra("id", messageId);
                        if (!DeviceUtils.isAppRunning(context)) {
                            i.putExtra("type", StringKeys.notificationType);
                        }
                        launchIntent(context, title, message, i);
                        // As in dispatchMessage, a message with a specific id also triggers
                        // messageReceivedAction once its notification is posted.
                        Intent intent2 = new Intent(StringKeys.messageReceivedAction);
                        intent2.putExtra(StringKeys.messageTypeKey, title);
                        context.sendBroadcast(intent2);
                    } else {
                        Intent i = new Intent(context, MessageListActivity.class);
                        if (!DeviceUtils.isAppRunning(context)) {
                            i.putExtra("type", StringKeys.notificationType);
                        }
                        launchIntent(context, title, message, i);
                    }
                } else if (model.equals(StringKeys.newsKey) && jsonObject.has(StringKeys.modelIdKey)) {
                    String newsId = jsonObject.getString(StringKeys.modelIdKey);
                    Intent i = new Intent(context, NewsActivity.class);
                    i.putExtra("id", newsId);
                    if (!DeviceUtils.isAppRunning(context)) {
                        i.putExtra("type", StringKeys.notificationType);
                    }
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else {
                    // An unknown model, or an appointment, insurance or news model without
                    // modelId, only produces the broadcast.
                    Intent intent2 = new Intent(StringKeys.messageReceivedAction);
                    intent2.putExtra(StringKeys.messageTypeKey, title);
                    context.sendBroadcast(intent2);
                }
            }
        } catch (Exception e) {
            // On any exception the fallback is the broadcast, matching how handleMessage treats
            // invalid JSON.
            e.printStackTrace();
            Intent intent2 = new Intent(StringKeys.messageReceivedAction);
            intent2.putExtra(StringKeys.messageTypeKey, title);
            context.sendBroadcast(intent2);
        }
    }

    /**
     * Hands the prepared intent to NotificationUtil.showNotification together with the title and
     * message, so the target screen is delivered through a notification instead of being started
     * here.
     */
    public void launchIntent(Context context, String title, String message, Intent intent) {
        NotificationUtil.showNotification(context, title, message, intent);
    }

    /**
     * Starts BrowserActivity with the given title and URL, plus the push type extra when the app
     * is not running.
     */
    private void openBrowser(Context context, String title, String url) {
        Intent i = new Intent(context, BrowserActivity.class);
        i.putExtra("title", title);
        i.putExtra("url", url);
        if (!DeviceUtils.isAppRunning(context)) {
            i.putExtra("type", StringKeys.notificationType);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    // 打印所有的 intent extra 数据
    private static String formatExtras(Bundle bundle) {
        // Builds one log line per extra. The notification id is read as an int and the connection
        // flag as a boolean because Bundle.getString returns null for values of other types. The
        // JSON extra is expanded key by key; for example, {"a":"1","b":"2"} gives two lines ending
        // in "[a - 1]" and "[b - 2]".
        StringBuilder builder = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                builder.append("\n").append("key:").append(key).append(", value:").append(bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                builder.append("\n").append("key:").append(key).append(", value:").append(bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty JSON extra is noted in the log and then skipped, so it adds nothing to
                // the returned string.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Log.i("JPush", "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    for (Iterator<String> it = json.keys(); it.hasNext();) {
                        String myKey = it.next();
                        builder.append("\n").append("key:").append(key).append(", value: [").append(myKey).append(" - ")
                                .append(json.optString(myKey)).append("]");
                    }
                } catch (JSONException e) {
                    // Invalid JSON is only logged, and no line for the extra key is appended.
                    Log.e("JPush", "Get message extra JSON error!");
                }

            } else {
                builder.append("\n").append("key:").append(key).append(", value:").append(bundle.getString(key));
            }
        }
        return builder.toString();
    }
}
