/*
 * Shows a single hospital recommendation list inside the layout's container. The hospital fragment
 * is created with empty arguments, and its gestures are driven by forwarding every touch to a
 * GestureDetector. The navigation bar's right icon opens search. Without static data, the activity
 * closes without adding the fragment.
 */
package cn.valmevex.mydoctor.activity.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.search.SearchingActivity;
import cn.valmevex.mydoctor.fragment.recommend.RecommendHospitalFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;

public class RecommendHospitalActivity extends BaseActivity {
    private RecommendHospitalFragment hospitalFragment;
    private GestureDetector gestureDetector;

    @Override
    protected int getLayoutId() {
        return R.layout.a_recommend_hospital;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RecommendHospitalActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are set up before the static data check, so the navigation bar is configured even
        // when the activity then finishes.
        initViews();
        if (StaticDataLoader2.getInstance().ensureStaticData(context)) {
            initListeners();
            initFragment();
        } else {
            finish();
        }
    }

    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
        navigationBar.setBarBackground(R.color.common_nav_bar_bg_gray);
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_recommend_hospital));
        navigationBar.setTitleColor(context.getResources().getColor(R.color.color_normal_3));
        navigationBar.setRightIcon(R.drawable.a_recommend_search);
        // The right-icon handler is set through the share listener and opens the search screen.
        navigationBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(SearchingActivity.class);
            }
        });
    }

    private void initFragment() {
        try {
            hospitalFragment = RecommendHospitalFragment.newInstance(new Bundle());
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // commitAllowingStateLoss lets the replace go through even after state has been saved,
            // and the "LIST" tag marks the fragment.
            fragmentTransaction.replace(R.id.ll_recommend_hospital, hospitalFragment, "LIST")
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The detector is built outside the try, after the fragment is created.
        gestureDetector = new GestureDetector(context, hospitalFragment);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // dispatchTouchEvent uses this detector with no null check, so it depends on initFragment
        // having run.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
