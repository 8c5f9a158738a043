package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * The latest Android release the server offers for the running build.
 */
public class YGAndroidVersion extends Entity {

    /**
     * How an update is offered; any mode but FORCE lets the user skip it.
     */
    public enum UpdateMode {
        FORCE
    }

    /**
     * Version name, e.g. "2.3.1".
     */
    public String version;
    public int build;
    /**
     * True when an update is available.
     */
    public boolean update;
    /**
     * Name of an UpdateMode.
     */
    public String updateMode;
    public String desc;
    /**
     * Download url of the apk.
     */
    public String url;
}
