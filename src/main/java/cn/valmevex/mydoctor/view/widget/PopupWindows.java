package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Drop-down of the next two weeks' days under the anchor view. A tap reports the day as
 * "yyyy-MM-d" and closes it; every close reports dismisview(true).
 */
public class PopupWindows extends DropDownPopup {

    public interface TimeCallBackListener {
        void setTime(String date);

        void dismisview(boolean flag);

        void setDefalut();
    }

    /**
     * @param selected the day ("yyyy-MM-d") shown as chosen; null for none
     */
    public PopupWindows(Context context, View anchor, String selected, final TimeCallBackListener listener) {
        super(new ListView(context), () -> listener.dismisview(true));
        final List<String> days = new ArrayList<String>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-d");
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 14; i++) {
            days.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DATE, 1);
        }
        ListView listView = (ListView) getContentView();
        listView.setBackgroundColor(context.getResources().getColor(R.color.white));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, days));
        if (selected != null && days.contains(selected)) {
            listView.setItemChecked(days.indexOf(selected), true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.setTime(days.get(position));
            }
        });
    }
}
