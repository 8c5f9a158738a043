/*
 * Shows two filter bars above a list, one for a sort option and one for a professional, and each
 * opens its own popup just below a divider view. Arguments are read in onCreate, then initFragment
 * builds the views, the sort popup and the professional data, in that order. In symptom mode the
 * professional popup is a flat list built from the passed professionals. Otherwise groups load
 * asynchronously, and applySelectedProfessional builds a two-level popup once they arrive. Both
 * popups share the divider as their anchor, stay closed unless a ChoiceListener is set, and report
 * choices to it through onSelect.
 */
package cn.valmevex.mydoctor.fragment.recommend;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.valmevex.mydoctor.utils.analytics.ProfessionalDataLoader;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.recommend.RecommendDoctorHospitalActivity;
import cn.valmevex.mydoctor.activity.register.ProfessionalActivity;
import cn.valmevex.mydoctor.adapter.recommend.ProfessionalSelectAdapter;
import cn.valmevex.mydoctor.adapter.recommend.ProfessionalTabAdapter;
import cn.valmevex.mydoctor.adapter.recommend.RecommendSortByAdapter;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.model.RecommendSortBy;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.utils.RecommendSortByUtils;
import cn.valmevex.mydoctor.utils.analytics.ResultCallback;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;
import cn.valmevex.mydoctor.view.widget.DualListPopup;
import cn.valmevex.mydoctor.view.widget.SingleListPopup;

