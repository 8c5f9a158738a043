/*
 * Shows a city's name in a list row; the constructor passes a null context to ListViewCell.
 */
package cn.valmevex.mydoctor.cell;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGCity;

/**
 * 选择城市列表项目
 *
 */
public class ChooseCityListCell extends ListViewCell<YGCity> {

    @Override
    public void refreshData() {
        setText(R.id.tv_city_name, data.name);
    }

    @Override
    public void onRecycle() {

    }

    protected ChooseCityListCell() {
        super(null);
    }
}
