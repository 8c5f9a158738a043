// Stand-in for the material-intro library fork (not served), under the renamed name the app calls: intro click listener.
package co.mobiwise.materialintro.a;

public interface c {
    void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(String materialIntroViewId);

    void 人之初(String materialIntroViewId);
}
