package cn.valmevex.mydoctor.fragment;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.WeClassListCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGWkt;

/**
 * WeClass lessons on air or finished, newest first. A finished lesson opens its replay, the
 * others their detail screen (see WeClassListCell).
 */
public class WeClassListFragment extends SimpleListFragment<YGWkt> {

    public WeClassListFragment() {
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true, "/wkt");
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        putParam("status", YGWkt.Status.START + "," + YGWkt.Status.FINISH);
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        viewTypes.addType(YGWkt.class, R.layout.c_we_class_list);
    }

    @Override
    protected ListViewCell createCell(Class entityClass) {
        return new WeClassListCell(getActivity());
    }
}
