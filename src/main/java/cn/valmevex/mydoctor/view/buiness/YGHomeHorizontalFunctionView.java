/*
 * A FrameLayout that inflates a horizontally scrolling row and rebuilds it from a FunctionAdapter
 * each time that adapter reports a data change. setAdapter registers an observer. The observer's
 * onChanged reads the item count, refills the row, sizes the items against the screen width,
 * updates the left and right arrow indicators, and then reattaches click handlers. Clicks are
 * rebound after every rebuild, so setOnItemClickListener works whether it is called before or
 * after the data arrives.
 */
package cn.valmevex.mydoctor.view.buiness;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.view.buiness.adapter.FunctionAdapter;
import cn.valmevex.mydoctor.view.widget.YGHorizontalScrollView;

import com.valmevex.yuguolibrary.text.ScreenUtil;

public class YGHomeHorizontalFunctionView extends FrameLayout {
    private Context context;

    private FunctionAdapter adapter;
    private YGHorizontalScrollView scrollView;
    private LinearLayout container;
    /**
     * Created once in init and registered with each adapter passed to setAdapter; its onChanged is
     * the only caller of populateItems.
     */
    private DataSetObserver observer;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * Width assigned to each item by populateItems; the scroll listener also uses it as the
     * threshold for showing the left arrow.
     */
    private int itemWidth;
    /**
     * Copied from adapter.getCount() in onChanged before each rebuild.
     */
    private int itemCount;

    public YGHomeHorizontalFunctionView(Context context) {
        this(context,null);
    }
    public YGHomeHorizontalFunctionView(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }
    public YGHomeHorizontalFunctionView(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        inflateLayout();
        createObserver();
    }

    private void inflateLayout() {
        // Clears any existing children, so the inflated layout becomes the single child of this
        // frame.
        removeAllViews();
        View view = View.inflate(context, R.layout.v_home_horizontal_function,null);
        scrollView = (YGHorizontalScrollView)view.findViewById(R.id.v_home_horizontal_scroll);
        container = (LinearLayout)view.findViewById(R.id.v_home_horizontal_ll_parent);
        leftArrow = (ImageView)view.findViewById(R.id.v_home_horizontal_left_arrow);
        rightArrow = (ImageView)view.findViewById(R.id.v_home_horizontal_right_arrow);
        addView(view);
    }

    /**
     * With more than four items the right arrow shows at once and a scroll listener recomputes
     * both arrows from on-screen positions; with exactly four or fewer items both arrows are
     * hidden and no listener is set here.
     */
    private void updateArrows(){
        if(itemCount > 4){
            rightArrow.setVisibility(VISIBLE);
            scrollView.setOnHorizontalScrollChangeListener(new YGHorizontalScrollView.OnHorizontalScrollChangeListener() {
                @Override
                public void onHorizontalScroll(int left, int right, int oldLeft, int oldRight) {
                    int totalChildCount = container.getChildCount();
                    View firstView = container.getChildAt(0);
                    View lastView = container.getChildAt(totalChildCount-1);

                    int locationFirst[] = new int[2];
                    int locationLast[] = new int[2];

                    if(firstView != null){
                        firstView.getLocationOnScreen(locationFirst);
                    }
                    if(lastView != null){
                        lastView.getLocationOnScreen(locationLast);
                    }

                    // 第一项已部分滚出屏幕左侧时显示左箭头
                    if (firstView != null && locationFirst[0]+firstView.getMeasuredWidth() < itemWidth) {
                        if(leftArrow != null)
                            leftArrow.setVisibility(VISIBLE);
                    } else {
                        if(leftArrow != null)
                            leftArrow.setVisibility(GONE);
                    }

                    // 最后一项超出屏幕右侧时显示右箭头
                    if (lastView != null && locationLast[0]+lastView.getMeasuredWidth() > ScreenUtil.getScreenWidth()) {
                        if(rightArrow != null)
                            rightArrow.setVisibility(VISIBLE);
                    }else{
                        if(rightArrow != null)
                            rightArrow.setVisibility(GONE);
                    }
                }
            });
        }else{
            leftArrow.setVisibility(GONE);
            rightArrow.setVisibility(GONE);
        }
    }

    private void createObserver() {
        observer = new HomeDataObserver();
    }

    /**
     * 设置适配器
     * @param adapter
     */
    public void setAdapter(FunctionAdapter adapter){
        this.adapter = adapter;
        // Without registration onChanged never fires, so the row stays empty until the adapter
        // calls notifyDataSetChanged.
        if(this.adapter != null && observer != null){
            this.adapter.registerDataSetObserver(observer);
        }
    }

    /**
     * Item width rounds the screen share to the nearest pixel: four or more items get screen/4
     * (1080 gives 270), fewer items split the screen (3 items give 360). A count of zero hides the
     * whole view and adds nothing.
     */
    private void populateItems() {
        if(container != null){
            container.removeAllViews();
        }
        int width = 0;
        if(itemCount <= 0){
            setVisibility(GONE);
        }else if(itemCount >= 4) {
            setVisibility(VISIBLE);
            width = (int)(ScreenUtil.getScreenWidth()/4.0+0.5);
        }else{
            setVisibility(VISIBLE);
            width = (int)(ScreenUtil.getScreenWidth()/(double)itemCount+0.5);
        }
        itemWidth = width;
        // A single LayoutParams instance is reused for every child added in the loop.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        for(int i = 0;i < itemCount;i++) {
            // No convertView is passed, so every item view is built fresh. Null views are skipped,
            // so a container index can differ from the adapter position.
            View view = adapter.getView(i,null,container);
            if(view != null){
                container.addView(view,layoutParams);
            }
        }
        // Runs after the children are added, because the scroll listener reads the first and last
        // child.
        updateArrows();
    }

    private ItemClickListener itemClickListener;
    public void setOnItemClickListener(final ItemClickListener listener){
        this.itemClickListener = listener;
        bindItemClicks();
    }

    /**
     * The position passed to the listener is the child's index in the container, and the id is the
     * view's getId(), not the adapter's item id.
     */
    private void bindItemClicks() {
        if(itemClickListener != null){
            if(container != null && container.getChildCount() > 0){
                for(int i = 0;i < container.getChildCount();i++){
                    final View childView = container.getChildAt(i);
                    final int position = i;
                    childView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onItemClick(container,childView,position,childView.getId());
                        }
                    });
                }
            }
        }
    }

    public interface ItemClickListener{
        void onItemClick(View parent, View view, int position, long id);
    }

    private class HomeDataObserver extends DataSetObserver{

        private HomeDataObserver() {
        }

        /**
         * The count must be read before populateItems, and clicks can only be bound after the new
         * children exist.
         */
        @Override
        public void onChanged() {
            itemCount = adapter.getCount();
            populateItems();
            bindItemClicks();
        }

        @Override
        public void onInvalidated() {

        }
    }
}
