package cn.valmevex.mydoctor.orders.entity;

/**
 * A link of the old API from a department (master) to a hospital (slave) that has it.
 */
public class Relations {

    private String id;
    private String master;
    private String slave;

    public String getSlave() {
        return slave;
    }
}
