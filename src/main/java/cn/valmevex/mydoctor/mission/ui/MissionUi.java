/*
 * Shows mission feedback through static helpers. fetchMissionResult looks up a mission log by id
 * for the signed-in user. When the caller asks for notification and the log reports success, it
 * shows a custom toast with the mission's title and score. showMissionGuideDialog builds a
 * full-width, top-anchored dialog from a MissionGuide, shifts its arrow down by the status bar
 * height and lets the user toggle the guide's visible flag. The fetch path depends on the shared
 * static application, which ensureApplication fills in lazily.
 */
package cn.valmevex.mydoctor.mission.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGMission;
import cn.valmevex.mydoctor.model.YGMissionLog;
import cn.valmevex.mydoctor.missionguide.MissionGuide;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.ToastUtils;

public class MissionUi {

    /**
     * Shared by all calls. It stays null until ensureApplication runs, and a value assigned from
     * elsewhere is kept because the fill-in happens only on null.
     */
    public static ValmevexApplication application;

    public static void fetchMissionResult(String missionLogId, final boolean notification) {
        // This runs first so the current-user check has an application to read. With no current
        // user, no request is built and nothing happens.
        ensureApplication();

        if (application != null && application.getCurrentUser() != null) {
            // The id is inserted directly into the path: id "42" gives "/missions/42". The request
            // parameters stay empty.
            final String path = String.format("/missions/%s", missionLogId);
            RequestParams params = new RequestParams();
            new ApiRequest(path, params, new HttpResponseHandler<YGMissionLog>() {

                @Override
                public void onErrorResponse(HttpError error) {

                }

                @Override
                public void handleData(YGMissionLog log) {
                    if (log != null && log.mission != null) {
                        // The toast appears only when the log has a mission, its status equals
                        // "SUCCESSFULLY" and the caller passed true for notification. Any other
                        // result is dropped.
                        if (notification && log.status.equals("SUCCESSFULLY")) {
                            // The application, not an activity, is passed as the context for the
                            // toast.
                            showMissionFinish(application, log.mission);
                        }
                    }

                }
            });
        }
    }

    private static void showMissionFinish(final Context context, final YGMission mission) {
        if (mission != null) {
            buildMissionToast(context, mission);
        }

    }

    public static void ensureApplication() {
        if (application == null)
            application = ValmevexApplication.getInstance();
    }

    public static void buildMissionToast(Context context, YGMission mission) {
        // The LinearLayout.LayoutParams cast below works only while ll_mission's parent in
        // t_mission_finish is a LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.t_mission_finish, null);

        LinearLayout linMission = (LinearLayout) view.findViewById(R.id.ll_mission);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvScore = (TextView) view.findViewById(R.id.tv_score);

        // 修改显示尺寸
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) linMission.getLayoutParams();
        int screenWidth = ScreenUtil.getScreenWidth();
        // The width is forty percent of the screen width, rounded by adding 0.5 before the int
        // cast truncates it. A 1082-pixel screen gives 432.8 + 0.5 = 433.3, so 433.
        params.width = (int) (screenWidth * 0.4 + 0.5);
        linMission.setLayoutParams(params);

        // 填充数据
        tvTitle.setText(context.getResources().getString(R.string.t_integral_mission_success, mission.title));
        tvScore.setText(context.getResources().getString(R.string.t_integral_mission_score, mission.score));

        Toast toast = ToastUtils.recreateToast(context);
        // setView replaces the toast's standard look with the inflated layout filled above.
        toast.setView(view);
        toast.show();
    }

    public static void showMissionGuideDialog(final Context context, int statusBarHeight, final MissionGuide missionGuide) {
        // Nothing is shown unless a guide is given and its isTimeToShow() returns true.
        if (missionGuide != null && missionGuide.isTimeToShow()) {
            View view = LayoutInflater.from(context).inflate(R.layout.d_mission_guide, null);

            final Dialog dialog = new Dialog(context, R.style.Translucent_NoTitle_dialog);
            // show runs before setContentView. The child views are found on the inflated view
            // itself, so those lookups do not depend on that order.
            dialog.show();
            dialog.setContentView(view);
            // Outside touches and the Back key dismiss the dialog only when isPersistent() returns
            // true.
            dialog.setCanceledOnTouchOutside(missionGuide.isPersistent());
            dialog.setCancelable(missionGuide.isPersistent());

            ImageView ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
            Button btnNegative = (Button) view.findViewById(R.id.btn_negative);
            LinearLayout linNotice = (LinearLayout) view.findViewById(R.id.ll_notice);
            final ImageView ivNotice = (ImageView) view.findViewById(R.id.iv_notice);
            TextView tvNotice = (TextView) view.findViewById(R.id.tv_notice);

            // 修改箭头位置
            ivArrow.setImageResource(missionGuide.getArrowResId());
            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) ivArrow.getLayoutParams();
            // Only the top margin changes, shifted down by statusBarHeight. A 20-pixel top margin
            // with a 60-pixel bar becomes 80.
            arrowParams.setMargins(arrowParams.leftMargin, arrowParams.topMargin + statusBarHeight, arrowParams.rightMargin, arrowParams.bottomMargin);
            ivArrow.setLayoutParams(arrowParams);

            // 填充数据
            tvTitle.setText(missionGuide.getTitle());
            tvMessage.setText(missionGuide.getMessage());
            btnNegative.setText(missionGuide.getNegativeButtonText());
            btnNegative.setBackgroundResource(missionGuide.getBackgroundResId());
            ivNotice.setImageResource(missionGuide.getNoticeSelectorResId());
            // The selected state mirrors isVisible(), so the selector resource reflects the
            // guide's current flag when the dialog opens.
            ivNotice.setSelected(missionGuide.isVisible());
            tvNotice.setText(missionGuide.getNoticeText());

            // 响应点击事件
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, then the guide's notice click listener runs
                    // if one is set, receiving the button as its view. Tapping the notice row
                    // never calls that listener.
                    dialog.dismiss();
                    if (missionGuide.getNoticeClickListener() != null) {
                        missionGuide.getNoticeClickListener().onClick(v);
                    }
                }
            });
            linNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the guide's visible flag and re-syncs the icon's selected
                    // state, keeping the icon and the flag in step. The dialog stays open.
                    missionGuide.setVisible(!missionGuide.isVisible());
                    ivNotice.setSelected(missionGuide.isVisible());
                }
            });

            // 修改显示尺寸和位置
            Window window = dialog.getWindow();
            // Sizing is skipped if the dialog has no window, leaving its default size and
            // position.
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // Full screen width, content height and TOP gravity pin the dialog to the top edge
                // of the screen, where the arrow margin is measured from.
                layoutParams.width = ScreenUtil.getScreenWidth();
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.TOP;
                window.setAttributes(layoutParams);
            }
        }
    }
}
