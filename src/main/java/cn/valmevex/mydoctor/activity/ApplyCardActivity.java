/*
 * Collects a real name, gender and birthday for a card application and posts them to the server.
 * Fields are prefilled from the current user in initListeners, and the gender and birthday views
 * are changed through DialogHelper pickers. The commit button checks the on-screen text before
 * submitCard sends it. On success the screen opens ValmevexCardActivity and closes itself; on
 * failure it only dismisses the loading dialog. The user field is read once in initListeners and
 * then reused by the pickers and the submission, so it must be set before any click is handled.
 */
package cn.valmevex.mydoctor.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGCard;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.view.widget.DialogHelper;
import cn.valmevex.mydoctor.view.widget.LoadingDialog;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.util.NetworkUtil;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: ApplyCardActivity
 */
public class ApplyCardActivity extends BaseActivity implements View.OnClickListener {
    private TextView genderView;
    private TextView birthdayView;
    private EditText nameEditText;

    /**
     * Holds the gender label text read at submit time; submitCard turns it into "true" only when
     * it equals maleLabel.
     */
    private String genderValue;

    private String birthdayFormatted;
    /**
     * Birthday text that is submitted; each commit overwrites it from birthdayView, so the text
     * the view shows wins over values set by the pickers.
     */
    private String birthdayText;

    private Button commitButton;
    private LoadingDialog loadingDialog;
    private String fullName;
    private int year;
    private int month;
    private int dayOfMonth;

    /**
     * Localized labels loaded in initData; the gender view must show exactly one of them for the
     * form to pass the commit check.
     */
    private String maleLabel;
    private String femaleLabel;

