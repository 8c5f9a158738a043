package cn.valmevex.mydoctor.activity.search;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGDoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1: a keyword's results list hospitals and doctors under their counts; "more" opens the full list. */
public class SearchingResultActivityTest extends AppTestCase {

    private static List<String> texts(LinearLayout container, int id) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i).findViewById(id);
            if (view != null) {
                found.add(((TextView) view).getText().toString());
            }
        }
        return found;
    }

    private SearchingResultActivity search(String keyword) {
        Intent intent = new Intent(app, SearchingResultActivity.class)
                .putExtras(SearchingResultActivity.buildKeywordBundle(keyword));
        return Robolectric.buildActivity(SearchingResultActivity.class, intent).setup().get();
    }

    /** A keyword of no department: two of its four doctors, then 'more', which lists the four and pages on. */
    @Test
    public void resultsShowTheirCountsAndMoreDoctorsOpenTheFullList() throws Exception {
        chooseCity("@VBwzZ");
        SearchingResultActivity results = search("医师");
        LinearLayout container = (LinearLayout) results.findViewById(R.id.ll_search_result);
        waitFor(() -> container.getChildCount() > 0);

        assertEquals(Arrays.asList("共4位相关医生"), texts(container, R.id.tv_count_info));
        assertEquals(Arrays.asList("林示例", "周示例"), texts(container, R.id.tv_doctor_name));
        assertEquals(View.GONE, results.findViewById(R.id.rl_professional).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.rl_search_empty).getVisibility());
        TextView more = (TextView) container.getChildAt(container.getChildCount() - 1).findViewById(R.id.tv_info);
        assertEquals("查看更多相关医生", more.getText().toString());
        more.performClick();
        Intent next = shadowOf(results).getNextStartedActivity();
        SearchingResultMoreActivity all = Robolectric.buildActivity(SearchingResultMoreActivity.class, next).setup().get();
        assertEquals("医师", ((TextView) all.findViewById(R.id.title_lbl)).getText().toString());
        final ListView list = (ListView) all.findViewById(R.id.lv_data);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> server.state().lastRequest("/app.searching").header("X-Page-Cursor") != null
                && list.getAdapter().getItem(list.getAdapter().getCount() - 1) instanceof YGDoctor);
        // the four the header counts, the page after them empty
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("/call/app.searching?keyword=%E5%8C%BB%E5%B8%88&type=doctor",
                server.state().lastRequest("/app.searching").uri);
        assertEquals(((YGDoctor) list.getAdapter().getItem(3)).id, server.state().lastRequest("/app.searching").header("X-Page-Cursor"));
    }

    /** A keyword that matches nothing shows the empty state's words in place of the rows. */
    @Test
    public void aKeywordThatMatchesNothingShowsTheEmptyState() throws Exception {
        chooseCity("@VBwzZ");
        SearchingResultActivity results = search("无此示例词");
        View empty = results.findViewById(R.id.rl_search_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.findViewById(R.id.ll_search_result).getVisibility());
        assertEquals("没有找到相关结果", ((TextView) empty.findViewById(R.id.search_none)).getText().toString());
        assertEquals("换个关键词试试吧", ((TextView) empty.findViewById(R.id.go_to_tv)).getText().toString());
    }

    /** A keyword with departments, then one whose answer has none: the department bar hides with its name. */
    @Test
    public void theDepartmentBarHidesWithItsNameWhenAnAnswerHasNoDepartments() throws Exception {
        chooseCity("@VBwzZ");
        ActivityController<SearchingResultActivity> controller = Robolectric.buildActivity(SearchingResultActivity.class,
                new Intent(app, SearchingResultActivity.class).putExtras(SearchingResultActivity.buildKeywordBundle("示例"))).setup();
        final TextView name = (TextView) controller.get().findViewById(R.id.tv_professional);
        waitFor(() -> "内科".equals(name.getText().toString()));
        assertTrue(name.isShown());
        controller.newIntent(new Intent(app, SearchingResultActivity.class).putExtras(SearchingResultActivity.buildKeywordBundle("医师")));
        LinearLayout container = (LinearLayout) controller.get().findViewById(R.id.ll_search_result);
        waitFor(() -> texts(container, R.id.tv_count_info).equals(Arrays.asList("共4位相关医生")));
        assertFalse(name.isShown());
    }
}
