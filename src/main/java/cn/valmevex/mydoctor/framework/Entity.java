package cn.valmevex.mydoctor.framework;

/**
 * Base of every model the API returns. The list adapters tell rows apart by getEntityType(),
 * which is computed from the entity's class.
 */
public class Entity {
    public String id;
    /**
     * The API's name of the model ("Doctor" for YGDoctor); JsonEntityMapper fills it from the JSON
     * it maps, so JSON written from the entity maps back to the same class.
     */
    public String _type;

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
