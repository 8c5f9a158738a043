// Stand-in for the smooth-app-bar-layout library helpers (not served): no scroll syncing; reports whether there is a page to sync.
package me.henrytao.smoothappbarlayout.base;

import android.view.View;

import me.henrytao.smoothappbarlayout.SmoothAppBarLayout;

public class Utils {
    public static boolean syncOffset(SmoothAppBarLayout layout, View target, int verticalOffset, View scrollTarget) {
        return scrollTarget != null;
    }
}
