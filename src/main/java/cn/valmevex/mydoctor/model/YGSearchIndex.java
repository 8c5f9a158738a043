/*
 * One search-index entry: a model name and id, a city, pinyin and hanzi text, and a creation date.
 */
package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.Date;

public class YGSearchIndex extends Entity {
    public String model;
    public String modelId;
    public String city;
    public String pinyin;
    public String hanzi;
    public Date createdAt;
}
