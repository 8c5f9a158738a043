package cn.valmevex.mydoctor.callback;

/**
 * A pager page that keeps its own scroll position: saved while the pager is being swiped and put
 * back, with the header at least minHeight tall, when the page is selected.
 */
public interface ScrollStateful {

    void saveScrollState();

    void restoreScrollState(int minHeight);
}
