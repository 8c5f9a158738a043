/*
 * Shows a YGHospital as a search-result row, adding nothing of its own: recycling does nothing and
 * refresh only calls BaseHospitalListCell's refresh.
 */
package cn.valmevex.mydoctor.cell.search;

import android.content.Context;

import cn.valmevex.mydoctor.cell.BaseHospitalListCell;
import cn.valmevex.mydoctor.model.YGHospital;

/**
 * @类描述：搜索结果-医院示图
 */
public class HospitalSearchingResultCell extends BaseHospitalListCell<YGHospital> {

    public HospitalSearchingResultCell(Context context) {
        super(context);
    }

    @Override
    public void onRecycle() {
    }

    @Override
    public void refresh() {
        super.refresh();
    }
}
