/*
 * Hosts an appointment list fragment that comes from the layout and decides where back navigation
 * goes. onCreate reads the launching intent's "type" extra. When it equals
 * ActivityType.BACK_TO_MAIN, pressing back starts MainActivity first and then runs the normal back
 * handling. Umeng and Baidu page statistics are paired in onResume and onPause under this page's
 * name.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.constant.ActivityType;
import cn.valmevex.mydoctor.fragment.AppointmentListFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class AppointmentsActivity extends BaseActivity {

    /**
     * Fetched from the fragment manager by the id R.id.RECEIVER_FRAGMENT rather than created here.
     * It is null if no fragment with that id is present.
     */
    private AppointmentListFragment listFragment;
    /**
     * Launch type from the "type" extra. It is null when the extra is absent, which leaves the
     * default back behaviour.
     */
    private String type;

    @Override
    protected int getLayoutId() {
        return R.layout.appointments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        initFragment();
        readType();
    }

    private void initTitle() {
        navigationBar.setTitle(context.getResources().getString(R.string.app_list));
        navigationBar.showLeftArrow();
    }

    private void initFragment() {
        listFragment = (AppointmentListFragment) getSupportFragmentManager().findFragmentById(R.id.RECEIVER_FRAGMENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("AppointmentsActivity");
        StatService.onPageStart(this, context.getResources().getString(R.string.app_list));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("AppointmentsActivity");
        StatService.onPageEnd(this, context.getResources().getString(R.string.app_list));
    }

    /**
     * 读取传入的启动类型
     */
    public void readType() {
        Intent intent = getIntent();
        if (intent != null) {
            // Runs after initTitle and initFragment in onCreate. The value is only read later,
            // when back is pressed.
            type = intent.getStringExtra("type");
        }
    }

    @Override
    public void onBackPressed() {
        // For a BACK_TO_MAIN launch, MainActivity is started before super.onBackPressed finishes
        // this page. Any other type, or none, just takes the default back handling.
        if (!TextUtils.isEmpty(type) && ActivityType.BACK_TO_MAIN.equals(type)) {
            // 返回到主界面
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
