package cn.valmevex.mydoctor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A PagerAdapter that keeps removed page views and hands them back to getView2 for positions of
 * the same view type.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {
  private final ViewRecycler recycler;

  public RecyclingPagerAdapter() {
    this(new ViewRecycler());
  }

  RecyclingPagerAdapter(ViewRecycler viewRecycler) {
    recycler = viewRecycler;
    // This calls an overridable method from the constructor, before subclass fields are set.
    // getViewTypeCount must therefore return a value that does not depend on them.
    recycler.setViewTypeCount(getViewTypeCount());
  }

  @Override public void notifyDataSetChanged() {
    // Active views are moved to scrap so that pages rebuilt after the change are rebound with the
    // new data.
    recycler.scrapActiveViews();
    super.notifyDataSetChanged();
  }

  @Override public final Object instantiateItem(ViewGroup container, int position) {
    int viewType = getItemViewType(position);
    View view = null;
    // an ignored view type is never recycled
    if (viewType != Adapter.IGNORE_ITEM_VIEW_TYPE) {
      view = recycler.getScrapView(position, viewType);
    }
    // getView2 must return a non-null view, because it is added to the container directly.
    view = getView2(position, view, container);
    container.addView(view);
    return view;
  }

  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
    View view = (View) object;
    container.removeView(view);
    int viewType = getItemViewType(position);
    if (viewType != Adapter.IGNORE_ITEM_VIEW_TYPE) {
      // The removed view is kept for reuse by a later instantiateItem of the same type.
      recycler.addScrapView(view, position, viewType);
    }
  }

  @Override public final boolean isViewFromObject(View view, Object o) {
    return view == o;
  }

  /**
   * Override this if your adapter handles more than one view type.
   *
   * @see android.widget.BaseAdapter#getViewTypeCount()
   */
  public int getViewTypeCount() {
    return 1;
  }

  /**
   * Override this if your adapter handles more than one view type.
   *
   * @see android.widget.BaseAdapter#getItemViewType(int)
   */
  public int getItemViewType(int position) {
    return 0;
  }

  /**
   * Similar to {@link android.widget.BaseAdapter#getView} except that the returned view will be
   * added inside the {@link android.support.v4.view.ViewPager}.
   * <p>
   * The passed view could be <code>null</code>, so you must always correctly handle that. You
   * can inflate any layout containing the proper views to populate.
   * <p>
   * If you are going to reuse the passed view, you still have to ensure that you use the proper
   * views (from your inflated layout, inside this new view) corresponding to <code>position</code>!
   * <p>
   * Take a look at {@link android.widget.ArrayAdapter#getView} to get an idea of how to correctly
   * implement this.
   */
  public abstract View getView2(int position, View convertView, ViewGroup container);
}
