package cn.valmevex.mydoctor.utils.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;

import java.util.ArrayList;

/**
 * Shows AppItem rows in the crop_selector layout, each with an icon and a name.
 */
public class AppListAdapter extends ArrayAdapter<AppItem> {

    private LayoutInflater inflater;
    private ArrayList<AppItem> items;

    public AppListAdapter(Context context, ArrayList<AppItem> items) {
        super(context, R.layout.crop_selector, items);
        // This is the same list passed to super, so getView reads the adapter's current contents.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, and only inflates a new row otherwise.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.crop_selector, null);
        }

        AppItem item = items.get(position);
        if (item != null) {
            ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            icon.setImageDrawable(item.icon);
            TextView name = (TextView) convertView.findViewById(R.id.tv_name);
            name.setText(item.label);
        } else {
            convertView = null;
        }

        return convertView;
    }

}
