package cn.valmevex.mydoctor.fragment;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.WeClassListCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGWkt;

/**
 * The coming WeClass lessons (the notice tab), each with a countdown to its start.
 */
public class WeClassNoticeListFragment extends SimpleListFragment<YGWkt> {

    public WeClassNoticeListFragment() {
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true, "/wkt");
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        putParam("status", YGWkt.Status.COMING.toString());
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
