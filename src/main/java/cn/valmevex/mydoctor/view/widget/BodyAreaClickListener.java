package cn.valmevex.mydoctor.view.widget;

import android.view.View;

import cn.valmevex.mydoctor.model.BodyArea;

/**
 * Told which body area was tapped on a BodyClickView.
 */
public interface BodyAreaClickListener {

    void onBodyClick(View view, BodyArea area);
}
