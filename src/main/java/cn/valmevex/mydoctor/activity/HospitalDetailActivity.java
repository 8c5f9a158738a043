/*
 * Shows one hospital's details loaded from /hospitals/:id using the "id" extra, draws them through
 * a HospitalDetailCell and logs analytics events. The call button opens the dialer with the
 * hospital's number, and vertical scrolls slide that button off screen and back. A receiver
 * registered for "data_refresh_action" patches like state and comments in place and refreshes the
 * cell; it is unregistered in onDestroy. Back opens MainActivity when the "type" extra asks for it
 * or the screen came from a web view.
 */
package cn.valmevex.mydoctor.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.HospitalDetailCell;
import cn.valmevex.mydoctor.constants.ActivityType;
import cn.valmevex.mydoctor.framework.ApiRequest2;
import cn.valmevex.mydoctor.framework.ApiRequestListener;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.ColorUtils;
import cn.valmevex.mydoctor.framework.DoctorCell;
import cn.valmevex.mydoctor.framework.JsonMapper;
import cn.valmevex.mydoctor.model.YGComment;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGSale;
import cn.valmevex.mydoctor.receiver.DataReceiver;
import cn.valmevex.mydoctor.utils.UserManager;
import cn.valmevex.mydoctor.utils.ValidationUtils;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 医院详情
 * 
 */
