/*
 * Builds and shows the app's modal dialogs through static methods. Each method inflates a layout,
 * creates a Dialog and fills its views from the arguments. It then wires clicks so that a tap
 * dismisses the dialog and, in most cases, reports a small integer code, a city, a date or a
 * rating to a listener interface the caller supplies. Most dialogs then set their window to the
 * screen width minus 50dp with wrap-content height, either inline or through adjustDialogWidth.
 * The two wheel pickers keep the year, month and day bounds now on show in two-element arrays, and
 * their change listeners rewrite those arrays whenever they rebuild a dependent wheel, so every
 * wheel read is its index plus the matching range start. The only static field is the public flag
 * activityDialogShowing; all other state lives in the locals and anonymous listeners of a single
 * call.
 */
package cn.valmevex.mydoctor.view.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.view.time.ArrayWheelAdapter;
import cn.valmevex.mydoctor.view.time.NumericWheelAdapter;
import cn.valmevex.mydoctor.view.time.OnWheelChangedListener;
import cn.valmevex.mydoctor.view.time.WheelView;

import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;
import com.valmevex.yuguolibrary.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Every dialog entry point is a static method. The nested interfaces carry each dialog's result
 * back to the caller, and the nested adapter and holder classes serve the city list.
 */
public class DialogHelper {

    /**
     * Public and mutable, so other classes can read or set it. Within this class it is only
     * assigned in showCurrentActivityDialog, which resets it to false each time that dialog opens.
     */
    public static boolean activityDialogShowing = false;

