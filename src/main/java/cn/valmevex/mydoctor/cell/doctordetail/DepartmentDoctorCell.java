/*
 * Binds one clinic entry in a doctor's detail list. It shows the hospital, the department, a
 * schedule link, a phone-or-online appointment button, the price, and sale and insurance tags in a
 * horizontal row that expands into a vertical list. updateView fills the views from entity and
 * pairs each clickable view with a name that matches one of the onClick handlers below. updateView
 * also sets telephonyManager and scheduleHelper, which the handlers rely on, so it must run before
 * any click is handled. callDoctor registers a call-state listener that, when the call ends,
 * broadcasts the entity, department and hospital as JSON and then unregisters itself.
 */
package cn.valmevex.mydoctor.cell.doctordetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.appointment.ReservationConfirmOnlineActivity;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.ColorUtils;
import cn.valmevex.mydoctor.framework.EntityViewHolder;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.listener.CallStateListener;
import cn.valmevex.mydoctor.model.YGDepartmentDoctor;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGSale;
import cn.valmevex.mydoctor.receiver.PhoneStateReceiver;
import cn.valmevex.mydoctor.utils.AppointmentScheduleDialog;
import cn.valmevex.mydoctor.utils.PriceViewUtils;
import cn.valmevex.mydoctor.utils.ViewRotator;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import cn.valmevex.mydoctor.utils.stats.AppointmentEventLogger;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.DialUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 医生详情——门诊列表——其他门诊——门诊
 */
public class DepartmentDoctorCell extends EntityViewHolder<YGDepartmentDoctor> {
    /**
     * Fetched in updateView and used by callDoctor and stopPhoneMonitor, so dialing before
     * updateView has run leaves it null.
     */
    private TelephonyManager telephonyManager;
    /**
     * Shared instance from getInstance, set in updateView and used only by onClickShowTime to
     * build and show schedule slots.
     */
    private AppointmentScheduleDialog scheduleHelper;
    /**
     * Holds "PHONE", "ONLINE" or whatever value the entity carries, and selects which appointment
     * button updateView shows.
     */
    private String appointmentType;
    /**
     * Non-null only between callDoctor registering a listener and stopPhoneMonitor unregistering
     * it.
     */
    CallStateListener phoneMonitor;
    /**
     * Reused for every analytics event and cleared before each put, so each event sends just the
     * one key.
     */
    private HashMap<String, String> eventParams = new HashMap<>();
    //医生信息
    private YGDoctor doctor;

    /**
     * The doctor is used for analytics labels, the first-choice phone number and online booking;
     * the analytics blocks skip their events when it is null.
     */
    public DepartmentDoctorCell(Context context, YGDoctor doctor) {
        super(context);
        this.doctor = doctor;
    }


