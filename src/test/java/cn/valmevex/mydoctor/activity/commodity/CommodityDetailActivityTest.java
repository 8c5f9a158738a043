package cn.valmevex.mydoctor.activity.commodity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;

import static org.junit.Assert.assertEquals;

/** J4 a medical package: its offers and items, and the prices of the item chosen (one yen sign each). */
public class CommodityDetailActivityTest extends AppTestCase {

    @Test
    public void choosingAnItemShowsItsPrice() throws Exception {
        CommodityDetailActivity detail = Robolectric.buildActivity(CommodityDetailActivity.class,
                new Intent(app, CommodityDetailActivity.class).putExtra("id", "commodity-1")).setup().get();
        final GridView items = (GridView) detail.findViewById(R.id.gv_commodity_item);
        waitFor(() -> items.getChildCount() == 2);
        assertEquals("会员价", ((TextView) detail.findViewById(R.id.tv_commodity_yh)).getText().toString());
        assertEquals("\uffe5399", ((TextView) detail.findViewById(R.id.tv_min_yg_price)).getText().toString());

        items.performItemClick(items.getChildAt(1), 1, 1);
        waitFor(() -> true);
        assertEquals("\uffe5459", ((TextView) detail.findViewById(R.id.tv_min_yg_price)).getText().toString());
        assertEquals("\uffe5699.00", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
        // one answer, one binding: a second one, arriving before any layout pass as answers from
        // this host do, removed the first offer badge unmeasured while its pre-draw listener stayed
        assertEquals(1, server.state().requests().stream().filter(r -> "/commodity/commodity-1".equals(r.path)).count());
    }
}
