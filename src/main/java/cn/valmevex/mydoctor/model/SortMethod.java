package cn.valmevex.mydoctor.model;

/**
 * A sort option of the choice bar: its id, display name and sort key ("comprehensive",
 * "distance", "praise").
 */
public class SortMethod {

    public String id;
    public String name;
    public String sortKey;

    public SortMethod(String id, String name, String sortKey) {
        this.id = id;
        this.name = name;
        this.sortKey = sortKey;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return sortKey;
    }
}
