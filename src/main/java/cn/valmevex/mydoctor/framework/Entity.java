package cn.valmevex.mydoctor.framework;

/**
 * Base of every model the API returns. The list adapters tell rows apart by getEntityType(),
 * which is computed from the entity's class.
 */
public class Entity {
    public String id;

    public static int getEntityType(Class<?> cls) {
        return cls.getName().hashCode();
    }

    public int getEntityType() {
        return getEntityType(getClass());
    }

    /**
     * The id paging uses when the id field is empty; models with another key override it.
     */
    public String getId() {
        return id;
    }
}
