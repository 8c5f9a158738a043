/*
 * Lets the user store an API host setting and reapply it to ApiUrls. initData binds the input, and
 * initListeners fills it from the "yg_config" preferences. The right navigation label saves the
 * trimmed text, sets ApiUrls.isProduction, calls ApiUrls.init() and closes the screen.
 */
package cn.valmevex.mydoctor.activity;

import android.view.View;
import android.widget.EditText;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.utils.SpUtils;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * @ClassName: ChangeHostActivity
 */
public class ChangeHostActivity extends BaseActivity {

    private EditText hostInput;

    @Override
    protected int getLayoutId() {
        return R.layout.a_change_host;
    }

    @Override
    protected void initListeners() {
        // An empty default means nothing was saved, and the confirm handler treats empty input as
        // production.
        String host = SpUtils.getString2(context, "yg_config", "api_host_key", "");
        hostInput.setText(host);
    }

    @Override
    protected void initData() {
        hostInput = (EditText) findViewById(R.id.et_host);
    }

    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_change_host));
        navigationBar.setRightLabelText(context.getResources().getString(R.string.dialog_true));
        navigationBar.setRightLabelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed value is both written back to the field and saved, so the saved host
                // carries no surrounding spaces.
                String inputHost = hostInput.getText().toString().trim();
                hostInput.setText(inputHost);
                SpUtils.putString(context, "yg_config", "api_host_key", inputHost);

                // Only empty input turns isProduction on; any non-empty text, including "dev" or
                // "test" in any letter case, turns it off.
                if (StringUtils2.isNullOrEmpty(inputHost)) {
                    ApiUrls.isProduction = true;
                } else if (inputHost.equalsIgnoreCase("dev")) {
                    ApiUrls.isProduction = false;
                } else if (inputHost.equalsIgnoreCase("test")) {
                    ApiUrls.isProduction = false;
                } else {
                    ApiUrls.isProduction = false;
                }
                ApiUrls.init();
                ChangeHostActivity.this.finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the onResume calls with the same page name and title so the page start and end
        // pair up.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("ChangeHostActivity");
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_change_host));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("ChangeHostActivity");
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_change_host));
    }
}
