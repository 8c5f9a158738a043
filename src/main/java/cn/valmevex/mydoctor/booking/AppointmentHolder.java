/*
 * Mutable carrier pairing a session key string with a YGUserAppointment. Both fields are public
 * and also exposed through plain getters and setters, so either path changes the same state.
 */
package cn.valmevex.mydoctor.booking;

import cn.valmevex.mydoctor.model.YGUserAppointment;

/**
 * 预约数据载体
 */
public class AppointmentHolder {
    public String sessionKey;
    public YGUserAppointment appointment;

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public YGUserAppointment getAppointment() {
        return appointment;
    }

    public void setAppointment(YGUserAppointment appointment) {
        this.appointment = appointment;
    }
}
