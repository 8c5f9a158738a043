// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: logger (its own name is never written in the app).
package com.c.a.g;

public class Logger {
    private c level = c.Debug;

    /** Sets the logging level. */
    public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(c level) {
        this.level = level;
    }
}
