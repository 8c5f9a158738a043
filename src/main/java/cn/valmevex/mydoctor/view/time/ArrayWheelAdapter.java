package cn.valmevex.mydoctor.view.time;

/**
 * The items of an array, shown with their toString.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    public static final int DEFAULT_LENGTH = -1;

    private final T[] items;
    private final int length;

    /**
     * length is the label length used to size the wheel; DEFAULT_LENGTH measures the items.
     */
    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    public ArrayWheelAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        if (length != DEFAULT_LENGTH) {
            return length;
        }
        int max = 0;
        for (T item : items) {
            max = Math.max(max, item.toString().length());
        }
        return max;
    }
}
