/*
 * Pages through a caller-built list of views, each holding an ImageView with id image, and fills
 * that image from the entry at the same index in imgUrls. It resolves each image the same way as
 * the other adapters: ic_empty for a path outside FileUtils.path, the local file when it exists,
 * otherwise a CDN URL loaded through ImageLoader with a SaveImage cache. imgUrls must have at
 * least as many entries as mList, since both are read by the same position.
 */
package cn.valmevex.mydoctor.orders.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.PrefUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SaveImage;

import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;
import com.chinaway.framework.swordfish.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class HosImageAdapter extends PagerAdapter {
    private List<View> mList;
    /**
     * Overwritten on every instantiateItem call, so it holds only the most recently instantiated
     * page's image.
     */
    private ImageView image;
    private Context mContext;
    ArrayList<String> imgUrls;

    public HosImageAdapter(ArrayList<String> imgUrls, List<View> mList, Context mContext) {
        this.mList = mList;
        this.imgUrls = imgUrls;
        this.mContext = mContext;


    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the prepared view but keeps it in mList, so the same object is added back when
        // the page returns.
        container.removeView(mList.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their view, matching the view returned from instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        image = (ImageView) mList.get(position).findViewById(R.id.image);
        // An empty URL leaves the page's image as it was.
        if (!TextUtils.isEmpty(imgUrls.get(position))) {
            String imageName = imgUrls.get(position);
            // 对文件名进行URL编码
            try {
                // Example: "x/front gate.png" becomes "hospital/front+gate.jpg".
                imageName = "hospital/" + URLEncoder.encode(imageName.substring(imageName.lastIndexOf("/") + 1, imageName.lastIndexOf(".")), "UTF-8") + ".jpg";

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // 本地文件路径
            String path = FileUtils.path + imageName;
            File fi = new File(path);
            if (!isInsideBase(path)) {
                image.setImageResource(R.drawable.ic_empty);
            } else if (fi.exists()) {
                // 本地文件存在时直接加载
                Bitmap bitmap = BitmapFactory.decodeFile(fi.getPath());
                image.setImageBitmap(bitmap);
            } else {
                // 从CDN加载图片
                String url = "http://www." + PrefUtils.getQiNiuCDN(mContext, "qiniu", "qiniu_key", "media.example") + "/" + imageName;
                LogUtils.e("医院：" + url);
                SaveImage bitmapCache = new SaveImage();
                if (bitmapCache.getBitmap(url) != null) {
                    image.setImageBitmap(bitmapCache.getBitmap(url));
                } else {

                    // The cache receives the directory part of the local path, ending in '/'.
                    bitmapCache.imagepath = path.substring(0, path.lastIndexOf("/") + 1);
                    ImageLoader imageLoader = new ImageLoader(RequestUtils.getRequestQueue(mContext), bitmapCache);
                    // 设置图片不在的时候显示的图片
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(image, R.drawable.ic_empty, R.drawable.ic_empty);
                    imageLoader.get(url, listener);
                }
            }
        }

        // addView throws if the child already has a parent, so any earlier attachment is removed
        // first.
        container.removeView(mList.get(position));// 删除页卡
        container.addView(mList.get(position));
        return mList.get(position);
    }

    private static boolean isInsideBase(String path) {
        try {
            String base = new File(FileUtils.path).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
