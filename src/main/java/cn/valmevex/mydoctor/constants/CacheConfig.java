/*
 * Holds one cache timeout of 30 * 60 * 1000 = 1,800,000 ms, whatever ApiUrls.isProduction is.
 */
package cn.valmevex.mydoctor.constants;

import cn.valmevex.mydoctor.config.ApiUrls;

public class CacheConfig {
    // 30 minutes in both environments
    public static final long cacheTimeoutMillis = ApiUrls.isProduction ? 30 * 60 * 1000 : 30 * 60 * 1000;
}
