// Stand-in for the CMB secure keyboard SDK (not served): keyboard layouts.
package cmb.pb.ui;

public enum KeyboardType {
    NORMAL_KEYBOARD_TYPE(0),
    NUMBER_ONLY_KEYBOARD_TYPE(1),
    NUMBER_WITH_DOT_KEYBOARD_TYPE(2),
    NUMBER_WITH_X_KEYBOARD_TYPE(3),
    NUMBER_WITH_CHANGE_KEYBOARD_TYPE(4);

    private final int type;

    KeyboardType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
