/*
 * Binds one hospital-and-department row of a recommendation list: names, a distance, a price,
 * "OTHER" sale tags and a medical-insurance percentage bar. updateView fills every widget from
 * entity. It takes the distance from the entity or, when that is not positive, from
 * calculateDistance, and builds each sale tag through addSaleView. The row background's click is
 * bound under the name "Hospital", matching onClickHospital, which logs analytics and opens the
 * hospital detail screen when an id is present. isLast changes only the background, and
 * selectedInsurance changes only the insurance bar.
 */
package cn.valmevex.mydoctor.cell.recommend;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.hospital.HospitalDetailActivity;
import cn.valmevex.mydoctor.framework.ColorUtils;
import cn.valmevex.mydoctor.framework.EntityViewHolder;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.model.YGDepartmentDoctor;
import cn.valmevex.mydoctor.model.YGSale;
import cn.valmevex.mydoctor.utils.LocationUtil;
import cn.valmevex.mydoctor.utils.PercentageFillHelper;
import cn.valmevex.mydoctor.utils.PriceViewUtils;
import cn.valmevex.mydoctor.view.widget.PercentageFillView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.DistanceFormatter;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;

public class RecommendDepartmentDoctorCell extends EntityViewHolder<YGDepartmentDoctor> {

    private HashMap<String, String> eventParams = new HashMap<>();
    public boolean isLast;//是不是倒数第一个
    private boolean selectedInsurance;//是不是选中了保险

    public RecommendDepartmentDoctorCell(Context context, boolean isLast, boolean selectedInsurance) {//是不是选中了保险
        super(context);
        this.isLast = isLast;
        this.selectedInsurance = selectedInsurance;
    }

    @Override
    public void updateView() {
        ((LinearLayout) findView(R.id.ll_bg)).setBackgroundResource(isLast ? R.drawable.common_bg_corners_5_bottom_mask_selector : R.drawable.common_bg_mask_selector);

        setText2(R.id.tv_hospital_name, entity.hospitalName);//医院名称
        setText2(R.id.tv_department, entity.departmentName);//科室

        // A stored distance of 0 or less falls back to the device location; if that also yields 0,
        // the distance row is hidden.
        float distance = entity.distance > 0 ? entity.distance : calculateDistance();
        if(distance > 0){
            showViewById(R.id.ll_distance);
            setText2(R.id.tv_hospital_distance, DistanceFormatter.formatDistance(distance)); //距离
        }else{
            hideViewById(R.id.ll_distance);
        }

        LinearLayout ll_sale_info = (LinearLayout) findView(R.id.ll_sale_info);
        LinearLayout ll_sale = (LinearLayout) findView(R.id.ll_sale);

        //处理价格
        PriceViewUtils.setPriceOrEmptyPreferFirst((TextView) findView(R.id.tv_hospital_fee)
                , (TextView) findView(R.id.tv_hospital_fee_start)
                , (TextView) findView(R.id.tv_hospital_fee_end)
                , entity.ygPrice
                , entity.price);

        //处理活动
        ll_sale.removeAllViews();
        // ll_sale was emptied just above, so tags from an earlier bind do not pile up. Only sales
        // whose type is exactly "OTHER" become tags, so one "OTHER" sale among three yields one
        // tag.
        if (entity.sales != null && entity.sales.size() > 0) {//有活动
            for (int i = 0; i < entity.sales.size(); i++) {
                YGSale sale = entity.sales.get(i);
                if(sale.type.equals("OTHER")){//只展示其他
                    addSaleView(ll_sale, sale);
                }
            }
        }
        PercentageFillView pf_pay_is_delay = (PercentageFillView) findView(R.id.pf_pay_is_delay);
        PercentageFillView pf_pay_percent = (PercentageFillView) findView(R.id.pf_pay_percent);
        // Without insurance data, the percentage bar shows 0 only when the insurance filter is
        // selected; otherwise both bars are hidden.
        if (entity.insurance == null) {//没有医保
            if (this.selectedInsurance) {//但是选中了医保，显示为0
                pf_pay_percent.setVisibility(View.VISIBLE);

                PercentageFillHelper.setPercent(pf_pay_percent, context, false, 0);

                pf_pay_is_delay.setVisibility(View.GONE);
            } else {
                pf_pay_percent.setVisibility(View.GONE);
                pf_pay_is_delay.setVisibility(View.GONE);
            }
        } else {//有医保
            pf_pay_percent.setVisibility(View.VISIBLE);

            // The payment-style bar is shown only for a positive percent, though its style is set
            // either way.
            pf_pay_is_delay.setVisibility(entity.insurance.percent > 0 ? View.VISIBLE : View.GONE);

            PercentageFillHelper.setPayStyle(pf_pay_is_delay, context, entity.insurance.delay);

            PercentageFillHelper.setPercent(pf_pay_percent, context, entity.insurance.delay, entity.insurance.percent);
        }
        // ll_sale_info is made visible whether or not any sale tag was added.
        ll_sale_info.setVisibility(View.VISIBLE);
        bindClick(R.id.ll_bg, "Hospital");
    }

