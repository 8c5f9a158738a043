package cn.valmevex.mydoctor.index.entity;

/**
 * A way of paying (cash or insurance card), by name.
 */
public class PayWay {

    private String id;
    private String name;

    public String getName() {
        return name;
    }
}