    private YGUser user;

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            ApplyCardActivity.this.year = year;
            ApplyCardActivity.this.month = monthOfYear;
            ApplyCardActivity.this.dayOfMonth = dayOfMonth;
            birthdayView.setText(ApplyCardActivity.this.year + "-" + (ApplyCardActivity.this.month + 1) + "-" + ApplyCardActivity.this.dayOfMonth);
            birthdayText = ApplyCardActivity.this.year + "-" + (ApplyCardActivity.this.month + 1) + "-" + ApplyCardActivity.this.dayOfMonth;
        }
    };
    private Bundle extras = new Bundle();

    @Override
    protected int getLayoutId() {
        return R.layout.a_apply_card;
    }

    @Override
    protected void initViews() {
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_apply_card));
        navigationBar.showLeftArrow();
    }

    @Override
    protected void initData() {
        maleLabel = getResources().getString(R.string.male);
        femaleLabel = getResources().getString(R.string.female);
        commitButton = (Button) findViewById(R.id.commit_btn);
        nameEditText = (EditText) findViewById(R.id.real_name_et);
        genderView = (TextView) findViewById(R.id.gender_tv);
        birthdayView = (TextView) findViewById(R.id.birthday_tv);

        genderView.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // Created once here and shown on each submit; the offline, success and error paths each
        // dismiss it.
        loadingDialog = new LoadingDialog(context, getResources().getString(R.string.request_loading));
    }

    @Override
    protected void initListeners() {
        // Needs initData to have run first, since it writes to genderView and birthdayView; a null
        // or false gender shows the female label.
        user = ValmevexApplication.getInstance().getCurrentUser();

        if (user.gender != null && user.gender) {
            genderView.setText(maleLabel);
        } else {
            genderView.setText(femaleLabel);
        }
        // With no stored birthday, the view keeps the text the layout gives it; commit rejects
        // that text if it is empty or equals the apply_card_choose string.
        if (user.birthday != null) {
            birthdayFormatted = DateUtils.formatDateWithPattern(user.birthday, "yyyy-MM-dd");
            birthdayView.setText(birthdayFormatted);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gender_tv:
                showGenderPicker();
                break;
            case R.id.birthday_tv:
                // Calendar months are zero-based, so the earliest selectable date is 1 February
                // 1900 and the latest is the current moment.
                Calendar calendar = new GregorianCalendar(1900, 1, 1);
                // 默认日期
                Date defaultDate = user.birthday != null ? user.birthday : (new GregorianCalendar(1985, 8, 1)).getTime();
                // Opens at the stored birthday or, without one, at month index 8 of 1985, which is
                // 1 September 1985.
                DialogHelper.showDatePickerDialog(context, calendar.getTime(), new Date(), defaultDate, new DialogHelper.DateListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        Calendar c = new GregorianCalendar();
                        c.setTime(date);
                        // Keeps year, zero-based month and day in fields, while the view and
                        // birthdayText get the ISO form of the chosen date.
                        ApplyCardActivity.this.year = c.get(Calendar.YEAR);
                        ApplyCardActivity.this.month = c.get(Calendar.MONTH);
                        ApplyCardActivity.this.dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
                        birthdayView.setText(DateUtils.formatDateIso(date));
                        birthdayText = DateUtils.formatDateIso(date);
                    }
                });
                break;
            case R.id.commit_btn:
                // Re-reads all three values from the views, so what is checked and sent is what
                // the screen shows at the moment of the tap.
                fullName = nameEditText.getText().toString().trim();
                genderValue = genderView.getText().toString().trim();
                birthdayText = birthdayView.getText().toString().trim();
                if (StringUtils2.isNullOrEmpty(fullName)) {
                    ToastUtils.showWarningToast(context, getString(R.string.insure_apply_name));
                    return;
                } else if (StringUtils2.isNullOrEmpty(genderValue) || !(maleLabel.equals(genderValue) || femaleLabel.equals(genderValue))) {
                    ToastUtils.showWarningToast(context, getString(R.string.insure_apply_gender));
                    return;
                } else if (StringUtils2.isNullOrEmpty(birthdayText) || getResources().getString(R.string.apply_card_choose).equals(birthdayText)) {
                    ToastUtils.showWarningToast(context, getString(R.string.insure_apply_birthday));
                    return;
                }
                // The dialog is shown before the network check, so the offline branch has to
                // dismiss it again.
                loadingDialog.show();
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    loadingDialog.dismiss();
                    ToastUtils.showNetFailToast(context);
                } else {
                    StatService.onEvent(context, "Card", "点击提交");
                    submitCard();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request body from the fields checked in onClick, so it must only run after that
     * check has passed.
     */
    private void submitCard() {
        RequestParams params = new RequestParams();
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("fullName", fullName);
        // The validated text shown in birthdayView is sent, so a newly chosen date replaces the
        // stored birthday from initListeners.
        bodyMap.put("birthday", birthdayText);
        // Gender goes as the string "true" for the male label and "false" for anything else, not
        // as a boolean.
        bodyMap.put("gender", maleLabel.equals(genderValue) ? "true" : "false");
        bodyMap.put("phoneNumber", user.phoneNumber);

        // Posts to the /card path with empty query params; the handler's type parameter makes the
        // response arrive as a YGCard.
        new ApiRequest3("/card", params, bodyMap, new HttpResponseHandler<YGCard>() {
            @Override
            public void handleData(YGCard ygCard) {
                loadingDialog.dismiss();
                ToastUtils.showSuccessToast(ApplyCardActivity.this.context, ApplyCardActivity.this.context.getResources().getString(R.string.apply_card_success));
                // Finishing after navigating removes the form from the back stack, so pressing
                // back on the card screen doesn't return here.
                ApplyCardActivity.this.navigateTo(ValmevexCardActivity.class);
                ApplyCardActivity.this.finish();
            }

            @Override
            public void onErrorResponse(HttpError err) {
                loadingDialog.dismiss();
                // Dismisses the dialog first, then hands the error to the default handling in
                // HttpResponseHandler.
                super.onErrorResponse(err);
            }
        });
    }

    private void showGenderPicker() {
        // Preselects the user's stored gender; action 1 maps to the male label and any other
        // action to the female one.
        DialogHelper.showGenderDialog(context, user.gender, new DialogHelper.ActionListener() {

            @Override
            public void onAction(int action) {
                String gender = action == 1 ? ApplyCardActivity.this.maleLabel : ApplyCardActivity.this.femaleLabel;
                ApplyCardActivity.this.genderView.setText(gender);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name and title resource match those in onPause so the analytics start and end
        // calls pair up.
        MobclickAgent.onPageStart("ApplyCardActivity"); //统计页面
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_apply_card));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ApplyCardActivity");
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_apply_card));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
