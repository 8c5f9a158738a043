// Stand-in for the OneDrive SDK (not served), under the renamed names the app calls: folder facet of an item.
package com.c.a.d;

public class c {
}
