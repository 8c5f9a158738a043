package cn.valmevex.mydoctor.view.time;

/**
 * Items shown by a WheelView: a count, the label of each item and the longest label length, used
 * to size the wheel.
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
