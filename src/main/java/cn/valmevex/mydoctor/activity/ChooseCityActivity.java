/*
 * Shows a city picker made of the located current city, a grid of hot cities and a grid of all
 * cities, and records the user's choice through CityManager. The views looked up in initData must
 * exist before initListeners runs, since it reads the launching intent and then fills and wires
 * those views. Location runs as a chain: showLocateButton, then requestLocationPermission, then
 * onRequestPermissionsResult, then locateCity, then applyLocatedCity. The currentCity and
 * normalCities fields are shared along that chain. A chosen city either goes back as an activity
 * result or, when closing is not allowed, the app moves on to its next page.
 */
package cn.valmevex.mydoctor.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.HotCityAdapter;
import cn.valmevex.mydoctor.adapter.NormalCityAdapter;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import cn.valmevex.mydoctor.utils.analytics.SplashManager;

import com.baidu.mapapi.SDKInitializer;
import com.valmevex.yuguolibrary.text.Paginator;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityActivity extends BaseActivity {

    /**
     * Requested together with request code 4102, which onRequestPermissionsResult checks to
     * recognise the answer.
     */
    private static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Read from the "can_close_key" extra. When true, the picker can be closed or backed out of,
     * and a choice is sent back as a result. When false, the picker cannot be dismissed and a
     * choice moves the app forward.
     */
    private boolean canClose;
    /**
     * Set by computeGridSpec; its pages value is used as the column count of the all-cities grid.
     */
    private Paginator.Page gridSpec;

    GridView hotCityGrid;
    GridView normalCityGrid;
    LinearLayout currentCityLayout;
    private TextView currentCityText;
    private TextView gpsText;
    private View currentCityDivider;
    TextView hotCityTitle;
    View hotCityDivider;


    HotCityAdapter hotCityAdapter;
    NormalCityAdapter normalCityAdapter;
    private List<YGCity> hotCities;
    private List<YGCity> normalCities;
    /**
     * Starts as the stored located city; after locating, it may be replaced by the matching full
     * entry from normalCities.
     */
    private YGCity currentCity;

    @Override
    protected int getLayoutId() {
        return R.layout.a_choose_city;
    }

    @Override
    protected void initViews() {
        navigationBar.setTitle( context.getResources().getString(R.string.nav_title_choose_city));

    }
    @Override
    protected void initData() {
        // Runs before the grid lookup so the column count is ready when setNumColumns is called
        // below.
        computeGridSpec();
        hotCityGrid = (GridView) findViewById(R.id.gv_hot_city);
        normalCityGrid = (GridView) findViewById(R.id.gv_normal_city);
        currentCityLayout = (LinearLayout) findViewById(R.id.ll_current_city);
        currentCityText = (TextView) findViewById(R.id.tv_current_city);
        currentCityDivider = findViewById(R.id.v_current_city_divider);
        gpsText = (TextView) findViewById(R.id.tv_current_city_gps);
        hotCityTitle = (TextView) findViewById(R.id.tv_hot_city_title);
        hotCityDivider = findViewById(R.id.tv_hot_city_divider);

        if(gridSpec != null) {
            normalCityGrid.setNumColumns(gridSpec.pages);
        }
    }
    @Override
    protected void initListeners() {
        final ChooseCityActivity activity = this;
        Intent intent = getIntent();
        // With no intent there is no canClose setting to read, so the activity closes instead.
        if(intent == null) {
            finish();
            return;
        }
        canClose = intent.getBooleanExtra("can_close_key", true);
        if (canClose){
            navigationBar.setLeftIcon(R.drawable.a_choose_city_close);
            navigationBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.onBackPressed();
                }
            });
        }

        restoreCurrentCity();

        initCityLists();
    }
    /**
     * Reuses a previously located city when it has a name. A hot city becomes a tappable shortcut
     * that selects it and closes the picker. Any other city only shows a fixed message and gets no
     * click handler. With no usable city, the locate button is shown instead.
     */
    private void restoreCurrentCity(){
        currentCity = CityManager.getInstance().getLocatedCity();
        if (currentCity != null && !StringUtils2.isNullOrEmpty(currentCity.name)){
            currentCityDivider.setVisibility(View.GONE);
            gpsText.setVisibility(View.GONE);
            if( CityManager.getInstance().isHotCity(currentCity)){
                currentCityText.setText(currentCity.name);
                final ChooseCityActivity activity = this;
                currentCityText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectCity(currentCity);
                        activity.finish();
                    }
                });
            }else{
                currentCityText.setText(getString(R.string.a_choose_current_city_wrong));
            }

        }else{
            showLocateButton();
        }
    }
    private void requestLocationPermission() {
        // Below Android M, location permission is granted at install time, so locating starts at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(locationPermissions, 4102);
        } else {
            locateCity();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = PermissionUtil.allGranted(grantResults);
        switch (requestCode) {
            case 4102:
                if (granted) {
                    // The map SDK is initialised only after permission is granted and before any
                    // location call.
                    SDKInitializer.initialize(ValmevexApplication.getInstance());
                    locateCity();
                } else {
                    // On denial, the permission dialog explains why location access is needed.
                    showPermissionDialog(permissions, getString(R.string.permission_request_access_fine_location_info), true);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void locateCity(){
        final ChooseCityActivity activity = this;
        // The callback can arrive on any thread, which is why applyLocatedCity posts its UI work
        // with runOnUiThread.
        LocationHelper.locateCity(context, new LocationHelper.CityLocateCallback() {
            @Override
            public void onCityLocated(YGCity ygCity) {
                activity.currentCity = ygCity;
                // Both branches apply the located city. The else branch first loads the full city
                // list, so the code match in applyLocatedCity has entries to search.
                if( normalCities != null && normalCities.size() > 0 ){
                    activity.applyLocatedCity();
                }else{
                    normalCities = CityManager.getInstance().getAllCities();
                    activity.applyLocatedCity();
                }
            }
        });
    }
    private void applyLocatedCity(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(currentCity != null && !StringUtils2.isNullOrEmpty(currentCity.name)) {
                    if (normalCities != null && normalCities.size() > 0) {
                        CityManager.getInstance().setHasLocatedCity(true);
                        // Prefer the full city entry from the list that matches the located city code
                        for (int i = 0; i < normalCities.size(); i++) {
                            YGCity city = normalCities.get(i);
                            if(currentCity.cityCode.equals(city.cityCode)){
                                currentCity = city;
                                break;
                            }
                        }
                    }
                    currentCityText.setText(currentCity.name);
                    currentCityDivider.setVisibility(View.GONE);
                    gpsText.setVisibility(View.GONE);
                }else{
                    showLocateButton();
                }
                // Stores the outcome even when locating found no city, so restoreCurrentCity sees
                // the latest result on the next visit.
                CityManager.getInstance().setLocatedCity(currentCity);
            }
        });

    }
    private void showLocateButton(){
        currentCityText.setText(getString(R.string.a_choose_city_current_city_re));
        final ChooseCityActivity activity = this;
        // The listener is set on the whole row, so every tap asks for permission and starts
        // locating again.
        currentCityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.requestLocationPermission();
            }
        });
        currentCityDivider.setVisibility(View.VISIBLE);
        gpsText.setVisibility(View.VISIBLE);
    }
    private void initCityLists(){
        hotCities = CityManager.getInstance().getHotCities();
        // A null or empty result becomes an empty list, which falls into the branch below that
        // hides the whole hot-city section.
        if(hotCities == null || hotCities.size() == 0) {
            hotCities = new ArrayList<>();
        }
        if(hotCities != null && hotCities.size() > 0){
            hotCityGrid.setVisibility(View.VISIBLE);
            hotCityDivider.setVisibility(View.VISIBLE);
            hotCityTitle.setVisibility(View.VISIBLE);
            hotCityAdapter = new HotCityAdapter(context, hotCities);
            hotCityGrid.setAdapter(hotCityAdapter);
            final ChooseCityActivity activity = this;
            hotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A null item does nothing. A non-city item closes the picker without
                    // recording a selection.
                    Object item = parent.getAdapter().getItem(position);
                    if(item != null) {
                        if (item instanceof YGCity) {
                            selectCity((YGCity) item);
                        }
                        activity.finish();
                    }
                }
            });
        }else{
            hotCityGrid.setVisibility(View.GONE);
            hotCityDivider.setVisibility(View.GONE);
            hotCityTitle.setVisibility(View.GONE);
        }

        normalCities = CityManager.getInstance().getAllCities();
        // With no cached cities, the grid starts with an empty list while fetchCities asks
        // CityManager to load them.
        if(normalCities == null || normalCities.size() == 0) {
            normalCities = new ArrayList<>();
            CityManager.getInstance().fetchCities();
        }

        normalCityAdapter = new NormalCityAdapter(context, normalCities);
        normalCityGrid.setAdapter(normalCityAdapter);
        final ChooseCityActivity activity = this;
        normalCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if(item != null) {
                    if (item instanceof YGCity) {
                        selectCity((YGCity) item);
                    }
                    activity.finish();
                }
            }
        });
    }

    /**
     * changeCity always runs first. Without canClose, the splash flow's jumped flag is reset and
     * the next page opens. With canClose, the city goes back to the caller under "key_choose_city"
     * with RESULT_OK; the click handlers then finish the activity.
     */
    private void selectCity(YGCity city){
        CityManager.getInstance().changeCity(context, city);
        if(!canClose){
            SplashManager.getInstance().setJumped(false);
            SplashManager.getInstance().jumpToNextPage(context);
        }else {
            Intent intent = new Intent();
            intent.putExtra("key_choose_city", city);
            setResult(RESULT_OK, intent);
        }
    }

    // Back is ignored while a city must still be chosen
    @Override
    public void onBackPressed() {
        if(canClose) {
            super.onBackPressed();
        }
    }

    /**
     * Works out the column layout for the all-cities grid. The usable width is the screen width
     * minus a side margin. Adding 0.5 before the int cast rounds each dimension to the nearest
     * pixel; for example, 29.6 becomes 30.1 and is cast to 30.
     */
    public void computeGridSpec(){
        int gridWidth = ScreenUtil.getScreenWidth() -
                (int) (context.getResources().getDimension(R.dimen.normal_width_30)  + 0.5);
        int gridColumnMinWidth = (int) (context.getResources().getDimension( R.dimen.normal_width_70) + 0.5);
        int gridSpaceWidth = (int) (context.getResources().getDimension( R.dimen.normal_width_10)  + 0.5);
        gridSpec = Paginator.splitEvenly(gridWidth,
                gridColumnMinWidth,
                gridSpaceWidth);
        // Makes sure the grid always has at least one column, even when the screen is narrower
        // than one minimum column.
        if ( gridSpec.pages <= 0) {
            gridSpec.pages = 1;
        }
    }
}
