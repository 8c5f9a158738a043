/*
 * Shows the user's appointments as a pull-to-refresh list with one AppointmentCell per row and a
 * footer holding a button. A refresh receiver is registered on the first resume and removed in
 * onDestroy, and receiverRegistered guards both ends. updateAppointment and markCommented change a
 * single loaded row by id without reloading the list.
 */
package cn.valmevex.mydoctor.fragment;

import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.AppointmentCell;
import cn.valmevex.mydoctor.framework.CellTypeRegistry;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.receiver.AppointmentRefreshReceiver;

/**
 * Appointment list loaded from "/user/appointments". It refreshes when an
 * "action_appointment_refresh" broadcast arrives once it has been resumed, and callers can patch
 * single rows in place.
 */
public class AppointmentListFragment extends SimpleListFragment<YGUserAppointment> {

    /**
     * The receiver is built with the fragment itself. The same instance is registered in onResume
     * and unregistered in onDestroy through context.
     */
    private AppointmentRefreshReceiver refreshReceiver = new AppointmentRefreshListener(
            this);

    /**
     * True from registration in onResume until unregistration in onDestroy. It stops later resumes
     * from registering again and stops onDestroy from unregistering a receiver that was never
     * registered.
     */
    private boolean receiverRegistered;

    public AppointmentListFragment() {
        super(R.layout.f_appointment_history_list,
                R.id.pull_refresh_list, R.id.list_empty_container, true, "/user/appointments");
    }

    @Override
    protected void registerCellTypes(CellTypeRegistry registry) {
        // YGUserAppointment rows use the view_cell_history layout, and createCell below returns an
        // AppointmentCell whatever type it is asked for.
        registry.register(YGUserAppointment.class, R.layout.view_cell_history);
    }

    @Override
    protected ListViewCell createCell(Class cellType) {
        return new AppointmentCell(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(
                "action_appointment_refresh");
        // Registered on the first resume only and unregistered in onDestroy, so broadcasts sent
        // from the screens opened over the list still reach it.
        if (!receiverRegistered) {
            context.registerReceiver(refreshReceiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        if (refreshReceiver != null && receiverRegistered) {
            context.unregisterReceiver(refreshReceiver);
            receiverRegistered = false;
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        addFooterView();
    }

    /**
     * The footer is inflated without a parent, and its appointment_more button gets a
     * FooterClickListener that holds this fragment.
     */
    private void addFooterView() {
        View footerView = View.inflate(context,
                R.layout.view_fragment_history_list_padding_note_layout, null);
        Button more = (Button) footerView.findViewById(R.id.appointment_more);
        more.setOnClickListener(new FooterClickListener(this));
        // 底部提示
        attachFooter(footerView);
    }

    /**
     * Replaces the first loaded row whose id equals the given appointment's id, then stops at that
     * row. A null appointment, or an id that is not loaded, changes nothing.
     */
    public void updateAppointment(YGUserAppointment appointment) {
        if (appointment != null) {
            for (int i = 0; i < loader.getCount(); i++) {
                Entity entity = loader.getItem(i);
                if (entity.id.equals(appointment.id)) {
                    loader.updateItem(i, appointment);
                    break;
                }
            }
        }
    }

    /**
     * Sets state to "COMMENTED" on the loaded row object itself, then passes that same object to
     * updateItem so the row is redrawn. Only the first row with the id is changed, and an id that
     * is not loaded changes nothing.
     */
    public void markCommented(String appointmentId) {
        for (int i = 0; i < loader.getCount(); i++) {
            Entity entity = loader.getItem(i);
            if (entity.id.equals(appointmentId)) {
                YGUserAppointment updated = (YGUserAppointment) entity;
                updated.state = "COMMENTED";
                loader.updateItem(i, entity);
                break;
            }
        }
    }
}
