/*
 * Marker list entity whose type id is derived once from its class.
 */
package cn.valmevex.mydoctor.framework;

public class LoadMoreEntity extends Entity {
    public static final int loadMoreType = Entity.getEntityType(LoadMoreEntity.class);

    public LoadMoreEntity() {
    }
}