    /**
     * The order of steps matters: the department block sets appointmentType first, the schedule
     * block may then override it to "PHONE", and the button block reads the result. For example, a
     * department with appointmentType "ONLINE" but empty weekdays and dates ends up as "PHONE".
     */
    @Override
    public void updateView() {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        scheduleHelper = AppointmentScheduleDialog.getInstance();

        //门诊医院名称
        setText2(R.id.tv_hospital_name, entity.hospital.name);

        //科室名称，如果推荐信息里面有科室信息则显示，否则隐藏
        if (entity.department != null && !StringUtils2.isNullOrEmpty(entity.department.name)) {
            setText2(R.id.tv_department, entity.department.name);
            // The entity's own appointment type is taken only when a named department exists.
            appointmentType = entity.appointmentType;
        } else {
            hideViewById(R.id.tv_department);
            //隐藏科室，也就是没有相关门诊信息则都按照打电话的方式显示
            appointmentType = "PHONE";
        }

        //显示星期时间介绍，如果推荐信息中有星期或者日期信息显示，否则隐藏
        if ((entity.weekdays != null && entity.weekdays.size() > 0) || (entity.dates != null && entity.dates.size() > 0)) {
            // The link is shown when either weekdays or dates has entries; onClickShowTime prefers
            // weekdays when both do.
            showViewById(R.id.tv_schedule_time_info);
            bindClick(R.id.tv_schedule_time_info, "ShowTime");
        } else {
            hideViewById(R.id.tv_schedule_time_info);
            //隐藏时间信息，也就是没有排班信息则都按照打电话的方式显示
            appointmentType = "PHONE";
        }

        //按钮显示——打电话和线上预约
        if (appointmentType.equals("PHONE") || entity.ygPrice <= 0) {
            //默认是电话显示
            showViewById(R.id.tv_phone_call);
            // Also reached when ygPrice is zero or negative, so an "ONLINE" entry with ygPrice 0
            // still shows the phone button.
            setText2(R.id.tv_phone_call, context.getResources().getString(R.string.doctor_detail_schedule_phone_call_appointment));
            bindClick(R.id.tv_phone_call, "ShowPhoneAppointmentDialog");
        } else if ("ONLINE".equals(appointmentType)) {
            showViewById(R.id.tv_phone_call);
            setText2(R.id.tv_phone_call, context.getResources().getString(R.string.doctor_detail_schedule_phone_on_line_appointment));
            bindClick(R.id.tv_phone_call, "ShowOnlineAppointmentDialog");
        } else {
            // Any other type with a positive ygPrice hides the button entirely.
            hideViewById(R.id.tv_phone_call);
        }

        //营销显示
        LinearLayout horizontalLayout = (LinearLayout) findView(R.id.ll_horizontal_sales);
        LinearLayout verticalLayout = (LinearLayout) findView(R.id.ll_vertical_sales);

        LinearLayout llPrice = (LinearLayout) findView(R.id.ll_doctor_detail_price);
        TextView ygPriceTV = (TextView) findView(R.id.tv_yg_price);
        TextView priceTV = (TextView) findView(R.id.tv_price);
        // PriceViewUtils sets both price texts and the visibility of the price container from
        // ygPrice and price.
        PriceViewUtils.setPriceAndVisibility(context, ygPriceTV, priceTV, entity.ygPrice, entity.price, llPrice);

        boolean didGetTopText = false; //是否已添加营销或医保元素
        boolean didAddedView = false; //根据营销数目来设定不同的显示模式
        boolean topTextShouldHide = true; //没有营销时医保元素隐藏顶部分隔线

        //如果有营销信息
        if (entity.sales != null && entity.sales.size() > 0) {
            for (int i = 0; i < entity.sales.size(); i++) {
                YGSale sale = entity.sales.get(i);

                // Set to false before any tag is added, so every vertical sale row, and an
                // insurance row that follows sales, shows its top divider.
                topTextShouldHide = false;

                // Each sale is added twice: as a plain tag in the horizontal row and as a titled
                // row in the vertical list.
                addSaleTag(horizontalLayout, sale);
                addSaleTitleTag(verticalLayout, sale, i, topTextShouldHide);
                didAddedView = !didAddedView && (i == (i + 1));
                didGetTopText = true;
            }
        }

        //如果有医保信息
        if (entity.hospital != null && entity.hospital.insurancePlanCount > 0) {
            // Added after the sales, so the insurance tag comes last in both rows;
            // topTextShouldHide is still true here only when there were no sales.
            addInsuranceTag(horizontalLayout, verticalLayout, entity.hospital, topTextShouldHide);
            //没有营销只有医保时显示竖向结构
            didAddedView = !didGetTopText;
            didGetTopText = true;
        }

        //不同的显示结构
        if (didAddedView) {
            //显示竖向结构，且竖向结构的结构固定
            showViewById(R.id.ll_vertical_sales_parent);
            // The vertical list is shown without its arrow and with no click bound, so it stays
            // expanded.
            hideViewById(R.id.ll_horizontal_sales_parent);
            hideViewById(R.id.iv_vertical_arrow_down);
        } else if (didGetTopText) {
            //显示横向结构，且支持点击
            hideViewById(R.id.ll_vertical_sales_parent);
            // The horizontal row keeps its visibility while the vertical list starts hidden;
            // clicking the vertical list collapses it back into the row.
            bindClick(R.id.ll_vertical_sales_parent, "Vertical");
        } else {
            //隐藏横向和竖向结构，不支持点击
            hideViewById(R.id.ll_vertical_sales_parent);
            // With no sales and no insurance, both rows and both arrows are hidden.
            hideViewById(R.id.ll_horizontal_sales_parent);
            hideViewById(R.id.iv_vertical_arrow_down);
            hideViewById(R.id.iv_horizontal_arrow_down);
        }

        // 横向结构点击展开
        bindClick(R.id.ll_horizontal_sales_parent, "Horizontal");

        //排班时间介绍下边加下划线
        ((TextView) findView(R.id.tv_schedule_time_info)).getPaint().setFlags(8);
    }

