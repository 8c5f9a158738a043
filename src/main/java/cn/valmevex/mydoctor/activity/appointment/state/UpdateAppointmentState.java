/*
 * Read-only view of a booked appointment: refreshView swaps the edit fields for detail views and
 * fills them from the activity's appointment. It shows the hospital map and an update button,
 * hides the right label and clears the activity's selection. The map opens through the activity's
 * onMapClick, and the update button moves the activity to another state.
 */
package cn.valmevex.mydoctor.activity.appointment.state;

import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.appointment.AppointmentRecordingActivity;
import cn.valmevex.mydoctor.model.YGPatient;
import cn.valmevex.mydoctor.model.YGUserAppointment;

public class UpdateAppointmentState extends BaseAppointmentState {

     @Override
     public void refreshView() {
         AppointmentRecordingActivity activity = getActivity();
         if (activity != null) {
            // showDetailViews must run before fillAppointmentInfo, because it makes every detail
            // view visible and fillAppointmentInfo then hides the department or doctor rows when
            // those parts are null.
            showDetailViews();

            hideActionButtons();

            fillAppointmentInfo();

            bindClickListeners();

            activity.hospitalMapView.setVisibility(View.VISIBLE);
            activity.noticeView.setVisibility(View.GONE);
            activity.submitButton.setVisibility(View.VISIBLE);
            activity.submitButton.setText(R.string.a_appointment_recording_btn_update);

         activity.getNavigationBar().hideRightLabel();

         // Runs after fillAppointmentInfo, which reads activity.appointment rather than the
         // selection, so clearing the selection does not blank the shown details;
         // CancelableAppointmentState.restoreAppointment fills the selection again from the
         // appointment.
         resetForm();
        }
    }

     public void bindClickListeners() {
         AppointmentRecordingActivity activity = getActivity();
         if (activity != null) {
            activity.submitButton.setOnClickListener(this);
            activity.hospitalMapView.setOnClickListener(this);
        }
    }

         @Override
         public void onClick(View v) {
        // Only the map and the submit button are bound in this state, so these two ids are the
        // ones that can arrive here.
        switch(v.getId()) {
            case R.id.iv_appointment_info_hospital_map:
                    onMapClick();
                break;

            case R.id.btn_appointment_recording:
                    onSubmitClick();
                break;
        }
    }

     /**
      * Nulls the four selection fields and sets timeMode to -1, leaving activity.appointment
      * untouched.
      */
     public void resetForm() {
         AppointmentRecordingActivity activity = getActivity();
         if (activity != null) {
             activity.selectedHospital = null;
             activity.selectedDepartment = null;
             activity.selectedDoctor = null;
             activity.appointmentDate = null;
             activity.timeMode = -1;
         }
     }

         public void onMapClick() {
         AppointmentRecordingActivity activity = getActivity();
         if (activity != null) {
            activity.onMapClick();
        }
    }

         public void fillAppointmentInfo() {
         AppointmentRecordingActivity activity = getActivity();
         if (activity != null) {
             // With no appointment or no hospital nothing is written, so the detail views keep
             // whatever text they already had while refreshView still shows them.
             if (activity.appointment == null || activity.appointment.hospital == null) {
                 return;
             }

             YGUserAppointment appointment = activity.appointment;

             activity.hospitalNameView.setText(appointment.hospitalName);
             activity.treatmentView.setInfo(appointment.hospital.disclaimer);

             if (appointment.department != null) {
                 activity.departmentTitleView.setVisibility(View.VISIBLE);
                 activity.departmentNameView.setVisibility(View.VISIBLE);
                 activity.departmentNameView.setText(appointment.department.name);
             } else {
                 activity.departmentNameView.setVisibility(View.GONE);
                 activity.departmentTitleView.setVisibility(View.GONE);
             }

             if (appointment.doctor != null) {
                 activity.doctorTitleInfoView.setVisibility(View.VISIBLE);
                 activity.doctorNameView.setVisibility(View.VISIBLE);
                 activity.doctorTitleView.setVisibility(View.VISIBLE);
                 activity.doctorNameView.setText(appointment.doctor.name);
                 activity.doctorTitleView.setText(appointment.doctor.title);
             } else {
                 activity.doctorTitleInfoView.setVisibility(View.GONE);
                 activity.doctorNameView.setVisibility(View.GONE);
                 activity.doctorTitleView.setVisibility(View.GONE);
             }

             activity.timeShowView.setText(activity.formatAppointmentTime(appointment.date, appointment.time));

             // The patient shown is built from the name, phone, id code, birth and gender fields
             // stored on the appointment itself, not from a separate patient record.
             YGPatient patient = buildPatient(appointment);

             activity.patientView.showPatient(patient);

             activity.noticeView.setVisibility(View.GONE);
        }
    }

     /**
      * Builds a fresh YGPatient on each call and copies only those five fields; any other
      * YGPatient field keeps whatever its constructor sets.
      */
     private YGPatient buildPatient(YGUserAppointment appointment) {
         YGPatient patient = new YGPatient();
        patient.name = appointment.patientName;
        patient.phone = appointment.patientPhone;
        patient.idCode = appointment.patientIdCode;
        patient.birth = appointment.patientBirth;
        patient.gender = appointment.patientGender;

        return patient;
    }

         public void onSubmitClick() {
         AppointmentRecordingActivity activity = getActivity();
         if (activity != null) {
             // The next state is whatever getCancelableState returns.
             activity.setCurrentState(activity.getCancelableState());
        }
    }

}
