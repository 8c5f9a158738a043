package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

/**
 * A suggested or hot search keyword. Hot keywords are grouped by their category.
 */
public class YGSearchingKeyword extends Entity {

    public String keyword;
    public String searchCategoryId;
    /**
     * Loaded by JsonEntityMapper from "_type": "SearchingKeyword$SearchCategory".
     */
    public SearchCategory searchCategory;

    /**
     * The category a hot keyword is listed under.
     */
    public static class SearchCategory extends Entity {

        public String name;
    }
}
