package cn.valmevex.mydoctor.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Keeps page views a RecyclingPagerAdapter removed, per view type, and hands them back for a
 * later page of the same type: the view that last showed the same position first, else any.
 */
public class ViewRecycler {

    /** Per view type: the scrapped views by the position they last showed. */
    private SparseArray<View>[] scrapViews;
    /** Views currently shown, by position (moved to the scrap on a data change). */
    private final SparseArray<View> activeViews = new SparseArray<>();
    private final SparseArray<Integer> activeTypes = new SparseArray<>();

    @SuppressWarnings("unchecked")
    public void setViewTypeCount(int viewTypeCount) {
        if (viewTypeCount < 1) {
            throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
        }
        scrapViews = new SparseArray[viewTypeCount];
        for (int i = 0; i < viewTypeCount; i++) {
            scrapViews[i] = new SparseArray<>();
        }
    }

    /** A scrapped view for that position and type, or null when there is none. */
    public View getScrapView(int position, int viewType) {
        SparseArray<View> scrap = scrapFor(viewType);
        if (scrap == null || scrap.size() == 0) {
            return null;
        }
        // A view still in a container (moved here from the active ones) can't be handed out.
        int index = scrap.indexOfKey(position);
        if (index < 0 || scrap.valueAt(index).getParent() != null) {
            index = -1;
            for (int i = scrap.size() - 1; i >= 0 && index < 0; i--) {
                if (scrap.valueAt(i).getParent() == null) {
                    index = i;
                }
            }
            if (index < 0) {
                return null;
            }
        }
        View view = scrap.valueAt(index);
        scrap.removeAt(index);
        activeViews.put(position, view);
        activeTypes.put(position, viewType);
        return view;
    }

    /** Keeps a removed view for reuse by a later page of the same type. */
    public void addScrapView(View view, int position, int viewType) {
        activeViews.remove(position);
        activeTypes.remove(position);
        SparseArray<View> scrap = scrapFor(viewType);
        if (scrap != null) {
            scrap.put(position, view);
        }
    }

    /** Moves every view still shown to the scrap, so pages rebuilt after a change rebind it. */
    public void scrapActiveViews() {
        for (int i = 0; i < activeViews.size(); i++) {
            SparseArray<View> scrap = scrapFor(activeTypes.get(activeViews.keyAt(i), 0));
            if (scrap != null) {
                scrap.put(activeViews.keyAt(i), activeViews.valueAt(i));
            }
        }
        activeViews.clear();
        activeTypes.clear();
    }

    private SparseArray<View> scrapFor(int viewType) {
        if (scrapViews == null || viewType < 0 || viewType >= scrapViews.length) {
            return null;
        }
        return scrapViews[viewType];
    }
}
