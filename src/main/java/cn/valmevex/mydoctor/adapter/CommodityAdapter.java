/*
 * Shows a list of commodities as rows, each with a rounded background, a name and a price, and
 * gives one chosen commodity a tinted style. Callers fill the rows with setItems and pick one with
 * setSelectedItem, and both refresh the list. getView then rebinds every visible row, choosing the
 * style by comparing each row's id with the chosen one's id. Row views are reused through a
 * ViewHolder kept in the view's tag, so each pass sets both the colours and the text for whichever
 * style applies.
 */
package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGCommodityItems;
import cn.valmevex.mydoctor.utils.NumberFormatUtils;
import cn.valmevex.mydoctor.utils.RoundImageHelper;

import java.util.ArrayList;
import java.util.List;

public class CommodityAdapter extends BaseAdapter {

    public Context context;
    List<YGCommodityItems> items = new ArrayList<>();
    /**
     * Compared by id rather than by reference, so a new object from a reloaded list still matches
     * its row; null means no row gets the selected style.
     */
    YGCommodityItems selectedItem; // 被选中的商品

    @Override
    public Object getItem(int position) {
        return itemAt(position);
    }
    private class ViewHolder {
        ImageView background; // 背景
        LinearLayout container;
        TextView nameView; // 商品名称
        TextView priceView; // 商品价格
    }

    public CommodityAdapter(Context context) {
        super();
        this.context = context;
    }


    /** 设置数据 */
    public void setItems(List<YGCommodityItems> goodsList) {
        // The list is kept by reference, not copied, so later changes to goodsList show on the
        // next refresh.
        items = goodsList;
        notifyDataSetChanged();// 更新
    }
    /** 商品数量 */
    @Override
    public int getCount() {
        return items.size();
    }

    /** 获取指定行数据 */
    public YGCommodityItems itemAt(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change meaning when the list is replaced.
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_commodity_items, null);
            holder = new ViewHolder();
            holder.background = (ImageView) view.findViewById(R.id.iv_commodity_item_bg);
            holder.container = (LinearLayout) view.findViewById(R.id.ll_commodity_item);
            holder.nameView = (TextView) view.findViewById(R.id.tv_commodity_item_name);
            holder.priceView = (TextView) view.findViewById(R.id.tv_commodity_item_price);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A final copy is needed because holder is assigned in two branches, and the anonymous
        // callbacks below can only capture a final or effectively final variable.
        final ViewHolder bgHolder = holder;

        final YGCommodityItems item = itemAt(position);

        if(selectedItem != null && item.id.equals(selectedItem.id)){
            // 选中样式
            int backgroundColor = context.getResources().getColor(R.color.tint_color);
            // The rounded bitmap arrives through a callback and is set on this same background
            // ImageView; the radius of 10 is passed unchanged to RoundImageHelper.
            RoundImageHelper.roundImage(holder.background, backgroundColor,10, new RoundImageHelper.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    bgHolder.background.setImageBitmap(bitmap);
                }
            });
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
            holder.priceView.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            // 默认样式
            int backgroundColor = context.getResources().getColor(R.color.bg_gray);
            RoundImageHelper.roundImage(holder.background, backgroundColor,10, new RoundImageHelper.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    bgHolder.background.setImageBitmap(bitmap);
                }
            });
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_normal_3));
            holder.priceView.setTextColor(context.getResources().getColor(R.color.a_commodity_detail_price));
        }
        holder.nameView.setText(item.name);
        // ygPrice is held in hundredths, so dividing as a double turns 1999 into 19.99; the
        // integer and decimal parts are formatted separately and joined after the currency sign.
        double price =(double)item.ygPrice/100;
        String priceStr = NumberFormatUtils.getIntegerPart(price);
        String decimal = NumberFormatUtils.getDecimalPart(price);
        holder.priceView.setText("￥"+priceStr+decimal);
        return view;
    }

    public void setSelectedItem(YGCommodityItems item){
        // Redraws all rows so the previously selected one goes back to the default style.
        this.selectedItem = item;
        notifyDataSetChanged();
    }
    public YGCommodityItems getSelectedItem() {
        return selectedItem;
    }
}
