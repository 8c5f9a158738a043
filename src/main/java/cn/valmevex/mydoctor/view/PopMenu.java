package cn.valmevex.mydoctor.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.SortMethod;
import cn.valmevex.mydoctor.view.widget.DropDownPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of sort methods. A tap reports the method; the list stays open until the caller
 * dismisses it. Every close reports dismis(true).
 */
public class PopMenu extends DropDownPopup {

    public interface SortMethodClickLinse {
        void sortMethodListerner(SortMethod sortMethod);

        void dismis(boolean flag);

        void setDefault();
    }

    public PopMenu(Context context, List<SortMethod> sortMethods, final SortMethodClickLinse listener) {
        super(listOf(context, sortMethods, listener), () -> listener.dismis(true));
    }

    private static ListView listOf(Context context, final List<SortMethod> sortMethods,
            final SortMethodClickLinse listener) {
        List<String> names = new ArrayList<String>();
        for (SortMethod sortMethod : sortMethods) {
            names.add(sortMethod.getName());
        }
        ListView listView = new ListView(context);
        listView.setBackgroundColor(context.getResources().getColor(R.color.white));
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.sortMethodListerner(sortMethods.get(position));
            }
        });
        return listView;
    }
}
