/*
 * Shows a bottom-anchored dialog with a three-week appointment grid, a hospital and department
 * title, a date range, prices and appointment sales, and builds the 21-entry day list that the
 * grid reads. A caller first turns a weekday-based or date-based schedule into day-level
 * ScheduleSlot entries with buildWeekdaySchedule or buildDateSchedule, then passes that list to
 * show on the instance from getInstance. WeekPagerAdapter cuts the list into three 7-day pages,
 * and each page is drawn by TimeSlotAdapter as an 8-column, 4-row grid. Confirm and the cancel
 * icon dismiss the dialog and then notify the ScheduleListener.
 */
package cn.valmevex.mydoctor.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.RecyclingPagerAdapter;
import cn.valmevex.mydoctor.framework.ColorUtils;
import cn.valmevex.mydoctor.model.YGDepartmentDoctor;
import cn.valmevex.mydoctor.model.YGSale;
import cn.valmevex.mydoctor.model.YGScheduleDate;
import cn.valmevex.mydoctor.model.YGScheduleWeekday;
import cn.valmevex.mydoctor.view.widget.MyGridView;

import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

/**
 * 预约排班dialog
 */
public class AppointmentScheduleDialog {

    //region 接口


    /**
     * 排班选好之后返回的listener
     */
    public interface ScheduleListener{
        /**
         * 关闭Dialog的时候
         */
        void onCancel();

        /**
         * 确认之后
         */
        void onConfirm();
    }
    //endregion

    //region 内部类
    /**
     * 时间选择器
     */
    private class TimeSlotAdapter extends BaseAdapter{
        /**
         * The context inflates cells and reads dimensions and strings; days holds the seven
         * day-level slots of one page, Monday first.
         */
        Context context;
        List<ScheduleSlot> days;

        @Override
        public Object getItem(int position) {
            return getSlotAt(position);
        }

        public TimeSlotAdapter(Context context,List<ScheduleSlot> days){
            this.context=context;
            this.days=days;
        }
        /**
         * 32 cells make 4 rows of 8: a header row of weekday names, then morning, afternoon and
         * evening rows, each led by a label column.
         */
        @Override
        public int getCount() {
            return 32;
        }