public class HospitalDetailActivity extends BaseActivity implements GestureDetector.OnGestureListener,
        View.OnClickListener, View.OnTouchListener {

    DoctorCell<YGHospital> detailCell;
    YGHospital hospital;
    public String hospitalId;
    public String type;
    private GestureDetector gestureDetector;
    private Button callButton;
    private LinearLayout container;
    private boolean fromWebView;

    long timestamp = 0;
    HashMap<String, String> eventParams = new HashMap<String, String>();
    /**
     * True while the call button sits in its resting position; onScroll flips it so each direction
     * change starts only one animation.
     */
    private boolean headerVisible = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hospital_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This activity is its own gesture listener; dispatchTouchEvent feeds it every touch.
        gestureDetector = new GestureDetector(this, this);

        bindViews();

        initTitleBar();

        // parseIntent must precede loadHospital, which reads hospitalId.
        parseIntent();

        loadHospital();

        IntentFilter intentFilter = new IntentFilter();

        // Maximum priority for the refresh broadcast; the matching unregister is in onDestroy.
        intentFilter.setPriority(Integer.MAX_VALUE);

        intentFilter.addAction("data_refresh_action");

        registerReceiver(dataReceiver, intentFilter);

    }

    private void bindViews() {
        callButton = (Button) findViewById(R.id.call_button);
        callButton.setOnClickListener(this);
        container = (LinearLayout) findViewById(R.id.container);
    }

    private void loadHospital() {
        // Each path below ends the loading state: addDetailCell, the request failure handlers, or
        // the direct hideLoading.
        showLoading();
        if (hospital != null) {
            // A hospital missing departments or sales is fetched again by id instead of drawn.
            if (hasIncompleteData()) {
                hospitalId = ((YGHospital) hospital).id;
                loadHospitalData();
            } else {
                addDetailCell();

                eventParams.clear();
                eventParams.put("HospitalID", ((YGHospital) hospital).id);
                eventParams.put("name", hospital.name);
                // For user "u", hospital "H" and id "7" this value is "u_H7", while the
                // detail-view value below is "u_H_7".
                eventParams.put("Hospital_Count", UserManager.getCurrent().name + "_" + hospital.name + ((YGHospital) hospital).id);
                MobclickAgent.onEventValue(this, "Hospital_Count", eventParams, 1);

                eventParams.put("Hospital_Detail_PV", UserManager.getCurrent().name + "_" + hospital.name + "_" + ((YGHospital) hospital).id);

                MobclickAgent.onEventValue(this, "Hospital_Detail_PV", eventParams, 1);

                StatService.onEvent(this, "Hospital_Count", UserManager.getCurrent().name + "_"
                        + hospital.name + "_" + ((YGHospital) hospital).id);

                StatService.onEvent(this, "Hospital_Detail_PV", UserManager.getCurrent().name + "_"
                        + hospital.name + "_" + ((YGHospital) hospital).id);

            }
        }

        // Check if id exist
        else if (!TextUtils.isEmpty(hospitalId)) {
            // Try to fetch hospital information from server
            loadHospitalData();
        }
        else {
            hideLoading();
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            hospitalId = intent.getStringExtra("id");
            type = intent.getStringExtra("type");
            fromWebView = intent.getBooleanExtra("isWebViewKey", false);
        }
    }

    private void initTitleBar() {

        navigationBar.showLeftArrow();
        navigationBar.setTitle(this.getResources().getString(R.string.hospital_detail));

        navigationBar.showLeftArrow();
        navigationBar.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void loadHospitalData() {
        new ApiRequest2("/hospitals/:id", hospitalId, new ApiRequestListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // Non-success responses go to handleError and stop the loading state.
                boolean success = ValidationUtils.isSuccess(response, HospitalDetailActivity.this);

                if (success) {
                    JSONObject json = response.optJSONObject("data");
                    Type type = null;
                    try {
                        type = Class.forName("cn.valmevex.mydoctor.model.YGHospital");
                        hospital = (YGHospital) JsonMapper.parseAs(json, type);

                        // Each sale's hex color is converted to its int form before the cell is
                        // bound.
                        for (int i = 0; i < hospital.sales.size(); i++) {
                            // get colorRGB
                            YGSale sale = hospital.sales.get(i);
                            sale.RBG = ColorUtils.parseColor(sale.colorHEX);
                        }
                        addDetailCell();

                        eventParams.clear();
                        eventParams.put("HospitalID", ((YGHospital) hospital).id);
                        eventParams.put("name", hospital.name);
                        eventParams.put("Hospital_Count_PV",
                                UserManager.getCurrent().name + "_" + hospital.name + "_" + ((YGHospital) hospital).id);
                        MobclickAgent.onEventValue(HospitalDetailActivity.this,
                                "Hospital_Count_PV", eventParams, 1);
                        StatService.onEvent(HospitalDetailActivity.this, "Hospital_Count_PV",
                                UserManager.getCurrent().name + "_" + hospital.name + "_" + ((YGHospital) hospital).id);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                        hideLoading();
                    }

                } else {
                    ValidationUtils.handleError(response);
                    hideLoading();
                }
            }

            @Override
            public void onFailure(Exception error, String content) {
                hideLoading();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.call_button:
            // Call hospital
            if (hospital != null && !TextUtils.isEmpty(hospital.phoneNumber)) {

                eventParams.clear();
                eventParams.put("HospitalID", ((YGHospital) hospital).id);
                eventParams.put("name", hospital.name);

                MobclickAgent.onEvent(this, "Book_Hospital", eventParams);

                eventParams.clear();
                // Concatenated with no separators, for example "uH7".
                String professional_detail = UserManager.getCurrent().name + hospital.name + ((YGHospital) hospital).id;
                eventParams.put("Hospital_Call_Count", professional_detail);
                // 添加计数
                MobclickAgent.onEventValue(this, "Hospital_Call_Count", eventParams, 1);

                StatService.onEvent(this, "Hospital_Detail", "预约");
                StatService.onEvent(this, "Hospital_Call_Count", professional_detail);

                Uri uri = Uri.parse("tel:" + hospital.phoneNumber);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            }
            break;

        default:
            break;

        }

    }

    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("HospitalDetailActivity");
		StatService.onPageStart(this, this.getResources().getString(R.string.hospital_detail));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("HospitalDetailActivity");
		StatService.onPageEnd(this, this.getResources().getString(R.string.hospital_detail));
	}

    @Override
    public void onBackPressed() {
        // Read as (type set and equal to BACK_TO_MAIN) or fromWebView, since && binds tighter than
        // ||.
        if (!TextUtils.isEmpty(type) && ActivityType.BACK_TO_MAIN.equals(type) || fromWebView) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch reaches the detector before normal dispatch, so scrolls inside child views
        // still trigger onScroll.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Positive distanceY slides the button down by its measured height; negative slides it
        // back to 0 from wherever it is.
        if (distanceY > 0) {
            if (headerVisible) {
                headerVisible = false;
                ObjectAnimator.ofFloat(callButton, "translationY", 0, callButton.getMeasuredHeight()).start();
            }

        } else if (distanceY < 0) {
            if (!headerVisible) {
                headerVisible = true;
                ObjectAnimator.ofFloat(callButton, "translationY", callButton.getTranslationY(), 0).start();
            }
        }

        // Returning true marks the scroll as consumed by the detector, but the touch still reaches
        // the views because dispatchTouchEvent calls super regardless.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private boolean hasIncompleteData() {
        // Null or empty departments or sales count as incomplete.
        if (hospital.departments == null || hospital.departments.size() <= 0 || hospital.sales == null || hospital.sales.size() <= 0) {
            return true;
        }
        return false;
    }

    final void addDetailCell() {
        // Inflated without a parent and appended, so each call adds another detail view to the
        // container.
        View detailCellView = layoutInflater.inflate(R.layout._layout_detail_hospital, null);

        detailCell = new HospitalDetailCell(this);
        detailCell.bind(hospital, detailCellView);

        container.addView(detailCellView);

        hideLoading();

    }

    public void updateComment(YGComment comment) {
        if (comment != null && hospital != null) {
            for (int i = 0; i < hospital.comments.size(); i++) {
                YGComment comment2 = hospital.comments.get(i);
                // Replaces the first comment with the same entity type and id at its own index,
                // then redraws the cell.
                if (comment2.getEntityType() == comment.getEntityType() && comment2.id.equals(comment.id)) {
                    hospital.comments.remove(i);
                    hospital.comments.add(i, comment);
                    detailCell.refresh();
                    break;
                }
            }

        }
    }

    public DataReceiver dataReceiver = new DataReceiver() {

        @Override
        public void updateData(String id, String type, int flag, int data) {
            // The like flag and count replace the held values only for this hospital's id.
            if (hospital != null && id.equals(hospital.id)) {
                hospital.like = flag;
                hospital.like_count = data;
                detailCell.refresh();
            }

        }

        @Override
        public void updateData(String id, String type, YGComment comment, int data) {
            // Matches on the comment's entity id and then on comment id alone, without the entity
            // type check used in updateComment.
            if (hospital != null && id.equals(comment.getEntityId())) {
                for (int i = 0; i < hospital.comments.size(); i++) {
                    YGComment comment2 = hospital.comments.get(i);
                    if (comment2.id.equals(comment.id)) {
                        hospital.comments.remove(i);
                        hospital.comments.add(i, comment);
                        detailCell.refresh();
                        break;
                    }
                }

            }

        }
    };

    @Override
    protected void onDestroy() {
        if (dataReceiver != null) {
            unregisterReceiver(dataReceiver);
        }
        // Cleared after unregistering so a second call skips the unregister.
        dataReceiver = null;
        super.onDestroy();
    }
}
