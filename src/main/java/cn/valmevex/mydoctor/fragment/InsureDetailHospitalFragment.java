/*
 * Shows the partner hospitals of one insurance plan in a list and lets the user switch the city
 * they are listed for. initData reads the plan from the arguments and parses the stored location
 * into latitude and longitude for the adapter. It builds the empty view before the list, because
 * the list setup toggles that view, and then loads the city list. Picking a city with a different
 * name in the picker requests the plan for that city and swaps the adapter's hospitals. Every
 * scroll of the list posts a ListScrollEvent to the default EventBus.
 */
package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.HospitalPlanAdapter;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiRequest2;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.model.YGInsurancePlan;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import cn.valmevex.mydoctor.view.widget.DialogHelper;
import cn.valmevex.mydoctor.view.widget.ListScrollEvent;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 保险详情-合作医院
 */
public class InsureDetailHospitalFragment extends BaseFragment {

    /**
     * Plan stored under the "plan" argument key; its insurancePlanHospitals fill the list before
     * any city is picked.
     */
    private YGInsurancePlan insurancePlan;
    private ListView listView;
    private TextView emptyTitleView;
    private TextView emptyContentView;
    private Button clearButton;
    private View emptyLayout;
    private TextView checkoutCityView;
    private TextView currentCityView;
    /**
     * City whose hospitals are shown; starts as CityManager's selected city and is replaced by
     * every city picked in the dialog.
     */
    private YGCity currentCity;
    /**
     * Picker choices, taken from the /cities response or from CityManager when the response data
     * is null; while null or empty, a click reloads them instead of opening the picker.
     */
    List<YGCity> cities;

