// Stand-in for the material-intro library fork (not served), under the renamed name the app calls: focus gravity.
package co.mobiwise.materialintro.d;

public enum d {
    CENTER
}
