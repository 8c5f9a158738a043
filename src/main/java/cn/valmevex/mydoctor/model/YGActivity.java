package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * The current promotion: a home icon and, while show is true, a popup with its image. It opens
 * its url, or the activity page by id.
 */
public class YGActivity extends Entity {

    public boolean show;
    public String title;
    public String clientTitle;
    public String icon;
    public String image;
    public String imageLarge;
    public String url;
    public boolean share;
    public String shareTitle;
    public String shareContent;
    public String shareImage;
}
