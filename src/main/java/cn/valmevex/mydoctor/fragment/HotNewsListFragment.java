/*
 * Lists news items from the /news path, either for one category or for the hot set. onCreate picks
 * the request filter from the arguments. A non-empty "id" becomes the "category" parameter, and
 * the "hot" flag adds hot=1 only when that id is absent or empty. With neither, no filter is sent.
 */
package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.HotNewsCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGNews;

import com.valmevex.yuguolibrary.text.StringUtils2;

public class HotNewsListFragment extends SimpleListFragment<YGNews> {

    private String categoryId;

    public HotNewsListFragment() {
        super(R.layout.f_insure_list, R.id.srl_lv_parent, R.id.lv_data, true, "/news");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments must be set before onCreate, because the bundle is used here without a
        // null check.
        categoryId = bundle.getString("id");
        boolean isHotNews = bundle.getBoolean("hot");
        if(!StringUtils2.isNullOrEmpty(categoryId)) {
            putParam("category", categoryId);
        } else if(isHotNews) {
            putParam("hot", String.valueOf(1));
        }
    }

    @Override
    protected void viewDidLoad() {
        super.viewDidLoad();
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes types) {
        types.addType(YGNews.class, R.layout.c_news);
    }

    @Override
    protected ListViewCell createCell(Class viewType) {
        // The second argument is true exactly when no category id was given.
        return new HotNewsCell(getActivity(), StringUtils2.isNullOrEmpty(categoryId), false);
    }
}
