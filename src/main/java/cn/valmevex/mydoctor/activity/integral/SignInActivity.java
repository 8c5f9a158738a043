/*
 * Shows the daily sign-in screen. It posts a sign-in request first, and then fetches the list of
 * sign-in days whether that request succeeds or fails. The list is kept in signList and drawn on
 * the main thread. findLastCompletedDay gives the signed-day count, which setSignedDays stores
 * before populateRows builds the day cells two per row, because createDayView reads signedDays to
 * pick normal or gray styling. Each cell's score comes from getScoreForDay by 1-based day, and
 * onClick handles the shop link and the confirm button.
 */
package cn.valmevex.mydoctor.activity.integral;

import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.web.DuiBarActivity;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.model.YGMissionLog;
import cn.valmevex.mydoctor.model.YGMissionSign;
import cn.valmevex.mydoctor.utils.LoginChecker;
import cn.valmevex.mydoctor.utils.SwitchConfigUtils;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.List;

/**
 * <p/>
 * 每日签到
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Last non-empty list returned by the sign list request; it stays null until one arrives,
     * which getScoreForDay and findLastCompletedDay both allow for.
     */
    private List<YGMissionSign> signList;

    private TextView dayText;
    private LinearLayout rowContainer;
    private LinearLayout shopLayout;
    private Button confirmButton;

    /**
     * Day number of the last completed sign-in; every cell whose day is at most this value is
     * drawn as signed, so it must be set before populateRows runs.
     */
    private int signedDays;

    @Override
    protected int getLayoutId() {
        return R.layout.a_sign_in;
    }

    @Override
    protected void initViews() {
        setFullScreenFlags();
    }
    /**
     * 将Activity变成全屏
     */
    protected void setFullScreenFlags() {
        // Passing the flag as both value and mask turns on only the fullscreen bit and leaves the
        // other window flags as they are.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initData() {

        dayText = (TextView) findViewById(R.id.tv_sign_in_day);
        rowContainer = (LinearLayout) findViewById(R.id.ll_sign_in_day_integral);

        shopLayout = (LinearLayout) findViewById(R.id.ll_go_to_integral_shop);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // Both clickable views share this activity as listener; onClick tells them apart by view
        // id.
        shopLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

        // 先签到
        requestSignIn();
    }

    /**
     * The result of this request only decides which toast appears; the list request is chained
     * from both the success and error callbacks, so the grid is drawn either way.
     */
    protected void requestSignIn(){
        RequestParams params = new RequestParams();

        new ApiRequest("/missions/sign", params, new HttpResponseHandler<YGMissionLog>() {
            @Override
            public void handleData(YGMissionLog ygMissionLog) {

                // 再获取签到列表
                requestSignList();

                // The list request has already been sent above, so an empty reply skips only the
                // toast.
                if(ygMissionLog == null || ygMissionLog.mission == null){
                    return;
                }

                // SUCCESSFULLY means this call made the sign-in, and the log's score is copied
                // onto its mission so the mission toast shows the points earned; any other status
                // is shown as already signed in.
                if(ygMissionLog.status.equals("SUCCESSFULLY")){
                    ygMissionLog.mission.score = ygMissionLog.score;
                    // 签到成功
                    MissionUi.buildMissionToast(context, ygMissionLog.mission);
                } else {
                    // 已经签到
                    ToastUtils.showTextResource(context, R.string.a_sign_in_is_already);
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                // The base handler runs first, then the list is still fetched so the screen fills
                // even when signing in fails.
                super.onErrorResponse(error);

                // 再获取签到列表
                requestSignList();
            }
        });
    }

    protected void requestSignList(){
        RequestParams params = new RequestParams();

        new ApiRequest("/missions/sign/list", params, new HttpResponseHandler<List<YGMissionSign>>() {
            @Override
            public void handleData(List<YGMissionSign> ygMissionSigns) {
                // A null or empty list leaves signList and the screen as they were.
                if(ygMissionSigns == null || ygMissionSigns.size() <= 0){
                    return;
                }

                // Stored before the redraw is posted so refreshViews reads it on the main thread;
                // views may only be changed there, hence runOnUiThread.
                signList = ygMissionSigns;

                // 展现列表到屏幕
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshViews();
                    }
                });
            }
        });
    }

    protected void refreshViews(){
        // Order matters: signedDays must hold the new value before the cells are built, since
        // createDayView compares each day against it.
        setSignedDays(findLastCompletedDay());
        populateRows(signList.size());
    }

    protected void setSignedDays(int day){
        signedDays = day;
        dayText.setText(String.valueOf(day));
    }

    /**
     * Rebuilds the grid from scratch; removeAllViews drops the old cells so a repeated refresh
     * does not stack them. For 7 days, rowCount is 3 and lastCount 1, giving rows (1,2), (3,4),
     * (5,6) and a single row for day 7.
     */
    protected void populateRows(int daysCount){
        if(daysCount <= 0){
            return;
        }

        rowContainer.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        int rowCount = daysCount / 2;
        int lastCount = daysCount % 2;

        for(int i = 1; i <= rowCount; i++){
            // Row i passes (i - 1) * 2, the count of days before it, so row 1 holds days 1 and 2
            // and row 2 holds days 3 and 4.
            rowContainer.addView(createRow((i - 1) * 2), params);
        }

        if(lastCount > 0){
            // The leftover day is always the last one, so daysCount itself is its day number.
            rowContainer.addView(createSingleRow(daysCount), params);
        }
    }

    /**
     * last is the number of days already placed; the row holds days last + 1 and last + 2 with a
     * fixed-size spacer between them.
     */
    protected View createRow(int last){
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        View left = createDayView(last + 1);
        View split = new View(context);
        View right = createDayView(last + 2);

        LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 makes the two cells share equally the space left after the
        // spacer; the same params object serves both.
        leftLayoutParams.weight = 1.0f;

        int width = (int) context.getResources().getDimension(R.dimen.a_sign_in_view_split_width);
        int height= (int) context.getResources().getDimension(R.dimen.a_sign_in_view_split_height);

        LinearLayout.LayoutParams splitLayoutParams = new LinearLayout.LayoutParams(width, height);

        row.addView(left, leftLayoutParams);
        row.addView(split, splitLayoutParams);
        row.addView(right, leftLayoutParams);

        return row;
    }

    /**
     * Here last is the day number itself, not a count of earlier days; the lone cell keeps weight
     * 1 and so fills the whole row width.
     */
    protected View createSingleRow(int last){
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);

        View left = createDayView(last);

        LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        leftLayoutParams.weight = 1.0f;

        row.addView(left, leftLayoutParams);

        return row;
    }

    protected View createDayView(int day){
        // Days up to signedDays count as signed: with signedDays 3, days 1 to 3 get the normal
        // backgrounds and red score text, and later days the gray ones.
        boolean isSigned = day <= signedDays;

        View view = View.inflate(context, R.layout.i_sign_in_day, null);

        LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.ll_integral_left);
        TextView leftCount = (TextView) view.findViewById(R.id.tv_integral_left);

        LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.ll_integral_right);
        TextView rightCount = (TextView) view.findViewById(R.id.tv_integral_right);

        leftLayout.setBackgroundResource(isSigned ? R.drawable.i_sign_in_day_bg_left_normal : R.drawable.i_sign_in_day_bg_left_gray);
        leftCount.setText(context.getResources().getString(R.string.a_sign_in_day_count, StringUtils2.getFormalNumber(day, context)));

        rightCount.setText(context.getResources().getString(R.string.a_sign_in_integral_count, getScoreForDay(day)));
        rightLayout.setBackgroundResource(isSigned ? R.drawable.i_sign_in_day_bg_right_normal : R.drawable.i_sign_in_day_bg_right_gray);
        rightCount.setTextColor(context.getResources().getColor(isSigned ? R.color.a_sign_in_day_bg_red : R.color.a_sign_in_day_bg_gray));

        return view;
    }

    /**
     * day is 1-based, so day 1 reads index 0; a null list or a day outside 1..size gives 0, so
     * with 7 entries day 8 returns 0.
     */
    protected int getScoreForDay(int day){
        if(signList != null && day > 0 && signList.size() >= day){

            return signList.get(day - 1).score;
        }

        return 0;
    }

    /**
     * Walks the list from the end and returns the day field of the last entry with status
     * COMPLETED, or 0 when the list is null, empty or has none; the value is the entry's day
     * field, not its position.
     */
    protected int findLastCompletedDay(){
        if(signList != null && signList.size() > 0){
            for(int i = signList.size() - 1; i >= 0; i--){

                YGMissionSign sign = signList.get(i);

                if(sign.status.equals("COMPLETED")){
                    return sign.day;
                }
            }
        }

        return 0;
    }

    @Override
    public void onClick(View view) {
        // Only the two views registered in initData reach here; any other id falls through with no
        // action.
        switch (view.getId()){
            case R.id.ll_go_to_integral_shop:
                // 跳到对吧
                // 判断功能开关
                if(!SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_integral_shop))){
                    SwitchConfigUtils.showSwitchClosedToast(context);
                    return;
                }
                // With the switch on, the store address is passed through ApiUrls.onStoredHost and
                // handed with DuiBarActivity to LoginChecker.checkLoginAndStart.
                LoginChecker.checkLoginAndStart(context, ApiUrls.onStoredHost("https://app.integral.example/app/integralstore/getSign"), false, DuiBarActivity.class);
                break;
            case R.id.btn_confirm:
                // Confirm closes the screen just as a back press would.
                onBackPressed();
                break;
        }
    }
}
