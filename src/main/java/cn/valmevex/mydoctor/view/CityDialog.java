package cn.valmevex.mydoctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.valmevex.mydoctor.index.entity.City;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cities by name; the one tapped is reported and the dialog closes.
 */
public class CityDialog extends Dialog {

    public interface CityListerner {
        void refreshCity(City city);
    }

    public CityDialog(Context context, final List<City> cities, final CityListerner listener) {
        super(context);
        setTitle("选择城市");
        List<String> names = new ArrayList<String>();
        for (City city : cities) {
            names.add(city.getCityname());
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.refreshCity(cities.get(position));
            }
        });
        setContentView(listView);
    }
}
