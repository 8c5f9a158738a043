package com.valmevex.yuguolibrary.text;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;

/**
 * 图片加载，交给 Glide 完成。
 * <p>
 * 网络图片可以传相对的图片 key，会先用 {@link #getFullUrl(String)} 补全；以 "/" 开头的是本地文件路径，
 * 带 scheme 的（http、file、content、android.resource）原样交给 Glide。
 * <p>
 * 缩略图参数 (mode, width, height, flag)：
 * <ul>
 * <li>mode 与七牛 imageView2 的模式含义相同：0、2 等比缩放到 width x height 以内；1、5 居中裁剪成
 * width x height；3、4 缩放到至少 width x height（Glide 默认的降采样就是这样），再由 ImageView 的
 * scaleType 显示。</li>
 * <li>width、height 小于等于 0 时不指定大小，按 View 的大小加载。</li>
 * <li>flag 调用方传 1 或 -1，客户端缩放用不到，保留只为兼容调用。</li>
 * </ul>
 * 占位图资源 id 小于等于 0 表示没有占位图；有占位图时加载失败也显示它。
 */
public enum ImageLoader {
    INSTANCE;

    /** init 之后用 Application 的 Context 加载，请求不随 Activity 的销毁而报错 */
    private Context appContext;

    public void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * 把相对的图片 key 补全为完整的 URL，已有 scheme 的原样返回，null 或空返回 ""。
     */
    public static String getFullUrl(String key) {
        return UrlHelper.completeUrl(key);
    }

    // ---------------- 网络图片（也接受本地路径和完整 URI） ----------------

    public void display(String url, ImageView imageView) {
        loadInto(url, imageView, 0, -1, -1, -1);
    }

    public void display(String url, ImageView imageView, int placeholderResId) {
        loadInto(url, imageView, placeholderResId, -1, -1, -1);
    }

    public void display(String url, ImageView imageView, int mode, int width, int height, int flag) {
        loadInto(url, imageView, 0, mode, width, height);
    }

    public void display(String url, ImageView imageView, int placeholderResId, int mode, int width,
                        int height, int flag) {
        loadInto(url, imageView, placeholderResId, mode, width, height);
    }

    /**
     * 加载到自定义的 Target，加载完成时由 Target 自己处理（例如按图片尺寸调整 View）
     */
    public void display(String url, Target<GlideDrawable> target, int placeholderResId) {
        RequestManager manager = manager(target);
        if (manager == null) {
            return;
        }
        DrawableRequestBuilder<String> request = manager.load(resolve(url));
        applyPlaceholder(request, placeholderResId);
        request.into(target);
    }

    public void displayImage(String url, ImageView imageView) {
        loadInto(url, imageView, 0, -1, -1, -1);
    }

    public void displayImage(String url, ImageView imageView, int mode, int width, int height, int flag) {
        loadInto(url, imageView, 0, mode, width, height);
    }

    public void displayImage(String url, ImageView imageView, int placeholderResId, int mode, int width,
                             int height, int flag) {
        loadInto(url, imageView, placeholderResId, mode, width, height);
    }

    public void load(String url, ImageView imageView) {
        loadInto(url, imageView, 0, -1, -1, -1);
    }

    public void loadImage(String url, ImageView imageView) {
        loadInto(url, imageView, 0, -1, -1, -1);
    }

    public void loadImage(String url, ImageView imageView, int placeholderResId) {
        loadInto(url, imageView, placeholderResId, -1, -1, -1);
    }

    public void loadImage(String url, ImageView imageView, int mode, int width, int height, int flag) {
        loadInto(url, imageView, 0, mode, width, height);
    }

    public void loadImage(String url, Target<GlideDrawable> target) {
        display(url, target, 0);
    }

    public void loadWithOptions(String url, ImageView imageView, int mode, int width, int height, int flag) {
        loadInto(url, imageView, 0, mode, width, height);
    }

