/*
 * Holds shared string constants: payload key names, type values, model class names and one action
 * string. The fields are static but not final, so an assignment anywhere changes the value every
 * reader sees.
 */
package cn.valmevex.mydoctor.constants;

public class StringKeys {
    public static String notificationType = "notification";
    public static String messageReceivedAction = "cn.valmevex.mydoctor.MESSAGE_RECEIVED_ACTION";
    public static String categoryKey = "category";
    public static String messageKey = "message";
    public static String webKey = "web";
    public static String urlKey = "url";
    public static String updateKey = "update";
    public static String modelKey = "model";
    /**
     * The model class names are capitalized, unlike the lowercase key values around them.
     */
    public static String appointmentClass = "Appointment";
    public static String userAppointmentClass = "UserAppointment";
    public static String insuranceItemClass = "InsuranceItem";
    public static String messageClass = "Message";
    public static String medicalRecordClass = "MedicalRecord";

    public static String wktKey = "wkt";
    public  static  String newsKey = "news";
    public static String statusKey = "status";
    public static String modelIdKey = "modelId";
    public static String titleKey = "title";
    public static String hospitalKey = "hospital";
    public static String doctorKey = "doctor";
    /**
     * Same value as messageKey, just as webType and updateType repeat webKey and updateKey, so
     * these pairs cannot be told apart by value.
     */
    public static String messageTypeKey = "message";
    public static String webType = "web";
    public static String updateType = "update";
    public static String appointmentKey = "appointment";
    public static String insuranceItemKey = "insuranceItem";
}
