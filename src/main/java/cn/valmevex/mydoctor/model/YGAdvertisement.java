package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * An advertisement of one display position. A tap opens its url when enabled, otherwise the
 * screen of its model ("doctor", "hospital", "wkt", "card"...) with modelId. Cached in SQLite,
 * with picSdPath pointing at the downloaded banner.
 */
public class YGAdvertisement extends Entity {

    public String title;
    public String banner;
    public String icon;
    public String url;
    public boolean enabled;
    /**
     * Display position, e.g. 7 for the splash screen.
     */
    public int position;
    public String model;
    public String modelId;
    public boolean share;
    public String sharePic;
    public String shareContent;
    public String shareTitle;
    /**
     * Local column: path of the downloaded banner file.
     */
    public String picSdPath;
}
