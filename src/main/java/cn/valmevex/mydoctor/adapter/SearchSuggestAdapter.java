package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import cn.valmevex.mydoctor.R;

import java.util.List;

/**
 * The words suggested while a keyword is typed, one a row.
 */
public class SearchSuggestAdapter extends ArrayAdapter<String> {

    public SearchSuggestAdapter(Context context, List<String> words) {
        super(context, R.layout.i_searching_suggest, R.id.tv_keyword, words);
    }
}
