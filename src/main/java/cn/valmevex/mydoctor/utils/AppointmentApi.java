/*
 * Builds request parameters for the user appointment endpoints and passes them, with the caller's
 * handler, to the framework request classes; nothing here reads a response. Creation posts to
 * /user/appointments through ApiRequest3, giving the parameters both as RequestParams and as an
 * object map. Edits, cancellation, failure reports, patient and time changes go through
 * ApiUpdateRequest with a path containing :id and the appointment id as a separate argument.
 * Optional fields are put only when present, so a partial edit sends just the fields it has.
 */
package cn.valmevex.mydoctor.utils;

import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGPatient;
import cn.valmevex.mydoctor.model.YGUserAppointment;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.Date;
import java.util.Map;

public class AppointmentApi {
    public static void createAppointment(String registerType, String appointmentType, String id, HttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("registerType", registerType);
        params.put("appointmentType", appointmentType);
        params.put("id", id);
        new ApiRequest3("/user/appointments", params, params.toObjectMap(), handler);
    }

    public static void createAppointmentWithToken(final String deviceToken, String registerType, String appointmentType, String id, HttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("registerType", registerType);
        params.put("appointmentType", appointmentType);
        params.put("id", id);
        // Same request as createAppointment, with an X-Device-Token header added to the map the
        // base getHeaders returns, which therefore has to be mutable.
        new ApiRequest3("/user/appointments", params, params.toObjectMap(), handler) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                headers.put("X-Device-Token", deviceToken);
                return headers;
            }
        };
    }

    public static void submitAppointment(YGUserAppointment appointment, HttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Patient is optional, but appointment.departmentDoctor is read below without a check, so
        // it must be non-null here.
        if (appointment.patient != null) {
            params.put("patient", appointment.patient.id);
        }
        // Date and time are sent as a pair or not at all; a time of 0 or less counts as unset, so
        // a date with time 0 sends neither.
        if (appointment.date != null && appointment.time > 0) {
            params.put("date", DateUtils.formatDateIso(appointment.date));
            params.put("time", appointment.time);
        }
        params.put("registerType", appointment.registerType);
        params.put("appointmentType", appointment.departmentDoctor.appointmentType);
        params.put("id", appointment.departmentDoctor.id);
        new ApiRequest3("/user/appointments", params, params.toObjectMap(), handler);
    }

    /**
     * Sends only patient and date/time; registerType and the department doctor fields are not
     * included in an update.
     */
    public static void updateAppointment(YGUserAppointment appointment, String appointmentId, HttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        if (appointment.patient != null) {
            params.put("patient", appointment.patient.id);
        }
        if (appointment.date != null && appointment.time > 0) {
            params.put("date", DateUtils.formatDateIso(appointment.date));
            params.put("time", appointment.time);
        }
        new ApiUpdateRequest("/user/appointments/:id", appointmentId, params, handler);
    }

    /**
     * Plain read of one appointment with no parameters.
     */
    public static void getAppointment(final String appointmentId, HttpResponseHandler handler) {
        new ApiRequest("/user/appointments/:id", appointmentId, handler);
    }

    public static void cancelAppointment(final String appointmentId, HttpResponseHandler handler) {
        // No body parameters; the id alone picks the appointment.
        new ApiUpdateRequest("/user/appointments/:id/cancel", appointmentId, handler);
    }

    public static void reportAppointmentFailure(final String appointmentId, String note, HttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // The note is put as given, even when it is null or empty.
        params.put("note", note);
        new ApiUpdateRequest("/user/appointments/:id/failure", appointmentId, params, handler);
    }

    /**
     * Sends the appointment's patient id as an update; with no patient the request goes out with
     * empty params.
     */
    public static void listAppointmentPatients(YGUserAppointment appointment, final String appointmentId, HttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        if (appointment.patient != null)
            params.put("patient", appointment.patient.id);
        new ApiUpdateRequest("/user/appointments/:id/patients", appointmentId, params, handler);
    }

    public static void updateAppointmentTime(YGUserAppointment appointment, final String appointmentId, HttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Accepts a null appointment, and tests time != 0 rather than time > 0, so a negative time
        // is still sent.
        if (appointment != null && appointment.date != null && appointment.time != 0) {
            params.put("date", DateUtils.formatDateIso(appointment.date));
            params.put("time", appointment.time);
        }
        new ApiUpdateRequest("/user/appointments/:id/time", appointmentId, params, handler);
    }

    public static void recordAppointment(String hospitalId, String departmentId, String doctorId, HttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Hospital is always sent; department and doctor only when non-empty, so a hospital-only
        // record sends just hospital. This ApiRequest3 call passes no object map.
        params.put("hospital", hospitalId);
        if (!StringUtils2.isNullOrEmpty(departmentId))
            params.put("department", departmentId);
        if (!StringUtils2.isNullOrEmpty(doctorId))
            params.put("doctor", doctorId);
        new ApiRequest3("/user/appointments/record", params, handler);
    }

    public static void createManualAppointment(String registerType, String id, String patient, Date date, int time, HttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("registerType", registerType);
        // All fields are sent unconditionally, with appointmentType fixed to MANUAL.
        params.put("appointmentType", "MANUAL");
        params.put("id", id);
        params.put("patient", patient);
        params.put("date", DateUtils.formatDateIso(date));
        params.put("time", time);
        new ApiRequest3("/user/appointments", params, params.toObjectMap(), handler);
    }

    public static void editManualAppointment(String registerType, String id, String patient, Date date, int time, String appointmentId, HttpResponseHandler handler) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("appointmentType", "MANUAL");
        // registerType and id are sent together or not at all; if either is empty neither goes
        // out. Here id is sent as modelId, not as id as on creation.
        if (!StringUtils2.isNullOrEmpty(registerType) && !StringUtils2.isNullOrEmpty(id)) {
            requestParams.put("registerType", registerType);
            requestParams.put("modelId", id);
        }
        if (!StringUtils2.isNullOrEmpty(patient))
            requestParams.put("patient", patient);
        // Same date/time pairing as submitAppointment: both or neither, with time above 0.
        if (date != null && time > 0) {
            requestParams.put("date", DateUtils.formatDateIso(date));
            requestParams.put("time", time);
        }
        new ApiUpdateRequest("/user/appointments/:id", appointmentId, requestParams, handler);
    }
}
