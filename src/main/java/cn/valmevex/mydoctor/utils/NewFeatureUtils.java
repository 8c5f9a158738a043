package cn.valmevex.mydoctor.utils;

import android.content.Context;
import android.view.View;

/**
 * A feature stays shown until hideNewFeature stores featureString + appVersion. For example, "tip"
 * with 12 stores "tip12", and raising appVersion shows it again.
 */
public class NewFeatureUtils {

	/**
	 * 
	 * 进行新特性一次性显示，以后不显示的显示机制
	 * 
	 * @param context
	 *            上下文
	 * @param featureString
	 *            用于生成缓存key的字符串
	 * @param featureView
	 *            新特性View
	 * @param appVersion
	 *            app版本号
	 *            
	 */
	public static void showNewFeatureOnce(Context context, String featureString, View featureView, int appVersion) {
		// 根据新特性的key从首选项文件中查找新特性的值
		String featureValue = SpUtils.getString2(context, "NEW_FEATURES_XML", featureString, "");
		// 如果新特性的值不是由featureString+当前的版本号组成，说明不是当前版本号，则显示新特性
		if (!featureValue.equals(featureString + appVersion)) {
			// This only makes the view visible. The view must start hidden in its layout, or it
			// shows even when the stored value matches.
			showView(featureView);
		}
	}

	/**
	 * 
	 * 显示新特性的View
	 * 
	 * @param newFeatureView
	 *            新特性的视图
	 *          
	 */
	public static void showView(View newFeatureView) {
		newFeatureView.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * 隐藏新特新消息，并确定了该版本的新特新消息的为已经被展示过的值
	 * 
	 * @param context
	 *            上下文
	 * @param featureString
	 *            用于生成缓存key的字符串
	 * @param newFeatureView
	 *            新特性的视图
	 * @param appVersion
	 *            版本号
	 *            
	 */
	public static void hideNewFeature(Context context, String featureString, View newFeatureView, int appVersion) {
		// 首选项文件中保存当前版本对应的值
		SpUtils.putString(context, "NEW_FEATURES_XML", featureString,
				featureString + appVersion);
		// 隐藏新特性视图
		newFeatureView.setVisibility(View.GONE);

	}

}
