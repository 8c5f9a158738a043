package cn.valmevex.mydoctor.activity.insurance;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** G2: the product detail shows the product, its plans with their price, a count and its tabs. */
public class InsuranceSaleDetailActivityTest extends AppTestCase {

    @Test
    public void aPlanIsPickedAndCountedUnderTheProductsTabs() throws Exception {
        InsuranceSaleDetailActivity detail = Robolectric.buildActivity(InsuranceSaleDetailActivity.class,
                new Intent(app, InsuranceSaleDetailActivity.class).putExtra("id", "insitem-care")).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.tv_title);
        waitFor(() -> "青禾示例少儿医疗险".equals(title.getText().toString()));

        ViewGroup plans = (ViewGroup) detail.findViewById(R.id.fl_plan);
        assertEquals(2, plans.getChildCount());
        plans.getChildAt(0).findViewById(R.id.tv_title).performClick();
        assertTrue(((TextView) detail.findViewById(R.id.tv_price_integer)).getText().toString().startsWith("\uffe5"));
        detail.findViewById(R.id.tv_count_plus).performClick();
        assertEquals("2", ((TextView) detail.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(detail.getString(R.string.a_insurance_sale_detail_now_insurance),
                ((TextView) detail.findViewById(R.id.tv_confirm)).getText().toString());
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.vp_data)).getAdapter().getCount());
    }
}
