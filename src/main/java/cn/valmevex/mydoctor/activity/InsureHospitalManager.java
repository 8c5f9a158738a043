/*
 * Screen that shows the hospitals linked to one insurance item, split into a full-pay tab and a
 * self-pay tab. The list is fetched from the server by insurance id and kept in the activity's
 * `hospitals` field. A broadcast receiver registered in onResume reacts to add, update and delete
 * actions. An add reloads the whole list from the server. An update or delete first calls the
 * server, then edits the local list and pushes the re-split lists straight into the live tab
 * fragments through the pager adapter.
 */
package cn.valmevex.mydoctor.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.InsureHospitalFragment;
import cn.valmevex.mydoctor.framework.ApiError;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.DeleteRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGInsuranceItemHospital;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InsureHospitalManager extends BaseActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private HospitalPagerAdapter pagerAdapter;
    private String insuranceId;
    /**
     * Shared by the load, delete and update handlers; the load handler replaces it wholesale,
     * while delete and update edit it in place.
     */
    private ArrayList<YGInsuranceItemHospital> hospitals;
    /**
     * Created eagerly with the activity so the same instance can be registered in onResume and
     * unregistered in onDestroy.
     */
    private ItemHospitalReceiver receiver = new ItemHospitalReceiver();
    /**
     * Guards against registering the receiver again on every resume, since it is only unregistered
     * in onDestroy.
     */
    private boolean receiverRegistered;

    @Override
    protected int getLayoutId() {
        return R.layout.a_manager_insure_hos;
    }

    @Override
    protected void initViews() {
        navigationBar.setTitle(getString(R.string.nav_title_insurance_hospital_manager));
        navigationBar.showLeftArrow();
    }

    @Override
    protected void initData() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
    }

    @Override
    protected void initListeners() {
        // The id must be read before loadHospitals, because that request sends it as the
        // "insurance" parameter.
        insuranceId = getIntent().getStringExtra("id");
        loadHospitals();
    }

    /**
     * Deletes on the server first; the local list only changes in the success callback, so a
     * failed request leaves the tabs as they were.
     */
    private void deleteHospital(final YGInsuranceItemHospital item) {
        new DeleteRequest("/insuranceItemHospitals/:id", item.id, new HttpResponseHandler() {
            @Override
            public void handleData(Object response) {
                // Removes only the first entry whose id matches; the break stops the scan, so the
                // iterator is not advanced after removal.
                Iterator<YGInsuranceItemHospital> iterator = hospitals.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().id.equals(item.id)) {
                        iterator.remove();
                        break;
                    }
                }
                if (pagerAdapter != null) {
                    pagerAdapter.refreshHospitals(hospitals);
                }
            }
        });
    }

    /**
     * Only the new percent is sent, and on success it is copied onto the matching local entry.
     * Re-splitting can then move the item between tabs; for example, a percent going from 0.8 to 1
     * moves it from the self-pay tab to the full-pay tab.
     */
    private void updateHospital(final YGInsuranceItemHospital item) {
        RequestParams params = new RequestParams();
        params.put("percent", item.percent);
        new ApiUpdateRequest("/insuranceItemHospitals/:id", item.id, params, new HttpResponseHandler() {
            @Override
            public void handleData(Object response) {
                for (int i = 0, length = hospitals.size(); i < length; i++) {
                    if (hospitals.get(i).id.equals(item.id)) {
                        hospitals.get(i).percent = item.percent;
                        break;
                    }
                }
                if (pagerAdapter != null) {
                    pagerAdapter.refreshHospitals(hospitals);
                }
            }
        });
    }

    private void loadHospitals() {
        // Starts with an empty list so a delete or update broadcast arriving before the first load
        // returns iterates an empty list rather than null.
        if (hospitals == null) {
            hospitals = new ArrayList<>();
        }

        showCancelableLoading(true);
        RequestParams params = new RequestParams();
        params.put("insurance", insuranceId);
        // Sent together with the insurance id on every load of this screen.
        params.put("flag", "nocity");
        new ApiRequest("/insuranceItemHospitals", params, new HttpResponseHandler<ArrayList<YGInsuranceItemHospital>>() {

            @Override
            public void handleData(ArrayList<YGInsuranceItemHospital> data) {
                hospitals = data;

                // The adapter is built once, on the first successful response; later loads
                // (triggered by add broadcasts) reuse it and only refresh its data.
                if (viewPager != null && tabStrip != null && pagerAdapter == null) {
                    pagerAdapter = new HospitalPagerAdapter(getSupportFragmentManager(),
                            data == null ? new ArrayList<YGInsuranceItemHospital>() : data);
                    viewPager.setAdapter(pagerAdapter);
                    tabStrip.setViewPager(viewPager);
                } else {
                    pagerAdapter.refreshHospitals(data);
                }
                dismissLoading();
            }

            @Override
            public void showNetworkError() {
                // Each failure callback dismisses the loading dialog before the default handling,
                // so the cancelable spinner shown above is never left on screen.
                dismissLoading();
                super.showNetworkError();
            }

            @Override
            public void showNoDataToast() {
                dismissLoading();
                super.showNoDataToast();
            }

            @Override
            public void showServerErrorMessage(ApiError error) {
                dismissLoading();
                super.showServerErrorMessage(error);
            }

            @Override
            public void showServerError() {
                dismissLoading();
                super.showServerError();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page-start event uses the same title string as the page-end event in onPause, so the
        // two calls pair up.
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_insurance_hospital_manager));
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_item_hospital_action");
        filter.addAction("update_item_hospital_action");
        filter.addAction("delete_item_hospital_action");
        if (!receiverRegistered) {
            // Registration stays in place while the activity is paused, so edits broadcast from
            // another screen still update this list when the user returns.
            registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_insurance_hospital_manager));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK to the caller when leaving with the back key.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    private class ItemHospitalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("add_item_hospital_action".equals(action)) {
                // An add carries no item, so the full list is fetched again instead of being
                // edited locally.
                loadHospitals();
            } else if ("delete_item_hospital_action".equals(action)) {
                // The changed item travels as a parcelable extra under the "delete" key, or the
                // "update" key below; a missing extra is ignored.
                YGInsuranceItemHospital item = intent.getParcelableExtra("delete");
                if (item != null) {
                    deleteHospital(item);
                }
            } else if ("update_item_hospital_action".equals(action)) {
                YGInsuranceItemHospital item = intent.getParcelableExtra("update");
                if (item != null) {
                    updateHospital(item);
                }
            }
        }
    }

    private class HospitalPagerAdapter extends FragmentPagerAdapter {

        private String fullPayTitle = getString(R.string.insurance_pay_full);
        private String selfPayTitle = getString(R.string.insurance_pay_self);

        /**
         * allHospitals is the same list object passed to the constructor and is handed to both
         * fragments alongside their own subset.
         */
        private ArrayList<YGInsuranceItemHospital> fullPayHospitals, selfPayHospitals, allHospitals;
        private String[] titles;
        /**
         * Tags of instantiated fragments, recorded so refreshHospitals can look the fragments up
         * in the FragmentManager.
         */
        private List<String> fragmentTags;
        private FragmentManager fragmentManager;

        /**
         * The split happens before anything else so fullPayHospitals and selfPayHospitals exist
         * before getItem can be called.
         */
        public HospitalPagerAdapter(FragmentManager fm, ArrayList<YGInsuranceItemHospital> hospitals) {
            super(fm);
            splitHospitals(hospitals);
            this.allHospitals = hospitals;
            fragmentTags = new ArrayList<>();
            fragmentManager = fm;
            initTitles();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // The tab is chosen by comparing the title rather than the index; with the titles
            // {full, self}, position 0 gets the full-pay list with the flag true, and position 1
            // gets the self-pay list with false.
            return titles[position].equals(fullPayTitle) ?
                    InsureHospitalFragment.newInstance(fullPayHospitals, true, insuranceId, allHospitals) :
                    InsureHospitalFragment.newInstance(selfPayHospitals, false, insuranceId, allHospitals);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            {
                // The tag is built from the container id and item id, in the same format the base
                // class uses, so it matches the fragment the superclass call below adds or
                // reattaches.
                fragmentTags.add(fragmentTag(container.getId(), getItemId(position)));
            }
            return super.instantiateItem(container, position);
        }

        // Same tag format FragmentPagerAdapter gives the fragments it adds
        private String fragmentTag(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }

        private void splitHospitals(List<YGInsuranceItemHospital> hospitals) {
            fullPayHospitals = new ArrayList<>();
            selfPayHospitals = new ArrayList<>();
            for (YGInsuranceItemHospital item : hospitals) {
                // Only a percent exactly equal to 1 counts as full pay; any other value, such as
                // 0.9, goes to the self-pay list.
                if (item.percent == 1f) {
                    fullPayHospitals.add(item);
                } else {
                    selfPayHospitals.add(item);
                }
            }
        }

        /**
         * 刷新医院列表
         */
        public void refreshHospitals(ArrayList<YGInsuranceItemHospital> hospitals) {
            splitHospitals(hospitals);
            // FragmentPagerAdapter keeps existing fragments alive and does not call getItem again,
            // so the new lists are pushed into the fragments directly instead of relying on
            // notifyDataSetChanged.
            InsureHospitalFragment fullFragment = (InsureHospitalFragment) fragmentManager.findFragmentByTag(fragmentTags.get(0));
            InsureHospitalFragment selfFragment = (InsureHospitalFragment) fragmentManager.findFragmentByTag(fragmentTags.get(1));
            if (fullFragment != null) {
                fullFragment.updateData(fullPayHospitals, hospitals);
            }
            if (selfFragment != null) {
                // Each fragment gets its own subset plus the full list, just as at creation time.
                selfFragment.updateData(selfPayHospitals, hospitals);
            }
            notifyDataSetChanged();
        }

        /**
         * 初始化tabs标题
         */
        public void initTitles() {
            // The order fixes the tab order: full pay first, self pay second.
            titles = new String[] {
                    fullPayTitle, selfPayTitle
            };
        }
    }
}
