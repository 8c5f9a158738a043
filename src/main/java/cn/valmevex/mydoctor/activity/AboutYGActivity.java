/*
 * Shows an about screen with a back arrow, a title and a line made of a label string plus the
 * app's version name. It also reports page start and end to two analytics services as the screen
 * resumes and pauses.
 */
package cn.valmevex.mydoctor.activity;

import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class AboutYGActivity extends BaseActivity {
    private TextView versionText;

    @Override
    protected int getLayoutId() {
        return R.layout.a_about_yg;
    }


    @Override
    protected void initListeners() {
        // This reads versionText, which only initData assigns, so initData must have run first or
        // setText would throw a NullPointerException.
        String versionName = AppUtils.getVersion(context);
        String version = getResources().getString(R.string.about_version_code) + versionName;
        versionText.setText(version);
    }

    @Override
    protected void initData() {
        versionText = (TextView) findViewById(R.id.version_text);
    }

    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_about_yg));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // These page names match the ones in onResume, so each analytics service can pair this end
        // with its start.
        MobclickAgent.onPageEnd("AboutYGActivity");
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_about_yg));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("AboutYGActivity");
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_about_yg));
    }
}
