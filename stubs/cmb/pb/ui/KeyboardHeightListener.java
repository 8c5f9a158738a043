// Stand-in for the CMB secure keyboard SDK (not served): keyboard height listener.
package cmb.pb.ui;

public interface KeyboardHeightListener {
    void onKeyboardHeight(int height);
}
