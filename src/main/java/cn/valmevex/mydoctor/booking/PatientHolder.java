/*
 * Holds a YGPatient given at construction; with no setter, the held reference can't be swapped
 * later.
 */
package cn.valmevex.mydoctor.booking;

import cn.valmevex.mydoctor.model.YGPatient;

/**
 * 选择就诊人上下信息保存
 */
public class PatientHolder {

    private YGPatient patient;

    public PatientHolder(YGPatient patient) {
        this.patient = patient;
    }

    public YGPatient getPatient() {
        return patient;
    }
}
