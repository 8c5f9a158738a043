// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: the sign-in authenticator; nobody is ever signed in.
package com.c.a.a;

public abstract class f {
    /** Scopes asked for. */
    public abstract String[] 人之初();

    /** Client id. */
    public abstract String U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$();

    /** Sign-out; with nobody signed in it succeeds at once. */
    public void U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$(com.c.a.b.c<Void> callback) {
        if (callback != null) {
            callback.U2FsdGVkX1_XevyIHxJMZgvTrI3xLekWupkaB9xNdf8$((Void) null);
        }
    }
}
