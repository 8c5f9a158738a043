package cn.valmevex.mydoctor.fragment;

import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.receiver.AppointmentRefreshReceiver;

/**
 * Forwards appointment refresh broadcasts to the list fragment that registered it.
 */
public class AppointmentRefreshListener extends AppointmentRefreshReceiver {

    private final AppointmentListFragment fragment;

    public AppointmentRefreshListener(AppointmentListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAppointmentUpdated(YGUserAppointment appointment) {
        fragment.updateAppointment(appointment);
    }

    @Override
    public void onAppointmentStateChanged(String id) {
        fragment.markCommented(id);
    }

    @Override
    public void onRefresh() {
        fragment.refresh();
    }
}
