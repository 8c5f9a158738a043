/*
 * Collects star ratings and optional text reviews for an appointment's hospital and, when the
 * launching intent supplies a doctor id, its doctor, then posts them as one comment. The intent
 * extras fix which sections show and which ids are sent. initData binds the views, styles the
 * submit button and wires the rating, touch and input-filter listeners. A click on the button
 * validates login and scores and passes the values to the request builder. On a successful
 * response it notifies listeners via broadcast, returns RESULT_OK and closes.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGComment;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.tools.AtSignInputFilter;
import cn.valmevex.mydoctor.utils.tools.EmojiInputFilter;

import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

/**
 * 预约单评价医生和医院
 */
public class CommentDoctorAndHospitalActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout doctorLayout;
    private Button submitButton;
    private RatingBar doctorRating;
    private RatingBar hospitalRating;
    private EditText doctorDesc, hospitalDesc; // 评价内容
    /**
     * Filled from the launching intent; appointmentId and hospitalId are both required for any
     * request to be built.
     */
    private String appointmentId, hospitalId, doctorId;
    private ScrollView scrollView;

    @Override
    protected int getLayoutId() {
        return R.layout.a_comment_doctor_and_hospital;
    }

    /**
     * doctorLayout must already be bound by initData before this runs, since its visibility is set
     * here. The doctor section is hidden when no doctor id is passed, which also selects the
     * hospital-only submit path.
     */
    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        appointmentId = intent.getStringExtra("appointment");
        doctorId = intent.getStringExtra("doctor");
        if (StringUtils2.isNullOrEmpty(doctorId)) {
            doctorLayout.setVisibility(View.GONE);
        } else {
            doctorLayout.setVisibility(View.VISIBLE);
        }
        hospitalId = intent.getStringExtra("hospital");
    }

    @Override
    protected void initViews() {
        navigationBar.setTitle(getString(R.string.nav_title_schedule_comment));
        navigationBar.showLeftArrow();
    }

    @Override
    protected void initData() {
        // Views are looked up here, so every listener and field access below depends on this
        // binding.
        doctorLayout = (LinearLayout) findViewById(R.id.ll_doctor);
        submitButton = (Button) findViewById(R.id.btn_true);
        doctorRating = (RatingBar) findViewById(R.id.rb_comment_doctor_star);
        hospitalRating = (RatingBar) findViewById(R.id.rb_comment_hospital_star);
        scrollView = (ScrollView) findViewById(R.id.comment_scroll);
        doctorDesc = (EditText) findViewById(R.id.et_doctor_desc);
        hospitalDesc = (EditText) findViewById(R.id.et_hospital_desc);
        // The button starts grey and unclickable until a rating listener re-enables it with a
        // positive score.
        submitButton.setClickable(false);
        submitButton.setTextColor(context.getResources().getColor(
                R.color.doctor_detail_schedule_gray));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) submitButton
                .getLayoutParams();
        // Multiplying before dividing keeps integer precision; a 1080-pixel-wide screen gives 1080
        // * 3 / 4 = 810.
        params.width = ScreenUtil.getScreenWidth() * 3 / 4;
        submitButton.setLayoutParams(params);
        if (!submitButton.isFocused())
            submitButton.requestFocusFromTouch();
        final CommentDoctorAndHospitalActivity activity = this;

        // Each listener checks only its own bar, so the button state follows whichever bar changed
        // most recently. A rating of 0 disables it; any positive rating enables it and turns the
        // text white.
        RatingBar.OnRatingBarChangeListener doctorListener = new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                float score1 = doctorRating.getRating();
                if (rating <= 0 || score1 <= 0) {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(activity.context.getResources()
                            .getColor(R.color.doctor_detail_schedule_gray));
                } else {
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(activity.context.getResources()
                            .getColor(R.color.white));
                }

                // Scores of 2 or below show the low-score hint, e.g. 2 stars shows it and 3 stars
                // shows the normal hint.
                if (rating <= 2 || score1 <= 2) {
                    doctorDesc.setHint(getString(R.string.schedule_comment_less_3_hint));
                } else {
                    doctorDesc.setHint(getString(R.string.schedule_comment_hint));
                }
            }
        };

        RatingBar.OnRatingBarChangeListener hospitalListener = new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                float score2 = hospitalRating.getRating();
                if (rating <= 0 || score2 <= 0) {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(activity.context.getResources()
                            .getColor(R.color.doctor_detail_schedule_gray));
                } else {
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(activity.context.getResources()
                            .getColor(R.color.white));
                }
                if (rating <= 2 || score2 <= 2) {
                    hospitalDesc.setHint(getString(R.string.schedule_comment_less_3_hint));
                } else {
                    hospitalDesc.setHint(getString(R.string.schedule_comment_hint));
                }
            }
        };
        // Returning false lets the EditText still handle the touch normally (focus, cursor) after
        // the layout request and soft-input mode reset.
        doctorDesc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                doctorDesc.requestLayout();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                return false;
            }
        });
        hospitalDesc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hospitalDesc.requestLayout();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                return false;
            }
        });
        // One filter array is shared by both fields: emoji and at-sign characters are filtered and
        // the text is capped at 100 characters.
        InputFilter[] filters = new InputFilter[]{new EmojiInputFilter(), new InputFilter.LengthFilter(100), new AtSignInputFilter()};
        doctorDesc.setFilters(filters);
        hospitalDesc.setFilters(filters);
        doctorRating.setOnRatingBarChangeListener(doctorListener);
        hospitalRating.setOnRatingBarChangeListener(hospitalListener);

        submitButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_true:
                submitComment();
                break;
        }
    }

    /**
     * Does nothing, with no message, when there is no current user or the user has no phone
     * number.
     */
    private void submitComment() {
        // 判断是否登陆
        YGUser user = ValmevexApplication.getInstance().getCurrentUser();
        if (user != null && !StringUtils2.isNullOrEmpty(user.phoneNumber)) {
            final String phoneNumber = user.phoneNumber;
            final float doctorScore = doctorRating.getRating();
            final float hospitalScore = hospitalRating.getRating();
            // Without a doctor id only the hospital score is required; -1 and an empty doctor text
            // make the request builder omit all doctor fields.
            if (StringUtils2.isNullOrEmpty(doctorId)) {
                if (hospitalScore > 0)
                    submitComment(-1, (int) hospitalScore,
                            phoneNumber, "", hospitalDesc
                                    .getText().toString().trim());
                else
                    ToastUtils
                            .showWarningToast(
                                    context,
                                    context.getResources()
                                            .getString(
                                                    R.string.dialog_score_please_choose_score));
            } else {
                // With a doctor, both scores must be positive. The float ratings are cast to int,
                // which truncates, so 3.5 stars is sent as 3.
                if (doctorScore > 0 && hospitalScore > 0)
                    submitComment((int) doctorScore,
                            (int) hospitalScore, phoneNumber, doctorDesc
                                    .getText().toString().trim(), hospitalDesc
                                    .getText().toString().trim());
                else
                    ToastUtils
                            .showWarningToast(
                                    context,
                                    context.getResources()
                                            .getString(
                                                    R.string.dialog_score_please_choose_score));
            }
        }
    }

    /**
     * Returns without a request or message if the appointment or hospital id is missing. Optional
     * values are added only when present: doctor fields need both an id and a star above 0, and
     * empty descriptions or phone numbers are left out.
     */
    private void submitComment(int doctorStar, int hospitalStar,
                               String phoneNumber, String docDesc, String hosDesc) {
        if (StringUtils2.isNullOrEmpty(appointmentId) || StringUtils2.isNullOrEmpty(hospitalId))
            return;
        RequestParams params = new RequestParams();
        params.put("appointment", appointmentId);
        if (!StringUtils2.isNullOrEmpty(doctorId) && doctorStar > 0) {
            params.put("doctor", doctorId);
            params.put("doctorStar", doctorStar);
        }
        params.put("hospital", hospitalId);
        params.put("hospitalStar", hospitalStar);
        if (!StringUtils2.isNullOrEmpty(phoneNumber)) {
            params.put("phoneNumber", phoneNumber);
        }
        if (!StringUtils2.isNullOrEmpty(docDesc)) {
            params.put("doctorDesc", docDesc);
        }
        if (!StringUtils2.isNullOrEmpty(hosDesc)) {
            params.put("hospitalDesc", hosDesc);
        }
        // The handler shown only covers a successful response; the toast and refresh happen only
        // after data arrives.
        new ApiRequest3("/comments", params, params.toObjectMap(), new HttpResponseHandler<YGComment>() {

            @Override
            public void handleData(YGComment data) {
                ToastUtils
                        .showSuccessToast(
                                context,
                                context.getResources()
                                        .getString(
                                                R.string.schedule_comment_success));
                sendRefreshBroadcast();
            }
        });

    }

    /**
     * Broadcasts the refresh action carrying the appointment id so listening screens can update
     * that item. setResult comes before finish so the caller receives RESULT_OK.
     */
    private void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction("action_appointment_refresh");
        intent.putExtra("key_appointment_item_id", appointmentId);
        sendBroadcast(intent);
        setResult(RESULT_OK);
        finish();
    }

}
