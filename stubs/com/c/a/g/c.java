// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: logging level.
package com.c.a.g;

public enum c {
    Debug
}
