/*
 * Shows a two-tab screen that recommends hospitals on one tab and doctors on the other for a given
 * symptom, person type and professional. Callers build the extras with createArguments and launch
 * through start. prepareTabs asks for location access, loads the tab titles and, once static data
 * is available, readArguments turns the extras into one shared Bundle of fragment arguments. Each
 * tab fragment gets its own copy of that Bundle and its own GestureDetector. Page changes swap
 * which detector receives touch events and refresh both fragments.
 */
package cn.valmevex.mydoctor.activity.recommend;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.base.BasePagerSlidingTabStripActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.fragment.recommend.RecommendDoctorFragment;
import cn.valmevex.mydoctor.fragment.recommend.RecommendHospitalFragment;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.model.YGSymptom;
import cn.valmevex.mydoctor.utils.ListUtils;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;

import com.baidu.mapapi.SDKInitializer;
import com.ta.utdid2.android.utils.StringUtils;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;

public class RecommendDoctorHospitalActivity extends BasePagerSlidingTabStripActivity
        implements ViewPager.OnPageChangeListener {
    public int selectType;
    private RecommendHospitalFragment hospitalFragment;
    private RecommendDoctorFragment doctorFragment;
    private String[] titles;
    private ArrayList<YGProfessional> professionalList;
    private Bundle fragmentArgs;
    private GestureDetector hospitalGestureDetector;
    private GestureDetector doctorGestureDetector;
    private GestureDetector activeGestureDetector;
    private YGSymptom symptom;
    private String professionalName;
    private String professionalTotalName;
    private YGProfessional professional;
    private String personType;
    private boolean showRecommendProfessional;
    private String recommendType;

    /**
     * Packs the launch options under the same keys that readArguments reads back, so a key renamed
     * here must be renamed there too.
     */
    public static Bundle createArguments(int selectType, YGSymptom symptom, String personType,
                                         YGProfessional professional, boolean showRecommendProfessional, String recommendType) {
        Bundle args = new Bundle();
        args.putInt("select_type", selectType);
        args.putParcelable("symptom_key", symptom);
        args.putString("person_type_key", personType);
        args.putParcelable("professional_key", professional);
        args.putBoolean("show_recommend_professional_key", showRecommendProfessional);
        args.putString("recommend_type", recommendType);
        return args;
    }

    public static void start(Context context, Bundle arguments) {
        Intent intent = new Intent(context, RecommendDoctorHospitalActivity.class);
        intent.putExtras(arguments);
        context.startActivity(intent);
    }

    @Override
    protected void prepareTabs() {
        requestLocationPermission();
        titles = context.getResources().getStringArray(R.array.recommend_doctor_hospital_titles);
        if (StaticDataLoader2.getInstance().ensureStaticData(context)) {
            readArguments();
        } else {
            finish();
        }
    }

    /**
     * Builds fragmentArgs from the launch extras, together with a filtered, de-duplicated
     * professional list and a joined name string. If the Intent is null, fragmentArgs is never
     * built.
     */
    protected void readArguments() {
        Intent intent = getIntent();
        if (null != intent) {
            selectType = intent.getIntExtra("select_type", 0);
            symptom = intent.getParcelableExtra("symptom_key");
            personType = intent.getStringExtra("person_type_key");
            professional = intent.getParcelableExtra("professional_key");
            showRecommendProfessional = intent.getBooleanExtra("show_recommend_professional_key", false);
            recommendType = intent.getStringExtra("recommend_type");

            // The professional passed in directly always comes first, before any professional
            // taken from the symptom.
            professionalList = new ArrayList<>();
            if (null != professional) {
                professionalName = professional.name;
                professionalList.add(professional);
            }

            if (null != symptom && null != symptom.professionals && symptom.professionals.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();

                for (int i = 0; i < symptom.professionals.size(); i++) {
                    YGProfessional indexProfessional = symptom.professionals.get(i).professional;
                    // Symptom entries with no professional, or whose professional has an empty
                    // person type, are skipped even when no person type was chosen.
                    if (indexProfessional != null && !StringUtils.isEmpty(indexProfessional.personType)) {
                        // With no person type selected, every remaining professional is added but
                        // no names are joined, so professionalTotalName stays empty.
                        if (StringUtils2.isNullOrEmpty(personType)) {
                            professionalList.add(indexProfessional);
                        } else {
                            // Keep only professionals whose person type suits the selected person type
                            boolean isContains = false;
                            // The switch on the selected type is case-sensitive, while the
                            // professional's type is compared ignoring case. For example, "MAN"
                            // accepts GENERAL, ADULT and MAN professionals but not WOMAN or
                            // CHILDREN ones. "GENERAL" accepts all of them, and a selected type
                            // outside these five accepts none.
                            switch (personType) {
                                case "GENERAL":
                                    isContains = true;
                                    break;
                                case "ADULT":
                                    if (indexProfessional.personType.equalsIgnoreCase("GENERAL")) {
                                        isContains = true;
                                    } else if (indexProfessional.personType.equalsIgnoreCase("ADULT")) {
                                        isContains = true;
                                    }
                                    break;
                                case "MAN":
                                    if (indexProfessional.personType.equalsIgnoreCase("GENERAL")) {
                                        isContains = true;
                                    } else if (indexProfessional.personType.equalsIgnoreCase("ADULT")) {
                                        isContains = true;
                                    } else if (indexProfessional.personType.equalsIgnoreCase("MAN")) {
                                        isContains = true;
                                    }
                                    break;
                                case "WOMAN":
                                    if (indexProfessional.personType.equalsIgnoreCase("GENERAL")) {
                                        isContains = true;
                                    } else if (indexProfessional.personType.equalsIgnoreCase("ADULT")) {
                                        isContains = true;
                                    } else if (indexProfessional.personType.equalsIgnoreCase("WOMAN")) {
                                        isContains = true;
                                    }
                                    break;
                                case "CHILDREN":
                                    if (indexProfessional.personType.equalsIgnoreCase("GENERAL")) {
                                        isContains = true;
                                    } else if (indexProfessional.personType.equalsIgnoreCase("CHILDREN")) {
                                        isContains = true;
                                    }
                                    break;
                            }

                            if (isContains) {
                                professionalList.add(indexProfessional);
                                // A name is appended only if it does not already occur anywhere in
                                // the text built so far. For example, matching names A, B, C give
                                // "A、B、C". The separator is not written after the symptom's last
                                // entry.
                                int index = stringBuilder.indexOf(indexProfessional.name);
                                if (index < 0) {
                                    stringBuilder.append(indexProfessional.name);
                                    if (i != symptom.professionals.size() - 1) {
                                        stringBuilder.append("、");
                                    }
                                }
                            }
                        }
                    }
                }
                professionalTotalName = stringBuilder.toString();
            }

            // The direct professional may also appear in the symptom's list, so duplicates are
            // removed after both sources have been merged.
            ListUtils.removeDuplicateProfessionals(professionalList);

            fragmentArgs = new Bundle();
            // Empty or unset values are left out, so fragments see a missing key rather than an
            // empty value. The boolean flag is always written.
            if (null != professionalList && professionalList.size() > 0) {
                fragmentArgs.putParcelableArrayList("professional_list_key", professionalList);
            }
            if (null != symptom) {
                fragmentArgs.putParcelable("symptom_key", symptom);
            }
            if (!StringUtils2.isNullOrEmpty(professionalName)) {
                fragmentArgs.putString("professional_name_key", professionalName);
            }
            if (!StringUtils2.isNullOrEmpty(recommendType)) {
                fragmentArgs.putString("recommend_type", recommendType);
            }
            if (!StringUtils2.isNullOrEmpty(professionalTotalName)) {
                fragmentArgs.putString("professional_total_name_key", professionalTotalName);
            }
            if (!StringUtils2.isNullOrEmpty(personType)) {
                fragmentArgs.putString("person_type_key", personType);
            }
            fragmentArgs.putBoolean("show_recommend_professional_key", showRecommendProfessional);
        }
    }

    @Override
    protected void onPagerReady() {
        selectPage(selectType);
        tabStrip.setOnPageChangeListener(this);
    }

    @Override
    protected Fragment createFragment(int pos) {
        if (pos == 0) {
            hospitalFragment = RecommendHospitalFragment.newInstance((Bundle) fragmentArgs.clone());
            hospitalGestureDetector = new GestureDetector(context, hospitalFragment);
            // Called with the launch tab, not with pos, so the starting tab's detector becomes
            // active as soon as it exists. A later-created detector for the other tab does not
            // take over.
            updateActiveGestureDetector(selectType);
            return hospitalFragment;
        } else {
            doctorFragment = RecommendDoctorFragment.newInstance((Bundle) fragmentArgs.clone());
            doctorGestureDetector = new GestureDetector(context, doctorFragment);
            updateActiveGestureDetector(selectType);
            return doctorFragment;
        }
    }

    @Override
    protected CharSequence getPageTitle2(int pos) {
        return titles[pos];
    }

    @Override
    protected int getPageCount() {
        return titles.length;
    }

    @Override
    protected View getPageView(int pos) {
        TextView tv = new TextView(getActivityContext());
        tv.setText(titles[pos]);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        tv.setBackgroundResource(getPageNormalBackground(pos));
        return tv;
    }

    @Override
    protected int getPageNormalBackground(int pos) {
        return pos == 0 ? R.drawable.special_pager_sliding_tab_strip_first_normal_bg : R.drawable.special_pager_sliding_tab_strip_last_normal_bg;
    }

    @Override
    protected int getPageSelectedBackground(int pos) {
        return pos == 0 ? R.drawable.special_pager_sliding_tab_strip_first_select_bg : R.drawable.special_pager_sliding_tab_strip_last_select_bg;
    }

    protected void selectPage(int pos) {
        // Updates both the strip and the pager so the highlighted tab and the shown page stay in
        // step.
        tabStrip.setSelectedPosition(pos);
        viewPager.setCurrentItem(pos);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Switches gestures to the newly shown tab, then asks both existing fragments to refresh
        // their choices.
        updateActiveGestureDetector(position);
        refreshFragments();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void updateActiveGestureDetector(int position) {
        // If the detector for that position has not been created yet, the previous active detector
        // is kept.
        if (position == 0 && hospitalGestureDetector != null) {
            activeGestureDetector = hospitalGestureDetector;
        } else if (position == 1 && doctorGestureDetector != null) {
            activeGestureDetector = doctorGestureDetector;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (activeGestureDetector != null) {
            activeGestureDetector.onTouchEvent(motionEvent);
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    public void refreshFragments() {
        if (null != hospitalFragment) {
            hospitalFragment.refreshChoice();
        }
        if (null != doctorFragment) {
            doctorFragment.refreshChoices();
        }
    }

    /**
     * Only fine location is requested.
     */
    public static final String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public void requestLocationPermission() {
        // Before Android M, permissions are granted at install, so location starts at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionUtil.hasAllPermissions(this, locationPermissions)) {
            LocationHelper.locate(RecommendDoctorHospitalActivity.this);
        } else {
            requestPermissions(locationPermissions, 4102);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isGranted = PermissionUtil.allGranted(grantResults);
        switch (requestCode) {
            case 4102:
                if (isGranted) {
                    SDKInitializer.initialize(ValmevexApplication.instance);
                    LocationHelper.locate(RecommendDoctorHospitalActivity.this);
                } else {
                    showPermissionDialog(permissions, getString(R.string.permission_request_access_fine_location_info), true);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }
}
