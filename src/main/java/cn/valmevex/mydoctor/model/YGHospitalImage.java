package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A photo of a hospital with its caption.
 */
public class YGHospitalImage extends Entity {

    public String url;
    public String desc;
}
