package cn.valmevex.mydoctor.framework;

/**
 * Registers which layout shows which entity class in a list. Each registration is handed on to
 * the adapter's view types, so a class registered here is shown with its layout.
 */
public class CellTypeRegistry {

    private final EntityListAdapter.ViewTypes adapterTypes;
    private final ViewTypes viewTypes;

    public CellTypeRegistry(EntityListAdapter.ViewTypes adapterTypes) {
        this.adapterTypes = adapterTypes;
        this.viewTypes = new ViewTypes();
    }

    public void registerCell(Class entityClass, int layoutRes) {
        adapterTypes.addType(entityClass, layoutRes);
    }

    public void register(Class entityClass, int layoutRes) {
        adapterTypes.addType(entityClass, layoutRes);
    }

    public ViewTypes getViewTypes() {
        return viewTypes;
    }

    /**
     * The same registrations in the form the adapter's view types take them.
     */
    public class ViewTypes {

        public void addType(Class entityClass, int layoutRes) {
            adapterTypes.addType(entityClass, layoutRes);
        }
    }
}
