package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGCity;

import java.util.List;

/**
 * 选择城市-热门城市适配器
 */
public class HotCityAdapter extends BaseAdapter {

	private Context context;
	private List<YGCity> cities;
	private int layoutId;

	public HotCityAdapter(Context context, List<YGCity> cities) {
		this(context, cities, R.layout.i_hot_city);
	}

	/**
	 * The same list drawn with another row layout, which must hold R.id.tv_city_name.
	 */
	protected HotCityAdapter(Context context, List<YGCity> cities, int layoutId) {
		this.context = context;
		this.cities = cities;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return null != cities ? cities.size() : 0;
	}

	/**
	 * The city itself, which ChooseCityActivity selects on a tap.
	 */
	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(context, layoutId, null);
			vh = new CityViewHolder();
			vh.nameView = (TextView) convertView.findViewById(R.id.tv_city_name);
			convertView.setTag(vh);
		} else {
			vh = (CityViewHolder) convertView.getTag();
		}

		YGCity city = cities.get(position);
		vh.nameView.setText(city != null ? city.name : "");

		return convertView;
	}

	static class CityViewHolder {
		TextView nameView;
	}
}