import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendHospitalChoiceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Gates both toggle methods, so neither popup opens until setSortListener has been called; it
     * receives sort keys from the sort popup and professional ids from the professional popup.
     */
    private ChoiceListener sortListener;

    /**
     * Bundle keys shared by newInstance, which writes them, and readArguments, which reads them
     * back.
     */
    private static final String KEY_PROFESSIONAL = "choice_professional_key";
    private static final String KEY_PROFESSIONAL_LIST = "choice_professional_list_key";
    private static final String KEY_RECOMMEND_TYPE = "recommend_type";

    private View dividerView;
    TextView sortByText;
    TextView professionalView;

    private Drawable upArrow;
    private Drawable downArrow;

    RecommendSortByAdapter sortAdapter;
    SingleListPopup sortPopup;
    private String professionalKey;
    private String recommendType;
    DualListPopup professionalPopup;
    /**
     * Child lists kept parallel to parentProfessionals, so group i holds the children of parent i;
     * it is only filled on the grouped (non-symptom) path and stays null in symptom mode.
     */
    private List<List<YGProfessional>> professionalGroups;
    private List<YGProfessional> parentProfessionals;
    ProfessionalTabAdapter professionalAdapter;
    ProfessionalSelectAdapter childAdapter;
    /**
     * Both indexes are restored by createProfessionalPopup when each is at least 0; as int fields
     * they start at 0, which preselects the first parent and first child unless a match is found.
     */
    public int selectedParentIndex;
    public int selectedChildIndex;
    /**
     * This initial empty list is replaced in readArguments by the argument value, which is null
     * when no list was stored.
     */
    private List<YGProfessional> selectedProfessionals = new ArrayList<>();
    private HashMap<String, String> extraCache = new HashMap<>();

    public RecommendHospitalChoiceFragment() {
        super(R.layout.f_recommend_hospital_choice);
    }

    /**
     * The list is only put into the bundle when it has at least one item, so an empty list and
     * null both reach readArguments as a missing key.
     */
    public static RecommendHospitalChoiceFragment newInstance(ArrayList<YGProfessional> professionals, String professionalKey, String recommendType) {
        RecommendHospitalChoiceFragment fragment = new RecommendHospitalChoiceFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PROFESSIONAL, professionalKey);
        if (professionals != null && professionals.size() > 0) {
            args.putParcelableArrayList(KEY_PROFESSIONAL_LIST, professionals);
        }
        args.putString(KEY_RECOMMEND_TYPE, recommendType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before initFragment, so recommendType and selectedProfessionals are already set
        // when initProfessionalData picks its branch.
        readArguments();
    }

    private void readArguments() {
        Bundle args = getArguments();
        professionalKey = args.getString(KEY_PROFESSIONAL);
        selectedProfessionals = args.getParcelableArrayList(KEY_PROFESSIONAL_LIST);
        recommendType = args.getString(KEY_RECOMMEND_TYPE);
        if (StringUtils2.isNullOrEmpty(recommendType)) {
            // After this, recommendType is never null, so the string comparisons elsewhere only
            // need to tell known types from anything else.
            recommendType = "";
        }
    }

    @Override
    protected void initFragment() {
        // Views are looked up first because the steps after it set text, listeners and arrow
        // styles on them; the popups come last since creating them calls resetTextView on
        // sortByText and professionalView.
        initViews();
        showSelectedProfessional();
        bindClickListeners();
        initPopupWindows();
    }

    protected void initViews() {
        sortByText = (TextView) findView(R.id.tv_sort_by);
        professionalView = (TextView) findView(R.id.tv_select_professional);
        dividerView = findView(R.id.v_line);

        // setCompoundDrawables draws using the drawable's own bounds, so each arrow gets bounds
        // here; without them the arrow would show at zero size.
        upArrow = getResources().getDrawable(R.drawable.up_tria);
        if (upArrow != null) {
            upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
        }

        downArrow = getResources().getDrawable(R.drawable.down_tria);
        if (downArrow != null) {
            downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
        }
    }

    private void showSelectedProfessional() {
        if (!StringUtils2.isNullOrEmpty(professionalKey)) {
            professionalView.setText(professionalKey);
        }
    }

    private void bindClickListeners() {
        sortByText.setOnClickListener(this);
        professionalView.setOnClickListener(this);
    }

    private void initPopupWindows() {
        createSortPopup();
        initProfessionalData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sort_by:
                toggleSortPopup();
                break;

            case R.id.tv_select_professional:
                toggleProfessionalPopup();
                break;

            default:
                break;
        }
    }

    public void setSortListener(ChoiceListener listener) {
        this.sortListener = listener;
    }

    /**
     * Normal colour with a down arrow marks a bar whose popup is closed; highlightTextView is the
     * open counterpart with the selected colour and an up arrow.
     */
    private void resetTextView(TextView textView) {
        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.choice_name_normal));
            textView.setCompoundDrawables(null, null, downArrow, null);
        }
    }

    private void highlightTextView(TextView textView) {
        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.choice_name_selected));
            textView.setCompoundDrawables(null, null, upArrow, null);
        }
    }

    /**
     * Returns both bars to their defaults: sort label back to the first option with no selected
     * key, professional label to the first passed name in professional mode and to the placeholder
     * string otherwise, and no highlighted row in either adapter. selectedParentIndex and
     * selectedChildIndex are left unchanged.
     */
    public void updateProfessionals(List<YGProfessional> selectedProfessionals) {
        dismissPopups();

        if (sortAdapter != null && sortAdapter.getSortBy(0) != null) {
            sortByText.setText(sortAdapter.getSortBy(0).sortByName);
            sortAdapter.setSelectedKey(null);
        }

        if ("recommend_type_professional".equals(recommendType) && selectedProfessionals != null && selectedProfessionals.size() > 0) {
            YGProfessional professional = selectedProfessionals.get(0);
            if (professional != null && !StringUtils2.isNullOrEmpty(professional.name)) {
                professionalView.setText(professional.name);
            }
        } else {
            professionalView.setText(activity.getResources().getString(R.string.recommend_choice_select_professional));
        }

        if (professionalAdapter != null) {
            professionalAdapter.setSelectedPosition(-1);
        }
        if (childAdapter != null) {
            childAdapter.selectItem(-1);
        }
    }

    /**
     * sortPopup is created in initFragment, so this must only be called after that;
     * professionalPopup may still be null while groups are loading.
     */
    public void dismissPopups() {
        sortPopup.dismiss();
        if (professionalPopup != null) {
            professionalPopup.dismiss();
        }
    }

    private void createSortPopup() {
        createSortAdapter();
        resetSortByStyle();
        // Captured so the anonymous listener can reach the fragment's fields by name.
        final RecommendHospitalChoiceFragment fragment = this;
        sortPopup = new SingleListPopup(activity,
                R.layout.p_recommend_sort_by,
                R.id.lv_recommend_sort_by,
                sortAdapter,
                -1,
                -1,
                new SingleListPopup.PopupListener() {
                    @Override
                    public void onDismiss2() {
                        resetSortByStyle();
                    }

                    @Override
                    public void onItemClick2(int position) {
                        fragment.sortPopup.dismiss();
                        RecommendSortBy recommendSortBy = fragment.sortAdapter.getSortBy(position);
                        // Choosing distance on API 23 or later without the location permissions
                        // only asks the host activity for permission, and only when it is a
                        // RecommendDoctorHospitalActivity. The label, the selected key and the
                        // listener stay untouched, so the previous sort remains in effect.
                        if (recommendSortBy.sortByKey.equals("distance") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtil.hasAllPermissions(fragment.activity, RecommendDoctorHospitalActivity.locationPermissions)) {
                            if (fragment.activity instanceof RecommendDoctorHospitalActivity) {
                                ((RecommendDoctorHospitalActivity) fragment.activity).requestLocationPermission();
                            }
                        } else {
                            // Picking the insurance option leaves the label and the selected key
                            // as they were, but the listener below is still told about it.
                            if (!"insurance".equals(recommendSortBy.sortByKey)) {
                                fragment.sortByText.setText(recommendSortBy.sortByName);
                                fragment.sortAdapter.setSelectedKey(recommendSortBy.sortByKey);
                            }

                            if (fragment.sortListener != null) {
                                fragment.sortListener.onSelect(recommendSortBy.sortByKey);
                            }
                        }
                    }

                    @Override
                    public void onOutsideTouch() {
                    }
                });
    }

    /**
     * Sets the label and the selected key to the insurance option built by RecommendSortByUtils,
     * without notifying the listener.
     */
    public void restoreDefaultSort() {
        RecommendSortBy recommendSortBy = RecommendSortByUtils.createInsuranceOption(activity);
        sortByText.setText(recommendSortBy.sortByName);
        sortAdapter.setSelectedKey(recommendSortBy.sortByKey);
    }

    private void createSortAdapter() {
        sortAdapter = new RecommendSortByAdapter(activity, RecommendSortByUtils.getSortByOptions(activity));
    }

    private void toggleSortPopup() {
        if (sortListener != null) {

            // Closing the professional popup first keeps at most one popup open at a time.
            if (professionalPopup != null) {
                professionalPopup.dismiss();
            }

            if (!sortPopup.isShowing()) {
                // Above API 23 the popup is placed at an absolute screen y just below the divider.
                // For example, a divider top of 300 and a height of 2 give y 302. On API 23 and
                // lower it is anchored as a normal drop-down instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    int[] location = new int[2];
                    dividerView.getLocationOnScreen(location);
                    int dividerTop = location[1];
                    int dropDownY = dividerTop + dividerView.getHeight();
                    // API 25 上按分隔线以下的屏幕高度设置弹窗高度
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                        int height = wm.getDefaultDisplay().getHeight();
                        // Continuing the example, a display height of 1920 with y 302 gives a
                        // popup height of 1618.
                        sortPopup.setPopupHeight(height - dropDownY);
                    }
                    sortPopup.showAtLocation(dividerView, Gravity.NO_GRAVITY, 0, dropDownY);
                } else {
                    sortPopup.showDropDown(dividerView);
                }

                // The up-arrow style stays until the popup is dismissed, when onDismiss2 restores
                // the normal style.
                highlightSortBy();
            } else {
                sortPopup.dismiss();
            }
        }
    }

    private void resetSortByStyle() {
        resetTextView(sortByText);
    }

    private void highlightSortBy() {
        highlightTextView(sortByText);
    }

    /**
     * Does nothing until professionalAdapter exists. In symptom mode childAdapter is null here, so
     * the popup has only its parent list.
     */
    private void createProfessionalPopup() {
        resetProfessionalStyle();

        if (professionalAdapter != null) {
            final RecommendHospitalChoiceFragment fragment = this;
            professionalPopup = new DualListPopup(
                    activity,
                    R.layout.p_recommend_select_professional,
                    R.id.lv_parent,
                    R.id.lv_child,
                    professionalAdapter,
                    childAdapter,
                    -1,
                    -1,
                    new DualListPopup.DualPopupListener() {
                        @Override
                        public void onDismiss3() {
                            fragment.resetProfessionalStyle();
                        }

                        @Override
                        public void onSecondItemClick(int position) {
                            fragment.professionalPopup.dismiss();
                            fragment.childAdapter.selectItem(position);
                            applyProfessional(fragment.childAdapter.getProfessional(position));
                        }

                        @Override
                        public void onItemClick3(final int position) {
                            fragment.professionalAdapter.setSelectedPosition(position);
                            YGProfessional professional = fragment.professionalAdapter.getProfessional(position);
                            if (professional != null && fragment.childAdapter != null) {
                                fragment.childAdapter.setProfessionals(fragment.professionalGroups.get(position));
                            } else {
                                if (professional != null) {
                                    if (position == fragment.parentProfessionals.size() - 1) {
                                        fragment.navigateTo(ProfessionalActivity.class);
                                    } else {
                                        fragment.professionalAdapter.setSelectedPosition(position);
                                        applyProfessional(professional);
                                    }
                                    fragment.professionalPopup.dismiss();
                                }
                            }
                        }

                        private void applyProfessional(YGProfessional ygProfessional) {
                            // Label and listener are only updated when a listener exists and the
                            // professional has a non-empty id, so an entry without an id changes
                            // nothing.
                            if (fragment.sortListener != null && ygProfessional != null && !StringUtils2.isNullOrEmpty(ygProfessional.id)) {
                                fragment.professionalView.setText(ygProfessional.name);
                                fragment.sortListener.onSelect(ygProfessional.id, false);
                            }
                        }

                        @Override
                        public void onOutsideTouch() {

                        }
                    });

            // Re-applies the remembered parent and child selection and scrolls both lists to it,
            // so reopening shows the current choice.
            if (selectedParentIndex >= 0 && selectedChildIndex >= 0) {
                professionalAdapter.setSelectedPosition(selectedParentIndex);
                if (childAdapter != null) {
                    childAdapter.selectItem(selectedChildIndex);
                }
                professionalPopup.scrollToPosition(selectedParentIndex, selectedChildIndex);
            }
        }
    }

    private void initProfessionalData() {
        // Symptom mode with passed professionals builds the parent list locally, with no loading.
        // It copies the passed items and appends one extra entry that only has a name set.
        if ("recommend_type_symptom".equals(recommendType) && selectedProfessionals != null && selectedProfessionals.size() > 0) {
            parentProfessionals = new ArrayList<>();
            parentProfessionals.addAll(selectedProfessionals);
            YGProfessional otherProfessional = new YGProfessional();
            otherProfessional.name = activity.getResources().getString(R.string.recommend_choice_other_profession);
            parentProfessionals.add(otherProfessional);

            professionalAdapter = new ProfessionalTabAdapter(activity, parentProfessionals);
            childAdapter = null;
            createProfessionalPopup();
        } else {
            // Default indexes for the grouped path: if applySelectedProfessional finds no match,
            // the first group and its first child stay selected.
            selectedParentIndex = 0;
            selectedChildIndex = 0;
            loadProfessionals();
        }
    }

    private void loadProfessionals() {
        // Fresh lists are handed to the loader, and applySelectedProfessional later reads these
        // same instances after onComplete, so they are expected to be filled by then.
        parentProfessionals = new ArrayList<>();
        professionalGroups = new ArrayList<>();
        ProfessionalDataLoader.getInstance().loadProfessionalGroups(parentProfessionals, professionalGroups, new ResultCallback() {
            @Override
            public void onComplete() {
                // A null activity means there is no host to run on, and the popup is not built;
                // otherwise adapter and popup creation are posted to the UI thread whichever
                // thread the callback arrives on.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            applySelectedProfessional();
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
                // On cancel the network-failure toast is shown and StaticDataLoader starts loading
                // again. The professional popup is never created here, so toggleProfessionalPopup
                // does nothing until it exists.
                ToastUtils.showNetFailToast(activity);
                StaticDataLoader.getInstance().startLoadAllWithCity(activity);
            }
        });
    }

    final void applySelectedProfessional() {
        if (parentProfessionals == null || professionalGroups == null) {
            return;
        }

        // Finds the first child whose id equals the passed professional's id, and the labelled
        // break leaves both loops at once. For example, a match at group 2, item 3 gives indexes 2
        // and 3. With no match the indexes keep their earlier values, and the loop expects at
        // least one group per parent.
        if ("recommend_type_professional".equals(recommendType) && selectedProfessionals != null && selectedProfessionals.size() > 0) {
            YGProfessional professional = selectedProfessionals.get(0);
            p1:
            for (int i = 0; i < parentProfessionals.size(); i++) {
                List<YGProfessional> professionals = professionalGroups.get(i);
                for (int j = 0; j < professionals.size(); j++) {
                    if (professional.id.equals(professionals.get(j).id)) {
                        selectedParentIndex = i;
                        selectedChildIndex = j;
                        break p1;
                    }
                }
            }
        }

        if (parentProfessionals == null || professionalGroups == null) {
            return;
        }

        professionalAdapter = new ProfessionalTabAdapter(activity, parentProfessionals);
        // The child list starts on the group at selectedParentIndex, so professionalGroups must
        // hold that index, which means at least one group in the default case.
        childAdapter = new ProfessionalSelectAdapter(activity, professionalGroups.get(selectedParentIndex));
        createProfessionalPopup();
    }

    private void toggleProfessionalPopup() {
        if (sortListener != null) {
            sortPopup.dismiss();

            // Opens only when the popup exists and is closed; when it exists and is showing, the
            // click closes it instead.
            if (professionalPopup != null && !professionalPopup.isShowing()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    int[] location = new int[2];
                    dividerView.getLocationOnScreen(location);
                    int dividerTop = location[1];
                    int dropDownY = dividerTop + dividerView.getHeight();
                    // API 25 上按分隔线以下的屏幕高度设置弹窗高度
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                        int height = wm.getDefaultDisplay().getHeight();
                        // Same sizing as the sort popup: display height minus the y just below the
                        // divider.
                        professionalPopup.setPopupHeight(height - dropDownY);
                    }
                    professionalPopup.showAtLocation(dividerView, Gravity.NO_GRAVITY, 0, dropDownY);
                } else {
                    professionalPopup.showDropDown(dividerView);
                }

                highlightProfessionalText();
            } else if (professionalPopup != null) {
                professionalPopup.dismiss();
            }
        }
    }

    private void resetProfessionalStyle() {
        resetTextView(professionalView);
    }

    private void highlightProfessionalText() {
        highlightTextView(professionalView);
    }

    /**
     * Declares nothing of its own, so onSelect(String) and onSelect(String, boolean) used above
     * come from InsuranceCallback.
     */
    public interface ChoiceListener extends InsuranceCallback {

    }
}
