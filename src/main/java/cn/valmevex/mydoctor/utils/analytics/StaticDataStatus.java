package cn.valmevex.mydoctor.utils.analytics;

import android.content.Context;

import cn.valmevex.mydoctor.utils.SpUtils;

/**
 * 静态数据加载状态。The two static data services store their state in "static_data_config": each
 * writes its tag false when its loads start and true once its queue is done, so a tag stored as
 * false means that service is still loading. A tag never written (first start) is not loading.
 */
public class StaticDataStatus {

    public static boolean isCityStatusLoading(Context context) {
        return !SpUtils.getBoolean2(context, "static_data_config", "load_city_data_tag", true);
    }

    public static boolean isStatusLoading(Context context) {
        return !SpUtils.getBoolean2(context, "static_data_config", "load_without_city_data_tag", true);
    }
}
