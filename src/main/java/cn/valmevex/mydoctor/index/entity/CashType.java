package cn.valmevex.mydoctor.index.entity;

/**
 * A way of paying cash (all included, or at a discount), by name.
 */
public class CashType {

    private String id;
    private String name;

    public String getName() {
        return name;
    }
}
