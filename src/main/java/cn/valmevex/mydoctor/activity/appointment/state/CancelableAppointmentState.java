/*
 * Editing state for an existing appointment: refreshView shows the editable fields, wires this
 * object as their click listener and as the navigation bar's right label listener, and initialises
 * the three selection popups. It then copies the stored appointment into the activity's selection.
 * Field taps open the matching popup or date picker, the confirm button sends the edit through
 * submitUpdate, and the right label switches the activity to another state.
 */
package cn.valmevex.mydoctor.activity.appointment.state;

import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.appointment.AppointmentRecordingActivity;
import cn.valmevex.mydoctor.model.YGUserAppointment;

import java.util.Date;

public class CancelableAppointmentState extends BaseAppointmentState {

    @Override
    public void refreshView() {
        AppointmentRecordingActivity activity = getActivity();
        if (activity != null) {
            // Forced visible because UpdateAppointmentState.fillAppointmentInfo hides these two
            // title views when the appointment has no department or no doctor.
            activity.departmentTitleView.setVisibility(View.VISIBLE);
            activity.doctorTitleInfoView.setVisibility(View.VISIBLE);
            showActionButtons();

            hideDetailViews();

            bindClickListeners();

            activity.hospitalMapView.setVisibility(View.GONE);

            activity.noticeView.setVisibility(View.VISIBLE);
            activity.submitButton.setVisibility(View.VISIBLE);
            activity.submitButton.setText(R.string.a_appointment_recording_btn_confirm);

            // The right label is given the cancel text, and its click is dispatched in onClick
            // under R.id.right_lbl.
            activity.getNavigationBar().setRightLabelText(activity.getResources().getString(R.string.a_appointment_recording_btn_cancel));

            activity.initHospitalPopup();

            activity.initDepartmentPopup();

            activity.initDoctorPopup();

            // Restore runs last, after initHospitalPopup and the other two popup initialisations.
            restoreAppointment();
        }
    }

    public void bindClickListeners() {
        AppointmentRecordingActivity activity = getActivity();
        if (activity != null) {
            activity.hospitalNameEditView.setOnClickListener(this);
            activity.departmentNameEditView.setOnClickListener(this);
            activity.doctorNameEditView.setOnClickListener(this);
            activity.timeEditLayout.setOnClickListener(this);
            activity.submitButton.setOnClickListener(this);
            activity.getNavigationBar().setRightLabelClickListener(this);
        }
    }

    /**
     * Replays the stored appointment through the activity's own select methods with false as the
     * second argument, in hospital, department, doctor, date order, and passes the results of
     * clone() rather than the stored objects. A missing part is skipped, so an appointment with
     * only a hospital restores just that one. If a clone throws CloneNotSupportedException the
     * remaining parts are skipped, but the patient view refresh and the notice below still run.
     */
    public void restoreAppointment() {
        AppointmentRecordingActivity activity = getActivity();
        if (activity != null) {
            try {
                YGUserAppointment appointment = activity.appointment;
                if (appointment != null) {

                    if (appointment.hospital != null) {
                        activity.selectHospital(appointment.hospital.clone(), false);
                    }

                    if (appointment.department != null) {
                        activity.selectDepartment(appointment.department.clone(), false);
                    }

                    if (appointment.doctor != null) {
                        activity.selectDoctor(appointment.doctor.clone(), false);
                    }

                    if (appointment.date != null) {
                        // Date.clone copies the date, so later changes made through
                        // activity.appointmentDate's setters do not reach appointment.date.
                        activity.appointmentDate = (Date) appointment.date.clone();
                        activity.timeMode = appointment.time;
                        activity.onDateSelected(activity.appointmentDate, activity.timeMode);
                    }

                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            activity.patientView.refresh();
            activity.noticeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the six views registered in bindClickListeners are dispatched here; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.tv_appointment_info_hospital_name_edit:
                onHospitalNameClick();
                break;

            case R.id.tv_appointment_info_department_name_edit:
                onDepartmentNameClick();
                break;

            case R.id.tv_appointment_info_doctor_name_edit:
                onDoctorNameClick();
                break;

            case R.id.ll_appointment_info_time_edit:
                onTimeEditClick();
                break;

            case R.id.btn_appointment_recording:
                onConfirmClick();
                break;

            case R.id.right_lbl:
                onRightLabelClick();
                break;
        }
    }

    public void onHospitalNameClick() {
        AppointmentRecordingActivity activity = getActivity();
        if (activity != null) {
            activity.showHospitalPopup();
        }
    }

    public void onDepartmentNameClick() {
        AppointmentRecordingActivity activity = getActivity();
        if (activity != null) {
            activity.showDepartmentPopup();
        }
    }

    public void onDoctorNameClick() {
        AppointmentRecordingActivity activity = getActivity();
        if (activity != null) {
            activity.showDoctorPopup();
        }
    }

    public void onTimeEditClick() {
        AppointmentRecordingActivity activity = getActivity();
        if (activity != null) {
            activity.showDatePicker();
        }
    }

    public void onRightLabelClick() {
        AppointmentRecordingActivity activity = getActivity();
        if (activity != null) {
            // The next state is whatever getRetrieveState returns.
            activity.setCurrentState(activity.getRetrieveState());
        }
    }

    /**
     * Confirm updates the existing appointment through submitUpdate, whereas the new-appointment
     * state calls submitAppointment for the same button.
     */
    public void onConfirmClick() {
        AppointmentRecordingActivity activity = getActivity();
        if (activity != null) {
            activity.submitUpdate();
        }
    }
}
