package cn.valmevex.mydoctor.view.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.valmevex.mydoctor.adapter.StringListAdapter;
import cn.valmevex.mydoctor.model.SortMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * The sort choices, dropped below an anchor; a tapped one is handed to the listener.
 */
public class SortMenu {

    public interface OnSortSelectListener {
        void onSortSelected(SortMethod method);
    }

    private final PopupWindow popup;
    private final List<SortMethod> methods;
    private SortMethod selected;

    public SortMenu(Activity activity, List<SortMethod> methods, final OnSortSelectListener listener) {
        this.methods = methods;
        List<String> names = new ArrayList<String>();
        for (SortMethod method : methods) {
            names.add(method.getName());
        }
        ListView list = new ListView(activity);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new StringListAdapter(activity, names, android.R.layout.simple_list_item_1, android.R.id.text1));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(SortMenu.this.methods.get(position));
                listener.onSortSelected(selected);
            }
        });
        popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The method shown as chosen; null for none. */
    public void select(SortMethod method) {
        selected = method;
    }

    public void show(View anchor) {
        popup.showAsDropDown(anchor, 0, 0);
    }

    public void hide() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }
}
