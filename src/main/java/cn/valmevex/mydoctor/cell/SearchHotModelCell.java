/*
 * Shows one group of hot search queries as a flow of chips. bindView clears a FlowLayout and
 * inflates one chip per entry of hotList. It titles the group with the first entry's modelName,
 * and each chip is given a HotQueryClickListener holding this cell and the chip's TextView.
 * setListener stores a SearchTagClickListener in a package-visible field.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGSearchHotManager;
import cn.valmevex.mydoctor.view.widget.FlowLayout;

import java.util.HashMap;

public class SearchHotModelCell extends ListViewCell<YGSearchHotManager>{
    SearchTagClickListener listener;
    HashMap<String, String> eventParams = new HashMap<String, String>();



    public SearchHotModelCell(Context context) {
        super(context);
    }

    @Override
    public void onItemClick() {

    }

    @Override
    public void bindView() {
        bindHotList();
    }

    private void bindHotList() {
        FlowLayout hotFlowLayout = (FlowLayout)findView(R.id.search_hot_flow_layout);
        TextView hotTitleView = (TextView)findView(R.id.cell_hot_search_title);
        // With no hot queries, the title is blanked and chips from an earlier bind are removed.
        if (this.data.hotList == null || this.data.hotList.size() == 0) {
            hotTitleView.setText("");
            hotFlowLayout.removeAllViews();
            return;
        }
        hotFlowLayout.removeAllViews();
        // The spacing value 10 is passed as-is, with no dp conversion.
        hotFlowLayout.setHorizontalSpacing(10);
        int size = this.data.hotList.size();
        for (int i = 0; i < size; i++) {
            // Only the first entry's modelName is used as the title.
            if (i==0) {
                hotTitleView.setText(this.data.hotList.get(i).modelName);
            }
            View hotView = View.inflate(hostContext, R.layout.item_search_hot_word, null) ;
            TextView hotTextView = (TextView)hotView.findViewById(R.id.hot_List)  ;
            hotTextView.setText(this.data.hotList.get(i).query);
            // Each chip gets its own listener, which holds this cell and the chip's TextView.
            hotTextView.setOnClickListener(new HotQueryClickListener(this, hotTextView));
            hotFlowLayout.addView(hotView);
        }
    }

    public void setListener(SearchTagClickListener listener) {
        this.listener = listener;
    }
}
