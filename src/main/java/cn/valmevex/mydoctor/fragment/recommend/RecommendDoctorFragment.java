/*
 * Hosts a doctor list, a sort-and-filter choice bar and an insurance panel as child fragments, and
 * routes events between them. Choice-bar callbacks and insurance callbacks are forwarded to the
 * list fragment, which changes its sort or filter parameters and reloads. Picking the "insurance"
 * sort is held in selectedChoice and settled by applySelection, either at once or on the next
 * onResume. A vertical scroll gesture slides the insurance panel out of view and stretches the
 * list into the freed space, or reverses that.
 */
package cn.valmevex.mydoctor.fragment.recommend;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.model.YGSymptom;
import cn.valmevex.mydoctor.utils.InsurancePrefs;
import cn.valmevex.mydoctor.utils.SpUtils;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class RecommendDoctorFragment extends BaseFragment implements GestureDetector.OnGestureListener, InsuranceSelectionListener {


    /**
     * Stays true until any insurance callback fires; onResume passes its negation to the insurance
     * panel's refresh.
     */
    boolean initialState = true;

    /**
     * Each insurance callback forwards to the list fragment only if it exists, and always marks
     * the state as no longer initial.
     */
    @Override
    public void onClear(boolean isSelected) {
        if (listFragment != null) {
            listFragment.onClear(isSelected);
        }
        initialState = false;
    }

    @Override
    public void onItemSelected(String insuranceId, boolean isSelected) {
        if (listFragment != null) {
            listFragment.onItemSelected(insuranceId, isSelected);
        }
        initialState = false;
    }

    @Override
    public void onPlanSelected(String insuranceId, boolean isSelected) {
        if (listFragment != null) {
            listFragment.onPlanSelected(insuranceId, isSelected);
        }
        initialState = false;
    }

    /**
     * Callers supply the bundle read in onCreate under "symptom_key", "professional_list_key",
     * "professional_name_key" and "recommend_type".
     */
    public static RecommendDoctorFragment newInstance(Bundle bundle) {
        RecommendDoctorFragment recDocFragment = new RecommendDoctorFragment();
        recDocFragment.setArguments(bundle);
        return recDocFragment;
    }

    private RecommendDoctorListFragment listFragment;
    private RecommendDoctorChoiceFragment choiceFragment;
    private RecommendInsuranceFragment insuranceFragment;
    private ArrayList<YGProfessional> professionals;
    private String professionalName;
    private String recommendType;

    /**
     * topVisible is true while the insurance panel is shown; animating blocks a second slide until
     * the running one ends.
     */
    private boolean topVisible = true;
    private boolean animating = false;
    /**
     * Zero means not yet measured; onScroll fills these on first use and keeps them.
     */
    private int insuranceHeight = 0, doctorListHeight = 0;

    private LinearLayout insuranceLayout, doctorListLayout;

    Bundle arguments;

    public RecommendDoctorFragment() {
        super(R.layout.f_recommend_doctor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Works on a copy so that the keys addListFragment writes do not change this fragment's
        // own arguments.
        arguments = new Bundle(getArguments());
        symptom = arguments.getParcelable("symptom_key");
        professionals = arguments.getParcelableArrayList("professional_list_key");
        professionalName = arguments.getString("professional_name_key");
        recommendType = arguments.getString("recommend_type");

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        bindLayouts();

        initFragments();


        // Blanks the stored insurance and plan names under "key_choice" each time the views are
        // set up.
        clearSavedSelection();
    }

    protected void bindLayouts() {
        insuranceLayout = (LinearLayout) findView(R.id.ll_insurance);
        doctorListLayout = (LinearLayout) findView(R.id.ll_doctor_list);
    }

    /**
     * The list fragment is created first because the choice and insurance callbacks call into it,
     * most of them without a null check.
     */
    protected void initFragments() {
        addListFragment();
        addChoiceFragment();
        addInsuranceFragment();
    }

    private YGSymptom symptom;

    @Override
    public void onResume() {
        super.onResume();

        if (insuranceFragment != null) {
            // With no pending insurance sort, the panel refreshes with true once the user has
            // touched an insurance option; otherwise it refreshes with false and the pending sort
            // is re-applied without the reset path.
            if (StringUtils2.isNullOrEmpty((CharSequence) selectedChoice)) {
                insuranceFragment.refresh(!initialState);
            } else {
                insuranceFragment.refresh(false);
                applySelection(false);
            }
        }
    }

    /**
     * Changes a copy of the fragment arguments, then hands the list fragment a clone of it. With
     * professionals and no symptom, only the first professional is passed as "professional_key".
     * With a symptom, "symptom_key" is overwritten with the symptom id string. With null or empty
     * professionals, the bundle goes on unchanged.
     */
    private void addListFragment() {
        try {
            if (this.professionals != null && this.professionals.size() > 0 && symptom == null) {
                arguments.putParcelable("professional_key", professionals.get(0));
            } else if (this.professionals != null && this.professionals.size() > 0 && symptom != null) {
                arguments.putString("symptom_key", symptom.id);
                arguments.putParcelableArrayList("professional_list_key", this.professionals);
            }

            listFragment = RecommendDoctorListFragment.newInstance((Bundle) arguments.clone());
            // commitAllowingStateLoss lets the transaction go through even after the host state
            // was saved, at the cost of not being kept if that state is restored.
            getChildFragmentManager().beginTransaction().replace(R.id.ll_doctor_list, listFragment, "LIST").commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without professionals the choice bar gets a null list and an empty name, but still the
     * recommend type.
     */
    protected void addChoiceFragment() {
        try {
            if (this.professionals != null && this.professionals.size() > 0)
                choiceFragment = RecommendDoctorChoiceFragment.newInstance(this.professionals, this.professionalName, this.recommendType);
            else
                choiceFragment = RecommendDoctorChoiceFragment.newInstance(null, "", this.recommendType);
            getChildFragmentManager().beginTransaction().replace(R.id.ll_choice, choiceFragment, "CHOICE").commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The callback is attached after the commit, so choice events start reaching the list only
        // from here on.
        choiceFragment.setCallback(choiceListener);
    }

    protected void addInsuranceFragment() {
        try {
            insuranceFragment = RecommendInsuranceFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.ll_insurance, insuranceFragment, "INSURANCE").commitAllowingStateLoss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        insuranceFragment.setListener(this);
    }

    /**
     * Only the "insurance" sort is deferred to applySelection; any other sort clears the pending
     * choice and reloads the list at once.
     */
    protected RecommendDoctorChoiceFragment.FragmentCallback choiceListener = new RecommendDoctorChoiceFragment.FragmentCallback() {

        @Override
        public void onSelect(String sort) {
            if ("insurance".equals(sort)) {
                selectedChoice = sort;
                applySelection(true);
            } else {
                selectedChoice = "";
                listFragment.setSort(sort);
                listFragment.reload();
            }
        }

        @Override
        public void onSelect(String professionId, boolean isParentId) {
            listFragment.setProfessionalId(professionId);
            if (isParentId)
                listFragment.clearParam("hospital");
            listFragment.reload();
        }

        @Override
        public void onHospitalSelected(String hospitalId) {
            listFragment.setHospital(hospitalId);
            listFragment.reload();
        }

        @Override
        public void onHospitalReset() {
            listFragment.clearParam("hospital");
            listFragment.reload();
        }
    };

    /**
     * Empty means no insurance sort is pending; "insurance" is the only non-empty value assigned.
     */
    private String selectedChoice = "";

    /**
     * isReset is true when the user picks the insurance sort and false from onResume. If an
     * insurance is already selected, the pending sort is applied and the choice bar restored. If
     * the stored info is valid but unselected and this is a reset, the stored item or plan is
     * saved as the insurance type, then the sort is applied. If the info is invalid on a reset,
     * adding an insurance is started. On resume with nothing selected, the pending choice is
     * dropped.
     */
    private void applySelection(boolean isReset) {
        boolean isValid = insuranceFragment.isInfoValid();
        if (insuranceFragment.isSelected()) {
            if (!StringUtils2.isNullOrEmpty((CharSequence) selectedChoice)) {
                listFragment.setSort(selectedChoice);
                listFragment.reload();
            }
            choiceFragment.restoreSortBy();
        } else if (isValid && isReset) {
            String cmpyCatalogNo = InsurancePrefs.getInsuranceItemOrPlan(context);
            InsurancePrefs.saveInsuranceType(context, cmpyCatalogNo);
            choiceFragment.restoreSortBy();
            if (!StringUtils2.isNullOrEmpty((CharSequence) selectedChoice)) {
                insuranceFragment.refresh(false);
                listFragment.setSort(selectedChoice);
                listFragment.reload();
            }
        } else if (isReset) {
            insuranceFragment.startAddInsurance();
        } else {
            selectedChoice = "";
        }
    }

    public void clearSavedSelection() {
        SpUtils.putString(context, "key_choice", "selectedMyInsurance", "");
        SpUtils.putString(context, "key_choice", "selectedPlanName", "");
    }

    /**
     * With both professionals and symptom null the choice bar is refreshed with a null list; with
     * a symptom but no professionals it is left as is. The insurance panel's item type is selected
     * in every case.
     */
    public void resetFilters() {
        if (choiceFragment != null) {
            if (professionals == null && symptom == null) {
                choiceFragment.refreshSelection((List<YGProfessional>) null);
            } else if (professionals != null) {
                choiceFragment.refreshSelection(professionals);
            }
        }
        insuranceFragment.selectItemType();
    }

    /**
     * Only onScroll acts on gestures; the other callbacks do nothing or return false.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Heights are read from the measured layouts on the first scroll and cached, so they reflect
     * the layout at that moment.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (insuranceHeight == 0)
            insuranceHeight = insuranceLayout.getMeasuredHeight();
        if (doctorListHeight == 0)
            doctorListHeight = doctorListLayout.getMeasuredHeight();

        // A positive distanceY slides both layouts up by the insurance height over 500 ms. With an
        // insurance panel of 200 px and a list of 800 px, both end at translationY -200 and the
        // list height becomes 1000, filling the space the panel left.
        if (distanceY > 0f && topVisible && !animating) {
            ObjectAnimator listAnim = ObjectAnimator.ofFloat(doctorListLayout, "translationY", 0f, -insuranceHeight);
            ObjectAnimator insuranceAnim = ObjectAnimator.ofFloat(insuranceLayout, "translationY", 0f, -insuranceHeight);
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(listAnim, insuranceAnim);
            animSet.setDuration(500);
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The list is resized only after the slide ends so that it does not jump
                    // during the animation.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) doctorListLayout.getLayoutParams();
                    lp.height = doctorListHeight + insuranceHeight;
                    doctorListLayout.setLayoutParams(lp);
                    topVisible = false;
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // Set before start so that scroll events arriving during the animation are ignored.
            animating = true;
            animSet.start();
        } else if (distanceY < 0f && !topVisible && !animating) {
            ObjectAnimator listAnim = ObjectAnimator.ofFloat(doctorListLayout, "translationY", -insuranceHeight, 0f);
            ObjectAnimator insuranceAnim = ObjectAnimator.ofFloat(insuranceLayout, "translationY", -insuranceHeight, 0f);
            AnimatorSet animSet = new AnimatorSet();
            animSet.playTogether(listAnim, insuranceAnim);
            animSet.setDuration(500);
            animSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) doctorListLayout.getLayoutParams();
                    lp.height = doctorListHeight;
                    doctorListLayout.setLayoutParams(lp);
                    topVisible = true;
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animating = true;
            animSet.start();
        }

        // Always consumes the scroll, whether or not an animation was started.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Closes any popups the choice bar has open, if the choice bar exists.
     */
    public void refreshChoices() {
        if (choiceFragment != null) {
            choiceFragment.dismissPopups();
        }
    }


}