    /**
     * 排班时间介绍的点击事件
     */
    public void onClickShowTime(View view) {
        // Weekday schedules take precedence over dates when both lists have entries.
        List<AppointmentScheduleDialog.ScheduleSlot> scheduleSlots = null;
        if (entity.weekdays != null && entity.weekdays.size() > 0) {
            //按星期排班
            scheduleSlots = scheduleHelper.buildWeekdaySchedule(entity.weekdays);

        } else if (entity.dates != null && entity.dates.size() > 0) {
            //按日期排班
            scheduleSlots = scheduleHelper.buildDateSchedule(entity.dates);
        }
        // scheduleSlots stays null when neither list has entries, in which case updateView has
        // already hidden the link.
        if (scheduleSlots != null) {
            // The listener's callbacks are empty, so nothing here responds to confirm or cancel.
            scheduleHelper.show(context, true, scheduleSlots, entity, new AppointmentScheduleDialog.ScheduleListener() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 预约按钮为电话预约的点击事件
     */
    public void onClickShowPhoneAppointmentDialog(View view) {

        // The label is the selected city name, "_", then the doctor's name and id joined directly,
        // e.g. "City_Name42".
        if (doctor != null) {
            eventParams.clear();
            eventParams.put("Doc_Call_Count", CityManager.getInstance().getSelectedCity().name + "_" + doctor.name + doctor.id);
            MobclickAgent.onEvent(context, "Doc_Call_Count", eventParams);
            StatService.onEvent(context, "Doc_Call_Count", CityManager.getInstance().getSelectedCity().name + "_" + doctor.name + doctor.id);
        }

        String customPhoneNumber = "";
        // The first sale of type "OTHER" supplies the number text passed to the dialog; it stays
        // empty when there are no sales or none match.
        for (int i = 0; entity.sales != null && i < entity.sales.size(); i++) {
            YGSale sale = entity.sales.get(i);
            if (sale.type.equals("OTHER")) {
                customPhoneNumber = sale.name;
                break;
            }
        }

        // Only which == 1 dials; every other value closes the dialog without action.
        DialogHelper.showCallPhoneDialog(context, customPhoneNumber, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int which) {
                switch (which) {
                    case 1:
                        //拨打电话
                        callDoctor();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 预约按钮为线上预约的点击事件
     */
    public void onClickShowOnlineAppointmentDialog(View view) {
        // The order count is logged only when the hospital has a non-empty name.
        if (entity.hospital != null && !StringUtils2.isNullOrEmpty(entity.hospital.name)) {
            AppointmentEventLogger.logOrderCount(context, entity.hospital.name);
        }

        String customPhoneNumber = "";
        // The online dialog looks for the first "APPOINTMENT" sale instead of "OTHER".
        for (int i = 0; entity.sales != null && i < entity.sales.size(); i++) {
            YGSale sale = entity.sales.get(i);
            if (sale.type.equals("APPOINTMENT")) {
                customPhoneNumber = sale.name;
                break;
            }
        }
        // The title falls back to entity.hospitalName when the hospital object or its name is
        // missing.
        DialogHelper.showDoctorAppointmentDialog(context,
                entity.hospital != null && !TextUtils.isEmpty(entity.hospital.name) ?
                        entity.hospital.name : entity.hospitalName,
                customPhoneNumber,
                new DialogHelper.ActionListener() {
                    @Override
                    public void onAction(int which) {
                        switch (which) {
                            // Case 0 hands the entity and doctor to the online confirmation
                            // screen.
                            case 0://线上预约确认
                                ReservationConfirmOnlineActivity.start(context, entity, doctor);
                                break;
                            // Case 1 dials and then logs under the "Home" event id, using the same
                            // label format as the call-count event.
                            case 1://打电话
                                callDoctor();
                                if (doctor != null) {
                                    eventParams.clear();
                                    eventParams.put("Doc_Call_Count", CityManager.getInstance().getSelectedCity().name + "_" + doctor.name + doctor.id);
                                    MobclickAgent.onEvent(context, "Home", eventParams);
                                    StatService.onEvent(context, "Home", CityManager.getInstance().getSelectedCity().name + "_" + doctor.name + doctor.id);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Unregisters phoneMonitor with LISTEN_NONE and clears the field.
     */
    private void stopPhoneMonitor() {
        // A second call finds phoneMonitor null and does nothing, so callers may call it freely.
        if (null != telephonyManager && null != phoneMonitor) {
            telephonyManager.listen(phoneMonitor, PhoneStateListener.LISTEN_NONE);
            phoneMonitor = null;
        }
    }

    /**
     * Removes any earlier listener first so only one is ever registered, then registers a new one,
     * picks a number and dials.
     */
    private void callDoctor() {
        stopPhoneMonitor();
        //挂断电话后发送广播
        phoneMonitor = new CallStateListener(new CallStateListener.CallStateCallback() {
            @Override
            public void onCallFinished() {
                // The broadcast's extras describe the entity, department and hospital by type name
                // and JSON; the appointment key carries the name of
                // PhoneStateReceiver.Action.Create.
                Intent intent = new Intent();
                intent.setAction("phone_hang_up_action");
                intent.putExtra("intent_entity_key", "AppointmentPhone");
                intent.putExtra("intent_appointment_key", PhoneStateReceiver.Action.Create.toString());

                //会拨打电话的实体门诊类型
                if (!StringUtils2.isNullOrEmpty(entity._type)) {
                    intent.putExtra("intent_json_key", entity._type);
                } else {
                    intent.putExtra("intent_json_key", "UserAppointment");
                }

                //会拨打电话的实体门诊具体json
                intent.putExtra("intent_json_key", JsonEntityMapper.toJson(entity));

                //科室信息
                if (entity.department != null && !StringUtils2.isNullOrEmpty(entity.department._type)) {
                    // The department type defaults to "Department" when the department or its
                    // _type is missing.
                    intent.putExtra("intent_department_entity_key", entity.department._type);
                } else {
                    intent.putExtra("intent_department_entity_key", "Department");
                }

                //医院信息
                if (!StringUtils2.isNullOrEmpty(entity.hospital._type)) {
                    // The hospital type defaults to "Hospital" when _type is empty.
                    intent.putExtra("intent_hospital_entity_key", entity.hospital._type);
                } else {
                    intent.putExtra("intent_hospital_entity_key", "Hospital");
                }

                //具体json
                intent.putExtra("intent_appointment_department_key", JsonEntityMapper.toJson(entity.department));
                intent.putExtra("intent_appointment_hospital_key", JsonEntityMapper.toJson(entity.hospital));
                context.sendBroadcast(intent);
                // Unregistering stops later call-state changes from sending the same broadcast
                // again.
                stopPhoneMonitor();
            }
        });
        // The listener is registered before dialing so that the hang-up of this very call is seen.
        // onCallFinished unregisters it, so each dial sends one broadcast.
        telephonyManager.listen(phoneMonitor, PhoneStateListener.LISTEN_CALL_STATE);

        String phoneNum = "";
        // The number comes from the first non-empty source in order doctor, department, hospital.
        // Outside production a fixed number replaces it, so the empty-number branch below can only
        // be reached in production, when the hospital number is empty.
        if (!StringUtils2.isNullOrEmpty(doctor.phoneNumber)) {
            phoneNum = ApiUrls.isProduction ? doctor.phoneNumber : "10010";
        } else if (entity.department != null && !StringUtils2.isNullOrEmpty(entity.department.phoneNumber)) {
            phoneNum = ApiUrls.isProduction ? entity.department.phoneNumber : "10010";
        } else {
            phoneNum = ApiUrls.isProduction ? entity.hospital.phoneNumber : "10010";
        }
        if (!StringUtils2.isNullOrEmpty(phoneNum)) {
            DialUtil.dialNumber(context, phoneNum);
        } else {
            // No call will follow, so the listener registered above is removed before the toast
            // reports the missing number.
            stopPhoneMonitor();
            ToastUtils.showTextResource(context, R.string.common_business_empty_appointment_phone_num);
        }
    }

    /**
     * 点击横向营销列表，展开为竖向
     */
    public void onClickHorizontal(View view) {
        // Expanding swaps the rows and turns both arrows from 0 to 180 degrees.
        hideViewById(R.id.ll_horizontal_sales_parent);
        showViewById(R.id.ll_vertical_sales_parent);

        rotateArrow(R.id.iv_horizontal_arrow_down, true);
        rotateArrow(R.id.iv_vertical_arrow_down, true);
    }

    /**
     * 点击竖向营销列表，收起为横向
     */
    public void onClickVertical(View view) {
        // Collapsing reverses the swap and turns both arrows from 180 to 360 degrees.
        showViewById(R.id.ll_horizontal_sales_parent);
        hideViewById(R.id.ll_vertical_sales_parent);

        rotateArrow(R.id.iv_horizontal_arrow_down, false);
        rotateArrow(R.id.iv_vertical_arrow_down, false);
    }

    /**
     * isUp turns the view from 0 to 180 degrees; otherwise from 180 to 360, which faces the same
     * way as 0, so repeated toggling keeps alternating orientations.
     */
    private void rotateArrow(int rId, boolean isUp) {
        if (isUp) {
            ViewRotator.rotateView(findView(rId), 0, 180, 0);
        } else {
            ViewRotator.rotateView(findView(rId), 180, 360, 0);
        }
    }

    /**
     * 添加营销元素，包括虚线
     */
    private void addSaleTag(LinearLayout target, YGSale model) {
        // A fresh layout is inflated for each tag, and the same layout serves the horizontal form
        // (no divider, no title) and the vertical form (title and optional divider).
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.inflate_hospital_sale, null);
        View v = layout.findViewById(R.id.v_top_divider);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tvSale = (TextView) layout.findViewById(R.id.tv_sale_name);
        // Horizontal tags never show the divider.
        v.setVisibility(View.GONE);

        tvSale.setText(model.name);
        //提取颜色二进制代码
        int color = ColorUtils.parseColor(model.colorHEX);
        //真正的背景是该轮廓线的样式
        GradientDrawable background = (GradientDrawable) tvSale.getBackground().mutate();
        //背景轮廓线
        background.setStroke((int) context.getResources().getDimension(R.dimen.normal_width_1), color);
        //背景颜色
        background.setColor(0);
        //字体颜色
        tvSale.setTextColor(color);
        // Wrap-content params keep each tag at its own size within the row.
        target.addView(layout, params);
    }

    /**
     * 添加带标题营销元素，包括虚线
     */
    private void addSaleTitleTag(LinearLayout target, YGSale model, int index, boolean hideTopDivider) {
        // Unlike addSaleTag, this form shows the sale's title under the tag; index is not used in
        // choosing the divider.
        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.inflate_hospital_sale, null);

        TextView tvTag = (TextView) layout.findViewById(R.id.tv_sale_name);
        TextView tvTitle = (TextView) layout.findViewById(R.id.tv_sale_title);
        View line = layout.findViewById(R.id.v_top_divider);

        tvTag.setText(model.name);
        int color = ColorUtils.parseColor(model.colorHEX);
        GradientDrawable background = (GradientDrawable) tvTag.getBackground().mutate();
        background.setStroke((int) context.getResources().getDimension(R.dimen.normal_width_1), color);
        background.setColor(0);
        tvTag.setTextColor(color);

        tvTitle.setText(model.title);
        tvTitle.setVisibility(View.VISIBLE);

        // The divider is hidden only when hideTopDivider is true; updateView passes false for
        // every sale.
        line.setVisibility(hideTopDivider ? View.GONE : View.VISIBLE);

        target.addView(layout);
    }


    /**
     * 添加带标题医保元素，包括虚线
     */
    private void addInsuranceTag(LinearLayout horizontalTarget, LinearLayout verticalTarget,
                                 YGHospital hospital, boolean hideTopDivider) {
        // Insurance tags use a fixed label and colour resource instead of a sale's own colour.
        String insuranceStr = context.getResources().getString(R.string.doctor_detail_schedule_insurance);
        int color = context.getResources().getColor(R.color.doctor_detail_schedule_insurance);

        LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.inflate_hospital_sale, null);
        View v = layout.findViewById(R.id.v_top_divider);
        TextView tvSale = (TextView) layout.findViewById(R.id.tv_sale_name);
        tvSale.setText(insuranceStr);
        GradientDrawable background = (GradientDrawable) tvSale.getBackground().mutate();
        background.setStroke((int) context.getResources().getDimension(R.dimen.normal_width_1), color);
        tvSale.setTextColor(color);
        v.setVisibility(View.GONE);
        // The horizontal copy hides its divider, like addSaleTag.
        horizontalTarget.addView(layout);


        // A second layout is inflated for the vertical list, because one view cannot be added to
        // two parents.
        LinearLayout verticalLayout = (LinearLayout) View.inflate(context, R.layout.inflate_hospital_sale, null);
        TextView tvTag = (TextView) verticalLayout.findViewById(R.id.tv_sale_name);
        TextView tvTitle = (TextView) verticalLayout.findViewById(R.id.tv_sale_title);
        View line = verticalLayout.findViewById(R.id.v_top_divider);

        background = (GradientDrawable) tvTag.getBackground().mutate();
        background.setStroke((int) context.getResources().getDimension(R.dimen.normal_width_1), color);
        background.setColor(0);
        tvTag.setTextColor(color);
        tvTag.setText(insuranceStr);

        // The plan count fills the format string's placeholder, e.g. a count of 3 puts 3 into the
        // title text.
        String insurance = String.format(context.getResources().getString(R.string.doctor_detail_schedule_insurance_title), hospital.insurancePlanCount);
        tvTitle.setText(insurance);
        tvTitle.setVisibility(View.VISIBLE);
        // The divider shows only when sales were added before this row.
        line.setVisibility(hideTopDivider ? View.GONE : View.VISIBLE);
        verticalTarget.addView(verticalLayout);
    }

}
