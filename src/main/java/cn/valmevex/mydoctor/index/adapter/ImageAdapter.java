/*
 * Feeds a Gallery banner that seems endless: the count is Integer.MAX_VALUE, and every position
 * wraps onto the banner list with a modulo. For each banner it first looks for a file already
 * saved on the SD card, then checks the in-memory bitmap cache, and otherwise fetches the image
 * asynchronously through an ImageLoader backed by that cache. Each getView call also reports the
 * wrapped index to the listener.
 */
package cn.valmevex.mydoctor.index.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SaveImage;
import cn.valmevex.mydoctor.index.entity.AppointImages;

import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Endless banner gallery: every position wraps onto one of the banners.
 */
public class ImageAdapter extends BaseAdapter {
	
	/**
	 * Only used as the tag set on newly inflated banner views.
	 */
	public static Integer[] imgs = { R.drawable.one, R.drawable.two,
	        R.drawable.three };
	
	private Context context;
	/**
	 * Assigned only when a banner view is inflated, and getView then writes images into this
	 * field.
	 */
	ImageView imageView;
	private List<AppointImages> imageUrls;
	private IndexImageListener imageListener;

	//图片缓存及SD卡保存路径
	private SaveImage bitmapCache = new SaveImage();
	private String path = FileUtils.path+"advert";
	
	/**
	 * Lets the anonymous Handler below reach the adapter to call notifyDataSetChanged.
	 */
	private ImageAdapter self;

	public ImageAdapter(List<AppointImages> imageUrls,Context context,IndexImageListener listener) {
		this.imageUrls = imageUrls;
		this.context = context;
		this.self = this;
		this.imageListener=listener;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;//为了循环播方法
	}

	@Override
	public Object getItem(int position) {
		// The modulo requires a non-empty list, since zero banners would divide by zero. With 3
		// banners, position 7 maps to index 1.
		return imageUrls.get(position%imageUrls.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_image, null);
			
			Gallery.LayoutParams params = new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT,
					Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(params);
			imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
			
			convertView.setTag(imgs);
		}
		//设置图片组件样式
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
		//刷新图片索引
		imageListener.refreshImage(position%imageUrls.size());
		
		String url = imageUrls.get(position%imageUrls.size()).getBanner();
		
		// The local file is named after the URL's last path segment, so ".../img/b.png" becomes
		// "b.png" under the advert directory. URLs that share a last segment map to the same file.
		File fi = new File(path + "/" + url.substring(url.lastIndexOf("/") + 1));
		if(fi.exists()){
			imageView.setImageBitmap(bitmapCache.smartImage(fi.getPath(),
					480, 800));
		}else{
			// 如果缓存中已经有该图片
			if (bitmapCache.getBitmap(url) != null) {
				imageView.setImageBitmap(bitmapCache.getBitmap(url));
			}
			// 如果缓存中没有该图片
			else {
				// 设置缓存图片保存的SD卡路径
				bitmapCache.imagepath = path;
				// 通过请求队列、缓存机制,异步的显示图片
				ImageLoader imageLoader = new ImageLoader(
						RequestUtils.getRequestQueue(context), bitmapCache);
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
						R.drawable.plugin_camera_no_pictures,
						R.drawable.plugin_camera_no_pictures);
				// Requests a bitmap of at most 480 by 800. The listener shows the placeholder
				// image while loading and on error.
				imageLoader.get(url, listener, 480, 800);
			}
		}
		

		return convertView;
	}


	// 保存图片到指定的路径
	public static void saveBitmapToFile(Bitmap bitmap, String dirPath, String name) {
		BufferedOutputStream os = null;
		try {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File ff = new File(dir.getAbsolutePath() + "/" + name);

			os = new BufferedOutputStream(new FileOutputStream(ff));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// 自定义管理Bitmap的Cache类，此处使用LruCache来实现
	private class BitmapCache implements ImageLoader.ImageCache {
		public LruCache<String, Bitmap> mCache;

		public BitmapCache() {
			int maxSize = 10 * 1024 * 1024;
			mCache = new LruCache<String, Bitmap>(maxSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// A 480x800 ARGB_8888 bitmap has 1920 bytes per row, so it weighs 1,536,000
					// bytes, and six of them fit under the 10,485,760 limit.
					return bitmap.getRowBytes() * bitmap.getHeight();
				}
			};
		}

		@Override
		public Bitmap getBitmap(String url) {
			return mCache.get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mCache.put(url, bitmap);
			// Uses the same last-segment file name as getView, so the next lookup finds the file
			// on disk.
			saveBitmapToFile(bitmap, path,
					url.substring(url.lastIndexOf("/") + 1));
		}
	}
	
	//用于刷新图片
	public interface IndexImageListener{
		public void refreshImage(int index);
	}
	
	
	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the adapter. Message 0 refreshes the gallery, and other codes are ignored.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					self.notifyDataSetChanged();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {

			}
	  }
	};
}
