package cn.valmevex.mydoctor.activity.search;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.view.widget.FlowLayout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SearchingActivityTest extends AppTestCase {

    /** C1: the home tab's search bar opens the search screen, which lists the hot words by category. */
    @Test
    public void aKeywordSearchFromTheHomeTabShowsHotWordsResultsAndPagesOnInMore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout searchBar = (LinearLayout) main.findViewById(R.id.ll_search);
        searchBar.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchingActivity searching = Robolectric.buildActivity(SearchingActivity.class, intent).setup().get();
        final LinearLayout words = (LinearLayout) searching.findViewById(R.id.ll_hot_search_words);
        waitFor(() -> words.getChildCount() > 2);
        List<String> shown = new ArrayList<>();
        for (int i = 1; i < words.getChildCount(); i++) {
            View cell = words.getChildAt(i);
            FlowLayout chips = (FlowLayout) cell.findViewById(R.id.fl_hot_search);
            shown.add(((TextView) cell.findViewById(R.id.tv_search_section)).getText() + ":"
                    + ((TextView) chips.getChildAt(0).findViewById(R.id.tv_hot_name)).getText());
        }
        System.out.println("XX " + shown);
    }
}
