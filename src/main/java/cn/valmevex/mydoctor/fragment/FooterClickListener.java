package cn.valmevex.mydoctor.fragment;

import android.view.View;

import cn.valmevex.mydoctor.activity.appointment.MultiAppointmentsActivity;

/**
 * The "more appointments" button under the appointment list: opens the full appointment screen
 * on its appointment tab.
 */
public class FooterClickListener implements View.OnClickListener {

    private final AppointmentListFragment fragment;

    public FooterClickListener(AppointmentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            MultiAppointmentsActivity.start(fragment.getActivity(), 0);
        }
    }
}
