/*
 * Turns XG push callbacks, both pass-through text messages and notification clicks, into app
 * actions: opening a screen, running an update check, or broadcasting that a message arrived. Both
 * entry points parse the custom-content JSON and branch on its type field. Browser opens
 * BrowserActivity. Update checks for updates when the app is in the foreground and otherwise
 * starts MainActivity. Action, or no type at all, goes to handleCustomMessage for text messages or
 * handleNotificationAction for clicks. Text messages fall back to a BROADCAST_MESSAGE_RECEIVED
 * broadcast, clicks fall back to MainActivity, and screens needing a signed-in user are gated by
 * checkLogin.
 */
package cn.valmevex.mydoctor.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.InsureDetailActivity;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.MyInsuranceActivity;
import cn.valmevex.mydoctor.activity.appointment.AppointmentDetailActivity;
import cn.valmevex.mydoctor.activity.appointment.AppointmentsActivity;
import cn.valmevex.mydoctor.activity.medicalrecord.MedicalRecordActivity;
import cn.valmevex.mydoctor.activity.message.MessageListActivity;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.activity.web.BrowserActivity;
import cn.valmevex.mydoctor.activity.web.NewsActivity;
import cn.valmevex.mydoctor.activity.weclass.WeClassDetailActivity;
import cn.valmevex.mydoctor.activity.weclass.WeClassMediaActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.constants.AppConstants;
import cn.valmevex.mydoctor.model.YGWkt;
import cn.valmevex.mydoctor.utils.AppStateUtils;
import cn.valmevex.mydoctor.utils.IntentHelper;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class XGPushMessageReceiver extends XGPushBaseReceiver {
	/**
	 * Nothing is done when a notification is displayed; routing happens only on text arrival or on
	 * a click.
	 */
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
	}

	/**
	 * Handles a pass-through text message with no click from the user, so its fallback in every
	 * branch is a broadcast carrying the title rather than opening a screen.
	 */
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// A null context or message ends the callback before any parsing or launching.
		if (context == null || message == null) {
			return;
		}
		String title = message.getTitle();
		// The string form of the whole message object, not its content, is what later reaches
		// openBrowser as the page title and launchIntent as the message text.
		String msg = message.toString();

		String custom = message.getCustomContent();

		// An empty or null title is replaced by the app name, so every broadcast and screen
		// started from here gets a non-empty title.
		if (TextUtils.isEmpty(title)) {
			title = context.getResources().getString(R.string.app_name);
		}

		// Empty or null custom content skips parsing and goes straight to the broadcast at the
		// end.
		if (!TextUtils.isEmpty(custom)) {
			try {
				// Malformed JSON throws JSONException here and is caught below, where it ends in
				// the same title broadcast.
				JSONObject jsonObject = new JSONObject(custom);

				// A payload without a type key is treated like an action payload and routed by its
				// action field.
				if (jsonObject.has(AppConstants.KEY_EXTRA_TYPE)) {
					String extraDataType = jsonObject.getString(AppConstants.KEY_EXTRA_TYPE);

					// Type values are compared exactly and are case-sensitive; an unrecognised
					// value falls through to the broadcast.
					if (extraDataType.equals(AppConstants.TYPE_BROWSER)) {

						// 跳转到浏览器
						if (jsonObject.has(AppConstants.KEY_EXTRA_URL)) {
							String url = jsonObject.getString(AppConstants.KEY_EXTRA_URL);

							openBrowser(context, msg, url);

						} else {
							// 跳转到首页
							openMainActivity(context);
						}

					} else if (extraDataType.equals(AppConstants.TYPE_UPDATE)) {

						// 检查应用更新
						if (AppStateUtils.isAppForeground(context)) {
							// The update check runs only in the foreground; in the background
							// MainActivity is started and no update check runs.
							checkUpdate(context);
						} else {
							Intent appIntent = new Intent(context,
									MainActivity.class);
							// FLAG_ACTIVITY_NEW_TASK is required because startActivity is called
							// from a non-activity context.
							appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(appIntent);
						}
					} else if (extraDataType.equals(AppConstants.TYPE_ACTION)) {
						handleCustomMessage(jsonObject, context, title, msg);

					} else {

						Intent intent = new Intent(AppConstants.BROADCAST_MESSAGE_RECEIVED);
						intent.putExtra(AppConstants.EXTRA_MESSAGE_TITLE, title);
						context.sendBroadcast(intent);
					}
				} else {
					// Same handling as the action type, so a missing type and type action behave
					// identically.
					handleCustomMessage(jsonObject, context, title, msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Intent intent = new Intent(AppConstants.BROADCAST_MESSAGE_RECEIVED);
				intent.putExtra(AppConstants.EXTRA_MESSAGE_TITLE, title);
				context.sendBroadcast(intent);
			}
		} else {
			Intent intent = new Intent(AppConstants.BROADCAST_MESSAGE_RECEIVED);
			intent.putExtra(AppConstants.EXTRA_MESSAGE_TITLE, title);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Handles a tap on a shown notification. It mirrors onTextMessage, but uses the notification
	 * title unchanged, catches every Exception rather than only JSONException, and falls back to
	 * opening MainActivity instead of broadcasting.
	 */
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}

		String title = message.getTitle();

		String custom = message.getCustomContent();

		if (!TextUtils.isEmpty(custom)) {
			try {
				JSONObject jsonObject = new JSONObject(custom);

				if (jsonObject.has(AppConstants.KEY_EXTRA_TYPE)) {
					String extraDataType = jsonObject.getString(AppConstants.KEY_EXTRA_TYPE);

					if (extraDataType.equals(AppConstants.TYPE_BROWSER)) {

						// 跳转到浏览器
						if (jsonObject.has(AppConstants.KEY_EXTRA_URL)) {
							String url = jsonObject.getString(AppConstants.KEY_EXTRA_URL);

							// Here the notification title is passed as the browser title, whereas
							// the text-message path passes the message's string form.
							openBrowser(context, title, url);
						} else {
							// 跳转到首页
							openMainActivity(context);
						}
					} else if (extraDataType.equals(AppConstants.TYPE_UPDATE)) {

						// 检查应用更新
						if (AppStateUtils.isAppForeground(context)) {
							checkUpdate(context);
						} else {
							Intent appIntent = new Intent(context,
									MainActivity.class);
							appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(appIntent);
						}
					} else if (extraDataType.equals(AppConstants.TYPE_ACTION)) {
						handleNotificationAction(jsonObject, context, title);
					} else {
						// An unknown type opens the home screen; the text-message path broadcasts
						// instead.
						openMainActivity(context);
					}
				} else {
					handleNotificationAction(jsonObject, context, title);
				}
			} catch (Exception e) {
				// Any failure while parsing or launching, including runtime exceptions from the
				// branches above, ends on the home screen.
				e.printStackTrace();
				// 跳转到首页
				openMainActivity(context);
			}
		} else {
			// 跳转到首页
			openMainActivity(context);
		}
	}

	/**
	 * The registration, unregistration and tag callbacks here and below are all empty, so their
	 * error codes are ignored.
	 */
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult registerResult) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}

	/**
	 * Configures the update agent and starts a forced check. The listener must be set before
	 * forceUpdate so the result reaches it. Automatic popup is off, so the dialog appears only
	 * through the listener, and the check is not limited to Wi-Fi.
	 */
	public void checkUpdate(final Context context) {
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				// Every status other than 0 is ignored silently, so no message appears when there
				// is no update or the check fails.
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(context, updateInfo);
					break;
				}
			}
		});

		UmengUpdateAgent.forceUpdate(context);
	}

	/**
	 * Returns true when a current user exists. Otherwise it starts LoginActivity itself and
	 * returns false, so callers only need to skip their own launch. The type extra marks a login
	 * opened while the app was in the background.
	 */
	public boolean checkLogin(Context context) {
		if (ValmevexApplication.getInstance().getCurrentUser() == null) {
			Intent loginIntent = new Intent(context, LoginActivity.class);

			if (!AppStateUtils.isAppForeground(context)) {
				loginIntent.putExtra("type", AppConstants.TYPE_NOTIFICATION);
			}

			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(loginIntent);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Common fallback destination for the click path when there is no payload, an unknown type or
	 * action, a missing login, or an error.
	 */
	private void openMainActivity(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Routes a clicked action payload. WeClass is checked before checkLogin, so it opens without a
	 * signed-in user, while every other action requires login. A payload without an action key
	 * opens nothing. When login fails, LoginActivity and then MainActivity are both started.
	 */
	private void handleNotificationAction(JSONObject jsonObject,
			Context context, String title) {
		try {
			if (jsonObject.has(AppConstants.KEY_EXTRA_ACTION)) {
				String action = jsonObject.getString(AppConstants.KEY_EXTRA_ACTION);

				// Status picks the WeClass screen: COMING opens the detail with key value 102,
				// FINISH opens the media screen, and any other or missing status opens the detail
				// with value 100.
				if (action.equals(AppConstants.ACTION_WE_CLASS) && jsonObject.has(AppConstants.KEY_EXTRA_ID) ) {
					String id = jsonObject.getString(AppConstants.KEY_EXTRA_ID);
					if(jsonObject.has(AppConstants.KEY_EXTRA_STATUS)){
						String status = jsonObject.getString(AppConstants.KEY_EXTRA_STATUS);
						if(status.equals(YGWkt.Status.COMING.toString())){
							openWeClassDetailByType(context, id);
						} else if(status.equals(YGWkt.Status.FINISH.toString())){
							openWeClassMedia(context, id);
						} else {
							openWeClassDetail(context, id);
						}
					} else {
						openWeClassDetail(context, id);
					}
				} else if (checkLogin(context)) {

					// Each branch below also requires an id key, except medical record and
					// message, which run without one.
					if (action.equals(AppConstants.ACTION_APPOINTMENTS) && jsonObject.has(AppConstants.KEY_EXTRA_ID)) {
						String id = jsonObject.getString(AppConstants.KEY_EXTRA_ID);

						Intent appointmentsIntent = new Intent(context,
								AppointmentsActivity.class);
						appointmentsIntent.putExtra("id", id);

						if (!AppStateUtils.isAppForeground(context)) {
							appointmentsIntent
									.putExtra("type", AppConstants.TYPE_NOTIFICATION);
						}
						appointmentsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(appointmentsIntent);

					} else if (action.equals(AppConstants.ACTION_INSURANCE) && jsonObject.has(AppConstants.KEY_EXTRA_ID)) {
						Intent insureIntent = new Intent(context,
								MyInsuranceActivity.class);
						insureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(insureIntent);
					}else if (action.equals(AppConstants.ACTION_MEDICAL_RECORD) ) {
						Intent medicalRecordIntent = new Intent(context,
								MedicalRecordActivity.class);
						medicalRecordIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(medicalRecordIntent);
					}  else if (action.equals(AppConstants.ACTION_MESSAGE)) {
						// Message payloads are checked in order: a url wins over an id, and with
						// neither key the list opens with no extras besides the optional type.
						if (jsonObject.has(AppConstants.KEY_EXTRA_URL)) {
							String url = jsonObject.getString(AppConstants.KEY_EXTRA_URL);
							Intent messageIntent = new Intent(context,
									MessageListActivity.class);
							messageIntent.putExtra("url", url);
							messageIntent.putExtra("title",
									title);
							if (!AppStateUtils.isAppForeground(context)) {
								messageIntent.putExtra("type",
										AppConstants.TYPE_NOTIFICATION);
							}
							messageIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(messageIntent);
						} else if (jsonObject.has(AppConstants.KEY_EXTRA_ID)) {
							String id = jsonObject.getString(AppConstants.KEY_EXTRA_ID);
							Intent messageIntent = new Intent(context,
									MessageListActivity.class);
							messageIntent.putExtra("id", id);
							if (!AppStateUtils.isAppForeground(context)) {
								messageIntent.putExtra("type",
										AppConstants.TYPE_NOTIFICATION);
							}
							messageIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(messageIntent);

							// Only the id variant also broadcasts BROADCAST_MESSAGE_RECEIVED with
							// the title after starting the list.
							Intent intent = new Intent(AppConstants.BROADCAST_MESSAGE_RECEIVED);
							intent.putExtra(AppConstants.EXTRA_MESSAGE_TITLE, title);
							context.sendBroadcast(intent);

						} else {
							Intent messageIntent = new Intent(context,
									MessageListActivity.class);
							if (!AppStateUtils.isAppForeground(context)) {
								messageIntent.putExtra("type",
										AppConstants.TYPE_NOTIFICATION);
							}
							messageIntent
									.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(messageIntent);
						}
					} else if (action.equals(AppConstants.ACTION_NEWS) && jsonObject.has(AppConstants.KEY_EXTRA_ID)) {
						String id = jsonObject.getString(AppConstants.KEY_EXTRA_ID);
						Intent newsIntent = new Intent(context,
								NewsActivity.class);
						newsIntent.putExtra("id", id);
						if (!AppStateUtils.isAppForeground(context)) {
							newsIntent.putExtra("type",
									AppConstants.TYPE_NOTIFICATION);
						}
						newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(newsIntent);

					} else if (action.equals(AppConstants.ACTION_APPOINTMENT_DETAIL) && jsonObject.has(AppConstants.KEY_EXTRA_ID)) {
						String id = jsonObject.getString(AppConstants.KEY_EXTRA_ID);

						Intent appDtlIntent = new Intent(context,
								AppointmentDetailActivity.class);
						// The appointment id goes under a dedicated extra key rather than the
						// plain "id" used by the other screens.
						appDtlIntent.putExtra("key_appointment_id",
								id);
						if (!AppStateUtils.isAppForeground(context)) {
							appDtlIntent.putExtra("type",
									AppConstants.TYPE_NOTIFICATION);
						}
						appDtlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(appDtlIntent);
					} else {
						// 跳转到首页
						openMainActivity(context);
					}
				} else {
					// 跳转到首页
					openMainActivity(context);
				}
			}

		} catch (Exception e) {
			// A JSON read failure or launch error in any branch falls back to the home screen.
			e.printStackTrace();
			// 跳转到首页
			openMainActivity(context);
		}

	}

	/**
	 * Opens the WeClass detail with type key 100 for the given id. It is identical to
	 * openWeClassDetailByType except for that value.
	 */
	private void openWeClassDetail(Context context, String wktId) {
		Intent classIntent = new Intent(context, WeClassDetailActivity.class);
		classIntent.putExtra("wktId", wktId);
		classIntent.putExtra("wktDetailTypeKey",
				100);
		classIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!AppStateUtils.isAppForeground(context)) {
			classIntent.putExtra("type", AppConstants.TYPE_NOTIFICATION);
		}
		context.startActivity(classIntent);
	}

	/**
	 * Opens the WeClass media screen for the id; the status check upstream sends only FINISH here.
	 */
	private void openWeClassMedia(Context context, String wktId) {
		Intent classIntent = new Intent(context, WeClassMediaActivity.class);
		classIntent.putExtra("wktId", wktId);
		classIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!AppStateUtils.isAppForeground(context)) {
			classIntent.putExtra("type", AppConstants.TYPE_NOTIFICATION);
		}
		context.startActivity(classIntent);
	}

	/**
	 * Same as openWeClassDetail but with type key 102, chosen upstream for the COMING status.
	 */
	private void openWeClassDetailByType(Context context, String wktId) {
		Intent classIntent = new Intent(context, WeClassDetailActivity.class);
		classIntent.putExtra("wktId", wktId);
		classIntent.putExtra("wktDetailTypeKey",
				102);
		classIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (!AppStateUtils.isAppForeground(context)) {
			classIntent.putExtra("type", AppConstants.TYPE_NOTIFICATION);
		}
		context.startActivity(classIntent);
	}

	/**
	 * Routes an action from a text message. The && short-circuits, so checkLogin, and any
	 * LoginActivity launch, happens only when an action key exists. Without an action key, or
	 * without a login, nothing else happens. Unlike handleNotificationAction, there is no WeClass
	 * or appointment-detail branch.
	 */
	private void handleCustomMessage(JSONObject jsonObject, Context context,
			String title, String message) {
		try {
			if (jsonObject.has(AppConstants.KEY_EXTRA_ACTION) && checkLogin(context)) {
				String action = jsonObject.getString(AppConstants.KEY_EXTRA_ACTION);

				if (action.equals(AppConstants.ACTION_APPOINTMENTS) && jsonObject.has(AppConstants.KEY_EXTRA_ID)) {
					String id = jsonObject.getString(AppConstants.KEY_EXTRA_ID);
					Intent appointmentsIntent = new Intent(context,
							AppointmentsActivity.class);
					appointmentsIntent.putExtra("id", id);

					if (!AppStateUtils.isAppForeground(context)) {
						appointmentsIntent.putExtra("type",
								AppConstants.TYPE_NOTIFICATION);
					}
					// Screens routed through launchIntent have no flag set here; how they are
					// shown is left to IntentHelper.
					launchIntent(context, title, message, appointmentsIntent);

				} else if (action.equals(AppConstants.ACTION_INSURANCE) && jsonObject.has(AppConstants.KEY_EXTRA_ID)) {
					String id = jsonObject.getString(AppConstants.KEY_EXTRA_ID);
					// Unlike the click path, insurance opens InsureDetailActivity and passes the
					// id.
					Intent insureIntent = new Intent(context,
							InsureDetailActivity.class);
					insureIntent.putExtra("id", id);
					launchIntent(context, title, message, insureIntent);

				} else if (action.equals(AppConstants.ACTION_MEDICAL_RECORD) ) {
					Intent medicalRecordIntent = new Intent(context,
							MedicalRecordActivity.class);
					// Medical record and news start directly with FLAG_ACTIVITY_NEW_TASK instead
					// of going through launchIntent.
					medicalRecordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(medicalRecordIntent);
				} else if (action.equals(AppConstants.ACTION_MESSAGE)) {
					if (jsonObject.has(AppConstants.KEY_EXTRA_URL)) {
						String url = jsonObject.getString(AppConstants.KEY_EXTRA_URL);
						Intent messageIntent = new Intent(context,
								MessageListActivity.class);
						messageIntent.putExtra("url", url);
						messageIntent.putExtra("title", title);
						if (!AppStateUtils.isAppForeground(context)) {
							messageIntent.putExtra("type",
									AppConstants.TYPE_NOTIFICATION);
						}

						launchIntent(context, title, message, messageIntent);
					} else if (jsonObject.has(AppConstants.KEY_EXTRA_ID)) {
						String id = jsonObject.getString(AppConstants.KEY_EXTRA_ID);
						Intent messageIntent = new Intent(context,
								MessageListActivity.class);
						messageIntent.putExtra("id", id);

						if (!AppStateUtils.isAppForeground(context)) {
							messageIntent.putExtra("type",
									AppConstants.TYPE_NOTIFICATION);
						}

						launchIntent(context, title, message, messageIntent);

						// The broadcast follows the launch call for the id variant only, matching
						// the click path.
						Intent intent = new Intent(AppConstants.BROADCAST_MESSAGE_RECEIVED);
						intent.putExtra(AppConstants.EXTRA_MESSAGE_TITLE, title);
						context.sendBroadcast(intent);
					} else {
						Intent messageIntent = new Intent(context,
								MessageListActivity.class);
						if (!AppStateUtils.isAppForeground(context)) {
							messageIntent.putExtra("type",
									AppConstants.TYPE_NOTIFICATION);
						}
						launchIntent(context, title, message, messageIntent);
					}
				} else if (action.equals(AppConstants.ACTION_NEWS) && jsonObject.has(AppConstants.KEY_EXTRA_ID)) {
					String id = jsonObject.getString(AppConstants.KEY_EXTRA_ID);
					Intent newsIntent = new Intent(context,
							NewsActivity.class);
					newsIntent.putExtra("id", id);
					if (!AppStateUtils.isAppForeground(context)) {
						newsIntent.putExtra("type",
								AppConstants.TYPE_NOTIFICATION);
					}
					newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(newsIntent);

				} else {

					// A known action key whose value matches no branch still notifies listeners
					// with the title.
					Intent intent = new Intent(AppConstants.BROADCAST_MESSAGE_RECEIVED);
					intent.putExtra(AppConstants.EXTRA_MESSAGE_TITLE, title);
					context.sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including ones from getString or the launches, ends in the same title
			// broadcast.
			Intent intent = new Intent(AppConstants.BROADCAST_MESSAGE_RECEIVED);
			intent.putExtra(AppConstants.EXTRA_MESSAGE_TITLE, title);
			context.sendBroadcast(intent);
		}
	}

	 /**
	  * Forwards title, message text and intent unchanged to IntentHelper.launchIntent; the
	  * receiver adds nothing else.
	  */
	 public void launchIntent(Context context, String title,
	 String meesage, Intent intent) {
		 IntentHelper.launchIntent(context, title, meesage, intent);
	 }

	/**
	 * Opens the in-app browser with the given title and url, adding the background type extra when
	 * the app is not in the foreground.
	 */
	private void openBrowser(Context context, String title, String url) {
		Intent browserIntent = new Intent(context, BrowserActivity.class);
		browserIntent.putExtra("title", title);
		browserIntent.putExtra("url", url);
		if (!AppStateUtils.isAppForeground(context)) {
			browserIntent
					.putExtra("type", AppConstants.TYPE_NOTIFICATION);
		}
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(browserIntent);

	}

}
