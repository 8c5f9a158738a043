/*
 * Binds a YGCommodity to a product row and routes taps on it. refreshData fills the image, name,
 * description and lowest price (split into integer and decimal parts). It shows a struck-through
 * original price only when that price differs from the lowest sale price, and registers the row
 * under the click action name "item". onClickItem handles a tap: it opens a browser page when the
 * commodity has a URL, and the commodity detail screen by id when it does not.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.commodity.CommodityDetailActivity;
import cn.valmevex.mydoctor.activity.web.BrowserActivity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGCommodity;

import com.valmevex.yuguolibrary.text.StringUtils2;

public class CommodityListCell extends ListViewCell<YGCommodity>
{
	public CommodityListCell(Context context)
	{
		super(context);
	}
	
	@Override
	public void refreshData()
	{
		setText(R.id.iv_commodity_small, data.imgSmall);
		setText(R.id.tv_commodity_name, data.name);
		setText(R.id.tv_commodity_name_desc, data.nameDesc);
		setText(R.id.tv_yg_price_integer,data.getMinYGPriceInteger());
		setText(R.id.tv_yg_price_decimal,data.getMinYGPriceDecimal());
		
		// The original price is hidden when it is negative or exactly equal to the minimum sale
		// price. For example, 99.0 against 99.0 hides it, while 129.0 against 99.0 shows it,
		// formatted through the c_commodity_price string.
		if(data.getMinPrice() < 0.0 || data.getMinYGPrice() == data.getMinPrice())
		{
			hideView(R.id.tv_price);
		}
		else
		{
			setText(R.id.tv_price, String.format(context.getResources().getString(R.string.c_commodity_price), data.getMinPriceFormat()));
			showView(R.id.tv_price);	
		}
		
		// setFlags replaces all of the paint's flags with strike-through alone, so anti-aliasing
		// is switched back on right after. This runs on every refresh, whether or not the view is
		// visible.
		TextView view = (TextView)findView(R.id.tv_price);
		view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		view.getPaint().setAntiAlias(true);
		
        // The promotion text is optional and is hidden when empty.
        if(!StringUtils2.isNullOrEmpty(data.yhDesc))
        {
            setText(R.id.tv_yh_desc, data.yhDesc);
            showView(R.id.tv_yh_desc);
        }
        else
        {
            hideView(R.id.tv_yh_desc);
        }
        

		setClickAction(R.id.ll_commodity_item, "item");
	}
	
	public void onClickItem(View view)
	{
        // There are three routes. A URL containing either of the two listed hosts opens the
        // browser with the URL only. Any other URL also passes a title and share extras. An empty
        // URL opens the detail screen with the commodity id.
        if(!StringUtils2.isNullOrEmpty(data.url))
        {
            if(data.url.contains("h5.youzan.com") || data.url.contains("h5.koudaitong.com"))
            {
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("url", data.url);
                openIntent(intent);
            }
            else
            {
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("url", data.url);
                if(!StringUtils2.isNullOrEmpty(data.name))
                {
                    intent.putExtra("title", data.name);	
                }
                //分享信息
                intent.putExtra("share", data.shareStatus);
                // When empty, the share title and content fall back to app string resources, and
                // the share picture falls back to the small product image.
                intent.putExtra("shareTitle", StringUtils2.isNullOrEmpty(data.shareTitle)?
                		context.getResources().getString(R.string.welfare_cell_share_default_title):data.shareTitle);
                intent.putExtra("shareContent", StringUtils2.isNullOrEmpty(data.shareContent)?
                		context.getResources().getString(R.string.welfare_cell_share_default_content):data.shareContent);
                intent.putExtra("share_pic",
                		StringUtils2.isNullOrEmpty(data.shareImg)?data.imgSmall:data.shareImg);
                context.startActivity(intent);
            }
        }
        else
        {
            Intent intent = new Intent(context, CommodityDetailActivity.class);
            intent.putExtra("id", data.id);
            openIntent(intent);
        }
	}
	
	@Override
	public void onSelect()
	{
		
	}
}
