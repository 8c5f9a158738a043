/*
 * Base of the appointment screen states: each subclass gets the activity through setActivity,
 * reads it back through getActivity, and its refreshView toggles the activity's views with the
 * shared show and hide helpers and registers itself as their click listener. The activity is held
 * only weakly, so every helper checks for null and does nothing once the activity is gone or
 * cleared.
 */
package cn.valmevex.mydoctor.activity.appointment.state;

import android.view.View;

import cn.valmevex.mydoctor.activity.appointment.AppointmentRecordingActivity;

import java.lang.ref.WeakReference;

public abstract class BaseAppointmentState implements View.OnClickListener {
    
    /**
     * Weak so that a state object does not keep the activity reachable; each setActivity call
     * replaces it with a new reference rather than reusing it.
     */
    public WeakReference<AppointmentRecordingActivity> activityRef;
    
    public void setActivity(AppointmentRecordingActivity activity) {
        activityRef = new WeakReference<AppointmentRecordingActivity>(activity);
    }

     /**
      * The edit views shown here (the tappable hospital, department, doctor and time fields) are
      * the counterparts of the read-only detail views, and the states pair this with
      * hideDetailViews.
      */
     protected void showActionButtons() {
         AppointmentRecordingActivity activity = getActivity();
         if (activity != null) {
            // 医院
            activity.hospitalNameEditView.setVisibility(View.VISIBLE);

            // 科室
            activity.departmentNameEditView.setVisibility(View.VISIBLE);

            // 专家
            activity.doctorNameEditView.setVisibility(View.VISIBLE);

            // 时间
            activity.timeEditLayout.setVisibility(View.VISIBLE);
        }
    }

     protected void hideActionButtons() {
         AppointmentRecordingActivity activity = getActivity();
         if (activity != null) {
            activity.hospitalNameEditView.setVisibility(View.GONE);
            activity.departmentNameEditView.setVisibility(View.GONE);
            activity.doctorNameEditView.setVisibility(View.GONE);
            activity.timeEditLayout.setVisibility(View.GONE);
        }
    }

     protected void showDetailViews() {
         AppointmentRecordingActivity activity = getActivity();
         if (activity != null) {
            activity.hospitalNameView.setVisibility(View.VISIBLE);
            activity.departmentNameView.setVisibility(View.VISIBLE);
            activity.doctorNameView.setVisibility(View.VISIBLE);
            activity.doctorTitleView.setVisibility(View.VISIBLE);
            activity.timeShowView.setVisibility(View.VISIBLE);
        }
    }

     protected void hideDetailViews() {
         AppointmentRecordingActivity activity = getActivity();
         if (activity != null) {
            activity.hospitalNameView.setVisibility(View.GONE);
            activity.departmentNameView.setVisibility(View.GONE);
            activity.doctorNameView.setVisibility(View.GONE);
            activity.doctorTitleView.setVisibility(View.GONE);
            activity.timeShowView.setVisibility(View.GONE);

        }
    }

     /**
      * Returns null both before setActivity is called and after clearActivity or after the
      * activity has been collected.
      */
     protected AppointmentRecordingActivity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Clears the referent but keeps activityRef, so getActivity then returns null instead of
     * throwing.
     */
    public void clearActivity() {
        if (activityRef != null) {
            activityRef.clear();
        }
    }

    // Applies this state's layout and listeners to the activity
    public abstract void refreshView();
}