        /**
         * 根据item position 拿到slot data
         */
        public ScheduleSlot getSlotAt(int position){
            // Column 0 of every row is a label cell with no day; columns 1 to 7 map to days 0 to
            // 6. For example, position 19 gives 19 % 8 = 3, so days.get(2), the third day of the
            // week.
            if(position%8==0){
                return null;
            }else{
                return days.get(position%8-1);
            }
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TimeSlotHolder holder=null;
            // Reuses the tagged holder when the grid passes back a recycled cell, so the lookups
            // run only on first inflation.
            if(convertView==null){
                convertView=View.inflate(context,R.layout.i_appointment_schedule_day_time,null);
                holder=new TimeSlotHolder();
                holder.horizontalDivider=convertView.findViewById(R.id.v_horizontal_divider);
                holder.verticalDivider=convertView.findViewById(R.id.v_vertical_divider);
                holder.parentLayout=(LinearLayout) convertView.findViewById(R.id.ll_parent);
                holder.titleText=(TextView) convertView.findViewById(R.id.tv_title);
                holder.subtitleText=(TextView) convertView.findViewById(R.id.tv_a_title);
                holder.timeText=(TextView) convertView.findViewById(R.id.tv_time);
                holder.enableIcon=(ImageView) convertView.findViewById(R.id.iv_enable);
                convertView.setTag(holder);
            }else{
                holder=(TimeSlotHolder) convertView.getTag();
            }

            LinearLayout.LayoutParams  llp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Both sides use the same formula, so cells are square: the screen width, less twice
            // the sum of the pager margin, week padding and grid padding, split across 8 columns.
            // The cast applies before the integer division by 8.
            llp.width=(int) (ScreenUtil.getScreenWidth()-(context.getResources().getDimension(R.dimen.d_appointment_schedule_vp_margin)+context.getResources().getDimension(R.dimen.d_appointment_schedule_week_padding)+context.getResources().getDimension(R.dimen.d_appointment_schedule_gv_padding))*2.0F)/8;
            llp.height=(int) (ScreenUtil.getScreenWidth()-(context.getResources().getDimension(R.dimen.d_appointment_schedule_vp_margin)+context.getResources().getDimension(R.dimen.d_appointment_schedule_week_padding)+context.getResources().getDimension(R.dimen.d_appointment_schedule_gv_padding))*2.0F)/8;
            holder.parentLayout.setLayoutParams(llp);

            holder.timeText.setSingleLine();
            holder.titleText.setSingleLine();

            ScheduleSlot slot=getSlotAt(position);
            // The label column has no horizontal divider, and the last row, positions 24 to 31,
            // has no vertical divider below it.
            if(position%8==0){
                holder.horizontalDivider.setVisibility(View.GONE);
            }else{
                holder.horizontalDivider.setVisibility(View.VISIBLE);
            }
            if(position>=24){
                holder.verticalDivider.setVisibility(View.GONE);
            }else{
                holder.verticalDivider.setVisibility(View.VISIBLE);
            }
            // Position 0 is the blank top-left corner; position 0 also satisfies position % 8 ==
            // 0, so the branch order matters.
            if(position==0){ //空位
                holder.titleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
                holder.enableIcon.setVisibility(View.GONE);
                holder.parentLayout.setBackgroundResource(R.color.divider_line);
                holder.titleText.setText("");
            }else if(position<=7){ //周标题
                holder.titleText.setVisibility(View.VISIBLE);
                holder.subtitleText.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.GONE);
                holder.enableIcon.setVisibility(View.GONE);
                holder.parentLayout.setBackgroundResource(R.color.divider_line);
                // Positions 1 to 6 pass 1 to 6 and position 7 passes 0, so the header runs Monday
                // to Saturday and then Sunday when 0 is Sunday, as in the weekday comment further
                // down.
                holder.titleText.setText(DateUtils.getWeekNameFromSunday(position%7));
                // The slot is never null here, because positions 1 to 7 are not multiples of 8.
                holder.subtitleText.setText(DateUtils.formatDateWithPattern(slot.date, "MM-dd"));
            }else if(position%8==0){ //午别
                holder.titleText.setVisibility(View.GONE);
                holder.subtitleText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.VISIBLE);
                holder.enableIcon.setVisibility(View.GONE);
                if(position/8==1){ //上午
                    holder.timeText.setText(context.getResources().getString(R.string.d_appointment_schedule_date_am));
                }else if(position/8==2){ //下午
                    holder.timeText.setText(context.getResources().getString(R.string.d_appointment_schedule_date_pm));
                }else{ //晚上
                    holder.timeText.setText(context.getResources().getString(R.string.d_appointment_schedule_date_night));
                }
            }else{//时间
                holder.titleText.setVisibility(View.GONE);
                holder.subtitleText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
                holder.enableIcon.setVisibility(View.GONE);
                // Past days and days without a schedule have no child list, so their cells stay
                // blank.
                if(slot.slots==null || slot.slots.size()==0){
                    holder.enableIcon.setVisibility(View.GONE);
                }else{
                    // The row number picks the child: row 1 reads child 0, row 2 child 1, row 3
                    // child 2. This relies on fillSlots always adding exactly three children in
                    // slot order.
                    if(position/8==1){ //上午
                        holder.enableIcon.setVisibility(slot.slots.get(0).available?View.VISIBLE:View.GONE);
                    }else if(position/8==2){ //下午
                        holder.enableIcon.setVisibility(slot.slots.get(1).available?View.VISIBLE:View.GONE);
                    }else{ //晚上
                        holder.enableIcon.setVisibility(slot.slots.get(2).available?View.VISIBLE:View.GONE);
                    }
                }

            }

