package cn.valmevex.mydoctor.model;

/**
 * A sort option of the recommend lists: the key sent to the server ("recommend", "distance",
 * "praise", "insurance") and its display name.
 */
public class RecommendSortBy {

    public String sortByKey;
    public String sortByName;
}
