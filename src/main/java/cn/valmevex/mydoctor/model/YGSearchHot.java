/*
 * One hot search: its query text plus a model type and a model name.
 */
package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

public class YGSearchHot extends Entity {
    public String query;
    public String modelType;
    public String modelName;
}
