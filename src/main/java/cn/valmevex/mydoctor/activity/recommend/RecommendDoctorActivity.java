/*
 * Hosts the recommended-doctor list. onCreate sets up the navigation bar, then shows
 * RecommendDoctorFragment only when StaticDataLoader2 reports the static data is ready, and
 * otherwise closes the screen. The fragment also acts as the gesture listener, and every touch
 * reaching the activity is fed to a GestureDetector before normal dispatch.
 */
package cn.valmevex.mydoctor.activity.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.search.SearchingActivity;
import cn.valmevex.mydoctor.fragment.recommend.RecommendDoctorFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;

public class RecommendDoctorActivity extends BaseActivity {

    private RecommendDoctorFragment doctorFragment;

    private GestureDetector gestureDetector;

    @Override
    protected int getLayoutId() {
        return R.layout.a_recommend_doctor;
    }

    /**
     * Launches this screen from any Context with a plain explicit intent.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, RecommendDoctorActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        if (StaticDataLoader2.getInstance().ensureStaticData(context)) {
            initFragment();
        } else {
            finish();
        }
    }

    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
        navigationBar.setBarBackground(R.color.common_nav_bar_bg_gray);
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_recommend_doctor));
        navigationBar.setTitleColor(context.getResources().getColor(R.color.color_normal_3));
        navigationBar.setRightIcon(R.drawable.a_recommend_search);
        // The right-icon click is routed through the share listener and opens SearchingActivity.
        navigationBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateTo(SearchingActivity.class);
            }
        });
    }

    /**
     * 加载 推荐医生 列表界面
     */
    private void initFragment() {
        try{
            // Places the fragment, created with an empty bundle, into ll_recommend_doctor under
            // the tag "LIST"; commitAllowingStateLoss lets the commit go through even after state
            // is saved.
            Bundle bundle = new Bundle();
            doctorFragment = RecommendDoctorFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_recommend_doctor, doctorFragment,
                    "LIST").commitAllowingStateLoss();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // The fragment is handed in as the GestureDetector's listener, so gestures on the whole
        // screen reach it.
        gestureDetector=new GestureDetector(context,doctorFragment);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event first, and its return value is ignored, so normal dispatch
        // always continues.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
