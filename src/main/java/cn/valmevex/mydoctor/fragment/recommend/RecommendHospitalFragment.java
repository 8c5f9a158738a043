/*
 * Runs a recommended-hospital screen built from three child fragments: a hospital list, a sort and
 * filter bar above it, and an insurance panel. onCreate reads the symptom, professional list,
 * professional name and recommend type from the arguments, and initViews then builds the children
 * from them, so newInstance must be given those arguments. Sort picks from the bar and picks from
 * the insurance panel end up as sort, filter or reload calls on the list fragment. A vertical
 * scroll gesture slides the insurance panel and the list up together to hide the panel, and down
 * again to show it.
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

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;

public class RecommendHospitalFragment extends BaseFragment implements GestureDetector.OnGestureListener, InsuranceSelectionListener {

    private LinearLayout insuranceLayout;
    private LinearLayout hospitalListLayout;

    /**
     * True while the insurance panel sits in its normal place; it changes only when a slide
     * animation ends, and onScroll reads it to pick the direction.
     */
    private boolean insuranceShown = true;
    /**
     * Set when a slide starts and cleared in its end callback, so scroll events during the 500 ms
     * animation start nothing new.
     */
    private boolean animating = false;

    /**
     * Zero means not measured yet; onScroll fills both heights lazily on the first scroll and
     * keeps them afterwards.
     */
    private int insuranceHeight = 0;
    private int listHeight = 0;
    /**
     * Holds either "insurance", after the bar picked the insurance sort, or the empty string;
     * updateInsuranceState and onResume test it to decide whether the list should sort by
     * insurance.
     */
    private String insuranceType = "";

    private String recommendType;
    private ArrayList<YGProfessional> professionalList;
    private YGSymptom symptom;
    private String professionalName;
    private Bundle arguments;
    RecommendHospitalChoiceFragment choiceFragment;
    RecommendHospitalListFragment listFragment;
    RecommendInsuranceFragment insuranceFragment;

    public RecommendHospitalFragment() {
        super(R.layout.f_recommend_hospital);
    }

    public static RecommendHospitalFragment newInstance(Bundle args) {
        RecommendHospitalFragment recommendHospitalFragment = new RecommendHospitalFragment();
        recommendHospitalFragment.setArguments(args);
        return recommendHospitalFragment;
    }

    /**
     * 第一步 准备数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes a non-null Bundle was set through newInstance; the same Bundle is later cloned
        // for the list fragment.
        arguments = getArguments();
        symptom = arguments.getParcelable("symptom_key");
        professionalList = arguments.getParcelableArrayList("professional_list_key");
        professionalName = arguments.getString("professional_name_key");
        recommendType = arguments.getString("recommend_type");
    }

    /**
     * 第二步  初始化视图
     */
    @Override
    protected void initViews() {
        findViews();
        setupChildFragments();
    }

    protected void findViews() {
        insuranceLayout = (LinearLayout) findView(R.id.ll_insurance);
        hospitalListLayout = (LinearLayout) findView(R.id.ll_hospital_list);
    }


    protected void setupChildFragments() {
        //先添加 列表  后添加上方的 筛选框
        addListFragment();
        addChoiceFragment();
        addInsuranceFragment();
    }


    /**
     * Links the sort bar to the list: the "insurance" sort goes through the insurance panel state,
     * and any other sort string goes straight to the list and reloads it.
     */
    private RecommendHospitalChoiceFragment.ChoiceListener choiceListener = new RecommendHospitalChoiceFragment.ChoiceListener() {
        @Override
        public void onSelect(String sort) {
            if ("insurance".equals(sort)) {
                insuranceType = sort;
                updateInsuranceState(true);
            } else {
                // Choosing any other sort drops the pending insurance sort, so onResume no longer
                // reapplies it.
                insuranceType = "";
                listFragment.setSort(sort);
                listFragment.reloadData();
            }
        }

        @Override
        public void onSelect(String itemId, boolean selected) {
            // A professional pick filters the list by that id and reloads; the selected flag is
            // not used here.
            listFragment.setProfessionalId(itemId);
            listFragment.reloadData();
        }
    };

    /**
     * Stays true until the first insurance callback (clear, item or plan) fires; after that,
     * onResume passes true to refresh.
     */
    boolean initialLoad = true;

    @Override
    public void onResume() {
        super.onResume();
        if (insuranceFragment != null) {
            // With the insurance sort pending, the panel is refreshed and the state is rechecked
            // without the add flow, so a panel with nothing selected clears insuranceType instead
            // of prompting.
            if (!StringUtils2.isNullOrEmpty(insuranceType)) {
                insuranceFragment.refresh(false);
                updateInsuranceState(false);
            } else {
               // Same as passing !initialLoad.
               insuranceFragment.refresh(initialLoad ? false : true);
            }
        }
    }

    /**
     * Decides how an insurance sort takes effect. If the panel already has a selection, the list
     * is sorted by insuranceType and the bar returns to its default sort. If not, but the panel's
     * info is valid and refresh is true, the stored item-or-plan value is saved as the insurance
     * type before the same sort is applied. Otherwise refresh true opens the add-insurance flow,
     * and refresh false drops the pending sort. Example: onSelect("insurance") with nothing
     * selected and invalid info calls startAddInsurance.
     */
    private void updateInsuranceState(boolean refresh) {
        boolean isValid = insuranceFragment.isInfoValid();

        if (insuranceFragment.isSelected()) {
            if (!StringUtils2.isNullOrEmpty(insuranceType)) {
                listFragment.setSort(insuranceType);
                listFragment.reloadData();
            }
            // The bar goes back to its default sort because the list is now ordered by insurance,
            // not by a bar option.
            choiceFragment.restoreDefaultSort();
        } else if (isValid && refresh) {
            String selectedType = InsurancePrefs.getInsuranceItemOrPlan(context);
            InsurancePrefs.saveInsuranceType(context, selectedType);
            choiceFragment.restoreDefaultSort();

            if (!StringUtils2.isNullOrEmpty(insuranceType)) {
                insuranceFragment.refresh(false);
                listFragment.setSort(insuranceType);
                listFragment.reloadData();
            }
        } else {
            if (refresh) {
                insuranceFragment.startAddInsurance();
            } else {
                insuranceType = "";
            }
        }
    }

    /**
     * 添加 列表
     */
    private void addListFragment() {
        try {
            // With professionals but no symptom, the list receives only the first professional.
             // Bundle.clone gives the list its own shallow copy, so later puts on either Bundle do
             // not show up in the other.
            Bundle listArgs = (Bundle) arguments.clone();
            if (professionalList != null && professionalList.size() > 0 &&  symptom == null) {
                listArgs.putParcelable("professional_key", professionalList.get(0));
            } else if (professionalList != null && professionalList.size() > 0 &&  symptom != null) {
                  // With a symptom as well, the symptom parcelable under symptom_key in the clone
                  // is replaced by its id string, and the full professional list is passed; a null
                  // or empty list leaves the clone unchanged.
                  listArgs.putString("symptom_key", symptom.id);
                  listArgs.putParcelableArrayList("professional_list_key", professionalList);
            }
             listFragment = RecommendHospitalListFragment.newInstance(listArgs);

            // commitAllowingStateLoss lets the transaction run even after the host state was
            // saved, at the cost that it may not survive a state restore.
            getChildFragmentManager().beginTransaction().replace(R.id.ll_hospital_list, listFragment, "LIST").commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * 添加 上方 筛选框
     */
    protected void addChoiceFragment() {
        try {
            // Without professionals the bar gets a null list and an empty name, keeping only the
            // recommend type.
            if (professionalList != null && professionalList.size() > 0) {
                 choiceFragment = RecommendHospitalChoiceFragment.newInstance( professionalList, professionalName, recommendType);
            } else {
                choiceFragment = RecommendHospitalChoiceFragment.newInstance( null, "", recommendType);
            }

            getChildFragmentManager().beginTransaction().replace(R.id.ll_choice, choiceFragment, "CHOICE").commitAllowingStateLoss();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is set on the instance rather than passed through arguments, so it is not
        // carried over to a recreated child.
        choiceFragment.setSortListener(choiceListener);
    }

    private void addInsuranceFragment() {
        try {
            insuranceFragment = RecommendInsuranceFragment.newInstance();
            getChildFragmentManager().beginTransaction().replace(R.id.ll_insurance, insuranceFragment, "INSURANCE").commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This fragment receives the panel's clear, item and plan callbacks and forwards each one
        // to the list.
        insuranceFragment.setListener(this);
    }


    public void reloadInsurance() {

        insuranceFragment.selectItemType();
    }
    /**
     * Pushes professionals to the bar: null when there are neither professionals nor a symptom,
     * the list whenever it exists; with only a symptom the bar is left as it is. The insurance
     * panel is then asked to reselect its item type.
     */
    public void refreshChildren() {
        if(choiceFragment != null){
            if(professionalList == null && symptom == null){  //都没有科室名，症状
                choiceFragment.updateProfessionals(null);
            }else if(professionalList != null ){
                choiceFragment.updateProfessionals(professionalList);
            }
        }

        reloadInsurance();
    }

    public void refreshChoice(){
        if(choiceFragment != null){
            choiceFragment.dismissPopups();
        }
    }


    /**
     * 清除筛选
     */
    @Override
    public void onClear(boolean isSelected) {
        // Each insurance callback forwards to the list when it exists and marks the first load as
        // over.
        if (listFragment != null) {
            listFragment.onClear(isSelected);
        }
        initialLoad = false;
    }

    @Override
    public void onItemSelected(String insuranceId, boolean isSelected) {
        if (listFragment != null) {
            listFragment.onItemSelected(insuranceId, isSelected);
        }
        initialLoad = false;
    }

    @Override
    public void onPlanSelected(String insuranceId, boolean isSelected) {
        if (listFragment != null) {
            listFragment.onPlanSelected(insuranceId, isSelected);
        }
        initialLoad = false;
    }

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

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Measured heights are only known after layout; a zero result is read again on the next
        // scroll.
        if (insuranceHeight == 0) {
            insuranceHeight = insuranceLayout.getMeasuredHeight();
        }

        if (listHeight == 0) {
            listHeight = hospitalListLayout.getMeasuredHeight();
        }

        // A positive distanceY means the content is scrolled upward, which hides the panel; a
        // negative one shows it again, and each direction only runs from the matching state.
        if (distanceY > 0 && insuranceShown == true && !animating) {
            // Both views move up by the panel height together, so the list slides into the space
            // the panel leaves.
            ObjectAnimator listAnimator = ObjectAnimator.ofFloat(hospitalListLayout, "translationY", 0, -insuranceHeight);
            ObjectAnimator insuranceAnimator = ObjectAnimator.ofFloat(insuranceLayout, "translationY", 0, -insuranceHeight);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(listAnimator, insuranceAnimator);
            set.setDuration(500);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getHospitalListLayout().getLayoutParams();
                    // After the slide the list grows by the panel height to fill the gap at the
                    // bottom. Example: a 120 px panel and an 800 px list give a 920 px list
                    // shifted up by 120.
                    params.height = listHeight + insuranceHeight;
                    getHospitalListLayout().setLayoutParams(params);
                    insuranceShown = false;
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            // The flag is raised before start, so a scroll event that arrives before the first
            // frame is ignored.
            animating = true;
            set.start();
        } else if (distanceY < 0 && insuranceShown == false && !animating) {
            ObjectAnimator listAnimator = ObjectAnimator.ofFloat(hospitalListLayout, "translationY", -insuranceHeight, 0);
            ObjectAnimator insuranceAnimator = ObjectAnimator.ofFloat(insuranceLayout, "translationY", -insuranceHeight, 0);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(listAnimator, insuranceAnimator);
            set.setDuration(500);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getHospitalListLayout().getLayoutParams();
                    // Back at rest, the list returns to the height it had before it grew.
                    params.height = listHeight;
                    getHospitalListLayout().setLayoutParams(params);
                    insuranceShown = true;
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animating = true;
            set.start();
        }
        // Returns true for every scroll, whether or not an animation started.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    private LinearLayout getHospitalListLayout(){
        return  hospitalListLayout;
    }


}
