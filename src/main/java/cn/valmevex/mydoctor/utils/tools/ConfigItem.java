package cn.valmevex.mydoctor.utils.tools;

import java.io.Serializable;

/**
 * A labelled setting with a count. It starts disabled with level 99.
 */
public class ConfigItem implements Serializable {
    public String label;
    public int count;
    public boolean enabled = false;
    public int level = 99;
}
