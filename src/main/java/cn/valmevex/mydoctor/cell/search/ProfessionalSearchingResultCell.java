/*
 * Shows a YGProfessional as a search-result row by writing the entity's name into
 * tv_professional_name and registering that view for clicks under the key "name".
 */
package cn.valmevex.mydoctor.cell.search;

import android.content.Context;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGProfessional;

/**
 * @类描述：搜索结果-专业示图
 */
public class ProfessionalSearchingResultCell extends ListViewCell<YGProfessional>{
    public ProfessionalSearchingResultCell(Context context) {
        super(context);
    }

    @Override
    public void onRecycle() {

    }

    @Override
    public void refresh() {
        // Reads entity directly, so the cell must have its YGProfessional set before refresh runs.
        setText2(R.id.tv_professional_name, entity.name);
        bindClick(R.id.tv_professional_name,
                "name");
    }
}
