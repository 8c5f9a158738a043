/*
 * Backs a list of search suggestions, one text row per keyword. Each row is inflated once, and its
 * TextView is cached in a holder kept in the view's tag, so recycled rows skip the lookup.
 * setKeywords replaces the backing list and redraws, and getCount and getKeyword always read
 * whichever list is current.
 */
package cn.valmevex.mydoctor.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGSearchingKeyword;

import java.util.List;

public class KeywordAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<YGSearchingKeyword> keywords;

    public KeywordAdapter(Context context, List<YGSearchingKeyword> keywords) {
        this.context = context;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, so this yields the
        // system LayoutInflater.
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        this.keywords = keywords;
    }

    public int getCount() {
        // The list must be non-null, because neither the constructor nor setKeywords guards
        // against null.
        return this.keywords.size();
    }

    public Object getItem(int position) {
        return getKeyword(position);
    }

    public YGSearchingKeyword getKeyword(int position) {
        return this.keywords.get(position);
    }

    public long getItemId(int position) {
        // The id is only the position, so it does not follow a keyword when setKeywords reorders
        // the list.
        return position;
    }

    public View getView(int position, View convertView,
                        ViewGroup parent) {

        KeywordViewHolder holder = null;
        if (convertView == null) {
            // With a null root, the row layout's own layout_* attributes are not applied against
            // the list.
            convertView = inflater.inflate(R.layout.i_searching_suggest, null);
            holder = new KeywordViewHolder();
            holder.keywordText = (TextView) convertView.findViewById(R.id.tv_keyword);

            convertView.setTag(holder);
        } else {
            holder = (KeywordViewHolder) convertView.getTag();
        }

        YGSearchingKeyword keyword = getKeyword(position);
        // A null entry hides the text, so a recycled row never shows a previous keyword.
        if (null != keyword) {
            holder.keywordText.setVisibility(View.VISIBLE);
            holder.keywordText.setText(keyword.keyword);
        } else {
            holder.keywordText.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class KeywordViewHolder {
        public TextView keywordText;
    }

    public void setKeywords(List<YGSearchingKeyword> keywords) {
        // The list is kept by reference, so later edits by the caller only appear after another
        // notifyDataSetChanged.
        this.keywords = keywords;
        notifyDataSetChanged();
    }

}
