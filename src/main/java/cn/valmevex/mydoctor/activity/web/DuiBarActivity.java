/*
 * Shows a browser page with its own title and image clicks turned off.
 */
package cn.valmevex.mydoctor.activity.web;

import cn.valmevex.mydoctor.R;

/**
 * 兑吧页
 */
public class DuiBarActivity extends BaseBrowserActivity {

    @Override
    protected void initListeners() {
        // Set before super runs, so the base setup already sees it as false.
        imageClickEnabled = false;
        super.initListeners();
    }

    @Override
    protected void initContent() {

    }

    @Override
    protected void showTitle() {
        title = getString(R.string.nav_title_dui_bar);
        super.showTitle();
    }
}
