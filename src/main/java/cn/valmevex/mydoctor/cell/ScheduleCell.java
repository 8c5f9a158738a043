/*
 * List row for a YGSchedule. bindView copies the schedule's doctor into the inherited doctor
 * field, lets the base class fill the doctor views, and then rebuilds a container with one
 * inflated row per department. Each department row shows the hospital's short name, department,
 * distance, a minimum-price tag, coloured sale badges and an insurance icon, and opens the
 * hospital through a HospitalClickListener. onClickDoctor logs analytics and opens
 * DoctorDetailActivity. addDepartmentView adds into the container that bindView looks up, so it
 * depends on bindView having run first.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.framework.ColorUtils;
import cn.valmevex.mydoctor.model.YGDepartment;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGSale;
import cn.valmevex.mydoctor.model.YGSchedule;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;

public class ScheduleCell extends BaseDoctorListCell<YGSchedule> {

    /**
     * Looked up again on every bind before any department row is added to it.
     */
    private LinearLayout departmentContainer;
    HashMap<String, String> eventParams = new HashMap<String, String>();
    Context context;

    public ScheduleCell(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void bindView() {

        if (this.position == 0) {
            setLastBackground(R.id.v_top_divider);
        } else {
            setBackground(R.id.v_top_divider);
        }

        // The inherited doctor field is refreshed on every bind. fillViews is skipped when the
        // schedule has no doctor.
        doctor = data.doctor;
        setBackgroundRes(R.drawable.common_bg_mask_selector);

        setHeaderVisible(true);

        if (doctor != null) {
            fillViews();
        }

        // A non-empty departments list takes priority, and each entry uses its own hospital.
        // Otherwise the single hospital/department pair is used, and only when both are non-null.
        // Both branches empty the container so a recycled row keeps no stale departments.
        departmentContainer = (LinearLayout) findView(R.id.cell_department_container);
        if (data.departments != null && data.departments.size() > 0) {
            departmentContainer.removeAllViews();
            for (YGDepartment dept : data.departments) {
                // addDepartmentView reads hos.shortName at once, so each department in the list
                // needs a hospital.
                addDepartmentView(dept, dept.hospital);
            }
        } else {
            departmentContainer.removeAllViews();
            if (data.hospital != null && data.department != null) {
                addDepartmentView(data.department, data.hospital);
            }
        }

    }

    /**
     * Taps are handled by onClickDoctor and by the per-department listeners instead.
     */
    @Override
    public void onItemClick() {

    }

    @Override
    public void onClickDoctor(View view) {
        eventParams.clear();
        // The DoctorID and name come from the schedule's doctor, the same object that bindView
        // copies into doctor.
        eventParams.put("DoctorID", data.doctor.id);
        eventParams.put("name", data.doctor.name);
        MobclickAgent.onEvent(context, "Doc_Click", eventParams);
        StatService.onEvent(context, "Doc_List", "点击医生");
        Intent i = new Intent(context, DoctorDetailActivity.class);
        i.putExtra("id", data.doctor.id);
        // The hospital id is added only when the schedule has a hospital; otherwise the detail
        // screen receives just the doctor id.
        if (data.hospital != null) {
            i.putExtra("hospitalId", data.hospital.id);
        }
        startActivity(i);
    }

    /**
     * Builds one department row for hos, which must be non-null. The tag flag decides whether the
     * tag container is shown: a price, sales and a resolved insurance icon set it, and an empty
     * sales list clears it unless the price tag is shown.
     */
    private void addDepartmentView(YGDepartment dept, YGHospital hos) {
        View departmentView = View.inflate(context, R.layout.item_schedule_department, null);
        TextView tvHos = (TextView) departmentView.findViewById(R.id.cell_hospital_name);
        TextView tvDep = (TextView) departmentView.findViewById(R.id.cell_department_name) ;
        TextView tvDismance = (TextView) departmentView.findViewById(R.id.cell_hospital_distance);
        LinearLayout ll_discount = (LinearLayout) departmentView.findViewById(R.id.cell_discount_tag_container);
        TextView tvDiscount = (TextView) departmentView.findViewById(R.id.cell_discount_tag);
        LinearLayout ll_sales = (LinearLayout) departmentView.findViewById(R.id.cell_sale_container);
        ImageView insuranceImageView = (ImageView) departmentView.findViewById(R.id.cell_insurance_tag);

        tvHos.setText(hos.shortName);
        if (TextUtils.isEmpty(dept.name) == false) {
            tvDep.setText(dept.name);
            tvDep.setVisibility(View.VISIBLE);
        }

        tvDismance.setText(hos.getDistanceDisplay());

        boolean tag = false;

        // For example, minPrice 50 is put into the schedule_min_price_format string, and then the
        // substring "50" is coloured with schedule_price_color.
        if (hos.minPrice > 0) {
            tvDiscount.setText(StringUtils2.colorSubstring(String.valueOf(hos.minPrice),
                    String.format(hostContext.getResources().getString(R.string.schedule_min_price_format), hos.minPrice),
                    context.getResources().getColor(R.color.schedule_price_color)));
            tvDiscount.setVisibility(View.VISIBLE);
            tag = true;

        } else {
            tvDiscount.setVisibility(View.GONE);
        }

        // Badge spacing in pixels: 2dp vertical padding, 4dp horizontal padding and a 5dp right
        // margin between badges.
        int padding_v = ScreenUtil.dp2px(2);
        int padding_h = ScreenUtil.dp2px(4);
        int margin_h = ScreenUtil.dp2px(5);
        ll_sales.removeAllViews();
        // Any sale sets tag, even one that makes no badge. A null or empty list leaves tag false
        // only when no price tag was shown above.
        if (hos.sales != null && hos.sales.size() > 0) {
            for (int i = 0; i < hos.sales.size(); i++) {
                YGSale sale = hos.sales.get(i);
                // Only sales of type "OTHER" become badges, and sale.type must be non-null because
                // equals is called on it.
                if (sale.type.equals("OTHER")) {
                    TextView tvSale = new TextView(context);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, margin_h, 0);
                    lp.gravity = Gravity.CENTER;
                    tvSale.setText(sale.name);

                    // The fill and the stroke both use the sale's colour, so each badge is one
                    // solid colour.
                    int color = ColorUtils.parseColor(sale.colorHEX);
                    // mutate gives this badge its own drawable state, so recolouring it does not
                    // change other drawables loaded from the same resource.
                    GradientDrawable drawable = (GradientDrawable) context.getResources().getDrawable(R.drawable.schedule_sale_tag_bg).mutate();
                    if (drawable != null) {
                        int strokeWidth =
                                (int) context.getResources().getDimension(R.dimen.schedule_sale_tag_stroke);
                        drawable.setStroke(strokeWidth, color);
                        drawable.setColor(color);
                        tvSale.setBackgroundDrawable(drawable);
                    }

                    tvSale.setPadding(padding_h, padding_v, padding_h, padding_v);
                    tvSale.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
                    tvSale.setTextColor(Color.WHITE);
                    ll_sales.addView(tvSale, lp);
                }
                // This runs for every sale, including ones that produce no badge.
                tag = true;
            }
        } else if (hos.minPrice <= 0) {
            tag = false;
        }

        // A floating insurance plan wins and shows its icon without touching tag; only the
        // percent-based icon below sets tag.
        if (hos.insurancePlanHospital!=null && hos.insurancePlanHospital.floating) {
            insuranceImageView.setImageResource(R.drawable.schedule_insurance_floating);
            insuranceImageView.setVisibility(View.VISIBLE);

        } else if (hos.insurance != null) {
            // A result of zero or less from the base class's getInsuranceIcon means no icon fits
            // the percentage, so the image is hidden.
            int resId = getInsuranceIcon(hos.insurance.percent);
            if (resId > 0) {
                insuranceImageView.setVisibility(View.VISIBLE);
                insuranceImageView.setImageResource(resId);
                tag = true;
            } else {
                insuranceImageView.setVisibility(View.GONE);
            }
        } else {
            insuranceImageView.setVisibility(View.GONE);
        }

        if (tag) {
            ll_discount.setVisibility(View.VISIBLE);
        } else {
            ll_discount.setVisibility(View.GONE);
        }
        departmentView.setOnClickListener(new HospitalClickListener(this, hos));

        departmentContainer.addView(departmentView);
    }
}
