/*
 * Shows a YGDoctor as a search-result row, adding nothing of its own: recycling does nothing and
 * refresh only calls BaseDoctorListCell's refresh.
 */
package cn.valmevex.mydoctor.cell.search;

import android.content.Context;

import cn.valmevex.mydoctor.cell.BaseDoctorListCell;
import cn.valmevex.mydoctor.model.YGDoctor;

/**
 * @类描述：搜索结果-医生示图
 */
public class DoctorSearchingResultCell extends BaseDoctorListCell<YGDoctor> {

    public DoctorSearchingResultCell(Context context) {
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
