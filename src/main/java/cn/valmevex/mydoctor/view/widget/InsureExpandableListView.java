/*
 * An ExpandableListView whose measure pass always asks for the largest AT_MOST height, so it
 * reports a height that fits all of its rows instead of a scrolling window.
 */
package cn.valmevex.mydoctor.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class InsureExpandableListView extends ExpandableListView {

	public InsureExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InsureExpandableListView(Context context) {
        super(context);
    }

    public InsureExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Integer.MAX_VALUE >> 2 keeps the size within the 30 bits a MeasureSpec holds next to its two
     * mode bits.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // largest AT_MOST height so that all items are measured
      int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
      super.onMeasure(widthMeasureSpec, expandSpec);
    }
	
}
