package cn.valmevex.mydoctor.model;

/**
 * A map app the user can navigate with. key and navigationIntent are set only when the app is
 * installed (exist); otherwise its market page is opened.
 */
public class YGMap {

    public String name;
    public String packageName;
    /**
     * 10001 Baidu map, 10002 Gaode map.
     */
    public int key;
    /**
     * Intent URI template, filled with String.format (latitude, longitude, then a name).
     */
    public String navigationIntent;
    public boolean exist;
}
