/*
 * Lists the user's scan orders and patches a single row when an updated order is broadcast as
 * JSON. The data source, an ApiSource on "/user/scanorders", is created lazily. This happens in
 * onCreate when the "load_data" argument is true, or else on the first refresh, and once created
 * it is never replaced. A DataReceiver on "data_refresh_action" is registered on the first
 * onResume and kept until onDestroy. It parses "ScanOrder" payloads into YGScanOrder and hands
 * them to updateOrder. An empty list shows a static empty view.
 */
package cn.valmevex.mydoctor.fragment.pay;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.pay.CustomPayCell;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.model.YGScanOrder;
import cn.valmevex.mydoctor.receiver.DataReceiver;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

import org.json.JSONObject;

public class CustomPayListFragment extends SpecialListFragment<YGScanOrder>{

    public DataReceiver dataReceiver;

    private boolean receiverRegistered;

    public CustomPayListFragment() {
        // No path is given to the base class here; ensureDataSource supplies the source.
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true);
        final CustomPayListFragment fragment = this;
        dataReceiver = new DataReceiver() {
            @Override
            protected void onAdded(int clickNum, String entityType, String json) {
            }

            @Override
            protected void onRemoved(int clickNum, String entityType, String json) {
            }

            @Override
            public void onReceive(String entityType, String json) {
                // Only "ScanOrder" payloads are handled. Malformed JSON or a mapping failure is
                // caught and printed, leaving the list unchanged.
                if (entityType.equals("ScanOrder")) {
                    try {
                        YGScanOrder order = JsonEntityMapper.jsonToEntity(new JSONObject(json), YGScanOrder.class);
                        fragment.updateOrder(order);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * The flag is stored in the arguments Bundle rather than a field, so the framework restores it
     * when it recreates the fragment.
     */
    public static CustomPayListFragment newInstance(boolean loadData) {
        CustomPayListFragment customPayListFragment = new CustomPayListFragment();
        Bundle args = new Bundle();
        args.putBoolean("load_data", loadData);
        customPayListFragment.setArguments(args);
        return customPayListFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so dataSource is already set when the base onCreate
        // runs. With load_data false, it stays unset until refresh.
        if (getArguments().getBoolean("load_data"))
            ensureDataSource();

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void registerViewTypes(EntityListAdapter.ViewTypes viewTypes) {
        viewTypes.addType(YGScanOrder.class, R.layout.c_custom_pay);
    }

    @Override
    public void setItems(List<YGScanOrder> items) {
    }

    @Override
    protected ListViewCell createCell(Class klass) {
        return new CustomPayCell(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered once and kept until onDestroy: the order detail opened over the list sends
        // its broadcast while the list is paused.
        if (receiverRegistered)
            return;
        IntentFilter dataReceiverFilter = new IntentFilter();
        // The priority only orders delivery among receivers of an ordered broadcast; here it puts
        // this receiver first.
        dataReceiverFilter.setPriority(Integer.MAX_VALUE);
        dataReceiverFilter.addAction("data_refresh_action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(dataReceiver, dataReceiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(dataReceiver, dataReceiverFilter);
        }
        receiverRegistered = true;
    }

    @Override
    public void onDestroy() {
        if (dataReceiver != null && receiverRegistered) {
            activity.unregisterReceiver(dataReceiver);
            // Clearing the flag lets a later onResume register the receiver again.
            receiverRegistered = false;
        }
        super.onDestroy();
    }
    @Override
    protected void onEmpty() {
        super.onEmpty();
        addEmptyView();
    }

    private void addEmptyView(){
        View emptyView = View.inflate(activity, R.layout.empty_view_custom_pay, null);
        setEmptyView(emptyView);
    }

    private void ensureDataSource() {
        // The null check keeps an existing source, along with its loaded rows, when this is called
        // again from refresh.
        if (dataSource == null) {
            dataSource = new ApiSource("/user/scanorders");
        }
    }

    @Override
    public void refresh() {
        // Creating the source first lets a refresh work on a fragment built with load_data false.
        ensureDataSource();
        super.refresh();
    }

    /**
     * Matching works as in the appointment list: a null item is ignored, rows with empty ids are
     * skipped, and only the first row whose id equals item.id is replaced.
     */
    public void updateOrder(YGScanOrder item){
        if (item != null){
            Entity entity;
            for (int i = 0; i < dataSource.getCount(); i ++){
                entity = dataSource.getEntity(i);
                if (!StringUtils2.isNullOrEmpty(entity.id) && entity.id.equals(item.id)) {
                    dataSource.replaceEntity(i, item);
                    break;
                }
            }
        }
    }

}