    /**
     * 点击医院
     */
    public void onClickHospital(View v) {
        // Clearing first keeps only this click's hospital id and name in the reused map.
        eventParams.clear();
        eventParams.put("HospitalID", entity.hospitalId);
        eventParams.put("name", entity.hospitalName);
        MobclickAgent.onEvent(context, "Hospital_Click", eventParams);
        StatService.onEvent(context, "Doc_List", "点击医院");

        // Both analytics events fire even when the id is empty; only navigation is skipped.
        if (!StringUtils2.isNullOrEmpty(entity.hospitalId)) {
            Intent it = new Intent(context, HospitalDetailActivity.class);
            it.putExtra("id", entity.hospitalId);
            startIntent(it);
        }
    }

    /**
     * Returns 0 when the saved device location is missing, unparsable or has a non-positive
     * latitude or longitude, or when the hospital's coordinates are not positive. For example, a
     * stored latitude of "abc" makes Double.valueOf throw, the catch logs it and 0 is returned.
     */
    private float calculateDistance() {
        String latitude = LocationHelper.getLatitude(context); // 纬度
        String longitude = LocationHelper.getLongitude(context); // 经度
        if (!StringUtils2.isNullOrEmpty(latitude) && !StringUtils2.isNullOrEmpty(longitude)) {
            try {
                double myLat = Double.valueOf(latitude);
                double myLong = Double.valueOf(longitude);
                if (myLat > 0 && myLong > 0) {
                    if (entity.latitude > 0 && entity.longitude > 0) {
                        return (float) LocationUtil.calculateDistance(myLat, myLong, entity.latitude, entity.longitude);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    //处理活动显示
    private void addSaleView(LinearLayout ll_sale, YGSale sale) {
        // Each sale gets its own inflated tag, whose top divider is always hidden here.
        LinearLayout child = (LinearLayout) View.inflate(context, R.layout.inflate_hospital_sale, null);
        View v_top_divider = child.findViewById(R.id.v_top_divider);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv_sale_name = (TextView) child.findViewById(R.id.tv_sale_name);
        v_top_divider.setVisibility(View.GONE);

        tv_sale_name.setText(sale.name);
        int color = ColorUtils.parseColor(sale.colorHEX);
        // mutate() gives this tag its own drawable state, so recolouring the stroke leaves other
        // views sharing the background resource unchanged.
        GradientDrawable gd = (GradientDrawable) tv_sale_name.getBackground().mutate();
        gd.setStroke((int) context.getResources().getDimension(R.dimen.normal_width_1), color);
        // A fill colour of 0 is fully transparent, leaving only the outline and text in the sale
        // colour.
        gd.setColor(0);
        tv_sale_name.setTextColor(color);

        ll_sale.addView(child, lp);
    }
}
