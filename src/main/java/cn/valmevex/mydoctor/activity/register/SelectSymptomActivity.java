/*
 * Shows a symptom picker: a list of body parts on one side and a symptom fragment that is filtered
 * by the chosen body part and by a person type ("MAN", "WOMAN" or "CHILDREN") picked from a
 * floating menu. Body parts load on a background task. When that task finishes, the first part is
 * selected and the fragment is created. After that, list clicks and menu clicks update the
 * existing fragment and refresh it. An advert pager is filled by a callback, and the whole banner
 * area is hidden when there are no adverts. The fields sex, selectedBodyPart, sexClickable and
 * symptomFragment carry the selection state between these paths.
 */
package cn.valmevex.mydoctor.activity.register;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.intro.IntroHelper;
import cn.valmevex.mydoctor.activity.search.SearchingActivity;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.adapter.BodyPartAdapter;
import cn.valmevex.mydoctor.fragment.SelectSymptomFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGBodyPart;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;
import cn.valmevex.mydoctor.view.widget.FloatingActionButton;
import cn.valmevex.mydoctor.view.widget.FloatingActionMenu;

import co.mobiwise.materialintro.a.c;
import co.mobiwise.materialintro.b.a_2;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择症状
 */

public class SelectSymptomActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView searchText;
    private ListView bodyListView;
    AdvertiseViewPager advertiseViewPager;
    View belowAdvertiseView;
    RelativeLayout advertiseParent;
    private AdvertisePagerAdapter advertisePagerAdapter;
    private SelectSymptomFragment symptomFragment;
    private BodyPartAdapter bodyPartAdapter;
    /**
     * Set to the first loaded part, then replaced by list clicks; showSymptomFragment requires it
     * to be non-null with a non-empty id.
     */
    private YGBodyPart selectedBodyPart;
    /**
     * Holds one of "MAN", "WOMAN" or "CHILDREN"; it starts as "MAN" in initListeners.
     */
    private String sex;
    /**
     * Set to false in onPreExecute and back to true in applyBodyParts, so the person-type buttons
     * are ignored while body parts are loading.
     */
    private boolean sexClickable = true;
    private FloatingActionButton maleFab;
    private FloatingActionButton femaleFab;
    private FloatingActionButton childFab;
    FloatingActionMenu sexMenu;


    @Override
    protected int getLayoutId() {
        return R.layout.a_select_symptom;
    }

    @Override
    protected void initViews() {
        bodyListView = (ListView) findViewById(R.id.lv_body);

        // 设置列表 单选模式
        bodyListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        bodyPartAdapter = new BodyPartAdapter(this, bodyListView);
        bodyListView.setOnItemClickListener(this);
        bodyListView.setAdapter(bodyPartAdapter);
        searchText = (TextView) findViewById(R.id.tv_search);
        searchText.setText(getResources().getString(R.string.select_symptom_search));
        searchText.setOnClickListener(this);

        initAdvertise();
        sexMenu = (FloatingActionMenu) findViewById(R.id.fam_select_sex);

        maleFab = (FloatingActionButton) findViewById(R.id.male_fab);
        femaleFab = (FloatingActionButton) findViewById(R.id.female_fab);
        childFab = (FloatingActionButton) findViewById(R.id.child_fab);
        maleFab.setOnClickListener(this);
        femaleFab.setOnClickListener(this);
        childFab.setOnClickListener(this);

        // Must run after sexMenu is assigned, because the intro anchors on
        // sexMenu.getParentView().
        initIntroGuide();
    }

    @Override
    protected void initData() {
        navigationBar.setTitle(getString(R.string.nav_title_select_symptom));
        navigationBar.showLeftArrow();

    }


    public void initAdvertise() {
        advertiseParent = (RelativeLayout) findViewById(R.id.rl_advertise_parent);
        advertiseViewPager = (AdvertiseViewPager) findViewById(R.id.avp_advertise);
        belowAdvertiseView = findViewById(R.id.v_below_advertise);
        advertiseViewPager.setRatio(25, 8);
    }

    @Override
    protected void initListeners() {
        // Assigned before loadBodyParts, because showSymptomFragment calls finish() when sex is
        // empty.
        sex = "MAN";
        loadBodyParts();
        loadAdvertisements();
    }

    private void loadAdvertisements() {
        // Each callback hands its view work to runOnUiThread, so the pager and visibility changes
        // always happen on the UI thread.
        AdvertisementManager.loadAdvertisements(3, "", new AdvertisementManager.LoadCallback() {

            @Override
            public void onDataLoaded(final List<YGAdvertisement> ads) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The adapter is created once and reused; a later callback only swaps its
                        // advert list.
                        if (advertisePagerAdapter == null) {
                            advertisePagerAdapter = new AdvertisePagerAdapter(context);
                        }
                        advertisePagerAdapter.setAdvertisements(ads);
                        advertiseViewPager.setAdapter(advertisePagerAdapter);
                        advertiseViewPager.setVisibility(View.VISIBLE);
                        advertiseParent.setVisibility(View.VISIBLE);
                        belowAdvertiseView.setVisibility(View.VISIBLE);
                        // Auto-scroll starts only with two or more adverts; a single advert stays
                        // still.
                        if (ads.size() > 1) {
                            advertiseViewPager.startAutoScroll();
                        }
                    }
                });
            }

            @Override
            public void onNoData() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // All three banner views are hidden together, so no empty gap or divider
                        // is left behind.
                        advertiseViewPager.setVisibility(View.GONE);
                        belowAdvertiseView.setVisibility(View.GONE);
                        advertiseParent.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void loadBodyParts() {
        LoadBodyPartsTask task = new LoadBodyPartsTask(this);
        task.execute();
    }

    /**
     * Being static, the task holds no implicit reference to the activity and reaches it only
     * through activityRef.
     */
    private static class LoadBodyPartsTask extends AsyncTask<Void, Void, List<YGBodyPart>> {

        private WeakReference<SelectSymptomActivity> activityRef;
        /**
         * Resolved once in onPreExecute and reused in onPostExecute; if the weak reference was
         * already cleared, the load result is dropped.
         */
        private SelectSymptomActivity activity = null;

        public LoadBodyPartsTask(SelectSymptomActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            if (activityRef != null) {
                activity = activityRef.get();
            }

            if (activity != null) {
                activity.sexClickable = false;
                super.onPreExecute();
            }
        }

        @Override
        protected List<YGBodyPart> doInBackground(Void... params) {
            // Runs off the UI thread, so the data loader call does not block the screen.
            return loadBodyParts(params);
        }

        @Override
        protected void onPostExecute(List<YGBodyPart> parts) {
            onBodyPartsLoaded(parts);
        }

        protected List<YGBodyPart> loadBodyParts(Void... params) {
            return StaticDataLoader2.getInstance().getBodyParts();
        }

        protected void onBodyPartsLoaded(List<YGBodyPart> bodyParts) {
            // A null result becomes an empty list, so applyBodyParts takes its empty branch
            // instead of failing on isEmpty().
            if (bodyParts == null) {
                bodyParts = new ArrayList<YGBodyPart>();
            }

            if (activity != null) {
                activity.applyBodyParts(bodyParts);
            }
        }
    }

    private void updateSymptomFragment() {
        // Does nothing until showSymptomFragment has created the fragment, or when sex is empty.
        if (symptomFragment != null && !StringUtils2.isNullOrEmpty(sex)) {
            symptomFragment.setPersonType(sex);
            symptomFragment.refresh();
        }
    }

    private void updateFragmentByBodyPart() {
        // Skips parts without an id; the fragment keeps its previous body part in that case.
        if (selectedBodyPart != null && !StringUtils2.isNullOrEmpty(selectedBodyPart.id)) {
            symptomFragment.setBodyPart(selectedBodyPart.id);
            symptomFragment.refresh();
        }
    }

    /**
     * With five parts, part 0 becomes selected and the fragment is built; with zero parts, no
     * fragment is made and StaticDataLoader is asked to start loading instead. Either way, the
     * person-type buttons are enabled again at the end.
     */
    private void applyBodyParts(List<YGBodyPart> bodyParts) {
        bodyPartAdapter.setData(bodyParts);
        if (!bodyParts.isEmpty()) {
            selectedBodyPart = bodyParts.get(0);
            showSymptomFragment();
        } else {
            StaticDataLoader.getInstance().startLoadWithoutCityPartial(context);
        }
        sexClickable = true;
    }

    private void showSymptomFragment() {
        // Without a person type or a body part id the fragment cannot be built, so the screen
        // closes.
        if (StringUtils2.isNullOrEmpty(sex) || selectedBodyPart == null || StringUtils2.isNullOrEmpty(selectedBodyPart.id)) {
            finish();
            return;
        }

        try {
            symptomFragment = SelectSymptomFragment.newInstance(sex, selectedBodyPart.id);
            // commitAllowingStateLoss lets the replace go through even if state was already saved,
            // since this runs when the async load completes. The "LIST" tag names the fragment in
            // the manager.
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_select_symptom, symptomFragment, "LIST").commitAllowingStateLoss();
        } catch (Exception ex) {
            // Failures are printed and swallowed, so symptomFragment may already be assigned even
            // though it was never attached.
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_body: {
                // Rows are redrawn on every click on the body list, before the clicked item is
                // looked up.
                bodyPartAdapter.notifyDataSetChanged();
                YGBodyPart bodyPart = bodyPartAdapter.getItem(position);
                if (bodyPart != null) {
                    selectedBodyPart = bodyPart;
                    updateFragmentByBodyPart();
                }

                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_search: {

                navigateTo(SearchingActivity.class);
                break;
            }
            case R.id.male_fab: {
                // Clicking the type that is already active does nothing, and the menu is not
                // toggled. Example: with sex "MAN", tapping female sets "WOMAN", refreshes the
                // fragment, toggles the menu and sets the female title.
                if (sexClickable && !"MAN".equals(sex)) {
                    sex = "MAN";
                    updateSymptomFragment();
                    sexMenu.toggle();
                    sexMenu.setTitle(getString(R.string.body_part_male));
                }
                break;
            }
            case R.id.female_fab: {
                if (sexClickable && !"WOMAN".equals(sex)) {
                    sex = "WOMAN";
                    updateSymptomFragment();
                    sexMenu.toggle();
                    sexMenu.setTitle(getString(R.string.body_part_female));
                }
                break;
            }
            case R.id.child_fab: {
                if (sexClickable && !"CHILDREN".equals(sex)) {
                    sex = "CHILDREN";
                    updateSymptomFragment();
                    sexMenu.toggle();
                    sexMenu.setTitle(getString(R.string.body_part_child));
                }
                break;
            }
            default:
                break;
        }
    }

    private void initIntroGuide() {

        SelectSymptomActivity activity = this;
        // The intro is keyed by "select_symptom_mask" and offset by the normal_width_10 dimension.
        // The first listener leaves both of its methods empty, and the second draws an extra
        // bitmap on the intro canvas.
        IntroHelper.showIntroWithOffset(this, sexMenu.getParentView(), "select_symptom_mask", R.dimen.normal_width_10, new c() {
            @Override
            public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(String id) {

            }

            @Override
            public void 人之初(String id) {

            }
        }, new a_2() {
            @Override
            public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(RectF maskRectF, Canvas canvas, Paint paint) {
                if (maskRectF != null && canvas != null) {
                    // The bitmap is decoded again on every call to this draw method.
                    Bitmap mask = BitmapFactory.decodeResource(activity.context.getResources(), R.drawable.a_select_symptom_mask);
                    if (mask != null) {
                        // The bitmap is placed up and to the left of the highlighted rectangle.
                        // Example: for a 120×100 mask, left is maskRectF.left − 100 and top is
                        // maskRectF.top − 80.
                        canvas.drawBitmap(mask, maskRectF.left - mask.getWidth() * 5 / 6, maskRectF.top - mask.getHeight() * 4 / 5, null);
                    }
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The sex menu sees every touch first; when it consumes the event, normal dispatch to the
        // rest of the screen is skipped.
        return sexMenu.onTouchEvent(event) || super.dispatchTouchEvent(event);
    }
}
