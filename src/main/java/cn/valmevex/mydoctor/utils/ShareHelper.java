/*
 * Builds and shows a one-key share dialog for a ShareContent, adjusts the text and image for each
 * platform, and reports every share to two analytics services. showShareDialog stores the caller's
 * share type in the static shareType. It then fills an OnekeyShare with title, text, URL and an
 * image: a remote URL, a local path, or a bundled logo copied to a temp file by cacheResourceFile.
 * Last, it registers a per-platform callback, a copy-link button and a result listener. Those
 * callbacks run later and read shareType and the static eventParams map, so the type set by the
 * most recent showShareDialog call decides every event name.
 */
package cn.valmevex.mydoctor.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OneKeyShareResultListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.mission.ui.MissionUi;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class ShareHelper {
    /**
     * Supplies the share fields; customizeShareParams is called last in the per-platform callback,
     * so whatever it sets overrides the Weibo, SMS and email adjustments made before it.
     */
    public interface ShareContent {
        String getTitle();

        String getText();

        String getShareUrl();

        String getImageUrl();

        String getImagePath();

        void customizeShareParams(Platform platform, Platform.ShareParams sp);
    }


    /**
     * Package-level entry to the 135-character Weibo text rule; the arithmetic is in
     * truncateAndJoin_Impl.
     */
    static String truncateAndJoin(final String prefix, String suffix) {
        return truncateAndJoin_Impl(prefix, suffix);
    }

    /**
     * Logs a WeChat friend share under the event name for the current shareType.
     */
    static void recordWechatShare(Context context) {
        logWechatFriendShare(context);
    }

    /**
     * One map shared by every log method and by ShareResultListener.shareFail; each caller clears
     * it before putting its single entry, so only that entry goes out with the event.
     */
    private static HashMap<String, String> eventParams = new HashMap<>();
    /**
     * Sent as the Weibo image URL; it is reset to empty only when the content has no image URL,
     * otherwise it keeps whatever value it held before.
     */
    public static String shareLogoUrl = "";

    /**
     * Holds the local image path chosen by the last dialog that had no image URL.
     */
    private static String sharePicPath = "";
    // Share source code (100-109), used to pick the analytics event names
    public static int shareType = -1;

    /**
     * Sets {@link #shareType} and opens the share dialog for the given content.
     *
     * @param context
     * @param type
     * @param content
     */
    public static void showShareDialog(Context context, int type, ShareContent content) {
        // Set before the null check, so even a null content changes the event names used by
        // callbacks still pending from an earlier dialog.
        ShareHelper.shareType = type;
        if (null == content) {
            return;
        }

        String title = content.getTitle();
        // A null or empty title becomes empty, so prefixing titleCopy to the text never adds the
        // word null through string concatenation.
        if (StringUtils2.isNullOrEmpty(title)) {
            title = "";
        }

        // Resource text placed right after the at sign in the Weibo suffix.
        final String weiboPrefix = context.getResources().getString(R.string.share_wei_bo_2);

        // Effectively final copy so the anonymous callback can capture the possibly replaced
        // title.
        final String titleCopy = title;

        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        oks.setTitle(title);
        String shareUrl = content.getShareUrl();
        oks.setTitleUrl(shareUrl);

        oks.setText(content.getText());

        // A remote image URL wins; otherwise the content's local path is used, and when that is
        // empty the bundled logo is copied out by getDefaultLogoPath.
        String imageUrl = content.getImageUrl();
        if (!StringUtils2.isNullOrEmpty(imageUrl)) {
            oks.setImageUrl(imageUrl);
        } else {
            shareLogoUrl = "";
            sharePicPath = content.getImagePath();
            if (StringUtils2.isNullOrEmpty(sharePicPath)) {
                sharePicPath = getDefaultLogoPath();
            }
            if (!StringUtils2.isNullOrEmpty(sharePicPath)) {
                oks.setImagePath(sharePicPath);
            }
        }

        oks.setUrl(shareUrl);
        oks.setComment(context.getResources().getString(R.string.share_comment));
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl(shareUrl);

        oks.setSilent(true);

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Platform names are matched case-insensitively, except SinaWeibo and
                // ShortMessage, which need the exact spelling.
                if ("wechat".equalsIgnoreCase(platform.getName())) { //微信好友
                    recordWechatShare(context);
                } else if ("SinaWeibo".equals(platform.getName())) { // 新浪微博
                    logSinaWeiboShare(context);

                    String text = content.getText();
                    String new_text = titleCopy + text;

                    String shareUrl = content.getShareUrl();
                    String suffix = "@" + weiboPrefix + shareUrl;

                    // Weibo text is the title plus the text, followed by the suffix. For example,
                    // a 130-character prefix and a 20-character suffix exceed 135, so the prefix
                    // is cut to 115 characters, giving 115 + 3 + 20 = 138 characters.
                    paramsToShare.setText(truncateAndJoin(new_text, suffix));
                    // Replaces the image with shareLogoUrl, which is empty whenever the content
                    // had no image URL.
                    paramsToShare.setImageUrl(shareLogoUrl);
                } else if (platform.getName().equals("ShortMessage")) {//短信
                    logSmsShare(context);
                    String desc = content.getText();


                    String url = content.getShareUrl();

                    // SMS text is the title, the text, two spaces and the URL; the image URL is
                    // cleared for this platform only.
                    desc += "  " + url;

                    String new_text = titleCopy + desc;

                    paramsToShare.setText(new_text);
                    paramsToShare.setImageUrl("");
                } else if (platform.getName().equalsIgnoreCase("qq")) {//qq好友
                    logQqShare(context);
                } else if (platform.getName().equalsIgnoreCase("wechatmoments")) {//微信朋友圈
                    logWechatMomentsShare(context);
                } else if (platform.getName().equalsIgnoreCase("qzone")) {//qq空间
                    logQzoneShare(context);
                } else if (platform.getName().equalsIgnoreCase("email")) {//邮件
                    logEmailShare(context);
                    String desc = content.getText();


                    String url = content.getShareUrl();

                    // Email gets the same title, text, two spaces and URL layout as SMS, but keeps
                    // the image.
                    desc += "  " + url;

                    String new_text = titleCopy + desc;

                    paramsToShare.setText(new_text);
                }

                // Called for every platform, including those the branches above only log.
                if (null != content) {
                    content.customizeShareParams(platform, paramsToShare);
                }
            }
        });

        // 复制链接的操作
        String customShareTxt = context.getResources().getString(R.string.share_copy_link);
        View.OnClickListener customclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将文本内容放到系统剪贴板里。
                ClipboardManager cm = (ClipboardManager) context.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                // The clip is the text immediately followed by the URL with no separator; for
                // example, text ab and URL cd give abcd.
                cm.setPrimaryClip(ClipData.newPlainText("url", content.getText() + content.getShareUrl()));

                // 提示
                ToastUtils.showText(context, context.getResources().getString(R.string.share_link_has_been_copied));
                /*
                分享链接
                 */
                logCopyLinkShare(context);
            }
        };
        // Adds a copy-link entry with the bundled link icon to the share dialog; its click copies,
        // shows a toast and logs COPY.
        oks.setCustomerLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_link_normal), customShareTxt, customclick);

        // Success, failure and cancel go to ShareResultListener, which reads shareType when the
        // result arrives, not when the dialog opened.
        oks.setOneKeyShareResultListener(new ShareResultListener(context));
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Every log method follows the same steps: clear eventParams, map the event name to a platform
     * label, then send the map to Umeng and the label to Baidu.
     */
    private static void logWechatFriendShare(Context context) {
        String description = "微信好友";
        eventParams.clear();
        String eventName = getShareEventName();
        eventParams.put(eventName, description);
        MobclickAgent.onEvent(context, eventName, eventParams);
        StatService.onEvent(context, eventName, description);
    }

    private static void logSinaWeiboShare(Context context) {
        {
            /*
                分享至微博
             */
            String description = "新浪微博";
            eventParams.clear();
            String eventName = getShareEventName();
            eventParams.put(eventName, description);
            MobclickAgent.onEvent(context, eventName, eventParams);
            StatService.onEvent(context, eventName, description);
        }
    }

    private static void logSmsShare(Context context) {
        {
            String description = "SMS";
            eventParams.clear();
            String eventName = getShareEventName();
            eventParams.put(eventName, description);
            MobclickAgent.onEvent(context, eventName, eventParams);
            StatService.onEvent(context, eventName, description);
        }
    }

    private static void logQqShare(Context context) {
        {
            String description = "QQ";
            eventParams.clear();
            String eventName = getShareEventName();
            eventParams.put(eventName, description);
            MobclickAgent.onEvent(context, eventName, eventParams);
            StatService.onEvent(context, eventName, description);
        }
    }

    private static void logWechatMomentsShare(Context context) {
        {
            String description = "微信朋友圈";
            eventParams.clear();
            String eventName = getShareEventName();
            eventParams.put(eventName, description);
            MobclickAgent.onEvent(context, eventName, eventParams);
            StatService.onEvent(context, eventName, description);
        }
    }

    private static void logQzoneShare(Context context) {
        {
            String description = "QQ空间";
            eventParams.clear();
            String eventName = getShareEventName();
            eventParams.put(eventName, description);
            MobclickAgent.onEvent(context, eventName, eventParams);
            // Passes the same label as a literal, matching description.
            StatService.onEvent(context, eventName, "QQ空间");
        }
    }

    private static void logEmailShare(Context context) {
        {
            String description = "邮件";
            eventParams.clear();
            String eventName = getShareEventName();
            eventParams.put(eventName, description);
            MobclickAgent.onEvent(context, eventName, eventParams);
            StatService.onEvent(context, eventName, description);
        }
    }

    private static void logCopyLinkShare(Context context) {
        {
            String description = "COPY";
            eventParams.clear();
            String eventName = getShareEventName();
            eventParams.put(eventName, description);
            MobclickAgent.onEvent(context, eventName, eventParams);
            StatService.onEvent(context, eventName, description);
        }
    }

    private static String truncateAndJoin_Impl(final String prefix, String suffix) {
        // 如果拼串内容超过135字，则将前缀（prefix）部分截取为 135 - suffix.length()，再拼上字符串<...>，保证后缀不被截断
        if (prefix.length() + suffix.length() > 135) {
            // Keeps room for the suffix. The sum exceeds 135, so start is always shorter than the
            // prefix and substring stays in range. The three-character ellipsis is added on top,
            // so a truncated result is always 138 characters long.
            int start = 135 - suffix.length();
            if (start > 0) {
                return prefix.substring(0, start)
                        + "..." + suffix;
            } else {
                return prefix + suffix;
            }
        } else {
            return prefix + suffix;
        }
    }

    /**
     * Maps shareType to the analytics event name; 106, -1 and any other unlisted value give an
     * empty name, which the log methods still send.
     */
    private static String getShareEventName() {
        String shareEventString = "";
        switch (shareType) {
            case 100:
                shareEventString = "Hospital_Share";
                break;
            case 101:
                shareEventString = "Doc_Share";
                break;
            case 102:
                shareEventString = "Insurance_Share";
                break;
            case 103:
                shareEventString = "Wkt_Share";
                break;
            case 104:
                shareEventString = "Recommend_Share";
                break;
            case 105:
                shareEventString = "Browser_Share";
                break;
            case 107:
                shareEventString = "News_Share";
                break;
            case 108:
                shareEventString = "Activity_Share";
                break;
            case 109:
                shareEventString = "You_Zan_Share";
                break;
            default:
                break;
        }
        return shareEventString;
    }

    protected static class ShareResultListener implements OneKeyShareResultListener {
        private Context context;

        public ShareResultListener(Context ctx) {
            this.context = ctx;
        }

        @Override
        public void shareFail(Platform platform) {
            String platformString = platform.getName();

            eventParams.clear();
            eventParams.put("PlatformName", platformString);

            String shareFailStatisticsEvent;
            // Fail events use their own names. 106 has one here although getShareEventName has
            // none, 103 is named We_Class rather than Wkt, and 107 or any unlisted type falls into
            // the Hospital count.
            switch (shareType) {
                case 104:
                    shareFailStatisticsEvent = "Recommend_Share_Fail_Count";
                    break;
                case 100:
                    shareFailStatisticsEvent = "Hospital_Share_Fail_Count";
                    break;
                case 101:
                    shareFailStatisticsEvent = "Doc_Share_Fail_Count";
                    break;
                case 102:
                    shareFailStatisticsEvent = "Insurance_Share_Fail_Count";
                    break;
                case 106:
                    shareFailStatisticsEvent = "Commodity_Share_Fail_Count";
                    break;
                case 105:
                    shareFailStatisticsEvent = "Browser_Share_Fail_Count";
                    break;
                case 103:
                    shareFailStatisticsEvent = "We_Class_Share_Fail_Count";
                    break;
                case 108:
                    shareFailStatisticsEvent = "Activity_Share_Fail_Count";
                    break;
                case 109:
                    shareFailStatisticsEvent = "You_Zan_Share_Fail_Count";
                    break;
                default:
                    shareFailStatisticsEvent = "Hospital_Share_Fail_Count";
                    break;
            }
            // Umeng gets the platform map with a count of 1; Baidu gets the platform name as the
            // label.
            MobclickAgent.onEventValue(context, shareFailStatisticsEvent, eventParams, 1);
            StatService.onEvent(context, shareFailStatisticsEvent, platformString);
        }

        @Override
        public void shareSuccess(Platform platform) {
            // Only types 100, 101, 103 and 107 report a completed mission; other types do nothing
            // on success.
            switch (shareType) {
                case 100:
                    MissionUi.fetchMissionResult("share_hospital", true);
                    break;
                case 101:
                    MissionUi.fetchMissionResult("share_doctor", true);

                    break;
                case 107:
                    MissionUi.fetchMissionResult("share_news", true);
                    break;
                case 103:
                    MissionUi.fetchMissionResult("share_wkt", true);
                    break;
            }
        }

        /**
         * Cancel is ignored and nothing is logged.
         */
        @Override
        public void shareCancel(Platform platform) {
        }
    }




    /**
     * Always returns a non-empty path ending in yuguologo.png, even if the copy failed.
     */
    protected static String getDefaultLogoPath() {
        return cacheResourceFile("yuguologo.png", R.drawable.yu_guo_logo);
    }

    /**
     * Copies a raw resource into the temp directory once and returns its path; an existing file is
     * reused without checking its contents.
     */
    public static String cacheResourceFile(String fileName, int resId) {
        String ret = FileUtils.tempDirPath + fileName;

        // The directory is prepared only when external storage is mounted; otherwise the write is
        // still attempted, and any failure is caught below.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            prepareFileDirectory(ret);
        }

        File f = new File(ret);
        try {
            if (!f.exists()) {

                InputStream is = ValmevexApplication.getInstance().getResources().openRawResource(resId);
                FileOutputStream fos = null;
                try {
                    f.createNewFile();
                    fos = new FileOutputStream(f);

                    byte[] buffer = new byte[2048];
                    int len;
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed copy deletes the partial file, so the next call retries instead of
                    // reusing it.
                    if (f.exists()) {
                        f.delete();
                    }
                } finally {
                    IoUtils.closeQuietly(fos);
                    is.close();
                }
            }
        } catch (Exception e) {
            // Errors are printed and swallowed; the caller still gets ret.
            e.printStackTrace();

        }

        return ret;
    }

    protected static void prepareFileDirectory(final String filePath) {
        File path = new File(filePath);

        // A directory standing at the file path is removed so a file can be created there;
        // File.delete only removes an empty directory.
        if (path.exists() && path.isDirectory()) {
            path.delete();
        }

        final File parentDir = path.getParentFile();
        // Creates the missing parent directories so createNewFile can succeed.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
    }

}
