package cn.valmevex.mydoctor.activity.search;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.dao.SearchHistoryManager;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.search.SearchHistoryWord;
import cn.valmevex.mydoctor.view.widget.FlowLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchingActivityTest extends UserTestCase {

    /** The non-empty texts of the views with that id in the rows. */
    private static List<String> texts(LinearLayout rows, int id) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View view = rows.getChildAt(i).findViewById(id);
            if (view != null && ((TextView) view).getText().length() > 0) {
                shown.add(((TextView) view).getText().toString());
            }
        }
        return shown;
    }

    /**
     * C1 from the home tab's search bar: the hot words by category; a keyword's hospitals and
     * doctors, one under another, under the department the answer is for (内科: 青岚 and 松涛, two
     * of its three doctors, then 'more'), each header counting all its rows; the keyword searched,
     * not the one typed on the way, then shows under 热门搜索.
     */
    @Test
    public void aKeywordSearchFromTheHomeTabShowsHotWordsAndResultsOfItsDepartment() throws Exception {
        chooseCity("@VBwzZ");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.ll_search)).getChildAt(0).performClick();
        SearchingActivity searching = Robolectric.buildActivity(SearchingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final LinearLayout words = (LinearLayout) searching.findViewById(R.id.ll_hot_search_words);
        waitFor(() -> words.getChildCount() == 3);
        for (int i = 1; i < 3; i++) {
            FlowLayout chips = (FlowLayout) words.getChildAt(i).findViewById(R.id.fl_hot_search);
            assertEquals(i == 1 ? "热门医院" : "热门科室", ((TextView) words.getChildAt(i).findViewById(R.id.tv_search_section)).getText());
            assertEquals(i == 1 ? "青岚示例医院" : "内科", ((TextView) chips.getChildAt(0).findViewById(R.id.tv_hot_name)).getText());
        }

        EditText input = navigationBar(searching).getSearchEdit();
        input.setText("周示");
        waitFor(() -> server.state().lastRequest("/searching/keywords") != null);
        input.setText("示例");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchingResultActivity result = Robolectric.buildActivity(SearchingResultActivity.class,
                shadowOf(searching).getNextStartedActivity()).setup().visible().get();
        final LinearLayout rows = (LinearLayout) result.findViewById(R.id.ll_search_result);
        waitFor(() -> rows.getChildCount() > 0 && rows.getWidth() > 0);
        assertEquals(Arrays.asList("青岚示例综合医院", "松涛示例儿童医院"), texts(rows, R.id.tv_hospital_name));
        assertEquals(Arrays.asList("林示例", "周示例"), texts(rows, R.id.tv_doctor_name));
        assertEquals("内科", ((TextView) result.findViewById(R.id.tv_professional)).getText().toString());
        // the headers, and 'more' under the doctors
        assertEquals(Arrays.asList("内科（相关医院）", "内科（相关医生）", "查看更多相关医生"), texts(rows, R.id.tv_info));
        assertEquals(Arrays.asList("共2家相关医院", "共3位相关医生"), texts(rows, R.id.tv_count_info));
        // each row full width under the one before, on a page that scrolls
        for (int i = 1; i < rows.getChildCount(); i++) {
            assertEquals(rows.getWidth(), rows.getChildAt(i).getWidth());
            assertTrue(rows.getChildAt(i).getTop() >= rows.getChildAt(i - 1).getBottom());
        }
        assertTrue(rows.getParent().getParent() instanceof ScrollView);
        // 'more' lists the three the header counts, the second page paged in
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.tv_info).performClick();
        SearchingResultMoreActivity more = Robolectric.buildActivity(SearchingResultMoreActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) more.findViewById(R.id.lv_data);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getAdapter().getItem(2) instanceof YGDoctor);
        assertTrue(server.state().lastRequest("/app.searching").uri.contains("professional=pro-im"));

        SearchingActivity again = Robolectric.buildActivity(SearchingActivity.class).setup().get();
        final LinearLayout hot = (LinearLayout) again.findViewById(R.id.ll_hot_search_words);
        waitFor(() -> hot.getChildCount() == 4);
        assertEquals("热门搜索", ((TextView) hot.getChildAt(1).findViewById(R.id.tv_search_section)).getText());
        FlowLayout searched = (FlowLayout) hot.getChildAt(1).findViewById(R.id.fl_hot_search);
        assertEquals(1, searched.getChildCount());
        assertEquals("示例", ((TextView) searched.getChildAt(0).findViewById(R.id.tv_hot_name)).getText());
    }

    /** A stored word with no search date is listed after the dated ones, not a crash. */
    @Test
    public void aStoredWordWithNoSearchDateIsListedAfterTheDatedOnes() throws Exception {
        SearchHistoryManager.saveSearchHistory(Arrays.asList(
                new SearchHistoryWord("w1", "内科", new Date()), new SearchHistoryWord("w2", "儿科", null)));
        SearchingActivity searching = Robolectric.buildActivity(SearchingActivity.class).setup().get();
        final FlowLayout searched = (FlowLayout) searching.findViewById(R.id.fl_search_history_words);
        waitFor(() -> searched.getChildCount() == 2);
        assertEquals(View.VISIBLE, searching.findViewById(R.id.ll_history).getVisibility());
        assertEquals("内科", ((TextView) searched.getChildAt(0).findViewById(R.id.tv_hot_name)).getText());
        assertEquals("儿科", ((TextView) searched.getChildAt(1).findViewById(R.id.tv_hot_name)).getText());
    }
}
