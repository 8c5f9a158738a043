package cn.valmevex.mydoctor.activity.web;

import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGActivity;

import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * 活动详情页。"key_activity_type_url" 打开传入的url；"key_activity_type_id" 按活动id向服务器
 * 获取活动，有url时打开该页面，否则显示活动的图片和说明。
 */
public class ActivityDetailActivity extends BaseBrowserActivity {

    /**
     * Reached only when no url (and no html body) was passed, i.e. for the id type.
     */
    @Override
    protected void initContent() {
        String activityType = getIntent().getStringExtra("key_activity_type");
        if ("key_activity_type_id".equals(activityType) && !StringUtils2.isNullOrEmpty(id)) {
            loadActivity();
        }
    }

    private void loadActivity() {
        new ApiRequest("/activity/:id", id, new HttpResponseHandler<YGActivity>() {
            @Override
            public void handleData(YGActivity activity) {
                if (activity == null) {
                    return;
                }
                if (StringUtils2.isNullOrEmpty(title) && !StringUtils2.isNullOrEmpty(activity.title)) {
                    title = activity.title;
                    showTitle();
                }
                if (!StringUtils2.isNullOrEmpty(activity.url)) {
                    url = activity.url;
                    loadUrlWithHeaders(webView, url);
                } else {
                    loadHtml(buildActivityPage(activity));
                }
            }
        });
    }

    /**
     * 活动页：标题、说明和活动大图（无大图时用普通图）
     */
    private String buildActivityPage(YGActivity activity) {
        String image = !StringUtils2.isNullOrEmpty(activity.imageLarge) ? activity.imageLarge : activity.image;
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>");
        if (!StringUtils2.isNullOrEmpty(activity.title)) {
            html.append("<h3>").append(escape(activity.title)).append("</h3>");
        }
        if (!StringUtils2.isNullOrEmpty(activity.clientTitle)) {
            html.append("<p>").append(escape(activity.clientTitle)).append("</p>");
        }
        if (!StringUtils2.isNullOrEmpty(image)) {
            html.append("<img style=\"width:100%\" src=\"").append(escape(image)).append("\"/>");
        }
        html.append("</body></html>");
        return html.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
