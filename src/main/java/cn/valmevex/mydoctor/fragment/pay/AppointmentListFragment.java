/*
 * Shows the user's appointments in a swipe-refresh list built on SpecialListFragment, and keeps
 * the rows current while other screens change them. Two paths feed updates in: a broadcast
 * receiver on "action_appointment_refresh", registered on the first onResume and removed in
 * onDestroy, and an EventBus subscription that lives from onCreate to onDestroy. Both paths end in
 * the same three actions: a full refresh, a row replaced by a newer appointment, or a row marked
 * as commented. Rows are matched by a non-empty id, and only the first match changes. An empty
 * list shows a view whose button leaves for the doctor and hospital recommendation screen.
 */
package cn.valmevex.mydoctor.fragment.pay;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.recommend.RecommendDoctorHospitalActivity;
import cn.valmevex.mydoctor.booking.AppointmentHolder;
import cn.valmevex.mydoctor.cell.AppointmentCell;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.receiver.AppointmentRefreshReceiver;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppointmentListFragment extends SpecialListFragment<YGUserAppointment> {

    private AppointmentRefreshReceiver appointmentRefreshReceiver;
    private boolean receiverRegistered;

    public AppointmentListFragment(){
        // The base class gets the layout, the ids of the refresh container and of the list view,
        // and the "/user/appointments" path as its data source.
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true, "/user/appointments");
        final AppointmentListFragment fragment = this;
        // The receiver is built once in the constructor, so the same instance is registered in
        // onResume and unregistered in onDestroy. Each callback only forwards to this fragment.
        appointmentRefreshReceiver = new AppointmentRefreshReceiver(){
            @Override
            public void onAppointmentUpdated(YGUserAppointment appointment) {
                fragment.updateAppointment(appointment);
            }

            @Override
            public void onAppointmentStateChanged(String id) {
                fragment.updateAppointmentState(id);
            }

            @Override
            public void onRefresh() {
                fragment.refresh();
            }
        };

    }

    public static AppointmentListFragment newInstance(){
        return new AppointmentListFragment();
    }

    @Override
    protected void registerViewTypes(EntityListAdapter.ViewTypes viewTypes) {
        viewTypes.addType(YGUserAppointment.class, R.layout.c_appointment);
    }

    @Override
    public void setItems(List<YGUserAppointment> items) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This pairs with the unregister call in onDestroy; between the two, AppointmentHolder
        // events reach operateAppointmentList.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered once and kept until onDestroy: the detail and comment screens opened over the
        // list send their broadcasts while it is paused.
        if (receiverRegistered)
            return;
        IntentFilter intentFilter = new IntentFilter("action_appointment_refresh");
        // From API 33, a receiver registered at runtime must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts sent by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(appointmentRefreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(appointmentRefreshReceiver, intentFilter);
        }
        receiverRegistered = true;
    }

    @Override
    public void onDestroy() {
        // The flag guards the call, since unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        if (appointmentRefreshReceiver != null && receiverRegistered)
            activity.unregisterReceiver(appointmentRefreshReceiver);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected ListViewCell createCell(Class klass) {
        return new AppointmentCell(getActivity());
    }


    @Override
    protected void onEmpty() {
        super.onEmpty();
        addEmptyView();
    }

    private void addEmptyView(){
        // A new empty view is inflated and set each time the base class reports an empty list.
        View emptyView = View.inflate(activity, R.layout.empty_view_appointment, null);
        final AppointmentListFragment fragment = this;
        Button startScheduleButton = (Button) emptyView.findViewById(R.id.btn_start_schedule);
        startScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = RecommendDoctorHospitalActivity.createArguments(1, null, "",
                        null, false, "");
                RecommendDoctorHospitalActivity.start(fragment.activity, bundle);
                // The host activity is finished right after the start call, so the recommendation
                // screen takes its place instead of opening on top of it.
                fragment.getActivity().finish();
            }
        });
        setEmptyView(emptyView);
    }



    /**
     * A null appointment is ignored. The scan runs in order and skips rows with a null or empty
     * id. For example, with row ids "", "5" and "9" and an appointment id of "9", only index 2 is
     * replaced. If no row matches, the list is left as it was.
     */
    public void updateAppointment(YGUserAppointment appointment){
        if (appointment != null){
            Entity entity;
            for (int i = 0; i < dataSource.getCount(); i ++){
                entity = dataSource.getEntity(i);
                if (!StringUtils2.isNullOrEmpty(entity.id) && entity.id.equals(appointment.id)) {
                    dataSource.replaceEntity(i, appointment);
                    break;
                }
            }
        }
    }

    /**
     * The row's own object is changed in place, then passed back through replaceEntity, the same
     * call used when a whole row is replaced.
     */
    public void updateAppointmentState(String id){
        Entity entity;
        for (int i = 0; i < dataSource.getCount(); i ++){
            entity = dataSource.getEntity(i);
            if (!StringUtils2.isNullOrEmpty(entity.id) && entity.id.equals(id)) {
                ((YGUserAppointment)entity).state = "COMMENTED";
                dataSource.replaceEntity(i, entity);
                break;
            }
        }
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so refresh and row replacement touch the list
     * from the UI thread. Session keys other than the two cases are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void operateAppointmentList(AppointmentHolder appointmentHolder) {
        if (appointmentHolder != null) {
            switch (appointmentHolder.getSessionKey()) {
                case "operate_type_refresh":
                    refresh();
                    break;
                case "operate_type_update_one_data":
                    updateAppointment(appointmentHolder.getAppointment());
                    break;
            }
        }
    }
}
