package cn.valmevex.mydoctor.framework;

/**
 * Name and count pair, fixed at construction with no setters.
 */
public class NameCount {
    private String name;
    private int count;

    public NameCount(String value, int amount) {
        this.name = value;
        this.count = amount;
    }

    public String getName() {
        return this.name;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * The name read as a paging cursor.
     */
    public String getCursor() {
        return this.name;
    }

    /**
     * The count read as a page size.
     */
    public int getPageCount() {
        return this.count;
    }

}
