package cn.valmevex.mydoctor.adapter;

import android.content.Context;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGCity;

import java.util.List;

/**
 * 选择城市-全部城市适配器：与热门城市相同，行布局不同
 */
public class NormalCityAdapter extends HotCityAdapter {

	public NormalCityAdapter(Context context, List<YGCity> cities) {
		super(context, cities, R.layout.i_normal_city);
	}
}
