// Stand-in for the smooth-app-bar-layout library (not served): a pager adapter that hands out its observable pages.
package me.henrytao.smoothappbarlayout.base;

public interface ObservablePagerAdapter {
    ObservableFragment getObservableFragment(int position);
}
