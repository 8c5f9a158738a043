/*
 * Marker list entity carrying a title; its type id is derived once from its class.
 */
package cn.valmevex.mydoctor.framework;

public class PlaceholderEntity extends Entity {
    public static final int placeholderType = Entity.getEntityType(PlaceholderEntity.class);
    public String title;

    public PlaceholderEntity(String title) {
        this.title = title;
    }
}
