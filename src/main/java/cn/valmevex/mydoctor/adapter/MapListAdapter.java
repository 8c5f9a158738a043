/*
 * Lists up to two map entries taken once, at construction, from two MapAppUtils lookups. Each row
 * shows the entry's name, with a download suffix appended when the entry is marked as not
 * existing. A holder is kept as each row view's tag so that recycled rows skip the view lookup.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGMap;
import cn.valmevex.mydoctor.utils.MapAppUtils;

import java.util.ArrayList;
import java.util.List;

public class MapListAdapter extends BaseAdapter {

    private Context context;
    private List<YGMap> maps = new ArrayList<YGMap>();

    private int itemLayoutId;
    private int textViewId;

    public MapListAdapter(Context context, int itemLayoutId, int textViewId) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.textViewId = textViewId;
        // The list is filled only here, so the row count is fixed once the adapter is built.
        loadMaps();
    }

    private void loadMaps() {
        YGMap bdMap = MapAppUtils.getBaiduMapInfo(context);
        YGMap ghMap = MapAppUtils.getGaodeMapInfo(context);
        // A null lookup result is skipped, so the list holds zero, one or two entries, in lookup
        // order.
        if (bdMap != null) {
            maps.add(bdMap);
        }
        if (ghMap != null) {
            maps.add(ghMap);
        }
    }

    @Override
    public int getCount() {
        return maps.size();
    }

    @Override
    public Object getItem(int position) {
        return getMap(position);
    }

    public YGMap getMap(int position) {
        return maps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MapViewHolder mapViewHolder;
        if (view == null) {
            view = View.inflate(context, itemLayoutId, null);
            mapViewHolder = new MapViewHolder();
            mapViewHolder.nameView = (TextView) view.findViewById(textViewId);
            // The holder is stored on the view so that a recycled view, passed back in as a
            // non-null view, can reuse its TextView reference.
            view.setTag(mapViewHolder);
        } else {
            mapViewHolder = (MapViewHolder) view.getTag();
        }

        YGMap map = maps.get(position);
        // For example, an entry with exist true shows just its name, while one with exist false
        // shows its name followed by the map_name_download string.
        String mapName = maps.get(position).name + (map.exist ? "" : context.getResources().getString(R.string.map_name_download));
        mapViewHolder.nameView.setText(mapName);

        return view;
    }

    private class MapViewHolder {
        TextView nameView;
    }
}
