/*
 * Binds a list of strings to a list view, one row per string, each shown in the single text view
 * of the item_department layout. The list is held by reference, so changes the caller makes appear
 * once the view refreshes. getView reuses recycled rows through a view holder stored as the row's
 * tag.
 */
package cn.valmevex.mydoctor.main.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;

import java.util.ArrayList;
import java.util.List;

public class ServeressAdapter extends BaseAdapter {
    /**
     * Starts empty but is replaced by the constructor argument, which getCount and getView read
     * directly.
     */
    private List<String> asklist = new ArrayList<String>();
    private Context context;

    public ServeressAdapter(Context mc, List<String> sl) {
        this.context = mc;
        this.asklist = sl;
    }

    @Override
    public int getCount() {
        return asklist.size();
    }

    @Override
    public Object getItem(int i) {
        return asklist.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        AskViewHolder viewHolder;
        // A new row is inflated and its TextView looked up once; a recycled row hands back that
        // holder from its tag.
        if (convertView == null) {
            viewHolder = new AskViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_department, null);
            viewHolder.askTextView = (TextView) convertView.findViewById(R.id.id_department_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AskViewHolder) convertView.getTag();
        }
        viewHolder.askTextView.setText(asklist.get(position));
        return convertView;
    }

    class AskViewHolder {
        TextView askTextView;
    }
}
