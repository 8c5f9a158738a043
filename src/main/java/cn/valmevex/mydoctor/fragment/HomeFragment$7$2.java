/*
 * Runnable posted to the UI thread when the HomeFragment$7 request reports no data; it calls the
 * fragment's showActivityIcon and then showActivityPopup with false.
 */
package cn.valmevex.mydoctor.fragment;

class HomeFragment$7$2 implements java.lang.Runnable {
    final HomeFragment$7 outer;

    HomeFragment$7$2(final HomeFragment$7 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.fragment.showActivityIcon();
        outer.fragment.showActivityPopup(false);
    }
}
