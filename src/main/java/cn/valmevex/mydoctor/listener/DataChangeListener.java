package cn.valmevex.mydoctor.listener;

/**
 * Told when shared data changed, e.g. after a login. A container passes refreshChildren on to its
 * child fragments; a leaf reacts in onDataChanged.
 */
public interface DataChangeListener {

    default void onDataChanged(boolean flag) {
    }

    /**
     * Unless overridden, the change is handled as onDataChanged.
     */
    default void refreshChildren(boolean flag) {
        onDataChanged(flag);
    }
}
