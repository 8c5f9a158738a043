package cn.valmevex.mydoctor.view.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.StringListAdapter;
import cn.valmevex.mydoctor.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The date choices dropped below the filter bar: any day, then today and the six days after it. A
 * tapped one is handed to the listener (null for any day).
 */
public class DatePopupView extends PopupWindow {

    public interface OnDateSelectListener {
        void onDateSelected(Date date);
    }

    private final List<Date> dates = new ArrayList<Date>();

    /**
     * anchor is the view the caller drops it below; selected is the date chosen so far (null for
     * any day), listed first after "any day".
     */
    public DatePopupView(Activity activity, View anchor, Date selected, final OnDateSelectListener listener) {
        super(new ListView(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        List<String> labels = new ArrayList<String>();
        labels.add(activity.getString(R.string.choice_default));
        dates.add(null);
        if (selected != null) {
            labels.add(DateUtils.formatDateIso(selected));
            dates.add(selected);
        }
        for (int i = 0; i < 7; i++) {
            Date day = DateUtils.getDateByOffset(i).getTime();
            labels.add(DateUtils.formatDateIso(day) + " " + DateUtils.getWeekName(DateUtils.getWeekDay(day)));
            dates.add(day);
        }
        ListView list = (ListView) getContentView();
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new StringListAdapter(activity, labels, android.R.layout.simple_list_item_1, android.R.id.text1));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onDateSelected(dates.get(position));
            }
        });
    }
}
