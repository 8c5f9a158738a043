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
}
