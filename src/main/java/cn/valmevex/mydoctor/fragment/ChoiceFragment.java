/*
 * Builds a filter bar with three tabs (sort, department/hospital and date), each of which opens a
 * dropdown anchored under the divider view. Opening one dropdown closes the other two and resets
 * their tab styles, and the tabs do nothing until a SelectionCallback is set. Departments come
 * from the /professionals request into an expandable list. Picking a department loads its
 * hospitals from local data on a background task, and picking a hospital reports the department
 * and hospital ids through the callback and relabels the tab. Arguments from newInstance are read
 * in onCreate, before initViews builds the views and popups in a fixed order.
 */
package cn.valmevex.mydoctor.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.DepartmentExpandableAdapter;
import cn.valmevex.mydoctor.adapter.HospitalListAdapter;
import cn.valmevex.mydoctor.dao.HospitalsProfessionalsDao;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.SortMethod;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.model.YGRelation;
import cn.valmevex.mydoctor.model.YGSymptom;
import cn.valmevex.mydoctor.utils.DateUtils;
import com.valmevex.yuguolibrary.text.ToastUtils;
import cn.valmevex.mydoctor.view.widget.DatePopupView;
import cn.valmevex.mydoctor.view.widget.SortMenu;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChoiceFragment extends BaseFragment implements
        View.OnClickListener {

    public static String mShortName = "";

    Activity mActivity;

    ExpandableListView mDepartmentList;

    TextView mSortText;

    TextView mDepartmentText;

    TextView mDateText;

    LinearLayout mFilterLayout;

    private ListView mHospitalList;

    SelectionCallback mSelectionCallback;

    PopupWindow mDepartmentPopup;

    SortMenu mSortMenu;

    DatePopupView mDatePopupView;

    DepartmentExpandableAdapter mGroupAdapter;

    HospitalListAdapter mHospitalAdapter;

    /**
     * The department label passed in the arguments; setDefaultTexts shows it on the tab when it is
     * not empty.
     */
    private String mProfessionalKey;

    private Drawable mActive;

    Drawable mInactive;

    private View mAnchorView;

    /**
     * Reused for every analytics event and cleared before each one, so no keys carry over from the
     * previous event.
     */
    HashMap<String, String> map = new HashMap<String, String>();

    ArrayList<SortMethod> mSortMethods = new ArrayList<SortMethod>();

    List<YGProfessional> commonDepartmentList = new ArrayList<YGProfessional>();

    ArrayList<YGHospital> mHospitals = new ArrayList<YGHospital>();

    ArrayList<YGProfessional> mDepartments = new ArrayList<YGProfessional>();

    /**
     * The current department's id and short name, set by onDepartmentSelected and read when a
     * hospital is picked and when a choice is reported.
     */
    private String mSectionId = "";

    private String mSectionShort = "";

    ArrayList<YGRelation> relations = new ArrayList<YGRelation>();

    public boolean isOpen;

    String params = "";

    public ChoiceFragment() {
        super(R.layout.view_fragment_choice_all);
    }

    /**
     * 创建筛选界面
     * 
     * @param professionalList 常用科室
     * @param professional 科室
     * @param isOpen 是否展开
     */
    public static ChoiceFragment newInstance(
            ArrayList<YGProfessional> professionalList,
            String professional, boolean isOpen) {
        // The department list goes into the bundle only when it is non-empty, so readArguments
        // gets null for a null or empty list.
        ChoiceFragment choice = new ChoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("choice_is_open_key", isOpen);
        bundle.putString("choice_professional_key", professional);
        if (professionalList != null && professionalList.size() > 0) {
            bundle.putParcelableArrayList("choice_professional_list_key",
                    professionalList);
        }
        choice.setArguments(bundle);
        return choice;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    protected void readArguments() {
        Bundle bundle = getArguments();
        // getArguments must be non-null here, which holds for instances built by newInstance.
        isOpen = bundle.getBoolean("choice_is_open_key");
        mProfessionalKey = bundle.getString("choice_professional_key");
        commonDepartmentList = bundle
                .getParcelableArrayList("choice_professional_list_key");
    }

    @Override
    protected void initViews() {
        // Order matters. findViews fills the views and arrow drawables used by every later step.
        // setupPopups also overwrites the sort text and builds popups anchored to mAnchorView.
        findViews();
        initFramework();
        setDefaultTexts();
        bindClickListeners();
        setupPopups();
    }

    private void findViews() {
        mActivity = getActivity();
        mSortText = (TextView) findView(R.id.choice_sort);
        mDepartmentText = (TextView) findView(R.id.choice_department);
        mDateText = (TextView) findView(R.id.choice_date);
        mAnchorView = findView(R.id.choice_divider);
        // setBounds with the drawable's minimum size is needed because setCompoundDrawables draws
        // only drawables that already have bounds.
        mActive = getResources().getDrawable(R.drawable.icon_title_arrow_up);
        if (mActive != null) {
            mActive.setBounds(0, 0, mActive.getMinimumWidth(),
                    mActive.getMinimumHeight());
        }
        mInactive = getResources().getDrawable(R.drawable.icon_title_arrow_down);
        if (mInactive != null) {
            mInactive.setBounds(0, 0, mInactive.getMinimumWidth(),
                    mInactive.getMinimumHeight());
        }
    }

    private void initFramework() {
        // Paired with LocationHelper.release in onDestroy.
        LocationHelper.init(mActivity);
    }

    private void setDefaultTexts() {
        if (!TextUtils.isEmpty(mProfessionalKey)) {
            mDepartmentText.setText(mProfessionalKey);
        }
        mDateText.setText(R.string.choice_default);
    }

    private void bindClickListeners() {
        mSortText.setOnClickListener(this);
        mDepartmentText.setOnClickListener(this);
        mDateText.setOnClickListener(this);
    }

    private void setupPopups() {
        initSortPopup();
        initAdapters();
        initDatePopup();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choice_sort:
                onSortClicked();
                break;
            case R.id.choice_department:
                onSectionClicked();
                break;
            case R.id.choice_date:
                onDateClicked();
                break;
        }
    }

    public void setCallback(SelectionCallback callback) {
        this.mSelectionCallback = callback;
    }

    private void setUnselectedStyle(TextView view) {
        if (view != null) {
            view.setTextColor(getResources().getColor(
                    R.color.color_black_333333));
            view.setCompoundDrawables(null, null, mInactive, null);
        }
    }

    private void setSelectedStyle(TextView view) {
        if (view != null) {
            view.setTextColor(getResources().getColor(R.color.color_blue));
            view.setCompoundDrawables(null, null, mActive, null);
        }
    }

    /**
     * Closes all three dropdowns and restores the plain style of each tab, but keeps the current
     * labels.
     */
    public void resetFilters() {
        mSortMenu.hide();
        resetSortStyle();

        mDepartmentPopup.dismiss();
        resetSectionStyle();

        mDatePopupView.dismiss();
        resetDateStyle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationHelper.release();
    }

    /**
     * Closes everything and puts every label back to its default: the first sort method, the
     * default date text, and the given short name or the generic department text. It also clears
     * the department and hospital highlights with -1,-1 and null,null.
     */
    public void resetFilter(String shortName) {
        resetFilters();
        mSortText.setText(mSortMethods.get(0).getName());
        mSortMenu.select(null);

        mDateText
                .setText(mActivity.getResources().getString(R.string.choice_default));
        if (!TextUtils.isEmpty(shortName)) {
            mDepartmentText.setText(shortName);
        } else {
            mDepartmentText.setText(mActivity.getResources().getString(
                    R.string.choice_department));
        }

        mGroupAdapter.setSelected(-1, -1);

        mHospitalAdapter.setSelection(null, null);
    }

    /**
     * The analytics events are sent on every tap, even when no callback is set and nothing opens.
     * A second tap while the menu is showing hides it and unstyles the tab.
     */
    private void onSortClicked() {
        map.clear();
        map.put("Sort_Doclist", "Sort_Doclist");
        MobclickAgent.onEvent(mActivity, "Sort", map);
        StatService.onEvent(mActivity, "Sort", "排序方式");
        if (mSelectionCallback != null) {
            mDepartmentPopup.dismiss();
            resetSectionStyle();

            mDatePopupView.dismiss();
            resetDateStyle();

            highlightSortView();
            if (!mSortMenu.isShowing()) {
                mSortMenu.show(mAnchorView);
            } else {
                mSortMenu.hide();
                resetSortStyle();
            }
        }
    }

    /**
     * The order of the list matters, because index 0 (comprehensive) is the default label in
     * initSortPopup and resetFilter.
     */
    private void initSortMethods() {
        SortMethod method1 = new SortMethod("1", mActivity.getResources()
                .getString(R.string.sort_method_synthesize), "comprehensive");
        SortMethod method2 = new SortMethod("2", mActivity.getResources()
                .getString(R.string.sort_method_distance), "distance");
        SortMethod method3 = new SortMethod("3", mActivity.getResources()
                .getString(R.string.sort_method_praise), "praise");

        mSortMethods.add(method1);
        mSortMethods.add(method2);
        mSortMethods.add(method3);
    }

    private void initSortPopup() {
        initSortMethods();
        mSortText.setText(mSortMethods.get(0).getName());
        mSortMenu = new SortMenu(mActivity, mSortMethods,
                new SortSelectListener(this));
    }

    final void resetSortStyle() {
        setUnselectedStyle(mSortText);
    }

    private void highlightSortView() {
        setSelectedStyle(mSortText);
    }

    private void onSectionClicked() {
        map.clear();
        map.put("Sections_Doclist", "Sections_Doclist");
        MobclickAgent.onEvent(mActivity, "Sort", map);
        StatService.onEvent(mActivity, "Sort", "科室/医院");
        if (mSelectionCallback != null) {
            mSortMenu.hide();
            resetSortStyle();

            mDatePopupView.dismiss();
            resetDateStyle();

            highlightSection();
            // The first time the popup opens with departments loaded and nothing selected, the
            // first department is selected as a whole, so the hospital list is filled before the
            // user picks anything.
            if (mDepartments.size() > 0
                    && mGroupAdapter.getSelectedGroup() == -1
                    && mGroupAdapter.getSelectedChild() == -1) {
                onDepartmentSelected(0, -1);
            }
            if (!mDepartmentPopup.isShowing()) {
                mDepartmentPopup.showAsDropDown(mAnchorView, 0, 0);

                // Focus and outside-touch are set after the popup is shown, and update() applies
                // them to the open window; an exception from update is printed and the popup stays
                // open.
                mDepartmentPopup.setFocusable(true);
                mDepartmentPopup.setOutsideTouchable(true);
                try {
                    mDepartmentPopup.update();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mDepartmentPopup.dismiss();
                resetSectionStyle();
            }
        }
    }

    final void resetSectionStyle() {
        mDepartmentText.setTextColor(getResources().getColor(
                R.color.color_black_333333));

        mDepartmentText.setCompoundDrawables(null, null, mInactive, null);
    }

    private void highlightSection() {
        mDepartmentText.setTextColor(getResources().getColor(
                R.color.color_blue));

        mDepartmentText.setCompoundDrawables(null, null, mActive, null);
    }

    private void initAdapters() {
        // The /professionals request starts here, and its reply fills mDepartments and refreshes
        // mGroupAdapter through ProfessionalsCallback.
        loadProfessionals();
        mGroupAdapter = new DepartmentExpandableAdapter(mActivity, mDepartments,
                isOpen);
        mHospitalAdapter = new HospitalListAdapter(mActivity, mHospitals);
        // The department popup is sized to the full display width and height, and its own layout
        // shade catches the touches outside the lists.
        initPopup(mActivity.getWindowManager().getDefaultDisplay().getWidth(),
                mActivity.getWindowManager().getDefaultDisplay().getHeight());
    }

    private void loadProfessionals() {
        RequestParams params = new RequestParams();
        new ApiRequest("/professionals", params,
                new ProfessionalsCallback(this));
    }

    private void initPopup(int width, int height) {
        // create a custom content view for the pop-up window
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mActivity)
                .inflate(R.layout.view_sort_by_department, null);
        // create the pop-up window and embed the custom content on it
        mDepartmentPopup = new PopupWindow(layout, width, height, true);
        // A background drawable is set so that the popup can be dismissed by an outside touch or
        // the back key.
        mDepartmentPopup.setBackgroundDrawable(new BitmapDrawable());
        mDepartmentPopup.setOnDismissListener(new PopupDismissListener(this));

        mDepartmentList = (ExpandableListView) layout
                .findViewById(R.id.sort_by_department_list);
        mFilterLayout = (LinearLayout) layout.findViewById(R.id.sort_by_filter);
        mHospitalList = (ListView) layout
                .findViewById(R.id.hospital_sort_by_department_list);

        layout.setOnTouchListener(new PopupTouchListener(this));

        mDepartmentList.setAdapter(mGroupAdapter);
        mDepartmentList
                .setOnChildClickListener(new DepartmentChildClickListener(this));
        mDepartmentList
                .setOnGroupExpandListener(new DepartmentGroupExpandListener(
                        this));
        mHospitalList.setOnItemClickListener(new HospitalItemClickListener(this));
    }

    /** 医院切换到对应的科室 */
    private void onHospitalSelected(int position) {
        mHospitalAdapter.notifyDataSetChanged();
        String hospitalId = mHospitals.get(position).getId();
        // 友盟统计
        map.clear();
        map.put("HospitalID", hospitalId);
        map.put("name", mHospitals.get(position).name);
        MobclickAgent.onEvent(mActivity, "Hospital", map);
        StatService.onEvent(mActivity, "Sort_By", "点击医院");

        mHospitalAdapter.setSelection(hospitalId, mSectionId);
        if (com.chinaway.framework.swordfish.c.d.人之初(mActivity)) {
            mSelectionCallback.onSelected(mSectionId, hospitalId);
            mDepartmentPopup.dismiss();
        } else {
            ToastUtils.showNetFailToast(mActivity);
        }

        // 科室/医院的长度不能超过7

        String shortSection = "";
        String hospitalTinyName = "";
        // Each part is cut to at most 3 characters, so the label is at most 3+1+3 = 7. For
        // example, a short name "ABCDE" with a null tinyName gives "ABC/".
        int len1 = mSectionShort.length();
        if (len1 > 3) {
            shortSection = mSectionShort.substring(0, 3);
        } else {
            shortSection = mSectionShort;
        }
        if (mHospitals.get(position).tinyName != null) {
            hospitalTinyName = mHospitals.get(position).tinyName;
        } else {
            hospitalTinyName = "";
        }
        int stringLength = hospitalTinyName.length();
        String shortHospital = "";
        if (stringLength > 3) {
            shortHospital = hospitalTinyName.substring(0, 3);
        } else {
            shortHospital = hospitalTinyName;
        }
        mDepartmentText.setText(shortSection + "/" + shortHospital);
        resetSectionStyle();
    }

    /**
     * Selects a department and reloads its hospitals. A childPosition above 0 is a sub-department
     * at children index childPosition-1 (for example, child 2 gives children.get(1)). A
     * childPosition of 0 is the group's own row, and -1 selects the group with no child row
     * marked.
     */
    final void onDepartmentSelected(int groupPosition, int childPosition) {
        YGProfessional department;
        if (childPosition > 0) {
            department = mDepartments.get(groupPosition).children
                    .get(childPosition - 1);
            mGroupAdapter.setSelected(groupPosition, childPosition);
        } else if (childPosition == 0) {
            department = mDepartments.get(groupPosition);
            mGroupAdapter.setSelected(groupPosition, childPosition);
        } else {
            department = mDepartments.get(groupPosition);
            mGroupAdapter.setSelected(groupPosition, -1);
        }
        mGroupAdapter.notifyDataSetChanged();
        // The section id goes to the hospital adapter before the reload, so the rows that arrive
        // later are shown against this department.
        mHospitalAdapter.setSectionId(department.id);
        mSectionId = department.id;
        if (department.shortName != null) {
            mSectionShort = department.shortName;
        } else {
            mSectionShort = "";
        }
        // The hospitals arrive asynchronously through LoadHospitalsTask and showHospitals; until
        // then the list shows the previous department's hospitals.
        loadHospitals(mSectionId);
        mHospitalList.setAdapter(mHospitalAdapter);
        mHospitalAdapter.notifyDataSetChanged();
        // 友盟统计

        map.clear();
        map.put("DepartmentID", mSectionId);
        map.put("name", department.name);
        MobclickAgent.onEvent(mActivity, "Section", map);
        // This key is added to the map that already holds DepartmentID and name, so the counted
        // event carries all three with a value of 1.
        map.put("Sort_District_Count", department.name + mSectionId);
        MobclickAgent.onEventValue(mActivity, "Sort_District_Count", map, 1);

        StatService.onEvent(mActivity, "Sort_By", "点击科室");
        StatService.onEvent(mActivity, "Sort_District_Count", department.name
                + mSectionId);
    }

    private void loadHospitals(String section) {
        // 后台加载访问数据
        new LoadHospitalsTask(this, section).execute();
    }

    /**
     * Replaces the hospital list with the hospitals of every relation's department, using the same
     * background load and showHospitals path.
     */
    private void applyRelations(List<YGRelation> relations) {
        // 后台加载访问数据
        new LoadRelationsTask(this, relations).execute();
    }

    private void onDateClicked() {
        map.clear();
        map.put("Date_Doclist", "Date_Doclist");
        MobclickAgent.onEvent(mActivity, "Sort", map);
        StatService.onEvent(mActivity, "Sort", "选择日期");
        // Mirrors onSortClicked: the other two dropdowns are closed first, and a tap while the
        // date popup is showing closes it and unstyles the tab.
        if (mSelectionCallback != null) {
            mSortMenu.hide();
            resetSortStyle();

            mDepartmentPopup.dismiss();
            resetSectionStyle();

            highlightDate();
            if (!mDatePopupView.isShowing()) {
                mDatePopupView.showAsDropDown(mAnchorView, 0, 0);
                mDatePopupView.update();
            } else {
                mDatePopupView.dismiss();
                resetDateStyle();
            }
        }
    }

    final void resetDateStyle() {
        setUnselectedStyle(mDateText);
    }

    private void highlightDate() {
        setSelectedStyle(mDateText);
    }

    private void initDatePopup() {
        // Built last in setupPopups, after findViews has set mAnchorView.
        mDatePopupView = new DatePopupView(mActivity, mAnchorView, null,
                new DateSelectListener(this));
    }

    /**
     * A hospital picked under a department is handed on as a choice: the department's short name,
     * the department and hospital ids, no symptom, no child filter.
     */
    public void setOnChoiceListener(final OnChoiceListener listener) {
        setCallback(new SelectionCallback() {
            @Override
            public void onSelected(String sectionId, String hospitalId) {
                // The symptom list is always empty and the last argument is always -1, so only the
                // short name and the two ids vary.
                listener.didselect(mSectionShort, Arrays.asList(sectionId, hospitalId),
                        new ArrayList<YGSymptom>(), -1);
            }
        });
    }

    /**
     * The department tab's label; null or empty shows the generic one.
     */
    public void setTitle(String title) {
        mDepartmentText.setText(TextUtils.isEmpty(title) ? getString(R.string.choice_department) : title);
    }

    /** Told of a hospital picked under a department. */
    public interface SelectionCallback {
        void onSelected(String sectionId, String hospitalId);
    }

    /** A sort picked: its name on the tab, the menu closed. */
    static class SortSelectListener implements SortMenu.OnSortSelectListener {
        private final ChoiceFragment fragment;

        SortSelectListener(ChoiceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSortSelected(SortMethod method) {
            // The menu is hidden and the tab unstyled after the label change, so picking a sort
            // also closes the dropdown.
            fragment.mSortText.setText(method.getName());
            fragment.mSortMenu.hide();
            fragment.resetSortStyle();
        }
    }

    /** The departments from /professionals, each with its sub-departments as children. */
    static class ProfessionalsCallback extends HttpResponseHandler<List<YGProfessional>> {
        private final ChoiceFragment fragment;

        ProfessionalsCallback(ChoiceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleData(List<YGProfessional> professionals) {
            // The list is cleared first, so a null reply leaves no departments and the adapter
            // shows an empty list.
            fragment.mDepartments.clear();
            if (professionals != null) {
                fragment.mDepartments.addAll(professionals);
            }
            fragment.mGroupAdapter.notifyDataSetChanged();
        }
    }

    /** The department popup closed: the tab goes back to its plain look. */
    static class PopupDismissListener implements PopupWindow.OnDismissListener {
        private final ChoiceFragment fragment;

        PopupDismissListener(ChoiceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDismiss() {
            fragment.resetSectionStyle();
        }
    }

    /** A touch outside the lists (on the popup's own shade) closes the popup. */
    static class PopupTouchListener implements View.OnTouchListener {
        private final ChoiceFragment fragment;

        PopupTouchListener(ChoiceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The touch is consumed by returning true whatever its action, and only ACTION_UP
                // closes the popup.
                fragment.mDepartmentPopup.dismiss();
            }
            return true;
        }
    }

    static class DepartmentChildClickListener implements ExpandableListView.OnChildClickListener {
        private final ChoiceFragment fragment;

        DepartmentChildClickListener(ChoiceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Returns true so the list treats the child click as handled.
            fragment.onDepartmentSelected(groupPosition, childPosition);
            return true;
        }
    }

    /** Opening a department selects it as a whole. */
    static class DepartmentGroupExpandListener implements ExpandableListView.OnGroupExpandListener {
        private final ChoiceFragment fragment;

        DepartmentGroupExpandListener(ChoiceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onGroupExpand(int groupPosition) {
            // Expanding a group always selects it as a whole (-1), even when one of its children
            // was selected before.
            fragment.onDepartmentSelected(groupPosition, -1);
        }
    }

    static class HospitalItemClickListener implements AdapterView.OnItemClickListener {
        private final ChoiceFragment fragment;

        HospitalItemClickListener(ChoiceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            fragment.onHospitalSelected(position);
        }
    }

    /**
     * The city's hospitals that have the department (or, when professionals are given, any of
     * them), from the local static data.
     */
    static class LoadHospitalsTask extends AsyncTask<Void, Void, List<YGHospital>> {
        private final ChoiceFragment fragment;
        private final String section;
        private final List<YGProfessional> professionals;

        LoadHospitalsTask(ChoiceFragment fragment, String section) {
            this(fragment, section, null);
        }

        LoadHospitalsTask(ChoiceFragment fragment, String section, List<YGProfessional> professionals) {
            this.fragment = fragment;
            this.section = section;
            this.professionals = professionals;
        }

        @Override
        protected List<YGHospital> doInBackground(Void... voids) {
            // A null professionals list means a single-department load by section; otherwise every
            // given department is queried and section is not used.
            return professionals == null ? HospitalsProfessionalsDao.getHospitalsByProfessionalId(section, true)
                    : HospitalsProfessionalsDao.getHospitalsByProfessionals(professionals, true);
        }

        @Override
        protected void onPostExecute(List<YGHospital> hospitals) {
            fragment.showHospitals(hospitals);
        }
    }

    /** The city's hospitals that have any of the relations' departments. */
    static class LoadRelationsTask extends LoadHospitalsTask {

        LoadRelationsTask(ChoiceFragment fragment, List<YGRelation> relations) {
            // Passes a null section so doInBackground takes the multi-department path.
            super(fragment, null, professionalsOf(relations));
        }

        private static List<YGProfessional> professionalsOf(List<YGRelation> relations) {
            List<YGProfessional> professionals = new ArrayList<YGProfessional>();
            // Each relation adds its professional in order, and a null relations list throws here.
            for (YGRelation relation : relations) {
                professionals.add(relation.professional);
            }
            return professionals;
        }
    }

    final void showHospitals(List<YGHospital> hospitals) {
        // The hospitals are copied into the list the adapter already holds, so the adapter keeps
        // the same list; null is treated as an empty result.
        mHospitals.clear();
        if (hospitals != null) {
            mHospitals.addAll(hospitals);
        }
        mHospitalAdapter.notifyDataSetChanged();
    }

    /** A date picked: shown on the tab ("all dates" for none), the popup closed. */
    static class DateSelectListener implements DatePopupView.OnDateSelectListener {
        private final ChoiceFragment fragment;

        DateSelectListener(ChoiceFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDateSelected(Date date) {
            if (date == null) {
                fragment.mDateText.setText(R.string.choice_default);
            } else {
                // A non-null date is shown through DateUtils.formatDateIso.
                fragment.mDateText.setText(DateUtils.formatDateIso(date));
            }
            fragment.mDatePopupView.dismiss();
            fragment.resetDateStyle();
        }
    }
}
