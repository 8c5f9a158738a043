package cn.valmevex.mydoctor.constants;

/**
 * Keys and values of the push payload and of the broadcast sent for a received message, under the
 * names the XG push receiver uses. They carry the same values as the StringKeys the JPush receiver
 * reads, so both services take the same payload.
 */
public class AppConstants {
    // 消息分类：键与取值
    public static final String KEY_EXTRA_TYPE = "category";
    public static final String TYPE_BROWSER = "web";
    public static final String TYPE_UPDATE = "update";
    public static final String TYPE_ACTION = "message";

    // 消息内容：跳转地址、模块、对象 id、状态
    public static final String KEY_EXTRA_URL = "url";
    public static final String KEY_EXTRA_ACTION = "model";
    public static final String KEY_EXTRA_ID = "modelId";
    public static final String KEY_EXTRA_STATUS = "status";

    // 模块
    public static final String ACTION_WE_CLASS = "wkt";
    public static final String ACTION_NEWS = "news";
    public static final String ACTION_APPOINTMENTS = "Appointment";
    public static final String ACTION_APPOINTMENT_DETAIL = "UserAppointment";
    public static final String ACTION_INSURANCE = "InsuranceItem";
    public static final String ACTION_MEDICAL_RECORD = "MedicalRecord";
    public static final String ACTION_MESSAGE = "Message";

    // 收到消息的广播及其标题参数
    /** Sent with "doctorId" when a doctor is starred or un-starred, for the schedule list. */
    public static final String SCHEDULE_REFRESH_ACTION = "schedule_refresh_action";

    public static final String BROADCAST_MESSAGE_RECEIVED = "cn.valmevex.mydoctor.MESSAGE_RECEIVED_ACTION";
    public static final String EXTRA_MESSAGE_TITLE = "message";

    // 从通知打开页面时 intent 的 type 参数
    public static final String TYPE_NOTIFICATION = "notification";
}
