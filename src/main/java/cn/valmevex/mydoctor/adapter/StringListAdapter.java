package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A list of texts, each shown in the given row layout's text view (e.g. the items of a choice
 * dialog).
 */
public class StringListAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    private int layoutId;
    private int textViewId;

    public StringListAdapter(Context context, List<String> items, int layoutId, int textViewId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
        this.textViewId = textViewId;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, layoutId, null);
        }
        ((TextView) convertView.findViewById(textViewId)).setText(getItem(position));
        return convertView;
    }
}
