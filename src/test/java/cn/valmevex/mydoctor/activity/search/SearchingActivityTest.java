package cn.valmevex.mydoctor.activity.search;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.user.UserTestCase;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.view.widget.FlowLayout;

import static org.junit.Assert.assertEquals;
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
     * C1 from the home tab's search bar: the hot words by category; a keyword's hospitals, doctors
     * (two of each, as the screen asks) and departments; its doctors' "more" list, which asks for
     * the page after its last row.
     */
    @Test
    public void aKeywordSearchFromTheHomeTabShowsHotWordsResultsAndPagesOnInMore() throws Exception {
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
        input.setText("示例");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchingResultActivity result = Robolectric.buildActivity(SearchingResultActivity.class,
                shadowOf(searching).getNextStartedActivity()).setup().get();
        final LinearLayout rows = (LinearLayout) result.findViewById(R.id.ll_search_result);
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals(Arrays.asList("青岚示例综合医院", "松涛示例儿童医院"), texts(rows, R.id.tv_hospital_name));
        assertEquals(Arrays.asList("林示例", "周示例"), texts(rows, R.id.tv_doctor_name));
        assertEquals("内科", ((TextView) result.findViewById(R.id.tv_professional)).getText().toString());

        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.tv_info).performClick();
        SearchingResultMoreActivity more = Robolectric.buildActivity(SearchingResultMoreActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) more.findViewById(R.id.lv_data);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> server.state().lastRequest("/app.searching").header("X-Page-Cursor") != null
                && !list.getAdapter().isEmpty() && list.getAdapter().getItem(list.getAdapter().getCount() - 1) instanceof YGDoctor);
        // the doctors of the selected department (内科: 林 and 周), the page after them empty
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("/call/app.searching?keyword=%E7%A4%BA%E4%BE%8B&type=doctor&professional=pro-im",
                server.state().lastRequest("/app.searching").uri);
        assertEquals(((YGDoctor) list.getAdapter().getItem(1)).id, server.state().lastRequest("/app.searching").header("X-Page-Cursor"));
    }
}
