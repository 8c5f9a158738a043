/*
 * Base adapter that inflates the subclass layout only when the list offers no recycled view. It
 * attaches a ViewHolder to that view's tag and hands the position, view and holder to bindView.
 * The holder caches child views by id in a SparseArray, so each lookup calls findViewById once per
 * inflated row. Subclasses supply getLayoutId and bindView, and a null list passed to the
 * constructor becomes an empty ArrayList.
 */
package cn.valmevex.mydoctor.framework;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewHolderAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items;

    public ViewHolderAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items == null ? new ArrayList<T>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, getLayoutId(), null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view is expected to come from this adapter and to carry a ViewHolder in
            // its tag.
            holder = (ViewHolder) convertView.getTag();
        }
        return bindView(position, convertView, holder);
    }

    public abstract int getLayoutId();

    public abstract View bindView(int position, View convertView, ViewHolder holder);

    public class ViewHolder {
        private SparseArray<View> views = new SparseArray<View>();
        private View root;

        public ViewHolder(View root) {
            this.root = root;
        }

        public <T extends View> T findView(int viewId) {
            View view = views.get(viewId);
            // A lookup that finds nothing stores null, which reads back as missing, so that id is
            // searched again on the next call.
            if (view == null) {
                view = root.findViewById(viewId);
                views.put(viewId, view);
            }
            // The cast is unchecked, so a wrong target type fails with ClassCastException where
            // the caller assigns the result.
            return (T) view;
        }
    }
}
