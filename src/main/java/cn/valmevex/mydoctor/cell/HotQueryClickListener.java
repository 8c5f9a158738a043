package cn.valmevex.mydoctor.cell;

import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * A tap on one hot word of a SearchHotModelCell: logged as a hot search, then handed to the cell's
 * listener, if any.
 */
class HotQueryClickListener implements View.OnClickListener {
    private final SearchHotModelCell cell;
    private final TextView wordView;

    HotQueryClickListener(SearchHotModelCell cell, TextView wordView) {
        this.cell = cell;
        this.wordView = wordView;
    }

    @Override
    public void onClick(View v) {
        String keyword = wordView.getText().toString();
        cell.eventParams.clear();
        cell.eventParams.put("name", keyword);
        MobclickAgent.onEvent(v.getContext(), "Hot_Search", cell.eventParams);
        StatService.onEvent(v.getContext(), "Search", "点击热门");
        if (cell.listener != null) {
            cell.listener.onSearchTagClick(wordView, keyword);
        }
    }
}
