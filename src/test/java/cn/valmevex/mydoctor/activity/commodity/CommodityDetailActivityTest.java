package cn.valmevex.mydoctor.activity.commodity;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;

import static org.junit.Assert.assertEquals;

/** J4: a medical package shows its original price with one yen sign. */
public class CommodityDetailActivityTest extends AppTestCase {

    @Test
    public void theOriginalPriceCarriesOneYenSign() throws Exception {
        CommodityDetailActivity detail = Robolectric.buildActivity(CommodityDetailActivity.class,
                new Intent(app, CommodityDetailActivity.class).putExtra("id", "commodity-2")).setup().get();
        TextView price = (TextView) detail.findViewById(R.id.tv_price);
        waitFor(() -> price.getText().length() > 0);
        assertEquals("\uffe5199.00", price.getText().toString());
    }
}
