/*
 * Shows a browser page with its own title and image clicks turned off. It opens Alipay payment
 * links in an outside app.
 */
package cn.valmevex.mydoctor.activity.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.valmevex.mydoctor.R;

public class KuaiFangActivity extends BaseBrowserActivity {

    @Override
    protected void initListeners() {
        imageClickEnabled = false;
        super.initListeners();
    }


    @Override
    protected void initContent() {

    }

    @Override
    protected void showTitle() {
        title = getString(R.string.nav_title_kuai_fang);
        super.showTitle();
    }

    @Override
    protected void onAlipay(Uri data) {
        final KuaiFangActivity activity = this;
        try {
            // Any exception while starting the view intent, such as no app accepting the URI,
            // leads to the dialog below.
            context.startActivity(new Intent(Intent.ACTION_VIEW, data));
        } catch (Exception e) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.a_base_browser_alipay_un_exist_message)
                    .setPositiveButton(R.string.a_base_browser_alipay_positive_btn_msg, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens this address in a viewer; the negative
                            // button has no listener and only closes the dialog.
                            Uri alipayUrl = Uri.parse("https://d.alipay.com");
                            contextOf(activity).startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                        }
                    }).setNegativeButton(R.string.a_base_browser_alipay_negative_btn_msg, null).show();
        }
    }

    /**
     * Static accessor that lets the anonymous click listener reach this activity's context field.
     */
    static Context contextOf(KuaiFangActivity kuaiFangActivity) {
        return kuaiFangActivity.context;
    }
}
