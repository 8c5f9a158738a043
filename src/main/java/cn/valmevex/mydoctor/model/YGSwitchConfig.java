package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A feature switch: a named feature of the app is available while its status is true. Cached in
 * SQLite.
 */
public class YGSwitchConfig extends Entity {

    public String name;
    public boolean status;
}
