/*
 * The "see more" row at the end of a search-result section. updateData2 stores the keyword, the
 * result type and the coordinates. bindView words the row by type and binds its click layout.
 * onClickMore logs a per-type category count and opens SearchResultMoreActivity with the same four
 * values. updateData2 must run before bindView and any click, because both read the fields it
 * sets. With an unknown or unset type the label is left untouched and no event is logged, but the
 * activity still starts.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.SearchResultMoreActivity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGSearchMore;
import cn.valmevex.mydoctor.utils.LogUtils;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SearchMoreCell  extends ListViewCell<YGSearchMore>{
    private String keyword;
    private String type;
    private double latitude;
    private double longitude;
    private HashMap<String, String> eventParams = new HashMap<String, String>();
    private Context context;

    public SearchMoreCell(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Separate from the inherited data binding. The type is matched against "hospital", "doctor"
     * and "professional".
     */
    public void updateData2(String keyword, String type, double latitude, double longitude){
        this.keyword = keyword;
        LogUtils.debug("MoreCell updateData() Keyword", this.keyword);
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onItemClick() {

    }

    @Override
    public void bindView() {
        // For example, type "doctor" fills search_more_format with the search_more_doctor string.
        if ("hospital".equals(this.type)) {
            setText(R.id.tv_search_more, String.format(context.getString(R.string.search_more_format), context.getString(R.string.search_more_hospital)));
        } else if ("doctor".equals(this.type)) {
            setText(R.id.tv_search_more, String.format(context.getString(R.string.search_more_format), context.getString(R.string.search_more_doctor)));
        } else if ("professional".equals(this.type)) {
            setText(R.id.tv_search_more, String.format(context.getString(R.string.search_more_format), context.getString(R.string.search_more_professional)));
        }
        // The click layout is bound through the base class under the key "more".
        bindClick(R.id.search_more_click_layout, "more");
    }

    /**
     * The three branches differ only in the category label. Each one clears the map first, so only
     * the "type" key is sent.
     */
    public void onClickMore(View view) {
        if ("hospital".equals(this.type)) {
            eventParams.clear();
            eventParams.put("type", "医院");
            MobclickAgent.onEventValue(context, "Search_Class_Count", this.eventParams, 1);
            StatService.onEvent(context, "Search_Class_Count", "医院");
        } else if ("doctor".equals(this.type)) {
            eventParams.clear();
            eventParams.put("type", "医生");
            MobclickAgent.onEventValue(context, "Search_Class_Count", this.eventParams, 1);
            StatService.onEvent(context, "Search_Class_Count", "医生");
        } else if ("professional".equals(this.type)) {
            eventParams.clear();
            eventParams.put("type", "科室");
            MobclickAgent.onEventValue(context, "Search_Class_Count", this.eventParams, 1);
            StatService.onEvent(context, "Search_Class_Count", "科室");
        }
        Intent i = new Intent(context, SearchResultMoreActivity.class);
        i.putExtra("type", this.type);
        i.putExtra("keyword", this.keyword);
        // If updateData2 never ran, these doubles keep Java's field default of 0.0 and are passed
        // on unchanged.
        i.putExtra("latitude", this.latitude);
        i.putExtra("longitude", this.longitude);
        // Started on the stored context directly rather than through the inherited startActivity
        // helper used by other cells.
        this.context.startActivity(i);
    }
}