            return convertView;
        }

        /**
         * Caches the cell's child views so a recycled cell skips findViewById.
         */
        class TimeSlotHolder {
            View horizontalDivider;
            View verticalDivider;
            LinearLayout parentLayout;
            TextView titleText;
            TextView subtitleText;
            TextView timeText;
            ImageView enableIcon;
        }
    }
    //endregion

    public class ScheduleSlot{
        /**
         * A day-level slot holds the day and up to three children; a child holds the same date
         * plus its slotIndex.
         */
        Date date;
        /**
         * Null for past or unscheduled days; otherwise three children for morning, afternoon and
         * evening.
         */
        List<ScheduleSlot> slots;
        boolean available; //是否可用
        boolean selectable; //是否可选择
        /**
         * 0 morning, 1 afternoon, 2 evening; only set on children.
         */
        int slotIndex; //对应时间段
    }

    /**
     * Created on the first getInstance call and then reused; it keeps no per-dialog state, so
     * every show builds a new Dialog.
     */
    public static AppointmentScheduleDialog instance;

    private AppointmentScheduleDialog(){
    }

    public static AppointmentScheduleDialog getInstance(){
        if(instance==null){
            instance=new AppointmentScheduleDialog();
        }
        return instance;
    }



    /**
     * days must be non-null and hold at least 21 entries. The date range label reads indexes 0 to
     * 6 at once and up to 20 on the last page, and the pager takes 7-entry sublists for three
     * pages. A null list, which either builder returns for empty input, would throw in
     * setDateRangeText.
     */
    public void show(final Context context,boolean cancelable,final List<ScheduleSlot> days, YGDepartmentDoctor departmentDoctor, final ScheduleListener listener){
        View view= LayoutInflater.from(context).inflate(R.layout.d_appointment_schedule, null);
        final Dialog dialog=new Dialog(context,R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);

        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setCancelable(cancelable);
        final TextView titleText=(TextView) view.findViewById(R.id.tv_title);
        ImageView cancelIcon=(ImageView) view.findViewById(R.id.iv_cancel);
        ViewPager viewPager=(ViewPager) view.findViewById(R.id.vp_date);
        final TextView dateText=(TextView) view.findViewById(R.id.tv_date);
        final  TextView feeText=(TextView) view.findViewById(R.id.tv_fee);
        final TextView ygPriceText=(TextView) view.findViewById(R.id.tv_yg_price);
        final TextView priceText=(TextView) view.findViewById(R.id.tv_price);
        final LinearLayout verticalSalesLayout=(LinearLayout) view.findViewById(R.id.ll_vertical_sales);
        Button confirmBtn=(Button) view.findViewById(R.id.btn_confirm);
        //根据是否有医院和科室，决定title的显示
        if(departmentDoctor==null || departmentDoctor.hospital==null ||StringUtils2.isNullOrEmpty(departmentDoctor.hospital.name) || departmentDoctor.department==null || StringUtils2.isNullOrEmpty(departmentDoctor.department.name)){
            titleText.setVisibility(View.INVISIBLE);
        }else{
            String titleStr=context.getResources().getString(R.string.d_appointment_schedule_title, departmentDoctor.hospital.name, departmentDoctor.department.name);
            titleText.setText(titleStr);
        }
        // Shows the first page's range on open, because onPageSelected fires only on a later page
        // change.
        setDateRangeText(context,dateText,days,0,6);
        WeekPagerAdapter adapter=new WeekPagerAdapter(context, days);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page n covers indexes 7n to 7n+6; for example, page 2 gives 14 to 20, the last
                // entry of a 21-day list.
                setDateRangeText(context,dateText,days,position*7,(position+1)*7-1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // showPrice stays true when departmentDoctor is null, so the price views keep their layout
        // defaults in that case.
        boolean showPrice=true;
        int ygPrice = 0;
        int price = 0;
        if(departmentDoctor!=null) {
            // Amounts are divided by 100 with integer division, which truncates. With ygPrice 2550
            // and price 3000 the dialog shows 25 and a struck-through 30. With only price set,
            // that value becomes the main price and no struck price appears.
            if(departmentDoctor.ygPrice > 0 && departmentDoctor.price > 0) {
                ygPrice = departmentDoctor.ygPrice / 100;
                price = departmentDoctor.price / 100;
            } else if(departmentDoctor.ygPrice > 0) {
                ygPrice = departmentDoctor.ygPrice / 100;
            } else if(departmentDoctor.price > 0) {
                ygPrice = departmentDoctor.price / 100;
            }
            // The check comes after the division, so a ygPrice of 99 becomes 0 and hides the whole
            // fee row.
            if(ygPrice>0 ){//大于0的时候才显示价格
               ygPriceText.setVisibility(View.VISIBLE);
                ygPriceText.setText(context.getResources().getString(R.string.d_appointment_schedule_date_price, ygPrice));
                if(price > 0) {// 只有ygprice大于0且价格也大于0的时候才显示 原价
                    priceText.setVisibility(View.VISIBLE);
                    priceText.setText(context.getResources().getString(R.string.d_appointment_schedule_date_price, price));
                    // Draws the original price with a strike-through line.
                    priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加删除线
                } else {
                    priceText.setVisibility(View.GONE);
                }
            }
            else{//没有价格的时候隐藏费用
                showPrice=false;
                feeText.setVisibility(View.GONE);
                ygPriceText.setVisibility(View.GONE);
                priceText.setVisibility(View.GONE);
            }
        }
        boolean noSale=true;
        // Sales are shown only for type APPOINTMENT; the type must be non-null, because equals is
        // called on it. If sales exist but none match, the layout shown here is hidden again
        // below.
        if(departmentDoctor!=null && departmentDoctor.sales!=null && departmentDoctor.sales.size()>0){
            verticalSalesLayout.setVisibility(View.VISIBLE);
            // Only the first sale row hides its top divider.
            boolean ignoreTopDivider=true;
            for (int i = 0; i < departmentDoctor.sales.size(); i++) {
                YGSale sale=departmentDoctor.sales.get(i);
                if(sale.type.equals("APPOINTMENT")){
                    noSale=false;
                    addSaleView(context,verticalSalesLayout,sale,ignoreTopDivider);
                    // Only the first added APPOINTMENT row hides its top divider, even when
                    // earlier sales in the list were skipped.
                    ignoreTopDivider=false;
                }
            }
        }
        // noSale stays true only when no APPOINTMENT sale was added.
        if(noSale){//没有优惠
            verticalSalesLayout.setVisibility(View.GONE);
        }else{
            // When departmentDoctor is null, showPrice stays true and the price views keep their
            // layout defaults.
            if(showPrice){ //有优惠有价格
                //已经正常显示，不需要修改布局

            }else{//有优惠没有价格
                verticalSalesLayout.setVisibility(View.VISIBLE);
                //改变优惠layout位置
                RelativeLayout.LayoutParams layoutParams=( RelativeLayout.LayoutParams)verticalSalesLayout.getLayoutParams();
                layoutParams.topMargin= (int) context.getResources().getDimension(R.dimen.normal_width_30);
                verticalSalesLayout.setLayoutParams(layoutParams);
            }

        }
        // With neither prices nor sales, the confirm button gets the same fixed top margin in
        // their place.
        if(noSale && !showPrice){//没有优惠没有价格
            //确认按钮距离顶部重设
            RelativeLayout.LayoutParams layoutParams=( RelativeLayout.LayoutParams)confirmBtn.getLayoutParams();
            layoutParams.topMargin= (int) context.getResources().getDimension(R.dimen.normal_width_30);
            confirmBtn.setLayoutParams(layoutParams);
        }
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closed.
                dialog.dismiss();
                if(listener !=null){
                    listener.onConfirm();
                }
            }
        });
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this icon reports onCancel. Closing by the back key or an outside touch,
                // when cancelable, calls no listener method.
                dialog.dismiss();
                if(listener !=null){
                    listener.onCancel();
                }
            }
        });

        // Makes the window full width, as tall as its content and pinned to the bottom of the
        // screen.
        WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
        params.width= WindowManager.LayoutParams.MATCH_PARENT;
        params.height= WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity= Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 添加医院优惠, 在verticalLayout内
     */
    private void addSaleView(Context context,LinearLayout verticalSalesLayout,YGSale sale,boolean ignoreTopDivider) {
        // Inflates one sale row and appends it to the vertical sales layout.
        LinearLayout singleView=(LinearLayout) View.inflate(context, R.layout.inflate_hospital_sale,null);
        TextView textView=(TextView) singleView.findViewById(R.id.tv_sale_name);
        TextView saleTitleText=(TextView) singleView.findViewById(R.id.tv_sale_title);
        View topDivider=singleView.findViewById(R.id.v_top_divider);
        textView.setText(sale.name);
        //设置label和textview的颜色
        int color= ColorUtils.parseColor(sale.colorHEX);
        // mutate gives this view its own drawable, so changing the stroke and fill does not change
        // other views that share the same background. The background must be a GradientDrawable or
        // the cast throws.
        GradientDrawable bgShape = (GradientDrawable) textView.getBackground().mutate();
        bgShape.setStroke((int) (context.getResources().getDimension(R.dimen.normal_width_1)), color);
        bgShape.setColor(Color.TRANSPARENT);

        textView.setTextColor(color);
        saleTitleText.setText(sale.title);
        saleTitleText.setVisibility(View.VISIBLE);
        // Set per row from the caller, so only the first appointment sale row has no divider line
        // above it.
        topDivider.setVisibility(ignoreTopDivider?View.GONE:View.VISIBLE);

        verticalSalesLayout.addView(singleView);
    }

    private void setDateRangeText(Context context, TextView dateText, List<ScheduleSlot> days,int startIndex ,int endIndex){
        // Both indexes must be within days; the two dates are formatted with the same pattern
        // resource and put into the range template.
        Date startDate=days.get(startIndex).date;
        Date endDate=days.get(endIndex).date;
        String patternStr= context.getResources().getString(R.string.d_appointment_schedule_date_format);
        String startDateStr=DateUtils.formatDateWithPattern(startDate,patternStr);
        String endDateStr=DateUtils.formatDateWithPattern(endDate,patternStr);
        dateText.setText(context.getResources().getString(R.string.d_appointment_schedule_date,startDateStr,endDateStr));
    }

    /**
     * 将按星期的排班转换为三周的日期数据
     */
    public List<ScheduleSlot> buildWeekdaySchedule(List<YGScheduleWeekday> weekDaySchedule){
        List<ScheduleSlot> slots=null;
        // Returns null for a null or empty input; otherwise exactly 21 day-level slots, starting
        // on this week's Monday.
        if(weekDaySchedule!=null && weekDaySchedule.size()>0) {
            //0:周日 1:周一 2:周二 3.周三 4. 周四 5. 周五 6. 周六
            TreeMap<Integer, Integer> timeMap = new TreeMap<>();
            for (int i = 0; i < weekDaySchedule.size(); i++) {
                YGScheduleWeekday temp=weekDaySchedule.get(i);
               // Maps weekday, 0 Sunday to 6 Saturday, to a time type. A repeated weekday keeps
               // its last entry.
               timeMap.put(temp.weekday,temp.time);
            }
            // The past-days loop adds dayOfWeek-1 entries, and the main loop adds 22-dayOfWeek
            // entries, for 21 in total. For example, with dayOfWeek 3 there are 2 past days at
            // offsets -2 and -1, then 19 days at offsets 0 to 18. dayOfWeek runs from 1 for
            // Monday to 7 for Sunday.
            int dayOfWeek = (DateUtils.getWeekDay(new Date()) + 5) % 7 + 1;
            slots=new ArrayList<>();
            // Past days of this week are filled in so every page starts on Monday. They have no
            // children, so their grid cells stay empty.
            for (int i = 1; i < dayOfWeek; i++) { //本周已过去的日期
                ScheduleSlot passSlot=new ScheduleSlot();
                passSlot.selectable=true;
                passSlot.available=false;
                // Today is offset 0, so the first past day, i = 1, is dayOfWeek - 1 days back.
                passSlot.date= DateUtils.getDateByOffset(i - dayOfWeek).getTime();
                slots.add(passSlot);
            }

            for (int i = dayOfWeek; i <=7*3; i++) {
                // i runs on from today's Monday-based number, so i % 7 gives 1 to 6 for Monday to
                // Saturday and 0 for Sundays at i = 7, 14 and 21, which matches the timeMap keys.
                int day=i%7; //0:周日 1:周一 2:周二 3.周三 4. 周四 5. 周五 6. 周六

                ScheduleSlot slot=new ScheduleSlot();
                Date date = DateUtils.getDateByOffset(i - dayOfWeek).getTime();
                slot.selectable=true;
                slot.date=date;
                if(day<7){
                    if(timeMap.containsKey((day))){
                        Integer type = timeMap.get(day);
                        fillSlots(slot,date,type);
                    }
                }else if(day==7 && timeMap.containsKey((0))){
                    fillSlots(slot,date,timeMap.get(0));
                }
                // A weekday with no entry, or an entry whose type is outside 1 to 7, leaves the
                // child list null or empty. fillSlots has already set available to true, so it is
                // reset here.
                if(slot.slots==null || slot.slots.isEmpty()){
                    slot.available=false;
                }

                slots.add(slot);
            }
        }

        // Null when the input was null or empty.
        return slots;
    }

    /**
     * 转化根据日期的时间数据到符合的规则
     */
    public List<ScheduleSlot> buildDateSchedule(List<YGScheduleDate> dateSchedule){
        List<ScheduleSlot> slots=null;
        if(dateSchedule!=null && dateSchedule.size()>0) {
            // Lookups go through DateUtils.DateComparator rather than Date.equals, so whether a
            // generated date finds its entry depends on how that comparator compares dates. A
            // repeated date keeps its last entry.
            TreeMap<Date,Integer> timeMap=new TreeMap<>(new DateUtils.DateComparator());
            for (int i = 0; i < dateSchedule.size(); i++) {
                YGScheduleDate temp=dateSchedule.get(i);
                timeMap.put(temp.date,temp.time);
            }
            int dayOfWeek = (DateUtils.getWeekDay(new Date()) + 5) % 7 + 1;
            slots=new ArrayList<>();
            for (int i = 1; i < dayOfWeek; i++) { //本周已过去的日期
                ScheduleSlot passSlot=new ScheduleSlot();
                passSlot.selectable=true;
                passSlot.available=false;
                passSlot.date= DateUtils.getDateByOffset(i - dayOfWeek).getTime();
                slots.add(passSlot);
            }
            for (int i = dayOfWeek; i <=7*3; i++) {
                ScheduleSlot slot=new ScheduleSlot();
                Date date = DateUtils.getDateByOffset(i - dayOfWeek).getTime();
                slot.selectable=true;
                slot.date=date;
                // Same 21-day layout as the weekday builder, but each day is matched by its own
                // date, so the three weeks can differ.
                if(timeMap.containsKey(date)){
                    Integer type = timeMap.get(date);
                    fillSlots(slot,date,type);
                }else{
                    slot.available=false;
                }
                slots.add(slot);
            }
        }
        // Null when the input was null or empty.
        return slots;
    }

    /**
     * Marks the day available and gives it three children in slot order 0, 1, 2.
     */
    private void fillSlots(ScheduleSlot parentSlot,Date date,int type){
        parentSlot.available=true;
        parentSlot.slots=new ArrayList<>();
        // The type works as a bit mask: 1 morning, 2 afternoon, 4 evening. For example, 5 = 1 + 4
        // opens morning and evening with the afternoon closed. Any other value leaves the child
        // list empty.
        switch (type){
            case 1: //上午有号
                addAvailableSlot(parentSlot,date,0);
                addUnavailableSlot(parentSlot,date,1);
                addUnavailableSlot(parentSlot,date,2);
                break;
            case 2: //下午有号
                addUnavailableSlot(parentSlot,date,0);
                addAvailableSlot(parentSlot,date,1);
                addUnavailableSlot(parentSlot,date,2);
                break;
            case 3: //上午下午有号
                addAvailableSlot(parentSlot,date,0);
                addAvailableSlot(parentSlot,date,1);
                addUnavailableSlot(parentSlot,date,2);
                break;
            case 4: //晚上有号
                addUnavailableSlot(parentSlot,date,0);
                addUnavailableSlot(parentSlot,date,1);
                addAvailableSlot(parentSlot,date,2);
                break;
            case 5: //上午晚上有号
                addAvailableSlot(parentSlot,date,0);
                addUnavailableSlot(parentSlot,date,1);
                addAvailableSlot(parentSlot,date,2);
                break;
            case 6: //下午晚上有号
                addUnavailableSlot(parentSlot,date,0);
                addAvailableSlot(parentSlot,date,1);
                addAvailableSlot(parentSlot,date,2);
                break;
            case 7: //全天有号
                addAvailableSlot(parentSlot,date,0);
                addAvailableSlot(parentSlot,date,1);
                addAvailableSlot(parentSlot,date,2);
                break;
        }

    }

    /**
     * Adds one open child; parentSlot.slots must already be a list, as fillSlots makes it.
     * Children are never selectable.
     */
    private void addAvailableSlot(ScheduleSlot parentSlot,Date date,int slotIndex){
        ScheduleSlot slot=new ScheduleSlot();
        slot.date=date;
        slot.available=true;
        slot.selectable=false;
        slot.slotIndex=slotIndex;
        parentSlot.slots.add(slot);
    }

    /**
     * Adds one closed child at the given index, keeping every day's children at exactly three so
     * the grid can read indexes 0 to 2.
     */
    private void addUnavailableSlot(ScheduleSlot parentSlot,Date date,int slotIndex){
        ScheduleSlot slot=new ScheduleSlot();
        slot.date=date;
        slot.available=false;
        slot.selectable=false;
        slot.slotIndex=slotIndex;
        parentSlot.slots.add(slot);
    }

    /**
     * 1页是一周的数据
     */
    private class WeekPagerAdapter extends RecyclingPagerAdapter {

        /**
         * days is the full 21-entry list; each page reads its own 7-entry window of it.
         */
        Context context;
        List<ScheduleSlot> days;

        WeekPagerAdapter(Context context,List<ScheduleSlot> days){
            this.context=context;
            this.days=days;
        }

        @Override
        public int getCount() {
            // Always three pages, matching the three weeks the builders produce.
            return 3;
        }

        @Override
        public View getView2(int i, View itemView, ViewGroup viewGroup) {
            WeekHolder holder=null;
            if(itemView==null){
                itemView=View.inflate(context,R.layout.i_appointment_schedule_week,null);
                holder=new WeekHolder();
                holder.grid=(MyGridView) itemView.findViewById(R.id.gv_info);
                itemView.setTag(holder);
            }else{
                holder=(WeekHolder) itemView.getTag();
            }
            if(days!=null) {
                // Page i shows entries 7i to 7i+6; a list shorter than 21 would throw here on a
                // later page. The sublist is a view backed by days.
                List<ScheduleSlot> itemDays=days.subList(i * 7, (i + 1) * 7);
                TimeSlotAdapter adapter = new TimeSlotAdapter(context, itemDays);
                // The 8 columns match the label column plus seven days that TimeSlotAdapter lays
                // out, and a new adapter is set each time the page is bound.
                holder.grid.setNumColumns(8);
                holder.grid.setAdapter(adapter);
            }

            return itemView;
        }

        class WeekHolder{
            MyGridView grid;
        }
    }
}
