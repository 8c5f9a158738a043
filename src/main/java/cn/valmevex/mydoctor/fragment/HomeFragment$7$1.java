/*
 * Runnable that the HomeFragment$7 success callback posts to the UI thread after storing the new
 * YGActivity; it calls the fragment's showActivityIcon and then showActivityPopup with false.
 */
package cn.valmevex.mydoctor.fragment;

class HomeFragment$7$1 implements java.lang.Runnable {
    final HomeFragment$7 outer;

    HomeFragment$7$1(final HomeFragment$7 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.fragment.showActivityIcon();
        outer.fragment.showActivityPopup(false);
    }
}
