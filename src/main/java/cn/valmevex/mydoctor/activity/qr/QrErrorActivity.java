/*
 * Shows a static QR scan error screen using the a_qr_error layout and the default navigation bar
 * with the scan-result title.
 */
package cn.valmevex.mydoctor.activity.qr;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;

public class QrErrorActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.a_qr_error;
    }

    @Override
    protected void initViews() {
        navigationBar.applyDefaultStyle();
        navigationBar.setTitleRes(R.string.nav_title_scan_qr_result);
    }
}
