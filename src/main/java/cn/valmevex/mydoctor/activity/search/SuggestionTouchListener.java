package cn.valmevex.mydoctor.activity.search;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the suggestion list puts the keyboard away; the list still gets the touch.
 */
class SuggestionTouchListener implements View.OnTouchListener {
    private final SearchActivity activity;

    SuggestionTouchListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.hideSoftKeyboard();
        return false;
    }
}