    /**
     * Stays at -1.0 unless parseCoordinates reads and parses both stored values; passed as-is to
     * the adapter.
     */
    Double latitude = -1.0;
    Double longitude = -1.0;
    public InsureDetailHospitalFragment() {
        super(R.layout.f_insure_detail_hospital);
    }
    /**
     * 创建实例
     */
    public static InsureDetailHospitalFragment newInstance(YGInsurancePlan insurancePlan) {
        InsureDetailHospitalFragment fragment = new InsureDetailHospitalFragment();
        Bundle args = new Bundle();
        args.putParcelable("plan", insurancePlan);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected void initData() {
        // Relies on newInstance having set the arguments bundle this reads.
        this.insurancePlan=getArguments().getParcelable("plan");
        // Parsed first so the adapter built in setupListView receives real coordinates.
        parseCoordinates();
        // Must run before setupListView, which sets emptyLayout's visibility.
        setupEmptyView();
        setupListView();
        loadCities();
    }

    HospitalPlanAdapter adapter;

    private void setupListView() {
        listView=(ListView)findView(R.id.list_view);
        checkoutCityView=(TextView)findView(R.id.checkout_city_tv);
        currentCityView=(TextView)findView(R.id.current_city_tv);
        //获取当前城市
        currentCity = CityManager.getInstance().getSelectedCity();
        setCurrentCityText(currentCity.name);

        // Hospitals are listed only when the plan has a hospital list and the selected city has a
        // non-empty id; otherwise the adapter starts empty and the empty layout shows.
        if (insurancePlan != null && insurancePlan.insurancePlanHospitals != null && currentCity != null
                && !StringUtils2.isNullOrEmpty(currentCity.id)) {
            if (insurancePlan.insurancePlanHospitals != null
                    && insurancePlan.insurancePlanHospitals.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
            }else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            adapter = new HospitalPlanAdapter(getActivity(), insurancePlan.insurancePlanHospitals, latitude, longitude);
        }
        else {
            emptyLayout.setVisibility(View.VISIBLE);
            adapter = new HospitalPlanAdapter(getActivity(), new ArrayList<>(), latitude, longitude);
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Posts on every onScroll callback, including the one the framework makes when the
                // adapter is set.
                EventBus.getDefault().post(ListScrollEvent.fromView(view));
            }
        });
    }

    private void setupEmptyView() {
        emptyLayout= findView(R.id.empty_layout);
        emptyTitleView=(TextView)emptyLayout.findViewById(R.id.empty_title_tv);
        emptyContentView=(TextView)emptyLayout.findViewById(R.id.empty_content_tv);
        clearButton=(Button)emptyLayout.findViewById(R.id.clear_choice_iv);
        // Fixed no-hospital title; the content line and clear button are hidden in this screen.
        emptyTitleView.setText(context.getResources().getString(R.string.insure_detail_no_hospital));
        emptyContentView.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);

    }
    public void loadCities()
    {
        RequestParams params = new RequestParams();
        // Both the success and error paths bind the city click, so the switch works after either
        // outcome.
        new ApiRequest("/cities", params, new HttpResponseHandler<List<YGCity>>(){

            @Override
            public void handleData(List<YGCity> data) {
                if(data != null)
                    cities = data;
                else
                    cities = CityManager.getInstance().getAllCities();
                // Re-reads the selection; the label changes only when the city has a non-empty
                // name.
                currentCity = CityManager.getInstance().getSelectedCity();
                if(currentCity != null && !StringUtils2.isNullOrEmpty(currentCity.name))
                    setCurrentCityText(currentCity.name);
                bindCityClick();
            }

            @Override
            public void onErrorResponse(HttpError error) {
                ToastUtils.showText(context, context.getResources().getString(R.string.home_get_cities_fail));
                bindCityClick();
            }
        });
    }

    public void parseCoordinates()
    {
        // Stored values come back as strings; both must be non-empty before parsing is tried.
        String latitude = LocationHelper.getLatitude(context);
        String longitude =LocationHelper.getLongitude(context);
        if(!StringUtils2.isNullOrEmpty(latitude) && !StringUtils2.isNullOrEmpty(longitude))
        {
            // A parse failure keeps the defaults, e.g. "abc" leaves both at -1.0; if only the
            // longitude fails, the latitude is already updated and the longitude stays -1.0.
            try {
                this. latitude = Double.valueOf(latitude);
                this.longitude = Double.valueOf(longitude);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindCityClick()
    {
        checkoutCityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cities loaded, the click retries loadCities instead of opening the
                // picker.
                if(cities != null && cities.size() > 0)
                {
                    DialogHelper.showCityPickerDialog(context, null, currentCity, cities, new DialogHelper.CityPickListener() {
                        @Override
                        public void onCitySelected(final YGCity city) {
                            //点击的城市和当前的城市不同的时候才进行请求
                            if (!city.name.equals(currentCity.name)) {
                                requestInsurancePlan(city,new HttpResponseHandler<YGInsurancePlan>() {

                                    @Override
                                    public void handleData(YGInsurancePlan data) {
                                        // The label changes only once the plan for the new city
                                        // arrives.
                                        setCurrentCityText(city.name);
                                        // The empty layout shows when the returned hospital list
                                        // is null or empty.
                                        emptyLayout.setVisibility(data.insurancePlanHospitals != null
                                                && data.insurancePlanHospitals.size() > 0 ? View.GONE : View.VISIBLE);
                                        // An existing adapter takes the new list; otherwise a new
                                        // adapter is built with the stored coordinates.
                                        if (adapter!=null) {
                                            adapter.setHospitals(data.insurancePlanHospitals);
                                        }else {
                                            adapter=new HospitalPlanAdapter(getActivity(),data.insurancePlanHospitals,latitude,longitude);
                                        }
                                    }
                                });

                            }
                            // Runs on every pick, right after the request is started, so
                            // currentCity changes before the response arrives.
                            currentCity = city;

                        }
                    });
                }
                else
                    loadCities();
            }
        });
    }

    private void setCurrentCityText(String city){
        // The city name fills the placeholder of the insure_current_city format string.
        currentCityView.setText(String.format(context.getResources().getString(R.string.insure_current_city),city));
    }


    private  void requestInsurancePlan(YGCity city, HttpResponseHandler<YGInsurancePlan> responseHandler){
        // Fetches the plan by its id together with the chosen city's id; the handler receives that
        // city's version of the plan.
        new ApiRequest2("/insurance/plan/:id", insurancePlan.id, city.id, responseHandler);
    }

}
