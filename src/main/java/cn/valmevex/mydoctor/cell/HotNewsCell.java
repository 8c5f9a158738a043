/*
 * Binds a news item row: title, summary, a view count with a localized prefix, a banner thumbnail
 * and an optional hot label. Tapping the row optionally logs analytics, opens the news screen with
 * the item id, and issues a request to the item's page-view endpoint.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.web.NewsActivity;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGNews;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.ImageLoader;

import java.util.HashMap;

/**
 * 热门资讯单元
 */
public class HotNewsCell extends ListViewCell<YGNews> {

    private HashMap<String, String> eventParams = new HashMap<String, String>();

    /**
     * Set per instance, so lists that reuse this cell can turn the Home analytics events on or
     * off.
     */
    private boolean statEnabled;
    private int imageWidth;
    private int imageHeight;
    private boolean showHotIndicator;

    /**
     * @param context
     * @param showHotIndicator 为true时不显示热门标签
     * @param statEnabled      是否需要统计
     */
    public HotNewsCell(Context context, boolean showHotIndicator, boolean statEnabled) {
        super(context);
        this.showHotIndicator = showHotIndicator;
        this.statEnabled = statEnabled;
    }

    @Override
    public void bindView() {
        ImageView imageLeft = (ImageView) findView(R.id.iv_news_avatar);
        setText(R.id.tv_news_title, dataModel.title);
        setText(R.id.tv_news_content, dataModel.content);
        // The count is appended straight after the string resource, e.g. a prefix "Views: " and pv
        // 12 give "Views: 12".
        setText(R.id.tv_news_pv, context.getResources().getString(R.string.news_pv) + dataModel.pv);
        loadImage(dataModel.banner, imageLeft, R.drawable.default_news_avatar);

        // 设置Hot标签
        if (!showHotIndicator && dataModel.hot) {
            showView(R.id.tv_hot_indicator);
        } else {
            hideView(R.id.tv_hot_indicator);
        }

        setClickAction(R.id.c_news_ll, "Detail");
    }

    public void onClickDetail(View v) {
        // Only the analytics calls depend on the flag; navigation and the page-view request always
        // happen.
        if (statEnabled) {
            eventParams.clear();
            eventParams.put("Home", "点击资讯");
            MobclickAgent.onEvent(context, "Home", eventParams);
            StatService.onEvent(context, "Home", "点击资讯");
        }
        Intent intent = new Intent(context, NewsActivity.class);
        intent.putExtra("id", dataModel.id);
        context.startActivity(intent);

        // 每点击一次访问量加1
        new ApiRequest3("/news/:id/pv".replace(":id", dataModel.id), new HttpResponseHandler() {
            @Override
            public void handleData(Object entry) {
            }
        });
    }

    /**
     * errorRes is passed on to the loader along with the target size.
     */
    private void loadImage(String uri, ImageView imageView, int errorRes) {

        // Nothing else in this class sets the size, so it is read from the dimension resources on
        // the first load and reused afterward.
        if (imageWidth <= 0) {
            imageWidth = (int) context.getResources().getDimension(R.dimen.normal_width_90);
        }

        if (imageHeight <= 0) {
            imageHeight = (int) context.getResources().getDimension(R.dimen.normal_width_70);
        }

        ImageLoader.INSTANCE
                .displayImage(uri, imageView, errorRes, 3, imageWidth, imageHeight, 1);
    }

    @Override
    public void onItemClick() {
    }
}
