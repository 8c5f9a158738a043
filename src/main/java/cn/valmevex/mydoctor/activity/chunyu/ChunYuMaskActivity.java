/*
 * Shows a notice screen with a scaled mask image, a "show next time" toggle and a consult
 * agreement toggle. The confirm button is enabled only while the consult toggle is on. Confirming
 * stores nextShowChecked under "chun_yu_mask"/"next_show", which ChunYuMaskLauncher reads to
 * decide whether to show this screen again, then opens the patient list and finishes. Tapping the
 * consult text opens an announcement screen instead.
 */
package cn.valmevex.mydoctor.activity.chunyu;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.patient.PatientListActivity;
import cn.valmevex.mydoctor.activity.system.AnnouncementActivity;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.utils.SpUtils;

public class ChunYuMaskActivity extends BaseActivity implements View.OnClickListener {

    private ImageView maskImage;
    private Button confirmButton;
    private LinearLayout nextShowLayout, consultLayout;
    private ImageView nextShowImage, consultImage;
    private TextView consultText;

    /**
     * Defaults: next-show off and consult agreed, so confirm starts enabled.
     */
    private boolean nextShowChecked = false;
    private boolean consultChecked = true;

    /**
     * Set on the first pre-draw pass so the image width is computed only once.
     */
    private boolean preDrawn;

    @Override
    protected int getLayoutId() {
        return R.layout.a_chun_yu_mask;
    }

    @Override
    protected void initViews() {

        navigationBar.hideRightLayout();

        navigationBar.showLeftArrow();

        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_chun_yu_mask));

    }

    @Override
    protected void initData() {

        maskImage = (ImageView) findViewById(R.id.iv_chun_yu_mask);
        ViewTreeObserver vto = maskImage.getViewTreeObserver();

        final ChunYuMaskActivity activity = this;

        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                // Size the width from the measured height only once
                if (!isPreDrawn(activity)) {
                    setPreDrawn(activity, true);

                    // The width is derived from the measured height at a fixed 315:893 ratio,
                    // multiplying before the integer division: height 893 gives 315, 1786 gives
                    // 630, 100 gives 35.
                    int height = maskImage.getMeasuredHeight();
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) maskImage.getLayoutParams();
                    lp.width = height * 315 / 893;

                    maskImage.setLayoutParams(lp);
                }

                // Returning true lets the current draw go ahead; later passes find preDrawn set
                // and skip the resize.
                return true;
            }
        });

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        nextShowLayout = (LinearLayout) findViewById(R.id.ll_next_show);
        nextShowImage = (ImageView) findViewById(R.id.iv_next_show);

        consultLayout = (LinearLayout) findViewById(R.id.ll_chun_yu_consult);
        consultImage = (ImageView) findViewById(R.id.iv_chun_yu_consult);

        consultText = (TextView) findViewById(R.id.tv_chun_yu_consult);

        // OnClickListener
        confirmButton.setOnClickListener(this);
        nextShowLayout.setOnClickListener(this);
        consultLayout.setOnClickListener(this);
        consultText.setOnClickListener(this);

        // Applies the default toggle states to the images and the button before any click.
        updateConsult();
        updateNextShow();

    }

    static boolean isPreDrawn(ChunYuMaskActivity instance) {
        return instance.preDrawn;
    }

    static boolean setPreDrawn(ChunYuMaskActivity instance, boolean preDrawn) {
        return instance.preDrawn = preDrawn;
    }

    @Override
    protected void initListeners() {
        // 初始化监听器
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();

        switch (vId) {
            case R.id.btn_confirm:
                onConfirm();
                break;
            case R.id.ll_next_show:
                nextShowChecked = !nextShowChecked;
                updateNextShow();
                break;
            case R.id.ll_chun_yu_consult:
                consultChecked = !consultChecked;
                updateConsult();
                break;
            case R.id.tv_chun_yu_consult:
                // Opens the announcement screen with "model" and "title" extras; no toggle state
                // changes.
                Intent intent = new Intent(context, AnnouncementActivity.class);
                intent.putExtra("model", "chunyu");
                intent.putExtra("title", getString(R.string.a_chun_yu_consult_title));
                startActivity(intent);
                break;
        }
    }

    public void onConfirm() {
        // Re-checks consultChecked even though the button is disabled otherwise. Confirming
        // without touching the next-show toggle stores false, so the launcher goes straight to the
        // patient list next time.
        if (consultChecked) {
            SpUtils.putBoolean2(context, "chun_yu_mask", "next_show", nextShowChecked);
            openPatientList();
        }
    }

    public void updateNextShow() {
        // The image is activated when nextShowChecked is false, the inverse of the flag.
        nextShowImage.setActivated(!nextShowChecked);
    }

    public void updateConsult() {
        consultImage.setActivated(consultChecked);
        // Confirm availability follows the consult toggle, changing both background and enabled
        // state.
        if (consultChecked) {
            enableConfirm();
        } else {
            disableConfirm();
        }
    }

    public void disableConfirm() {
        // 按钮
        confirmButton.setBackgroundResource(R.drawable.common_bg_black_mask);
        confirmButton.setEnabled(false);
    }

    public void enableConfirm() {
        // 按钮
        confirmButton.setBackgroundResource(R.drawable.login_button_bg);
        confirmButton.setEnabled(true);
    }

    /**
     * Same intent as ChunYuMaskLauncher.openPatientList, plus finish() so going back does not
     * return to this screen.
     */
    public void openPatientList() {
        Intent intent = new Intent(context, PatientListActivity.class);
        intent.putExtra("key_type", 2);
        startActivity(intent);
        finish();
    }

}
