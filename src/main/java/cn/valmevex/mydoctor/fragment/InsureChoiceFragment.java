/*
 * Drives a bar of four filter tabs (fee, department, hospital and a general filter) and reports
 * each tap to a FilterListener. The first three tabs form a mutually exclusive group: tapping one
 * toggles it and resets the other two. Each of them keeps its state in a rotation field, where -1
 * means unselected and any other value is the arrow's current angle in degrees. The fourth tab
 * only forwards the tap. setListener must be called before any tab is tapped, because every tap
 * calls the listener without a null check.
 */
package cn.valmevex.mydoctor.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.utils.ViewRotator;
import cn.valmevex.mydoctor.utils.LogUtils;

public class InsureChoiceFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout feeLayout;
    private TextView feeText;
    private ImageView feeArrow;
    private LinearLayout departmentLayout;
    private TextView departmentText;
    private ImageView departmentArrow;
    private LinearLayout hospitalLayout;
    private TextView hospitalText;
    private ImageView hospitalArrow;
    private LinearLayout filterLayout;
    private TextView filterText;
    private ImageView filterArrow;

    /**
     * Holds -1 while the tab is unselected, then 0, 180, 360 and so on as the arrow's angle after
     * each further tap.
     */
    private int feeRotation = -1;
    private int departmentRotation = -1;
    private int hospitalRotation = -1;

    private FilterListener listener;

    public InsureChoiceFragment() {
        super(R.layout.f_insure_choice);
    }

    public static InsureChoiceFragment newInstance() {
        return new InsureChoiceFragment();
    }

    @Override
    protected void viewDidLoad() {
        LogUtils.error("InsureChoiceFragment-YL", System.currentTimeMillis() + "<--viewDidLoad--start");
        activity = getActivity();
        initViews();
        LogUtils.error("InsureChoiceFragment-YL", System.currentTimeMillis() + "<--viewDidLoad--end");
    }

    protected void initViews() {
        feeLayout = (LinearLayout) findView(R.id.insure_fee_ll);
        feeText = (TextView) findView(R.id.insure_fee_tv);
        feeArrow = (ImageView) findView(R.id.fee_iv);
        departmentLayout = (LinearLayout) findView(R.id.insure_department_ll);
        departmentText = (TextView) findView(R.id.insure_department_tv);
        departmentArrow = (ImageView) findView(R.id.department_iv);
        hospitalLayout = (LinearLayout) findView(R.id.insure_hospital_ll);
        hospitalText = (TextView) findView(R.id.insure_hospital_tv);
        hospitalArrow = (ImageView) findView(R.id.hospital_iv);
        filterLayout = (LinearLayout) findView(R.id.insure_filter_ll);
        filterText = (TextView) findView(R.id.insure_filter_tv);
        filterArrow = (ImageView) findView(R.id.filter_iv);

        // All four rows share this fragment as their click handler, and onClick routes each tap by
        // view id.
        feeLayout.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
    }

    private void resetFeeState() {
        feeRotation = -1;
        feeText.setTextColor(getResources().getColor(R.color.choice_name_normal));
        feeArrow.setImageResource(R.drawable.down_tria);
        // Clearing the animation removes any rotation still applied to the arrow, so the plain
        // icon shows in its normal position.
        feeArrow.clearAnimation();
    }

    private void toggleFee() {
        // The first tap selects the tab without rotating it: the angle is set to 0, the text is
        // highlighted and the arrow icon is swapped. Later taps rotate a further 180 degrees from
        // the stored angle, for example 0 to 180 on the second tap and 180 to 360 on the third.
        // The value keeps growing until a reset.
        if(feeRotation == -1) {
            feeRotation = 0;
            feeText.setTextColor(getResources().getColor(R.color.choice_name_selected));
            feeArrow.setImageResource(R.drawable.insurance_choice_down);
        } else {
            rotateArrow(feeArrow, feeRotation, feeRotation + 180);
            feeRotation += 180;
        }
        // The listener is called on the first tap and on every later tap alike.
        listener.onFeeChanged();
    }

    private void resetDepartmentState() {
        departmentRotation = -1;
        departmentText.setTextColor(getResources().getColor(R.color.choice_name_normal));
        departmentArrow.setImageResource(R.drawable.down_tria);
        departmentArrow.clearAnimation();
    }

    private void toggleDepartment() {
        if(departmentRotation == -1) {
            departmentRotation = 0;
            departmentText.setTextColor(getResources().getColor(R.color.choice_name_selected));
            departmentArrow.setImageResource(R.drawable.insurance_choice_down);
        } else {
            rotateArrow(departmentArrow, departmentRotation, departmentRotation + 180);
            // The field advances only after the rotation starts from the old angle, so the next
            // tap begins where this one ends.
            departmentRotation += 180;
        }
        listener.onDepartmentChanged();
    }

    private void resetHospitalState() {
        hospitalRotation = -1;
        hospitalText.setTextColor(getResources().getColor(R.color.choice_name_normal));
        hospitalArrow.setImageResource(R.drawable.down_tria);
        hospitalArrow.clearAnimation();
    }

    private void toggleHospital() {
        if(hospitalRotation == -1) {
            hospitalRotation = 0;
            hospitalText.setTextColor(getResources().getColor(R.color.choice_name_selected));
            hospitalArrow.setImageResource(R.drawable.insurance_choice_down);
        } else {
            rotateArrow(hospitalArrow, hospitalRotation, hospitalRotation + 180);
            hospitalRotation += 180;
        }
        listener.onHospitalChanged();
    }

    private void rotateArrow(ImageView imageView, int start, int end) {
        ViewRotator.rotateView(imageView, start, end, 500);
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each branch toggles the tapped tab and resets the other two. A reset sets the angle
            // to -1, so moving to a different tab always starts that tab fresh at 0 instead of
            // rotating it.
            case R.id.insure_fee_ll:
                toggleFee();
                resetDepartmentState();
                resetHospitalState();
                break;
            case R.id.insure_department_ll:
                resetFeeState();
                toggleDepartment();
                resetHospitalState();
                break;
            case R.id.insure_hospital_ll:
                resetFeeState();
                resetDepartmentState();
                toggleHospital();
                break;
            case R.id.insure_filter_ll:
                // The filter tab has no selected state and does not reset the other tabs.
                listener.onFilterChanged();
                break;
            default:
                break;
        }
    }

    public interface FilterListener {
        void onFeeChanged();
        void onDepartmentChanged();
        void onHospitalChanged();
        void onFilterChanged();
        void onReset();
    }

    /**
     * Only the visuals and angles are reset here; the listener is not called.
     */
    public void resetAll() {
        resetFeeState();
        resetDepartmentState();
        resetHospitalState();
    }
}
