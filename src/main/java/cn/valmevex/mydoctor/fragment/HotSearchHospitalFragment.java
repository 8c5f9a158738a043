/*
 * Lists hospitals from "/hospitals/" through a HospitalListLoader, with an advertisement pager as
 * the list header and the device's stored position sent as latitude and longitude params. A
 * DataReceiver registered in onCreate and removed in onDestroy takes "data_refresh_action"
 * broadcasts. A Hospital payload from that broadcast replaces the matching loaded row through
 * updateHospital. onResume and onPause report the page start and end to analytics.
 */
package cn.valmevex.mydoctor.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.cell.SearchHospitalCell;
import cn.valmevex.mydoctor.framework.CellTypeRegistry;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.HospitalListLoader;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.receiver.DataReceiver;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.List;

public class HotSearchHospitalFragment extends SimpleListFragment<YGHospital> {
    AdvertisePagerAdapter pagerAdapter;
    View headerView;
    AdvertiseViewPager advertiseViewPager;

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, and the field is
     * set to null after that.
     */
    public DataReceiver dataReceiver = new DataReceiver() {
        @Override
        public void onReceive(String entityType, String json) {
            // Only Hospital broadcasts are handled; a payload that fails to parse is logged and
            // dropped.
            if ("Hospital".equals(entityType)) {
                try {
                    updateHospital(JsonEntityMapper.jsonToEntity(new JSONObject(json), YGHospital.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public HotSearchHospitalFragment() {
        super(R.layout.f_appointment_history_list, R.id.pull_refresh_list,
                R.id.list_empty_container, true);
    }

    @Override
    protected void initViews() {
        // The location params are set before super.initViews, so they are in place when the base
        // class sets up the list.
        loadLocation();
        super.initViews();
    }

    @Override
    protected View createHeaderView() {
        // Returns null because addAdHeader attaches its own header to listView directly.
        addAdHeader();
        return null;
    }

    public static HotSearchHospitalFragment newInstance() {
        return new HotSearchHospitalFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The HospitalListLoader is assigned before super.onCreate runs.
        loader = new HospitalListLoader(this, "/hospitals/");
        IntentFilter intentFilter = new IntentFilter();
        // The highest possible priority, which affects only the order of delivery for ordered
        // broadcasts.
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction("data_refresh_action");

        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so it does
        // not receive broadcasts from other apps; older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.getActivity().registerReceiver(dataReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.getActivity().registerReceiver(dataReceiver, intentFilter);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void registerCellTypes(CellTypeRegistry registry) {
        registry.register(YGHospital.class, R.layout.view_cell_hospital_2);
    }

    @Override
    protected ListViewCell createCell(Class cellType) {
        return new SearchHospitalCell(getActivity());
    }

    /**
     * The value is stored as its string form; for example, 31.2 becomes "31.2".
     */
    public void setLatitude(double latitude) {
        setParam("latitude", latitude + "");
    }

    public void setLongitude(double longitude) {
        setParam("longitude", longitude + "");
    }

    /**
     * Both strings must be non-empty and parse as doubles. A zero in either one (for example, lat
     * "0") leaves both params unset, and a parse failure is printed and ignored.
     */
    public void loadLocation() {
        String lat = LocationHelper.getLatitude(context);
        String lon = LocationHelper.getLongitude(context);

        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {

            try {
                double localLat = Double.valueOf(lat);
                double localLon = Double.valueOf(lon);

                if (localLat != 0 && localLon != 0) {
                    setLatitude(localLat);
                    setLongitude(localLon);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("HotSearchHospitalFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HotSearchHospitalFragment");
    }

    /**
     * A row matches only when both the entity type and the id agree. The first match is replaced
     * and the loop stops, and a null hospital is ignored.
     */
    public void updateHospital(YGHospital updated) {
        if (updated != null) {
            for (int i = 0; i < loader.getCount(); i++) {
                Entity entity = loader.getItem(i);
                if (entity.getEntityType() == updated.getEntityType()
                        && entity.id.equals(updated.id)) {
                    loader.updateItem(i, updated);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (dataReceiver != null) {
            this.getActivity().unregisterReceiver(dataReceiver);
        }
        dataReceiver = null;
        super.onDestroy();
    }

    private void addAdHeader() {
        // Inflated without a parent, so that addHeaderView attaches it below.
        headerView = inflater.inflate(R.layout.view_ad_layout, null);
        advertiseViewPager = (AdvertiseViewPager) headerView
                .findViewById(R.id.ad_layout);

        // The reply is handled later by the callback; the header view is added to the list
        // right away either way.
        AdvertisementManager.loadAdvertisements(2, "", new AdvertisementManager.LoadCallback() {
            @Override
            public void onDataLoaded(List<YGAdvertisement> advertisements) {
                // The pager adapter is created on the first reply and reused on later ones, with
                // its advertisements replaced each time.
                if (pagerAdapter == null) {
                    pagerAdapter = new AdvertisePagerAdapter(getActivity());
                }
                pagerAdapter.setAdvertisements(advertisements);
                advertiseViewPager.setAdapter(pagerAdapter);
                advertiseViewPager.setVisibility(View.VISIBLE);
                // A single advertisement is shown without auto-scrolling.
                if (advertisements.size() > 1) {
                    advertiseViewPager.startAutoScroll();
                }
            }

            @Override
            public void onNoData() {
                // With no advertisements the pager is hidden, but the header view stays in the
                // list.
                advertiseViewPager.setVisibility(View.GONE);
            }
        });

        listView.addHeaderView(headerView);
    }

}
