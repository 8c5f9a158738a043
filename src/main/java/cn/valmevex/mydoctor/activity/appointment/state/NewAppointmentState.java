/*
 * State for recording a new appointment: refreshView shows the editable hospital, department,
 * doctor and time fields and hides the read-only detail views and the map. It also shows the
 * notice and a confirm button and initialises the three selection popups. Taps on the fields open
 * the matching popup or date picker, and the confirm button calls submitAppointment.
 */
package cn.valmevex.mydoctor.activity.appointment.state;

import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.appointment.AppointmentRecordingActivity;

public class NewAppointmentState extends BaseAppointmentState {

     @Override
     public void refreshView() {
         AppointmentRecordingActivity activity = getActivity();
         if (activity != null) {
            // Listeners are bound before the popups are initialised, and unlike the cancelable
            // state, no navigation bar right label is set or listened to here.
            showActionButtons();

            hideDetailViews();

            bindClickListeners();

            activity.hospitalMapView.setVisibility(View.GONE);

            activity.noticeView.setVisibility(View.VISIBLE);
             activity.submitButton.setVisibility(View.VISIBLE);
             activity.submitButton.setText(R.string.a_appointment_recording_btn_confirm);

             activity.initHospitalPopup();

            activity.initDepartmentPopup();

            activity.initDoctorPopup();
        }
    }

     /**
      * Binds the four edit fields and the submit button; the map view is left unbound, which
      * matches it being hidden in this state.
      */
     public void bindClickListeners() {
         AppointmentRecordingActivity activity = getActivity();
         if (activity != null) {
            activity.hospitalNameEditView.setOnClickListener(this);
            activity.departmentNameEditView.setOnClickListener(this);
            activity.doctorNameEditView.setOnClickListener(this);
            activity.timeEditLayout.setOnClickListener(this);
            activity.submitButton.setOnClickListener(this);
        }
    }

         @Override
         public void onClick(View v) {
         // Ids other than these five are ignored, including the map id that UpdateAppointmentState
         // handles.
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
                 onRecordClick();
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

         /**
          * The submit button is labelled confirm in this state and sends the form as a new
          * appointment.
          */
         public void onRecordClick() {
             AppointmentRecordingActivity activity = getActivity();
             if (activity != null) {
                activity.submitAppointment();
        }
    }
}
