package cn.valmevex.mydoctor.activity.search;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1: a keyword's results list hospitals and doctors under their counts; "more" opens the full list. */
public class SearchingResultActivityTest extends AppTestCase {

    private static List<TextView> texts(LinearLayout container, int id) {
        List<TextView> found = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i).findViewById(id);
            if (view != null) {
                found.add((TextView) view);
            }
        }
        return found;
    }

    @Test
    public void resultsShowTheirCountsAndMoreDoctorsOpenTheFullList() throws Exception {
        chooseCity("@VBwzZ");

        Intent intent = new Intent(app, SearchingResultActivity.class)
                .putExtras(SearchingResultActivity.buildKeywordBundle("示例"));
        SearchingResultActivity results = Robolectric.buildActivity(SearchingResultActivity.class, intent).setup().get();
        LinearLayout container = (LinearLayout) results.findViewById(R.id.ll_search_result);
        waitFor(() -> container.getChildCount() > 0);

        List<TextView> counts = texts(container, R.id.tv_count_info);
        assertEquals("共2家相关医院", counts.get(0).getText().toString());
        assertEquals("共3位相关医生", counts.get(1).getText().toString());

        // two hospitals have no "more" row; three doctors do
        TextView more = (TextView) container.getChildAt(container.getChildCount() - 1).findViewById(R.id.tv_info);
        assertEquals("查看更多相关医生", more.getText().toString());
        more.performClick();
        Intent next = shadowOf(results).getNextStartedActivity();
        SearchingResultMoreActivity all = Robolectric.buildActivity(SearchingResultMoreActivity.class, next).setup().get();
        assertEquals("示例", ((TextView) all.findViewById(R.id.title_lbl)).getText().toString());
        waitFor(() -> server.state().lastRequest("/app.searching") != null
                && server.state().lastRequest("/app.searching").uri.contains("type=doctor"));
    }
}