    // 性别选择
    public static void showGenderDialog(Context context, Boolean maleSelected, final ActionListener listener) {
        // The layout is inflated with a null parent, so its root's layout params are dropped. The
        // window width is set explicitly at the end of the method instead.
        View view = LayoutInflater.from(context).inflate(R.layout.select_gender, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        // For a dialog from AlertDialog.Builder, show() has to come before setContentView. The
        // alert installs its own layout the first time it is shown, which would replace any
        // content set earlier. The window attributes changed below also only apply once the dialog
        // exists.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        View maleLayout = view.findViewById(R.id.male);
        View femaleLayout = view.findViewById(R.id.female);
        TextView tvMale = (TextView) view.findViewById(R.id.male_tv);
        TextView tvFemale = (TextView) view.findViewById(R.id.female_tv);
        ImageView ivMale = (ImageView) view.findViewById(R.id.male_iv);
        ImageView ivFemale = (ImageView) view.findViewById(R.id.female_iv);

        // The boxed Boolean has three states: null highlights neither option, true highlights male
        // and false highlights female. The null test must come first, because the next branch
        // unboxes the value and would throw on null.
        if (maleSelected == null) {
            tvMale.setTextColor(context.getResources().getColor(R.color.color_normal_3));
            ivMale.setVisibility(View.GONE);
            tvFemale.setTextColor(context.getResources().getColor(R.color.color_normal_3));
            ivFemale.setVisibility(View.GONE);
        } else if (maleSelected) {
            tvMale.setTextColor(context.getResources().getColor(R.color.tint_color));
            ivMale.setVisibility(View.VISIBLE);
            tvFemale.setTextColor(context.getResources().getColor(R.color.color_normal_3));
            ivFemale.setVisibility(View.GONE);
        } else{
            tvMale.setTextColor(context.getResources().getColor(R.color.color_normal_3));
            ivMale.setVisibility(View.GONE);
            tvFemale.setTextColor(context.getResources().getColor(R.color.tint_color));
            ivFemale.setVisibility(View.VISIBLE);
        }
        // The male row reports 1 and the female row reports 2. The dialog is dismissed before the
        // callback runs, so the listener may open another dialog without this one still on screen.
        maleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAction(1);
            }
        });
        femaleLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAction(2);
            }
        });
        // The width is the screen width minus 50dp, leaving a margin at the sides. For example, if
        // dp2px(50) yields 150 pixels on a 1080-pixel-wide screen, the window is 930 pixels wide;
        // the height follows the content.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(50);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    // 选择相册或者相机
    public static void showImageDialog(Context context, String title, String firstType, String secondType, final ActionListener listener) {
        // Same build order as the gender dialog: show, then setContentView. Taps outside the
        // dialog close it without any callback.
        View view = LayoutInflater.from(context).inflate(R.layout.select_image, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView photographType = (TextView) view.findViewById(R.id.tv_first);
        TextView selectType = (TextView) view.findViewById(R.id.tv_second);

        // The title row collapses entirely when no title is given, so the two option rows move up
        // instead of leaving a blank line.
        if (!StringUtils2.isNullOrEmpty(title))
            tvTitle.setText(title);
        else
            tvTitle.setVisibility(View.GONE);

        // Both row labels come straight from the caller and are not checked for null or empty.
        // Tapping the first row reports 1 and the second reports 2, each after the dialog is
        // dismissed.
        photographType.setText(firstType);
        selectType.setText(secondType);

        View photographLayout = view
                .findViewById(R.id.rl_first);
        View selectLayout = view.findViewById(R.id.rl_second);

        photographLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAction(1);
            }
        });
        selectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAction(2);
            }
        });
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(50);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Shows a titled list backed by the caller's adapter. Tapping a row reports its zero-based
     * position and closes the dialog. With a null adapter the list stays empty and no item
     * listener is attached, so only an outside tap can close the dialog.
     */
    public static void showListDialog(Context context, String title, BaseAdapter adapter, final ActionListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_list, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ListView listview = (ListView) view.findViewById(R.id.lv_select);
        if (!StringUtils2.isNullOrEmpty(title))
            tvTitle.setText(title);
        else
            tvTitle.setVisibility(View.GONE);
        // Here the callback runs before dismiss(), which is the opposite order from the gender and
        // image dialogs. Listeners that inspect dialog state should not rely on either order.
        if (adapter != null) {
            listview.setAdapter(adapter);
            listview.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listener.onAction(position);
                    dialog.dismiss();
                }
            });
        }

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(50);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * A confirm dialog built on the translucent no-title style rather than AlertDialog. Each
     * button is hidden when its text is null or empty. Cancel reports 0 and OK reports 1, with the
     * callback running before the dismiss.
     */
    public static void showOrdinaryDialog(Context context, String title, CharSequence content, String cancel, String ok, boolean canceledOnTouchOutside, final ActionListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_view_ordinary, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        // The one flag controls both outside touches and the back key. Passing false leaves the
        // visible buttons as the only way to close the dialog.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(canceledOnTouchOutside);

        TextView cancelBt = (TextView) view.findViewById(R.id.btn_cancel);
        TextView okBt = (TextView) view.findViewById(R.id.btn_true);
        // If both cancel and ok are empty, both buttons are GONE and the dialog can only be closed
        // when canceledOnTouchOutside is true.
        if (!StringUtils2.isNullOrEmpty(cancel)) {
            cancelBt.setText(cancel);
            cancelBt.setVisibility(View.VISIBLE);
        } else {
            cancelBt.setVisibility(View.GONE);
        }
        if (!StringUtils2.isNullOrEmpty(ok)) {
            okBt.setText(ok);
            okBt.setVisibility(View.VISIBLE);
        } else {
            okBt.setVisibility(View.GONE);
        }
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (StringUtils2.isNullOrEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        }

        TextView tvContent = (TextView) view.findViewById(R.id.tv_info);
        // content is a CharSequence, so styled spans built by the caller are kept as they are. The
        // title, by contrast, is a plain String.
        tvContent.setText(content);
        cancelBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(0);
                dialog.dismiss();
            }
        });
        okBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(1);
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(50);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * A call prompt. The call action reports 1 and then dismisses. The back icon and outside
     * touches close the dialog without any callback.
     */
    public static void showCallPhoneDialog(Context mContext, String phone, final ActionListener listener) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_call_phone, null);
        final Dialog dialog = new Dialog(mContext, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        String msg;
        // With a phone number, the string resource is formatted with the number as its argument.
        // Without one, a separate resource string with no placeholder is used, so no empty number
        // ever appears in the message.
        if (StringUtils2.isNullOrEmpty(phone)) {
            msg = mContext.getResources().getString(R.string.dialog_favorable_content_other);
        } else {
            msg = mContext.getResources().getString(R.string.dialog_favorable_content, phone);
        }

        TextView tvLose = (TextView) view.findViewById(R.id.tv_dialog_discount);
        tvLose.setText(msg);
        TextView tvSet = (TextView) view.findViewById(R.id.tv_dialog_call);
        ImageView ivBack = (ImageView) view.findViewById(R.id.iv_dialog_back);

        tvSet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(1);
                dialog.dismiss();
            }
        });
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows a two-choice prompt that can only be closed by its buttons: the set action reports 1
     * and the other reports 0.
     */
    public static void showAppointmentDialog(Context mContext, final ActionListener listener) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_appointment, null);
        final Dialog dialog = new Dialog(mContext, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        // setCancelable(false) also disables closing on outside touch, because Dialog only honours
        // outside touches while it is cancelable.
        dialog.setCancelable(false);

        TextView tvLose = (TextView) view.findViewById(R.id.tv_dialog_lose);
        TextView tvSet = (TextView) view.findViewById(R.id.tv_dialog_set);

        tvSet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(1);
                dialog.dismiss();
            }
        });
        tvLose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(0);
                dialog.dismiss();
            }
        });
    }

    /**
     * Offers two booking routes. The online button reports 0 and the phone button reports 1. The
     * back icon and outside touches close the dialog silently.
     */
    public static void showDoctorAppointmentDialog(Context mContext, String doctorName, String discount, final ActionListener listener) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_doctor_appontment, null);
        final Dialog dialog = new Dialog(mContext, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        // The online text is formatted with both the doctor name and the discount as arguments.
        // The phone text takes only the doctor name.
        String appointmentMsg = mContext.getResources().getString(R.string.dialog_appointment_doctor_online, doctorName, discount);
        TextView tvDiscount = (TextView) view.findViewById(R.id.tv_dialog_online_discount);
        tvDiscount.setText(appointmentMsg);
        String phoneMsg = mContext.getResources().getString(R.string.dialog_appointment_doctor_phone, doctorName);
        TextView tvPhoneDiscount = (TextView) view.findViewById(R.id.tv_dialog_phone_discount);
        tvPhoneDiscount.setText(phoneMsg);
        Button btnOnline = (Button) view.findViewById(R.id.btn_appointment_online);
        Button btnPhone = (Button) view.findViewById(R.id.btn_appointment_phone);
        ImageView ivBack = (ImageView) view.findViewById(R.id.iv_dialog_back);

        btnOnline.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(0);
                dialog.dismiss();
            }
        });
        btnPhone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(1);
                dialog.dismiss();
            }
        });
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Only retry reports, with 1. The back icon and outside touches close the dialog silently.
     * Returns the dialog shown.
     */
    public static Dialog showPayRemindDialog(Context mContext, final ActionListener listener) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_pay_remind, null);
        // Unlike most methods here, this one returns the Dialog, so the caller keeps a handle it
        // can use to dismiss the dialog later.
        final Dialog dialog = new Dialog(mContext, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        ImageView ivBack = (ImageView) view.findViewById(R.id.iv_dialog_back);
        TextView tvRetry = (TextView) view.findViewById(R.id.tv_dialog_retry);

        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(1);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /*******城市选择*******/

    public interface CityPickListener {
        /**
         * Receives the YGCity object held by the adapter at the tapped position, not a copy.
         */
        void onCitySelected(YGCity city);
    }

    /**
     * List adapter for the city picker. It colours the row whose id equals selectedCity's id and
     * shows a GPS marker on the row whose id equals currentCity's id. Each highlight is decided
     * again on every getView call, so recycled rows never keep a stale highlight.
     */
    static class CityAdapter extends BaseAdapter {

        /**
         * The empty list created here is always replaced by the constructor argument. That
         * argument must be non-null, because getCount calls size() on it.
         */
        private List<YGCity> cities = new ArrayList<YGCity>();
        private Context context;
        private YGCity selectedCity;
        private YGCity currentCity;

        public CityAdapter(Context context, List<YGCity> cities, YGCity selectedCity,
                           YGCity currentCity) {
            this.context = context;
            // The caller's list is stored by reference, so later changes to it show up the next
            // time the list view asks the adapter for rows.
            this.cities = cities;
            this.selectedCity = selectedCity;
            this.currentCity = currentCity;
        }


        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are only stable while the list order
            // is unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder;
            // A new row is inflated only when no recycled view is offered. The holder caches the
            // four child views in the row's tag, so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new CityViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_city, null);
                holder.cityName = (TextView) convertView.findViewById(R.id.id_city);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_iv);
                holder.gpsIcon = (ImageView) convertView.findViewById(R.id.gps_iv);
                holder.gpsText = (TextView) convertView.findViewById(R.id.gps_tv);
                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }

            holder.cityName.setText(cities.get(position).name);
            // A row counts as selected only when selectedCity is present, has a non-empty id, and
            // that id equals the row city's id. A selectedCity with a null or empty id highlights
            // nothing.
            if (selectedCity != null && !StringUtils2.isNullOrEmpty((selectedCity).id)
                    && selectedCity.id.equals(cities.get(position).id)) {
                holder.cityName.setTextColor(context.getResources().getColor(R.color.tint_color));
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.cityName.setTextColor(context.getResources().getColor(R.color.color_normal_3));
                holder.selectIcon.setVisibility(View.GONE);
            }
            // This check tests currentCity for null but not its id. When a current city is passed,
            // its id must be non-null, or the equals call throws.
            if (currentCity != null && currentCity.id.equals(cities.get(position).id)) {
                holder.gpsIcon.setVisibility(View.VISIBLE);
                holder.gpsText.setVisibility(View.VISIBLE);
            } else {
                holder.gpsIcon.setVisibility(View.GONE);
                holder.gpsText.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Holds the child views of one city row so a recycled row can be refilled without searching
     * its view tree again.
     */
    static class CityViewHolder {
        TextView cityName;
        ImageView selectIcon;
        ImageView gpsIcon;
        TextView gpsText;
    }

    /**
     * Shows the city list in a centred, dimmed AlertDialog. Tapping a row passes that row's city
     * to the listener and then closes the dialog. Outside taps close it with no callback.
     */
    public static void showCityPickerDialog(Context context, YGCity currentCity, YGCity selectedCity,
        List<YGCity> cities, final CityPickListener listener) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.activity_city_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ListView listView = (ListView) view.findViewById(R.id.id_city_list);
        listView.setAdapter(new CityAdapter(context, cities, selectedCity, currentCity));
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // getItemAtPosition delegates to the adapter's getItem, which returns
                // cities.get(position), so the cast to YGCity always holds for this adapter.
                listener.onCitySelected((YGCity) parent.getItemAtPosition(position));
                dialog.dismiss();
            }
        });
    }

    /** 自定义日期选择 */

    public interface DateListener {
        void onDateSelected(Date date);
    }

    /**
     * Shows a year/month/day wheel picker bounded by dateMin and dateMax. It starts at date, or at
     * the current time when date is null, and a header shows the chosen date with its weekday.
     * Confirm passes the listener, if any, a Date at local midnight of the chosen day. Cancel and
     * outside taps close the picker without a callback.
     */
    public static void showDatePickerDialog(Context context, Date dateMin, Date dateMax, Date date, DateListener listener) {
        View view1 = LayoutInflater.from(context).inflate(R.layout.dialog_choose_date, null);
        TextView datePickerTv = (TextView) view1.findViewById(R.id.date_picker_tv);
        Dialog selectDateDialog = new AlertDialog.Builder(context).create();
        // The content view spans the window width, and the window itself is then sized to the
        // screen width minus 100dp, which is narrower than the 50dp margin most dialogs here use.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        selectDateDialog.show();
        selectDateDialog.setCanceledOnTouchOutside(true);
        selectDateDialog.setContentView(view1, layoutParams);
        Window window = selectDateDialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams params = selectDateDialog.getWindow().getAttributes();
        params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(100);
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        // All three calendars start at the current instant. Only calendar is moved to the given
        // date; the bound calendars are overwritten below whether or not bounds are passed.
        Calendar calendar = new GregorianCalendar();
        Calendar calendarMin = new GregorianCalendar();
        Calendar calendarMax = new GregorianCalendar();

        if (date != null) {
            calendar.setTime(date);
            // The header is filled up front only when a start date is passed. Otherwise it keeps
            // the layout's text until a wheel first changes.
            datePickerTv.setText(DateUtils.formatDateChinese(date) + DateUtils.getWeekName(DateUtils.getWeekDay(date)));
        }
        int curYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to make wheel months read 1 to 12. Every
        // place that builds a Calendar from wheel values subtracts the 1 again.
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (dateMin != null)
            calendarMin.setTime(dateMin);
        else {
            // When no bounds are given, a start year Y yields a range from January 1 of Y−10 to
            // December 31 of Y+10, which is 21 year entries. set(year, month, day) changes only
            // the date fields, so the current time of day is kept.
            calendarMin.set(curYear - 10, 0, 1);
        }
        if (dateMax != null)
            calendarMax.setTime(dateMax);
        else {
            calendarMax.set(curYear + 10, 11, 31);
        }
        // If the upper bound falls before the lower one, calendarMax becomes the same object as
        // calendarMin, so the picker collapses to the single day of the lower bound.
        if (calendarMax.getTimeInMillis() < calendarMin.getTimeInMillis())
            calendarMax = calendarMin;

        int yearMin = calendarMin.get(Calendar.YEAR);
        int monthMin = calendarMin.get(Calendar.MONTH) + 1;
        int dayMin = calendarMin.get(Calendar.DAY_OF_MONTH);

        int yearMax = calendarMax.get(Calendar.YEAR);
        int monthMax = calendarMax.get(Calendar.MONTH) + 1;
        int dayMax = calendarMax.get(Calendar.DAY_OF_MONTH);

        // Only the year is compared here. A start year outside the range jumps to that bound's
        // full month and day. Starts inside the range are clamped month by month and day by day in
        // the branches below.
        if (curYear < yearMin) {
            curYear = yearMin;
            curMonth = monthMin;
            curDay = dayMin;
        } else if (curYear > yearMax) {
            curYear = yearMax;
            curMonth = monthMax;
            curDay = dayMax;
        }
        // Each array holds a wheel's first value at [0] and its last value at [1]. They are arrays
        // because the anonymous listeners cannot reassign captured locals, but they can change
        // array contents, and every wheel value is read as index plus [0].
        final int[] yearRange = new int[2];
        final int[] monthRange = new int[2];
        final int[] dayRange = new int[2];

        WheelView year = (WheelView) view1.findViewById(R.id.year);
        year.setCyclic(false);
        year.setAdapter(new NumericWheelAdapter(yearMin, yearMax));
        // The wheel index is the offset from the first year. With years from Y−10 to Y+10 and a
        // start year of Y, the index is 10.
        year.setCurrentItem(curYear - yearMin);
        yearRange[0] = yearMin;
        yearRange[1] = yearMax;
        WheelView month = (WheelView) view1.findViewById(R.id.month);
        month.setCyclic(false);

        final int monthMin1, monthMax1;
        int monthIndex;

        // The first year's months start at monthMin and the last year's end at monthMax; a range
        // inside one year uses both, and middle years show 1 to 12. A start month outside the
        // allowed span is pinned to the nearest end. For example, with a minimum of March 15 in
        // year Y and a start of January 10 in year Y, the wheel runs from 3 to 12, the index is 0,
        // and curMonth becomes 3.
        if (curYear == yearMin && curYear == yearMax) {
            if (curMonth >= monthMin && curMonth <= monthMax) {
                monthMin1 = monthMin;
                monthMax1 = monthMax;
                monthIndex = curMonth - monthMin1;
            } else if (curMonth < monthMin) {
                monthMin1 = monthMin;
                monthMax1 = monthMax;
                monthIndex = 0;
            } else {
                monthMin1 = monthMin;
                monthMax1 = monthMax;
                monthIndex = monthMax1 - monthMin1;
            }
        } else if (curYear == yearMin) {
            if (curMonth >= monthMin) {
                monthMin1 = monthMin;
                monthMax1 = 12;
                monthIndex = curMonth - monthMin1;
            } else {
                monthMin1 = monthMin;
                monthMax1 = 12;
                curMonth = monthMin1;
                monthIndex = 0;
            }
        } else if (curYear == yearMax) {
            if (curMonth <= monthMax) {
                monthMin1 = 1;
                monthMax1 = monthMax;
                monthIndex = curMonth - monthMin1;
            } else {
                monthMin1 = 1;
                monthMax1 = monthMax;
                curMonth = monthMax1;
                monthIndex = monthMax1 - monthMin1;
            }
        } else {
            monthMin1 = 1;
            monthMax1 = 12;
            monthIndex = curMonth - monthMin1;
        }

        month.setAdapter(new NumericWheelAdapter(monthMin1, monthMax1));
        month.setCurrentItem(monthIndex);
        monthRange[0] = monthMin1;
        monthRange[1] = monthMax1;

        WheelView day = (WheelView) view1.findViewById(R.id.day);
        day.setCyclic(false);

        int dayMin1, dayMax1, dayIndex;

        // Days follow the same rule one level down: the bound month of a bound year starts at
        // dayMin or ends at dayMax, and any other month runs from 1 to its length. Continuing the
        // example, March of year Y shows days 15 to the end of March, and the start day 10, being
        // below 15, lands on index 0.
        if (curYear == yearMin && curYear == yearMax) {
            if (monthMin == monthMax) {
                if (curDay == dayMin) {
                    dayMin1 = dayMin;
                    dayMax1 = dayMax;
                    dayIndex = 0;
                } else {
                    dayMin1 = dayMin;
                    dayMax1 = dayMax;
                    dayIndex = curDay - dayMin1;
                }
            } else if (curMonth == monthMin) {
                // A start day earlier than the first allowed day is pinned to index 0, the first
                // allowed day, so the index can never go negative.
                dayIndex = curDay >= dayMin ? curDay - dayMin : 0;
                dayMin1 = dayMin;
                dayMax1 = daysInMonth(yearMin, monthMin);
            } else if (curMonth == monthMax) {
                // The last month is capped at dayMax. For example, with a month length of 31 and
                // dayMax 20 the wheel shows 1 to 20, and a start day of 25 lands on index 19,
                // which is day 20.
                dayMax1 = daysInMonth(yearMax, monthMax);
                dayMax1 = dayMax1 >= dayMax ? dayMax : dayMax1;
                if (curDay <= dayMax1) {
                    dayMin1 = 1;
                    dayIndex = curDay - dayMin1;
                } else {
                    dayMin1 = 1;
                    dayIndex = dayMax1 - dayMin1;
                }
            } else {
                dayMin1 = 1;
                dayIndex = curDay - dayMin1;
                dayMax1 = daysInMonth(curYear, curMonth);
            }
        } else if (curYear == yearMin && curMonth == monthMin) {
            dayIndex = curDay >= dayMin ? curDay - dayMin : 0;
            dayMin1 = dayMin;
            dayMax1 = daysInMonth(yearMin, monthMin);
        } else if (curYear == yearMax && curMonth == monthMax) {
            dayMax1 = daysInMonth(yearMax, monthMax);
            dayMax1 = dayMax1 >= dayMax ? dayMax : dayMax1;
            if (curDay <= dayMax1) {
                dayMin1 = 1;
                dayIndex = curDay - dayMin1;
            } else {
                dayMin1 = 1;
                dayIndex = dayMax1 - dayMin1;
            }
        } else {
            // For any month that is not a bound, the wheel covers the whole month starting at 1,
            // so the index is just the day minus 1.
            dayMin1 = 1;
            dayIndex = curDay - dayMin1;
            dayMax1 = daysInMonth(curYear, curMonth);
        }
        day.setAdapter(new NumericWheelAdapter(dayMin1, dayMax1));
        day.setCurrentItem(dayIndex);
        dayRange[0] = dayMin1;
        dayRange[1] = dayMax1;


        // When the year changes, it reads the month and day now shown, pulls them into the new
        // year's bounds, rebuilds both dependent wheels, and refreshes the header.
        OnWheelChangedListener listenerYear = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year1 = newValue + yearRange[0];
                int month1 = month.getCurrentItem() + monthRange[0];
                int day1 = day.getCurrentItem() + dayRange[0];
                int dayMin1 = 1;
                int monthMin1, monthMax1, dayMax1, monthIndex, dayIndex;
                // Moving to the first year limits the months to monthMin through 12. Say the
                // minimum is March 15 and the month wheel shows 2: monthIndex becomes 0, month1
                // becomes 3 and the days start at 15. A shown day of 10 then moves to index 0, and
                // a shown day of 20 moves to index 5.
                if (year1 == yearRange[0]) {
                    monthMin1 = monthMin;
                    monthMax1 = 12;
                    monthIndex = month1 > monthMin1 ? month1 - monthMin1 : 0;
                    month1 = monthIndex + monthMin1;
                    if (monthIndex == 0) {
                        dayMin1 = dayMin;
                    }
                    dayMax1 = daysInMonth(year1, month1);
                    dayIndex = day1 > dayMin1 ? day1 - dayMin1 : 0;
                } else if (year1 == yearRange[1]) {
                    monthMin1 = 1;
                    monthMax1 = monthMax;
                    // Moving to the last year limits the months to 1 through monthMax. With
                    // monthMax 8 and a shown month of 11, the index becomes 7, which is August,
                    // and the day wheel of that month is then capped at dayMax.
                    monthIndex = month1 < monthMax1 ? month1 - 1 : monthMax1 - 1;
                    month1 = monthIndex + 1;
                    dayMax1 = daysInMonth(year1, month1);
                    if (month1 == monthMax1 && dayMax1 > dayMax) {
                        dayMax1 = dayMax;
                    }
                    // The last year's day wheel always starts at 1, so day values convert to
                    // indexes by subtracting 1, and a day past the cap lands on the last allowed
                    // index.
                    dayIndex = day1 > dayMax1 ? dayMax1 - 1 : day1 - 1;
                } else {
                    monthMin1 = 1;
                    monthMax1 = 12;
                    monthIndex = month1 - 1;
                    dayMax1 = daysInMonth(year1, month1);
                    dayIndex = day1 - 1;
                }
                // The range arrays are updated before the adapters are replaced, so the month and
                // day listeners and the confirm handler read values against the new starts from
                // here on.
                monthRange[0] = monthMin1;
                monthRange[1] = monthMax1;
                dayRange[0] = dayMin1;
                dayRange[1] = dayMax1;
                month.setAdapter(new NumericWheelAdapter(monthMin1, monthMax1));
                month.setCurrentItem(monthIndex);
                day.setAdapter(new NumericWheelAdapter(dayMin1, dayMax1));
                day.setCurrentItem(dayIndex);

                // GregorianCalendar takes a zero-based month, hence month1 − 1. The calendar is
                // lenient, so a day past the month's end rolls into the next month instead of
                // throwing.
                Date cur = new GregorianCalendar(year1, month1 - 1, day1).getTime();
                datePickerTv.setText(DateUtils.formatDateChinese(cur) + DateUtils.getWeekName(DateUtils.getWeekDay(cur)));
            }
        };

        // A month change never touches the year or month wheels; it only rebuilds the day wheel
        // for the new month and refreshes the header.
        OnWheelChangedListener listenerMonth = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year1 = year.getCurrentItem() + yearRange[0];
                int month1 = newValue + monthRange[0];
                int day1 = day.getCurrentItem() + dayRange[0];
                int dayMin1, dayMax1, dayIndex;
                // monthRange[0] is the first month allowed in the selected year, so this branch
                // matches only the first month of the first year. There the days start at dayMin,
                // and an earlier shown day moves to index 0.
                if (year1 == yearRange[0] && month1 == monthRange[0]) {
                    dayMin1 = dayMin;
                    dayMax1 = daysInMonth(year1, month1);
                    dayIndex = day1 > dayMin1 ? day1 - dayMin1 : 0;
                } else if (year1 == yearRange[1] && month1 == monthRange[1]) {
                    dayMin1 = 1;
                    dayMax1 = daysInMonth(year1, month1);
                    dayMax1 = dayMax1 > dayMax ? dayMax : dayMax1;
                    dayIndex = day1 > dayMax1 ? dayMax1 - 1 : day1 - 1;
                } else {
                    dayMin1 = 1;
                    dayMax1 = daysInMonth(year1, month1);
                    dayIndex = day1 - 1;
                }
                dayRange[0] = dayMin1;
                dayRange[1] = dayMax1;
                day.setAdapter(new NumericWheelAdapter(dayMin1, dayMax1));
                day.setCurrentItem(dayIndex);

                Date cur = new GregorianCalendar(year1, month1 - 1, day1).getTime();
                datePickerTv.setText(DateUtils.formatDateChinese(cur) + DateUtils.getWeekName(DateUtils.getWeekDay(cur)));
            }
        };

        // A day change leaves the other wheels alone; it only rebuilds the header from the three
        // current wheel values.
        OnWheelChangedListener listenerDay = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year1 = year.getCurrentItem() + yearRange[0];
                // Unlike the other listeners, this one subtracts 1 from the month while reading it
                // rather than when building the calendar; the calendar gets the same zero-based
                // month either way.
                int month1 = month.getCurrentItem() + monthRange[0] - 1;
                int day1 = day.getCurrentItem() + dayRange[0];

                Date cur = new GregorianCalendar(year1, month1, day1).getTime();
                datePickerTv.setText(DateUtils.formatDateChinese(cur) + DateUtils.getWeekName(DateUtils.getWeekDay(cur)));
            }
        };

        // The listeners are registered only after the initial setAdapter and setCurrentItem calls,
        // so setting up the wheels cannot trigger them.
        year.addChangingListener(listenerYear);
        month.addChangingListener(listenerMonth);
        day.addChangingListener(listenerDay);

        Button btnDatetimeConfirm = (Button) view1.findViewById(R.id.btn_datetime_confirm);
        Button btnDatetimeCancel = (Button) view1.findViewById(R.id.btn_datetime_cancel);

        btnDatetimeConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each value is the wheel index plus the start of its current range, the same rule
                // the listeners use. The listener is optional, and the dialog closes either way.
                int chosenYear = year.getCurrentItem() + yearRange[0];
                int chosenMonth = month.getCurrentItem() + monthRange[0] - 1;
                int chosenDay = day.getCurrentItem() + dayRange[0];
                Calendar calendar = new GregorianCalendar(chosenYear, chosenMonth, chosenDay);
                if (listener != null) {
                    listener.onDateSelected(calendar.getTime());
                }
                selectDateDialog.dismiss();
            }
        });
        btnDatetimeCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectDateDialog.dismiss();
            }
        });
    }

    /**
     * 获取某月份共有多少天
     *
     * @param year 年
     * @param month 月份
     * @return 多少天
     */
    static int daysInMonth(int year, int month) {
        return monthLength(year, month);
    }

    /** 时间选择*/
    public interface DateTimeListener {
        void onDateTimeSelected(Date date,int type);
    }

    /**
     * A picker for year, month, day and a time-slot label, with the same bounds and clamping as
     * showDatePickerDialog but no header text. Confirm passes the listener, if any, the date at
     * local midnight together with a type code.
     */
    public static void showAppointmentTimeDialog(Context context, Date dateMin, Date dateMax, Date date, DateTimeListener listener) {
        View view1 = LayoutInflater.from(context).inflate(R.layout.dialog_appointment_time, null);
        Dialog timeDialog = new Dialog(context, R.style.Translucent_NoTitle_dialog);
        // This plain styled Dialog gets its content and window attributes before show(), and the
        // window spans the full screen width instead of leaving side margins.
        timeDialog.setContentView(view1);
        timeDialog.setCanceledOnTouchOutside(true);
        Window window = timeDialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        timeDialog.show();

        Calendar calendar = new GregorianCalendar();
        Calendar calendarMin = new GregorianCalendar();
        Calendar calendarMax = new GregorianCalendar();

        if (date != null) {
            calendar.setTime(date);
        }
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (dateMin != null)
            calendarMin.setTime(dateMin);
        else {
            calendarMin.set(curYear - 10, 0, 1);
        }
        if (dateMax != null)
            calendarMax.setTime(dateMax);
        else {
            calendarMax.set(curYear + 10, 11, 31);
        }
        if (calendarMax.getTimeInMillis() < calendarMin.getTimeInMillis())
            calendarMax = calendarMin;

        int yearMin = calendarMin.get(Calendar.YEAR);
        int monthMin = calendarMin.get(Calendar.MONTH) + 1;
        int dayMin = calendarMin.get(Calendar.DAY_OF_MONTH);

        int yearMax = calendarMax.get(Calendar.YEAR);
        int monthMax = calendarMax.get(Calendar.MONTH) + 1;
        int dayMax = calendarMax.get(Calendar.DAY_OF_MONTH);

        if (curYear < yearMin) {
            curYear = yearMin;
            curMonth = monthMin;
            curDay = dayMin;
        } else if (curYear > yearMax) {
            curYear = yearMax;
            curMonth = monthMax;
            curDay = dayMax;
        }
        final int[] yearRange = new int[2];
        final int[] monthRange = new int[2];
        final int[] dayRange = new int[2];
        // The slot labels come from a string array resource, and timeTypeValues maps wheel index
        // 0, 1 or 2 to the codes 1, 2 or 3. The resource array must not hold more than three
        // entries, or confirming on a later entry would overflow timeTypeValues.
        String[] timeTypes = context.getResources().getStringArray(R.array.time_choose);
        final int[] timeTypeValues = {1, 2, 3};

        WheelView time = (WheelView) view1.findViewById(R.id.time);
        time.setCyclic(false);
        time.setAdapter(new ArrayWheelAdapter(timeTypes));
        WheelView year = (WheelView) view1.findViewById(R.id.year);
        year.setCyclic(false);
        year.setAdapter(new NumericWheelAdapter(yearMin, yearMax));
        year.setCurrentItem(curYear - yearMin);
        yearRange[0] = yearMin;
        yearRange[1] = yearMax;
        WheelView month = (WheelView) view1.findViewById(R.id.month);
        month.setCyclic(false);

        final int monthMin1, monthMax1;
        int monthIndex;

        // The same month-span rule as in the date picker: bound years start at monthMin or end at
        // monthMax, middle years run from 1 to 12, and a start month outside the span is pinned to
        // the nearest end.
        if (curYear == yearMin && curYear == yearMax) {
            if (curMonth >= monthMin && curMonth <= monthMax) {
                monthMin1 = monthMin;
                monthMax1 = monthMax;
                monthIndex = curMonth - monthMin1;
            } else if (curMonth < monthMin) {
                monthMin1 = monthMin;
                monthMax1 = monthMax;
                monthIndex = 0;
            } else {
                monthMin1 = monthMin;
                monthMax1 = monthMax;
                monthIndex = monthMax1 - monthMin1;
            }
        } else if (curYear == yearMin) {
            if (curMonth >= monthMin) {
                monthMin1 = monthMin;
                monthMax1 = 12;
                monthIndex = curMonth - monthMin1;
            } else {
                monthMin1 = monthMin;
                monthMax1 = 12;
                curMonth = monthMin1;
                monthIndex = 0;
            }
        } else if (curYear == yearMax) {
            if (curMonth <= monthMax) {
                monthMin1 = 1;
                monthMax1 = monthMax;
                monthIndex = curMonth - monthMin1;
            } else {
                monthMin1 = 1;
                monthMax1 = monthMax;
                curMonth = monthMax1;
                monthIndex = monthMax1 - monthMin1;
            }
        } else {
            monthMin1 = 1;
            monthMax1 = 12;
            monthIndex = curMonth - monthMin1;
        }

        month.setAdapter(new NumericWheelAdapter(monthMin1, monthMax1));
        month.setCurrentItem(monthIndex);
        monthRange[0] = monthMin1;
        monthRange[1] = monthMax1;

        WheelView day = (WheelView) view1.findViewById(R.id.day);
        day.setCyclic(false);

        int dayMin1, dayMax1, dayIndex;

        // The same day-span rule as in the date picker: the first month of the first year starts
        // at dayMin, the last month of the last year ends at dayMax, and other months run from 1
        // to their length.
        if (curYear == yearMin && curYear == yearMax) {
            if (monthMin == monthMax) {
                if (curDay == dayMin) {
                    dayMin1 = dayMin;
                    dayMax1 = dayMax;
                    dayIndex = 0;
                } else {
                    dayMin1 = dayMin;
                    dayMax1 = dayMax;
                    dayIndex = curDay - dayMin1;
                }
            } else if (curMonth == monthMin) {
                dayIndex = curDay >= dayMin ? curDay - dayMin : 0;
                dayMin1 = dayMin;
                dayMax1 = daysInMonth(yearMin, monthMin);
            } else if (curMonth == monthMax) {
                dayMax1 = daysInMonth(yearMax, monthMax);
                dayMax1 = dayMax1 >= dayMax ? dayMax : dayMax1;
                if (curDay <= dayMax1) {
                    dayMin1 = 1;
                    dayIndex = curDay - dayMin1;
                } else {
                    dayMin1 = 1;
                    dayIndex = dayMax1 - dayMin1;
                }
            } else {
                dayMin1 = 1;
                dayIndex = curDay - dayMin1;
                dayMax1 = daysInMonth(curYear, curMonth);
            }
        } else if (curYear == yearMin && curMonth == monthMin) {
            dayIndex = curDay >= dayMin ? curDay - dayMin : 0;
            dayMin1 = dayMin;
            dayMax1 = daysInMonth(yearMin, monthMin);
        } else if (curYear == yearMax && curMonth == monthMax) {
            dayMax1 = daysInMonth(yearMax, monthMax);
            dayMax1 = dayMax1 >= dayMax ? dayMax : dayMax1;
            if (curDay <= dayMax1) {
                dayMin1 = 1;
                dayIndex = curDay - dayMin1;
            } else {
                dayMin1 = 1;
                dayIndex = dayMax1 - dayMin1;
            }
        } else {
            dayMin1 = 1;
            dayIndex = curDay - dayMin1;
            dayMax1 = daysInMonth(curYear, curMonth);
        }
        day.setAdapter(new NumericWheelAdapter(dayMin1, dayMax1));
        day.setCurrentItem(dayIndex);
        dayRange[0] = dayMin1;
        dayRange[1] = dayMax1;

        // Applies the same year-change clamping as the date picker's year listener, but refreshes
        // no text. monthMax1 starts at 12 and is narrowed only in the last-year branch.
        OnWheelChangedListener listenerYear = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year1 = newValue + yearRange[0];
                int month1 = month.getCurrentItem() + monthRange[0];
                int day1 = day.getCurrentItem() + dayRange[0];
                int monthMax1 = 12;
                int monthMin1, dayMin1, dayMax1, monthIndex, dayIndex;
                if (year1 == yearRange[0]) {
                    monthMin1 = monthMin;
                    monthIndex = month1 > monthMin1 ? month1 - monthMin1 : 0;
                    int newMonth = monthIndex + monthMin1;
                    // In the first year the day wheel starts at dayMin only when the month lands
                    // on the first allowed month, index 0. Any later month starts at 1.
                    dayMin1 = monthIndex == 0 ? dayMin : 1;
                    dayMax1 = daysInMonth(year1, newMonth);
                    dayIndex = day1 > dayMin1 ? day1 - dayMin1 : 0;
                } else if (year1 == yearRange[1]) {
                    monthMax1 = monthMax;
                    monthIndex = month1 < monthMax1 ? month1 - 1 : monthMax1 - 1;
                    int newMonth = monthIndex + 1;
                    dayMax1 = daysInMonth(year1, newMonth);
                    // The day cap applies only when the clamped month is the last allowed month.
                    // Other months of the last year keep their full length.
                    if (newMonth == monthMax1 && dayMax1 > dayMax) {
                        dayMax1 = dayMax;
                    }
                    monthMin1 = 1;
                    dayIndex = day1 > dayMax1 ? dayMax1 - 1 : day1 - 1;
                    dayMin1 = 1;
                } else {
                    dayMax1 = daysInMonth(year1, month1);
                    monthMin1 = 1;
                    monthIndex = month1 - 1;
                    dayIndex = day1 - 1;
                    dayMin1 = 1;
                }
                monthRange[0] = monthMin1;
                monthRange[1] = monthMax1;
                dayRange[0] = dayMin1;
                dayRange[1] = dayMax1;
                month.setAdapter(new NumericWheelAdapter(monthMin1, monthMax1));
                month.setCurrentItem(monthIndex);
                day.setAdapter(new NumericWheelAdapter(dayMin1, dayMax1));
                day.setCurrentItem(dayIndex);
            }
        };

        // Rebuilds only the day wheel. The first month of the first year starts at dayMin, the
        // last month of the last year stops at dayMax, and any other month runs from 1 to its
        // length.
        OnWheelChangedListener listenerMonth = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int year1 = year.getCurrentItem() + yearRange[0];
                int month1 = monthRange[0] + newValue;
                int day1 = dayRange[0] + day.getCurrentItem();
                int dayMin1, dayMax1, dayIndex;
                if (year1 == yearRange[0] && month1 == monthRange[0]) {
                    dayMin1 = dayMin;
                    dayMax1 = daysInMonth(year1, month1);
                    dayIndex = day1 > dayMin1 ? day1 - dayMin1 : 0;
                } else if (year1 == yearRange[1] && month1 == monthRange[1]) {
                    dayMax1 = daysInMonth(year1, month1);
                    if (dayMax1 > dayMax) {
                        dayMax1 = dayMax;
                    }
                    dayIndex = day1 > dayMax1 ? dayMax1 - 1 : day1 - 1;
                    dayMin1 = 1;
                } else {
                    dayMax1 = daysInMonth(year1, month1);
                    dayIndex = day1 - 1;
                    dayMin1 = 1;
                }
                dayRange[0] = dayMin1;
                dayRange[1] = dayMax1;
                day.setAdapter(new NumericWheelAdapter(dayMin1, dayMax1));
                day.setCurrentItem(dayIndex);
            }
        };

        OnWheelChangedListener listenerDay = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 仅读取当前选择，不做其他处理
                int year1 = year.getCurrentItem() + yearRange[0];
                int month1 = month.getCurrentItem() + monthRange[0] - 1;
                int day1 = day.getCurrentItem() + dayRange[0];
            }
        };

        year.addChangingListener(listenerYear);
        month.addChangingListener(listenerMonth);
        day.addChangingListener(listenerDay);

        TextView tvDatetimeConfirm = (TextView) view1.findViewById(R.id.tv_datetime_confirm);
        TextView tvDatetimeCancel = (TextView) view1.findViewById(R.id.tv_datetime_cancel);

        // Builds the date from the three date wheels the same way the date picker does, then maps
        // the slot wheel's index through timeTypeValues. For example, the second label, index 1,
        // is reported as type 2.
        tvDatetimeConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int chosenYear = year.getCurrentItem() + yearRange[0];
                int chosenMonth = month.getCurrentItem() + monthRange[0] - 1;
                int chosenDay = day.getCurrentItem() + dayRange[0];
                Calendar calendar = new GregorianCalendar(chosenYear, chosenMonth, chosenDay);
                int timeIndex = time.getCurrentItem();
                if (listener != null) {
                    listener.onDateTimeSelected(calendar.getTime(), timeTypeValues[timeIndex]);
                }
                timeDialog.dismiss();
            }
        });
        tvDatetimeCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timeDialog.dismiss();
            }
        });
    }

    /** 评分 */

    public interface CommentListener {

        /**
         * Receives the star rating, the current user's phone number or an empty string, and the
         * trimmed comment text, which is never null.
         */
        void onCommentSubmitted(float rating, String phone, String content);

        /**
         * Called right after onCommentSubmitted with the comment EditText, before the dialog is
         * dismissed.
         */
        void setInputView(View v);
    }

    /**
     * A rating dialog. The submit button stays disabled and grey until the star rating is above
     * zero, and the input hint switches for low scores. Submitting sends the rating, the phone
     * number and the text to the listener, then closes the dialog.
     */
    public static void showCommentStarsDialog(final Context context, boolean forMedicine, String iconUri, boolean whiteStar,
                                              String title, final CommentListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_comment_stars, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        CircleImageView userAvatarIv = (CircleImageView) view.findViewById(R.id.user_avatar_iv);
        Button btnCommentTure = (Button) view.findViewById(R.id.btn_true);
        TextView dialogTitle = (TextView) view.findViewById(R.id.tv_title);
        dialogTitle.setText(title);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rb_comment_star);
        final EditText editText = (EditText) view.findViewById(R.id.et_desc);
        if (forMedicine) {
            if (whiteStar) {
                userAvatarIv.setImageResource(R.drawable.head_common_white);
            } else {
                userAvatarIv.setImageResource(R.drawable.head_common_white);
            }
        } else {
            // The drawable set here is only a placeholder: when iconUri is non-empty, the image
            // loader call below replaces it with the loaded image.
            userAvatarIv.setImageResource(R.drawable.hospital_detail_default);
        }
        if (!StringUtils2.isNullOrEmpty(iconUri)) {
            ImageLoader.INSTANCE.display(iconUri, userAvatarIv);
        }
        // Submit starts disabled, and the rating listener below enables it once the rating is
        // above zero.
        btnCommentTure.setEnabled(false);
        btnCommentTure.setTextColor(context.getResources().getColor(R.color.doctor_detail_schedule_gray));

        // Moves focus onto the submit button, so the comment field does not start out holding
        // focus.
        if (!btnCommentTure.isFocused()) {
            btnCommentTure.requestFocusFromTouch();
        }

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                float oldRating = ratingBar.getRating();

                // A rating of 2 or less shows the low-score hint, asking for more detail; higher
                // ratings show the normal hint. For example, moving from 4 stars to 2 switches to
                // the low-score hint.
                if (rating <= 2 || oldRating <= 2) {

                    editText.setHint(context.getResources().getString(R.string.schedule_comment_less_3_hint));
                } else {
                    editText.setHint(context.getResources().getString(R.string.schedule_comment_hint));
                }
                // Clearing the rating back to 0 disables and greys the button again, so the
                // enabled state always follows the bar.
                if (rating > 0) {
                    btnCommentTure.setEnabled(true);
                    btnCommentTure.setTextColor(context.getResources().getColor(R.color.tint_color));
                } else {
                    btnCommentTure.setEnabled(false);
                    btnCommentTure.setTextColor(context.getResources().getColor(R.color.doctor_detail_schedule_gray));
                }
            }
        });

        btnCommentTure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                float rating = ratingBar.getRating();
                // The rating is checked again at click time. If it is 0, a warning toast is shown
                // and the dialog stays open.
                if (rating > 0) {
                    String text = editText.getText().toString().trim();

                    // The phone number stays empty when no user is signed in or the user has no
                    // number, so the listener never receives null.
                    String phone = "";
                    YGUser myUser = ValmevexApplication.instance.getCurrentUser();
                    if (myUser != null && !StringUtils2.isNullOrEmpty(myUser.phoneNumber))
                        phone = myUser.phoneNumber;

                    if (StringUtils2.isNullOrEmpty(text))
                        text = "";

                    // The listener gets the values first, then the input view, and the dialog is
                    // dismissed only after both calls return.
                    listener.onCommentSubmitted(rating, phone, text);
                    listener.setInputView(editText);
                    dialog.dismiss();

                } else {
                    ToastUtils.showWarningToast(context, context.getResources().getString(R.string.dialog_score_please_choose_score));
                }
            }
        });
        // The width is the larger of the usual dialog width and the width the star row needs. The
        // star row needs five star widths plus 70dp, capped at the screen width. For example, on a
        // 1080-pixel screen, with 150 pixels for 50dp and 210 for 70dp, 120-pixel stars need 810
        // pixels, so the dialog keeps 930 pixels.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int screenWidth = ScreenUtil.getScreenWidth();
        int dialogWidth = screenWidth - ScreenUtil.dp2px(50);
        Drawable drawable = context.getResources().getDrawable(R.drawable.comment_score_ratingbar_normal);
        int starWidth = 0;
        if (drawable != null) {
            // If the star drawable is missing, starWidth stays 0 and the usual screen-minus-50dp
            // width wins.
            int minWidth = drawable.getIntrinsicWidth() * 5 + ScreenUtil.dp2px(70);
            starWidth = minWidth > screenWidth ? screenWidth : minWidth;
        }
        int width = dialogWidth < starWidth ? starWidth : dialogWidth;
        params.width = width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /** 公共弹窗 */
    public static void showCommonDialog(Context context, String title, String content, boolean canceledOnTouchOutside, final ActionListener listener) {
        // A two-button message dialog. Cancel reports 2 and OK reports 1, and the cancelable flag
        // covers both outside taps and the back key. Both buttons are always shown.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(canceledOnTouchOutside);

        Button cancelBt = (Button) view.findViewById(R.id.btn_cancel);
        Button okBt = (Button) view.findViewById(R.id.btn_true);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_msg);
        if (!StringUtils2.isNullOrEmpty(title))
            tvTitle.setText(title);
        else
            tvTitle.setVisibility(View.GONE);

        tvContent.setText(content);
        cancelBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(2);
                dialog.dismiss();
            }
        });
        okBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(1);
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(50);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 选择弹窗，根据不同类型标注不同颜色
     */
    public static void showCustomDialog(Context context, String title, String content, String button1, String button2, boolean button1Highlighted, boolean canceledOnTouchOutside, final ChoiceListener listener) {
        // A two-button dialog that reports through ChoiceListener: the first button gives 0 and
        // the second gives 1. The title is set even when empty and is never hidden.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(canceledOnTouchOutside);

        Button cancelBt = (Button) view.findViewById(R.id.btn_cancel);
        Button okBt = (Button) view.findViewById(R.id.btn_true);
        cancelBt.setText(button1);
        okBt.setText(button2);
        // Only one button is highlighted at a time. When button1Highlighted is true, the first
        // button gets the tint colour and the second the normal colour; when it is false, the
        // colours swap.
        cancelBt.setTextColor(button1Highlighted ? context.getResources().getColor(R.color.tint_color) : context.getResources().getColor(R.color.color_normal_7));
        okBt.setTextColor(button1Highlighted ? context.getResources().getColor(R.color.color_normal_7) : context.getResources().getColor(R.color.tint_color));

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_msg);

        tvTitle.setText(title);
        tvContent.setText(content);

        cancelBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChoice(0);
                dialog.dismiss();
            }
        });
        okBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChoice(1);
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(50);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * A preset of showCustomDialog with fixed title, cancel and confirm strings, with the cancel
     * button highlighted.
     */
    public static void showWarmPromptDialog(Context context, String content, boolean canceledOnTouchOutside, ChoiceListener listener) {
        showCustomDialog(context, context.getResources().getString(R.string.dialog_warm_prompt), content, context.getResources().getString(R.string.dialog_cancel), context.getResources().getString(R.string.dialog_true), true, canceledOnTouchOutside, listener);
    }

    /**
     * The same preset, except the caller chooses which of the two buttons is highlighted.
     */
    public static void showWarmPromptWithCancelDialog(Context context, String content, boolean button1Highlighted, boolean canceledOnTouchOutside, ChoiceListener listener) {
        showCustomDialog(context, context.getResources().getString(R.string.dialog_warm_prompt), content, context.getResources().getString(R.string.dialog_cancel), context.getResources().getString(R.string.dialog_true), button1Highlighted, canceledOnTouchOutside, listener);
    }

    /**
     * Passes the 1-based month straight on to DateUtils.getDaysInMonth.
     */
    private static int monthLength(int year, int month) {
        return DateUtils.getDaysInMonth(year, month);
    }

    /** 显示大图*/

    public static void showBigImageDialog(Context context, List<String> urls) {

        new BigImgDialog(context, urls).show();
    }

    /**
     * Passes a name list and a start position along with the URLs, and leaves the position
     * unchecked.
     */
    public static void showBigImageListDialog(Context context, List<String> urls, List<String> names, int position) {
        new BigImgDialog(context, urls, names, position).show();
    }

    /**
     * Only positions past the end are reset: with 3 URLs, a position of 5 opens at index 0.
     * Negative positions pass through unchanged. The urls list must be non-null, because size() is
     * called on it.
     */
    public static void showBigImageAtDialog(Context context, List<String> urls, int position) {

        int mPosition = position >= urls.size() ? 0 : position;
        new BigImgDialog(context, urls, mPosition).show();
    }

    // 保险附加提示
    public static void showInsureAttachDialog(Context mContext, final ActionListener listener) {
        // Outside taps do nothing here, but the back key still closes the dialog without a
        // callback, because setCancelable is left at its default. Cancel reports 2 and attach
        // reports 1, each after the dismiss.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_insure_attach, null);
        final Dialog dialog = new Dialog(mContext, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvCancel = (TextView) view.findViewById(R.id.cancel_btn);
        TextView tvAttach = (TextView) view.findViewById(R.id.attach_btn);

        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAction(2);
            }
        });
        tvAttach.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAction(1);
            }
        });
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(50);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Unlike showListDialog, list rows are not clickable here; only the two buttons close the
     * dialog, reporting 0 and 1. A null or empty label keeps the button's text from the layout.
     */
    public static void showCommonListDialog(Context context, String title, String cancel, String ok, BaseAdapter adapter, final ActionListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common_list, null);
        final Dialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ListView listview = (ListView) view.findViewById(R.id.lv_select);
        if (!StringUtils2.isNullOrEmpty(title))
            tvTitle.setText(title);
        else
            tvTitle.setVisibility(View.GONE);
        if (adapter != null) {
            listview.setAdapter(adapter);
        }
        TextView btnFirst = (TextView) view.findViewById(R.id.btn_cancel);
        TextView btnSecond = (TextView) view.findViewById(R.id.btn_true);
        if (!StringUtils2.isNullOrEmpty(cancel))
            btnFirst.setText(cancel);
        if (!StringUtils2.isNullOrEmpty(ok))
            btnSecond.setText(ok);
        btnFirst.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(0);
                dialog.dismiss();
            }
        });
        btnSecond.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction(1);
                dialog.dismiss();
            }
        });
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(50);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * The two callbacks of the full-screen promotion dialog: onCancel for the close icon and
     * onConfirm for a tap on the image.
     */
    public interface ActivityDialogListener {
        void onCancel();

        boolean onConfirm();
    }

    /**
     * A full-screen image dialog that back and outside taps cannot close. The close icon calls
     * onCancel before dismissing; an image tap dismisses first and then calls onConfirm. The
     * listener may be null. The dialog is returned so the caller can close it later.
     */
    public static Dialog showCurrentActivityDialog(Context context, String title, String time, String img, final ActivityDialogListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_current_activity, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        activityDialogShowing = false;

        ImageView ivCancel = (ImageView) view.findViewById(R.id.iv_activity_cancel);
        ImageView iView = (ImageView) view.findViewById(R.id.iv_activity_current);
        ivCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onCancel();

                dialog.dismiss();
            }
        });

        ImageLoader.INSTANCE.display(img, iView);

        iView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (listener != null)
                    listener.onConfirm();
            }
        });
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The window is sized to the full screen in both directions rather than wrapping its
        // content.
        params.width = ScreenUtil.getScreenWidth();
        params.height = ScreenUtil.getHeightPixels();
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    /**
     * A confirm dialog whose content is parsed as HTML through Html.fromHtml, so content must be
     * non-null markup or plain text. Confirm reports 1 and cancel reports 0, both after the
     * dismiss.
     */
    public static void showClaimDialog(Context context, String title, String confirm, String cancel, String content, boolean canceledOnTouchOutside, final ActionListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.d_claim, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(canceledOnTouchOutside);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvConfirmButton = (TextView) view.findViewById(R.id.tv_confirm);

        TextView tvCancelButton = (TextView) view.findViewById(R.id.tv_cancel);
        tvTitle.setText(title);

        tvContent.setText(Html.fromHtml(content));

        tvConfirmButton.setText(confirm);
        tvCancelButton.setText(cancel);

        tvConfirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAction(1);
            }
        });
        tvCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAction(0);
            }
        });
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(50);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 积分任务说明弹窗：标题标明任务是否已完成，内容为任务说明，只有一个"知道了"按钮。
     */
    public static void showIntegralTaskDialog(Context context, String description, boolean completed, boolean canceledOnTouchOutside) {
        // The title resource is chosen by whether the task is completed.
        String title = context.getResources().getString(completed
                ? R.string.integral_task_dialog_title_completed : R.string.integral_task_dialog_title);
        // Passing a null cancel label hides the cancel button, so only OK remains. A no-op
        // listener is still needed, because showOrdinaryDialog calls its listener without a null
        // check.
        showOrdinaryDialog(context, title, description, null,
                context.getResources().getString(R.string.dialog_message_ok), canceledOnTouchOutside,
                new ActionListener() {
                    @Override
                    public void onAction(int action) {
                    }
                });
    }

    /** 带图标的通用弹窗 */
    public static void showCommonIconDialog(Context context, int resourceId, String buttonName, String content, boolean canceledOnTouchOutside, ActionListener listener) {
        // The listener must be non-null here, because both the confirm and close controls call it
        // unguarded: confirm reports 1 and the close icon reports 0.
        View view = LayoutInflater.from(context).inflate(R.layout.d_common_icon, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(canceledOnTouchOutside);

        ImageView ivCancel = (ImageView) view.findViewById(R.id.iv_cancel);
        ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);

        ivIcon.setImageResource(resourceId);
        tvContent.setText(content);
        btnConfirm.setText(buttonName);
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAction(1);
            }
        });
        ivCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onAction(0);
            }
        });

        adjustDialogWidth(dialog);
    }

    /**
     * When force is true, the dialog cannot be dismissed by back or outside taps and the "not now"
     * button is hidden, so the update button, which reports 1, is the only way out. Otherwise "not
     * now" reports 0. The listener may be null.
     */
    public static void showUpdateAppDialog(Context context, boolean force, boolean notShowWifi, String content, ActionListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.d_update_app, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(!force);
        dialog.setCancelable(!force);

        ImageView ivWIFI = (ImageView) view.findViewById(R.id.iv_wifi_icon);
        ivWIFI.setVisibility(notShowWifi ? View.GONE : View.VISIBLE);
        TextView tvAPPUpdateContent = (TextView) view.findViewById(R.id.tv_app_update_content);
        // Empty update notes collapse the text view entirely, so no blank gap is left in the
        // layout.
        tvAPPUpdateContent.setVisibility(StringUtils2.isNullOrEmpty(content) ? View.GONE : View.VISIBLE);
        tvAPPUpdateContent.setText(content);
        Button btnCancel = (Button) view.findViewById(R.id.btn_app_update_not_now);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_app_update_now);

        btnCancel.setVisibility(force ? View.GONE : View.VISIBLE);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onAction(0);
            }
        });
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onAction(1);
            }
        });
        adjustDialogWidth(dialog);
    }

    /**
     * The same screen-minus-50dp sizing the other methods do inline, but it skips resizing when
     * the dialog has no window.
     */
    private static void adjustDialogWidth(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(50);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    /**
     * The close icon reports 0 and confirm reports 1, each after dismissing. Both callbacks are
     * skipped when the listener is null.
     */
    public static void showMedicalRecordDialog(Context context, boolean canceledOnTouchOutside, ActionListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_medical_record, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(canceledOnTouchOutside);

        ImageView ivCancel = (ImageView) view.findViewById(R.id.iv_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
        ivCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onAction(0);
            }
        });
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onAction(1);
            }
        });

        adjustDialogWidth(dialog);
    }

    public static void showMedicalRecordNoticeDialog(Context context, boolean canceledOnTouchOutside, String name) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_medical_record_notice, null);
        final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(canceledOnTouchOutside);

        ImageView ivCancel = (ImageView) view.findViewById(R.id.iv_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_context);
        // The name is passed as the format argument of the notice string. Both controls only
        // dismiss the dialog, and nothing is reported back to the caller.
        tvContent.setText(context.getResources().getString(R.string.dialog_medical_record_notice_content, name));
        ivCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        adjustDialogWidth(dialog);
    }

    /*************
     * other listener
     **********************/

    public interface ActionListener {
        /***
         * 弹窗回调
         * @param state 用户点击的按钮对应的值
         */
        void onAction(int state);
    }

    /**
     * Receives 0 for the first button and 1 for the second, as showCustomDialog and its two
     * presets report them.
     */
    public interface ChoiceListener {
        void onChoice(int index);
    }
}
