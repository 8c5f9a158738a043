// Stand-in for the material-intro library fork (not served), under the renamed name the app calls: focus type.
package co.mobiwise.materialintro.d;

public enum c {
    ALL
}
