// Stand-in for the CMB secure keyboard SDK shared state (not served).
package cmb.pb.cmbsafe;

public class KeyboardState {
    public static boolean keyboardActive;
    private static Object bridge;
    private static String lastStep;

    public static void setBridge(Object owner) {
        bridge = owner;
    }

    public static void record(String step) {
        lastStep = step;
    }
}
