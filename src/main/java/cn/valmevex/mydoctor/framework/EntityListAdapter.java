/*
 * Adapter base for lists of Entity items that mixes subclass rows with two built-in marker rows: a
 * trailing load-more entry and a placeholder for an empty list. Each entity's type id maps,
 * through the inner ViewTypes table, to a layout and a view-type index. ensureViewTypes fills that
 * table with the two marker layouts first and then with the subclass's registrations. getView
 * reuses or inflates a row, keeps a ListViewCell in the view tag, tells it the count of real items
 * and binds it, while clicks are forwarded to the tagged cell. Each mutation ends in
 * notifyDataSetChanged, which inserts or removes placeholders before notifying the list.
 */
package cn.valmevex.mydoctor.framework;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class EntityListAdapter<T extends Entity> extends BaseAdapter
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * When true, notifyDataSetChanged keeps a placeholder in an empty list and drops it once other
     * items exist.
     */
    public boolean showPlaceholder;
    protected LayoutInflater inflater;
    protected List<Entity> items;
    ValmevexApplication app = ValmevexApplication.getInstance();
    protected EntityListAdapter<T>.ViewTypes viewTypes;
    /**
     * Starts true; while false, showLoadMore adds no marker.
     */
    protected boolean loadMoreEnabled;

    public EntityListAdapter() {
        this.loadMoreEnabled = true;
        this.items = new ArrayList<Entity>();
        this.viewTypes = new ViewTypes();
    }

    public Object getItem(int position) {
        return this.getEntity(position);
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    protected void setItems(List<Entity> data) {
        this.items = data;
        this.notifyDataSetChanged();
    }

    /**
     * With append true the new items go to the front; otherwise they are inserted ahead of any run
     * of load-more entries at the end. For [A, B, LoadMore] the scan stops at index 1, so data
     * lands at index 2, before LoadMore. With no trailing marker, or with an empty list where
     * index is -1, data is added at the end.
     */
    protected void addItems(List<T> data, boolean append) {
        if (append) {
            this.items.addAll(0, data);
        } else {
            int index = this.items.size() - 1;
            while (index >= 0 && this.items.get(index).getEntityType() == LoadMoreEntity.loadMoreType) {
                --index;
            }
            if (index >= this.items.size() - 1) {
                this.items.addAll(data);
            } else {
                this.items.addAll(index + 1, data);
            }
        }
        this.notifyDataSetChanged();
    }

    public boolean hasLoadMore() {
        // True only when the last item is a load-more entry; a null or empty list gives false.
        return this.items != null && this.items.size() > 0 ? this.items.get((this.items.size() - 1)).getEntityType() == LoadMoreEntity.loadMoreType : false;
    }

    public void showLoadMore() {
        // Checking hasLoadMore first keeps this method from stacking a second marker at the end.
        if (!this.hasLoadMore() && this.loadMoreEnabled) {
            this.items.add(new LoadMoreEntity());
        }
        this.notifyDataSetChanged();
    }

    public void hideLoadMore() {
        if (this.hasLoadMore()) {
            this.items.remove(this.items.size() - 1);
        }
        this.notifyDataSetChanged();
    }

    protected String getPlaceholderTitle() {
        return app.getResources().getString(R.string.framework_place_holder_title);
    }

    /**
     * With showPlaceholder set, an empty list gets one placeholder and a list of two or more loses
     * every placeholder; a single item is left as it is, so a lone placeholder stays. For example,
     * adding A to [Placeholder] gives [Placeholder, A], and this pass trims it to [A].
     */
    public void notifyDataSetChanged() {
        if (this.showPlaceholder) {
            if (this.items.size() == 0) {
                this.items.add(new PlaceholderEntity(this.getPlaceholderTitle()));
            } else if (this.items.size() > 1) {
                int index = 0;
                while (index < this.items.size()) {
                    if (this.items.get(index).getEntityType() == PlaceholderEntity.placeholderType) {
                        this.items.remove(index);
                        // The index is not advanced after a removal, because the next item has
                        // shifted into this slot.
                        continue;
                    }
                    ++index;
                }
            }
        }
        super.notifyDataSetChanged();
    }

    public int getViewTypeCount() {
        return this.ensureViewTypes().types.size() + 2;
    }

    /**
     * Reads viewTypes as it stands, so ensureViewTypes, run by getViewTypeCount, must have filled
     * the table before rows are requested; an unregistered type yields index 0.
     */
    public int getItemViewType(int position) {
        return this.viewTypes.indexOfType(this.getEntity(position).getEntityType());
    }

    protected abstract void registerViewTypes(EntityListAdapter<T>.ViewTypes viewTypes);

    public int getCount() {
        return this.items.size();
    }

    /**
     * Fills the table once, on first use: load-more at index 0, placeholder at index 1, then the
     * subclass types in registration order.
     */
    protected EntityListAdapter<T>.ViewTypes ensureViewTypes() {
        if (this.viewTypes.types.size() == 0) {
            this.viewTypes.addType(LoadMoreEntity.loadMoreType, R.layout.c_load_more);
            this.viewTypes.addType(PlaceholderEntity.placeholderType, R.layout.c_placeholder);
            this.registerViewTypes(this.viewTypes);
        }
        return this.viewTypes;
    }

    protected abstract ListViewCell createCell(Class entityClass);

    public Entity getEntity(int position) {
        // Positions at or past the end give null rather than throwing.
        return this.items.size() > position ? this.items.get(position) : null;
    }

    public long getItemId(int position) {
        return (long) position;
    }

    protected int getItemLayout(int position) {
        return this.viewTypes.getViewType(position);
    }

    public View getView(int position, View currentView, ViewGroup parent) {
        View view;
        // A recycled view keeps its cell in the tag, so that cell is rebound to the new entity
        // instead of being rebuilt.
        if (currentView != null) {
            view = currentView;
        } else {
            view = this.inflater.inflate(this.getItemLayout(position), null);
        }

        ListViewCell cell = (ListViewCell) view.getTag();
        if (cell == null) {
            // Marker rows get cells with empty bind and click bodies; the placeholder cell writes
            // its title into R.id.title.
            if (this.getEntity(position).getEntityType() == LoadMoreEntity.loadMoreType) {
                cell = new ListViewCell(null) {
                    public void bind() {
                    }

                    public void onClick() {
                    }
                };
            } else if (this.getEntity(position).getEntityType() == PlaceholderEntity.placeholderType) {
                cell = new ListViewCell<PlaceholderEntity>(null) {
                    public void bind() {
                        this.setText(R.id.title, entity.title);
                    }

                    public void onClick() {
                    }
                };
            } else {
                // Other rows get a cell from the subclass, chosen by the entity's runtime class.
                cell = this.createCell(this.getEntity(position).getClass());
            }
        }

        // The count of real items is recomputed over the whole list on every bind.
        this.setItemCount(cell);

        view.setTag(cell);
        cell.bind(this.getEntity(position), view, position);
        return view;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListViewCell cell = (ListViewCell) view.getTag();
        if (cell != null) {
            cell.onClick();
        }
    }

    public void clear() {
        if (this.items != null) {
            this.items.clear();
        }
        this.notifyDataSetChanged();
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ListViewCell cell = (ListViewCell) view.getTag();
        if (cell != null) {
            cell.onLongClick();
        }
        // Always reports the long press as handled, even when the view has no cell.
        return true;
    }

    /**
     * Counts items that are neither placeholder nor load-more; for [A, B, LoadMore] the cell
     * receives 2.
     */
    protected void setItemCount(ListViewCell cell) {
        int count = 0;
        int index = 0;
        while (index < this.items.size()) {
            int entityType = this.items.get(index).getEntityType();
            if (entityType == PlaceholderEntity.placeholderType || entityType == LoadMoreEntity.loadMoreType) {
                ++index;
                continue;
            }
            ++count;
            ++index;
        }
        cell.setItemCount(count);
    }

    public boolean replaceEntity(int pos, Entity entity) {
        // Returns false and changes nothing when items or entity is null or pos is past the end.
        if (this.items != null && entity != null && this.items.size() > pos) {
            this.items.remove(pos);
            this.items.add(pos, entity);
            this.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public String getEmptyHint() {
        return "";
    }

    private class TypeLayout {
        public int entityType;
        public int layoutRes;

        public TypeLayout(int entityType, int layoutRes) {
            this.entityType = entityType;
            this.layoutRes = layoutRes;
        }
    }


    public class ViewTypes {
        List<EntityListAdapter<T>.TypeLayout> types = new ArrayList<>(5);

        public void addType(int dataType, int layoutRes) {
            this.types.add(new TypeLayout(dataType, layoutRes));
        }

        /**
         * Converts a class to its type id with Entity.getEntityType, the same way the marker
         * classes derive theirs.
         */
        public void addType(Class elementType, int layoutRes) {
            this.addType(Entity.getEntityType(elementType), layoutRes);
        }

        public int getLayout(int position) {
            return this.types.get(position).layoutRes;
        }

        /**
         * Takes a list position, not a table index: it looks up that row's entity type, finds its
         * slot and returns the layout resource.
         */
        public int getViewType(int position) {
            return this.getLayout(this.indexOfType(EntityListAdapter.this.getEntity(position).getEntityType()));
        }

        /**
         * Linear scan. A type that was never registered falls back to 0, which after
         * ensureViewTypes is the load-more slot, so such rows get the load-more layout.
         */
        public int indexOfType(int type) {
            for (int index = 0; index < this.types.size(); index++) {
                if (type == this.types.get(index).entityType) {
                    return index;
                }
            }
            return 0;
        }
    }
}
