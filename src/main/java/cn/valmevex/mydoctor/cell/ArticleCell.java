package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.web.NewsActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.model.YGArticle;

import com.valmevex.yuguolibrary.text.ImageLoader;

/**
 * List cell for an article. When entity.news is null, nothing is bound and no click action
 * is set.
 */
public class ArticleCell extends  ListViewCell<YGArticle> {
    private int coverWidth;
    private int coverHeight;

    public ArticleCell(Context context) {
        super(context);
    }

    /**
     * Taps are handled through the "Detail" click action instead.
     */
    @Override
    public void onItemClick() {

    }

    @Override
    public void bindData() {
        if (entity.news != null) {
            ImageView imageView = (ImageView) findView(R.id.iv_news_avatar);
            setText(R.id.tv_news_title, entity.news.title);
            setText(R.id.tv_news_content, entity.news.content);
            setText(R.id.tv_news_pv, context.getResources().getString(R.string.news_pv) + entity.news.pv);
            loadCover(entity.news.banner, imageView, R.drawable.default_news_avatar);
            if (entity.news.hot) {
                showView(R.id.tv_hot_indicator);
            } else {
                hideView(R.id.tv_hot_indicator);
            }

            // Routes clicks on the item to onClickDetail
            setClickAction(R.id.c_news_ll, "Detail");
        }
    }

    /**
     * Relies on entity.news being non-null, which holds because the click action is set only
     * in that case. The pv report is sent after the activity starts, and its response is ignored.
     */
    public void onClickDetail(View view){
        Intent intent = new Intent(context, NewsActivity.class);
        intent.putExtra("id", entity.news.id);
        context.startActivity(intent);

        // Report a page view for this news item
        new ApiRequest3("/news/:id/pv".replace(":id", entity.news.id), new HttpResponseHandler() {
            @Override
            public void handleData(Object response) {
            }
        });
    }

    /**
     * Cover size is read from resources once and cached for this cell. Both sizes stay unset until
     * the first load.
     */
    private void loadCover(String url, ImageView imageView, int defaultDrawableId) {
        if (coverWidth <=0 ) {
            coverWidth = (int)context.getResources().getDimension(
                    R.dimen.normal_width_90);
        }
        if (coverHeight <= 0) {
            coverHeight = (int)context.getResources().getDimension(
                    R.dimen.normal_width_70);
        }

        ImageLoader.INSTANCE.display(url, imageView, defaultDrawableId,
                3, coverWidth, coverHeight, 1);
    }

}
