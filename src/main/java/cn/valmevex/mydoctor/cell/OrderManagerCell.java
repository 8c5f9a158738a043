/*
 * Binds one order row in a list: the commodity thumbnail, commodity and item names, expiry and
 * creation dates, and a status button. bindView reads the order held in entity and sets the
 * button's look from its status string. The button's click runs onClickCancel, which sends an
 * update request for the order. A non-empty reply marks the order "cancel" locally and calls
 * bindView again. onItemClick opens the commodity detail screen for the order's commodity.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.commodity.CommodityDetailActivity;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGOrders;
import cn.valmevex.mydoctor.utils.DateUtils;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

/**
 * 我的订单cell
 */
public class OrderManagerCell extends ListViewCell<YGOrders> {

    /**
     * Cached pixel sizes for the thumbnail. They stay zero until the first loadImage call fills
     * them.
     */
    private int imageWidth;
    private int imageHeight;

    public OrderManagerCell(Context context) {
        super(context);
    }

    @Override
    public void bindView() {
        // Both the commodity and its item are dereferenced below, so the cell clears its views
        // and returns if either is null.
        if (entity.commodityItem == null ||entity.commodity == null) {
            ((ImageView) findView(R.id.iv_order_avatar)).setImageDrawable(null);
            setText(R.id.tv_title, "");
            setText(R.id.tv_type, "");
            setText(R.id.tv_expire_date, "");
            setText(R.id.tv_apply_date, "");
            // bindView runs again after a cancel, so every view is reset here and nothing from an
            // earlier bind stays.
            TextView tv_cancel = (TextView) findView(R.id.tv_cancel);
            tv_cancel.setVisibility(View.GONE);
            tv_cancel.setEnabled(false);
            return;
        }
        // 头像
        loadImage(entity.commodity.imgSmall, (ImageView) findView(R.id.iv_order_avatar));
        // 名称
        if (!StringUtils2.isNullOrEmpty(entity.commodity.name)) {
            setText(R.id.tv_title, entity.commodity.name);
        } else {
            setText(R.id.tv_title, "");
        }

        // 类型
        if (!StringUtils2.isNullOrEmpty(entity.commodityItem.name)) {
            setText(R.id.tv_type, entity.commodityItem.name);
        } else {
            setText(R.id.tv_type, "");
        }


        // 到期日期
        if (entity.commodity.expires != null) {
            // The expiry text comes from a resource pattern filled with the date from
            // DateUtils.formatDate. A null date gives an empty label.
            setText(R.id.tv_expire_date, String.format(
                    context.getString(R.string.order_manager_expires),
                    DateUtils.formatDate(entity.commodity.expires)));
        } else {
            setText(R.id.tv_expire_date, "");
        }

        // 申请发起日期
        if (entity.createdAt != null) {
            // The creation time uses an explicit year/month/day hours:minutes:seconds pattern
            // rather than the default used for the expiry.
            setText(R.id.tv_apply_date, String.format(
                    context.getString(R.string.order_manager_created_at),
                    DateUtils.formatDateWithPattern(entity.createdAt, "yyyy/MM/dd HH:mm:ss")));
        } else {
            setText(R.id.tv_apply_date, "");
        }


        // 按钮
        if (!StringUtils2.isNullOrEmpty(entity.status)) {
            TextView tv_cancel = (TextView) findView(R.id.tv_cancel);
            final OrderManagerCell cell = this;

            // The listener is attached on every bind that shows the button. It is attached
            // whatever the status, but only the enabled "submitted" state lets a click reach it.
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cell.onClickCancel(v);
                }
            });
            tv_cancel.setVisibility(View.VISIBLE);
            // Status mapping: "cancel" shows plain disabled text, "submitted" shows an enabled
            // styled button, and "completed" or any other value hides the button.
            if ("cancel".equals(entity.status)) {
                // A resource id of 0 removes the background, so a cancelled order shows flat text.
                tv_cancel.setBackgroundResource(0);
                tv_cancel.setTextColor(context.getResources().getColor(R.color.order_manager_cancel_bg));
                tv_cancel.setText(context.getString(R.string.add_order_cell_canceled));
                tv_cancel.setEnabled(false);
            } else if ("submitted".equals(entity.status)) {
                tv_cancel.setTextColor(context.getResources().getColor(R.color.order_manager_cancel));
                tv_cancel.setBackgroundResource(R.drawable.order_manager_cell_cancel_bg);
                tv_cancel.setText(context.getString(R.string.add_order_cell_submit));
                tv_cancel.setEnabled(true);
            } else if ("completed".equals(entity.status)) {
                tv_cancel.setVisibility(View.GONE);
                tv_cancel.setEnabled(false);
            } else{
                tv_cancel.setVisibility(View.GONE);
                tv_cancel.setEnabled(false);
            }
        } else {
            TextView tv_cancel = (TextView) findView(R.id.tv_cancel);
            tv_cancel.setVisibility(View.GONE);
            tv_cancel.setEnabled(false);
        }
    }

    @Override
    public void onItemClick() {
        // 跳转到服务详情页面
        if (entity.commodity == null) {
            return;
        }
        Intent intent = new Intent(context, CommodityDetailActivity.class);
        intent.putExtra("id", entity.commodity.id);
        startActivity(intent);
    }

    public void onClickCancel(View v) {
        // The loading indicator is turned on before the request. Neither handler below turns it
        // off directly.
        showLoading(true);
        final OrderManagerCell cell = this;
        // The path template and the order's id are passed separately to ApiUpdateRequest.
        new ApiUpdateRequest("/orders/:id", entity.id,
                new HttpResponseHandler<List<YGOrders>>() {
                    @Override
                    public void handleData(List<YGOrders> entities) {
                        // Only a non-null, non-empty reply counts as success. An empty list leaves
                        // the status unchanged and the button as it was.
                        if (entities != null && entities.size() > 0) {
                            // The status is set locally rather than read from the returned orders,
                            // then bindView redraws the row as cancelled.
                            cell.entity.status = "cancel";
                            cell.bindView();
                            cell.refresh();
                        }
                    }

                    @Override
                    public void onErrorResponse(HttpError error) {
                        // The base handler deals with the error first. refresh then runs without
                        // any change to the status.
                        super.onErrorResponse(error);
                        cell.refresh();
                    }
                });
    }

    private void loadImage(String imgUrl, ImageView imageView) {
        // Both sizes come from the same dimension resource, so the thumbnail box is square. The
        // float size is truncated to int once and reused.
        if (imageWidth <= 0) {
            imageWidth = (int) context.getResources().getDimension(R.dimen.normal_width_100);
        }
        if (imageHeight <= 0) {
            imageHeight = (int) context.getResources().getDimension(R.dimen.normal_width_100);
        }

        // 加载缩略图
        ImageLoader.INSTANCE.displayImage(imgUrl, imageView,
                3, imageWidth, imageHeight,
                1);
    }

}
