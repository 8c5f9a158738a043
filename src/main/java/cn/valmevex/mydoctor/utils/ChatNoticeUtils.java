/*
 * Records unread-notice flags for incoming chat messages and tells the foreground screen about
 * them. handleNewMessage asks the application for its top activity. Only when that activity
 * implements ChatNoticeListener does a flag get set: a one-to-one message from sender "kefu" sets
 * the customer-service flag, and any group message sets the group flag. The flag is kept both in a
 * static field and in SpUtils config storage, and the matching listener method is then called. The
 * application reference is fetched lazily by initApplication, which each method calls before using
 * it.
 */
package cn.valmevex.mydoctor.utils;

import android.app.Activity;

import cn.valmevex.mydoctor.application.ValmevexApplication;

import com.hyphenate.chat.EMMessage;

/**
 * 聊天通知
 */
public class ChatNoticeUtils {

	/**
	 * Assigned only by initApplication on first use and not reset afterwards.
	 */
	private static ValmevexApplication application;

	/**
	 * A cached true lets isCustomerServiceNoticeEnabled skip storage; false sends it back to the
	 * stored value.
	 */
	private static boolean customerServiceNotice;
	private static boolean groupNotice;

	/**
	 * 处理新消息通知
	 * @param emMessage 新消息
	 */
	public static void handleNewMessage(EMMessage emMessage) {
		initApplication();

		Activity activity = application.getTopActivity();
		// If the top activity is null or not a listener, the message sets no flag and calls
		// nothing.
		if (activity instanceof ChatNoticeListener) {
			ChatNoticeListener listener = (ChatNoticeListener) activity;
			EMMessage.ChatType chatType = emMessage.getChatType();
			// getFrom() must return non-null here, since equals is called on its result.
			if (chatType == EMMessage.ChatType.Chat && emMessage.getFrom().equals("kefu")) {
				setCustomerServiceNoticeEnabled(true);

				listener.onCustomerServiceMessage();
			} else if (chatType == EMMessage.ChatType.GroupChat) {
				setGroupNoticeEnabled(true);

				listener.onGroupMessage();
			}
		}
	}

	/**
	 * 获取客服消息状态
	 * @return 是否有客服消息通知
	 */
	public static boolean isCustomerServiceNoticeEnabled() {
		// While the cache is false, each call rereads storage (default false) and caches the
		// result. Once it is true, it stays true in memory until
		// setCustomerServiceNoticeEnabled(false) clears it.
		if (!customerServiceNotice) {
			initApplication();

			return customerServiceNotice = SpUtils.getConfigBoolean(application, "notice_utils_customer_service_notice_key", false);
		} else {
			return true;
		}
	}

	/**
	 * 设置客服消息状态
	 * @param enabled 是否有客服消息通知
	 */
	public static void setCustomerServiceNoticeEnabled(boolean enabled) {
		initApplication();
		customerServiceNotice = enabled;
		SpUtils.putConfigBoolean(application, "notice_utils_customer_service_notice_key", enabled);
	}

	/**
	 * 设置群组消息状态
	 * @param enabled 是否有群组消息通知
	 */
	public static void setGroupNoticeEnabled(boolean enabled) {
		initApplication();
		groupNotice = enabled;
		SpUtils.putConfigBoolean(application, "notice_utils_group_notice_key", enabled);
	}

	private static void initApplication() {
		if (application == null) {
			application = ValmevexApplication.getInstance();
		}
	}

	public interface ChatNoticeListener {
		/**
		 * 收到客服消息
		 */
		void onCustomerServiceMessage();

		/**
		 * 收到群组消息
		 */
		void onGroupMessage();
	}
}
