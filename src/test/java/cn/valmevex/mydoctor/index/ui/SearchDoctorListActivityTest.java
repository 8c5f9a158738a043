package cn.valmevex.mydoctor.index.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.orders.entity.Doctor;

import static org.junit.Assert.assertEquals;

/** The doctors a search found, listed with the search's next pages on pull-up. */
public class SearchDoctorListActivityTest extends AppTestCase {

    @Test
    public void pullingUpRequestsTheNextPageAfterTheLastDoctorAndStopsTheSpinner() throws Exception {
        ArrayList<Doctor> doctors = new Gson().fromJson(
                "[{\"_type\":\"Doctor\",\"id\":\"d1\",\"name\":\"张一\",\"totalStar\":\"4\",\"professional\":{\"name\":\"内科\"}},"
                        + "{\"_type\":\"Doctor\",\"id\":\"d2\",\"name\":\"张二\",\"totalStar\":\"5\",\"professional\":{\"name\":\"外科\"}}]",
                new TypeToken<ArrayList<Doctor>>() {
                }.getType());
        Intent intent = new Intent(app, SearchDoctorListActivity.class);
        intent.putParcelableArrayListExtra("doclist", doctors);
        intent.putExtra("keyword", "张");
        SearchDoctorListActivity list = Robolectric.buildActivity(SearchDoctorListActivity.class, intent).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.ptrListview);

        // the list is scrolled to its end
        ListView rows = pull.getRefreshableView();
        for (int i = 0; i < 10; i++) {
            rows.scrollListBy(300);
        }
        // there the finger drags the list's end up by 1000 pixels and lets go
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 350; y >= -600; y -= 50) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, -600, 0));
        waitFor(() -> server.state().lastRequest("/search") != null && !pull.isRefreshing());
        assertEquals("d2", server.state().lastRequest("/search").headers.get("X-Page-Cursor"));
    }
}
