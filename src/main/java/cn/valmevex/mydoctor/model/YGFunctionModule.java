package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A configurable home page function that opens a web page.
 */
public class YGFunctionModule extends Entity {

    public String name;
    public String img;
    public String url;
    public String title;
    public boolean isShare;
    /**
     * Loaded by JsonEntityMapper from "_type": "FunctionModule$Share".
     */
    public Share share;

    /**
     * What a shared function page shows.
     */
    public static class Share extends Entity {

        public String sharePic;
        public String shareContent;
        public String shareTitle;
    }
}
