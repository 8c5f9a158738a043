package cn.valmevex.mydoctor.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the medical-record instruction pages. A swipe to the left on the last page means the
 * user is done: the ActivityOperation listener is told, so the screen can close.
 */
public class MedicalRecordViewPager extends ViewPager {

    /** Told when the user swipes on past the last page. */
    public interface ActivityOperation {
        void onFinishActivity();
    }

    private ActivityOperation activityOperationListener;
    private float downX;

    public MedicalRecordViewPager(Context context) {
        super(context);
    }

    public MedicalRecordViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivityOperationListener(ActivityOperation listener) {
        this.activityOperationListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                PagerAdapter adapter = getAdapter();
                int count = adapter == null ? 0 : adapter.getCount();
                float distance = downX - ev.getX();
                // A leftward swipe of a fifth of the width on the last page.
                if (count > 0 && getCurrentItem() == count - 1 && distance > getWidth() / 5f
                        && activityOperationListener != null) {
                    activityOperationListener.onFinishActivity();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
