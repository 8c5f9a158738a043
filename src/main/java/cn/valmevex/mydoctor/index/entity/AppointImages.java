package cn.valmevex.mydoctor.index.entity;

/**
 * A banner of the index screen as the old API gives it: the image url.
 */
public class AppointImages {

    private String banner;

    public String getBanner() {
        return banner;
    }
}