    public void loadScaledImage(String url, ImageView imageView, int placeholderResId, int mode, int width,
                                int height, int flag) {
        loadInto(url, imageView, placeholderResId, mode, width, height);
    }

    public void loadScaledImageWithoutPlaceholder(String url, ImageView imageView, int mode, int width,
                                                  int height, int flag) {
        loadInto(url, imageView, 0, mode, width, height);
    }

    // ---------------- 本地文件 ----------------

    /**
     * 加载本地文件
     *
     * @param path             文件路径，也可以是 file:// 或 content:// URI
     * @param imageView        目标 View
     * @param placeholderResId 占位图，小于等于 0 表示没有
     */
    public void loadLocal(String path, ImageView imageView, int placeholderResId) {
        if (imageView == null) {
            return;
        }
        RequestManager manager = manager(imageView.getContext());
        if (StringUtils2.isNullOrEmpty(path)) {
            showPlaceholder(imageView, placeholderResId);
            return;
        }
        DrawableRequestBuilder<?> request;
        if (Uri.parse(path).getScheme() != null) {
            request = manager.load(Uri.parse(path));
        } else {
            request = manager.load(new File(path));
        }
        applyPlaceholder(request, placeholderResId);
        request.into(imageView);
    }

    public void loadLocalImage(String path, ImageView imageView, int placeholderResId) {
        loadLocal(path, imageView, placeholderResId);
    }

    // ---------------- 资源 ----------------

    public void loadResource(int resId, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        manager(imageView.getContext()).load(resId).into(imageView);
    }

    public void loadImage(int resId, ImageView imageView) {
        loadResource(resId, imageView);
    }

    /**
     * 显示默认图。先取消这个 View 上未完成的加载，免得复用的 View 稍后被旧图片覆盖。
     */
    public void showDefault(int resId, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Glide.clear(imageView);
        imageView.setImageResource(resId);
    }

    // ---------------- 内部 ----------------

    private void loadInto(String url, ImageView imageView, int placeholderResId, int mode, int width,
                          int height) {
        if (imageView == null) {
            return;
        }
        if (StringUtils2.isNullOrEmpty(url)) {
            showPlaceholder(imageView, placeholderResId);
            return;
        }
        DrawableRequestBuilder<String> request = manager(imageView.getContext()).load(resolve(url));
        applyPlaceholder(request, placeholderResId);
        applyScale(request, mode, width, height);
        request.into(imageView);
    }

    /**
     * 以 "/" 开头的是本地文件路径，Glide 直接按文件读取；其余的补全为完整 URL
     */
    private static String resolve(String url) {
        if (url == null) {
            return null;
        }
        if (url.startsWith("/")) {
            return url;
        }
        return getFullUrl(url);
    }

    private static void applyPlaceholder(DrawableRequestBuilder<?> request, int placeholderResId) {
        if (placeholderResId > 0) {
            request.placeholder(placeholderResId).error(placeholderResId);
        }
    }

    private static void applyScale(DrawableRequestBuilder<?> request, int mode, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        request.override(width, height);
        switch (mode) {
            case 0:
            case 2:
                request.fitCenter();
                break;
            case 1:
            case 5:
                request.centerCrop();
                break;
            default:
                // 3、4：只按至少 width x height 降采样
                break;
        }
    }

    private static void showPlaceholder(ImageView imageView, int placeholderResId) {
        Glide.clear(imageView);
        if (placeholderResId > 0) {
            imageView.setImageResource(placeholderResId);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    private RequestManager manager(Context viewContext) {
        return Glide.with(appContext != null ? appContext : viewContext);
    }

    private RequestManager manager(Target<?> target) {
        if (appContext != null) {
            return Glide.with(appContext);
        }
        if (target instanceof ViewTarget) {
            return Glide.with(((ViewTarget<?, ?>) target).getView().getContext());
        }
        return null;
    }
}
