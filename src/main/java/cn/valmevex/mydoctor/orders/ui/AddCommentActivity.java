/*
 * Collects a star rating and a text review for a doctor, a hospital, or both, and posts them to
 * the server's comments endpoint. initView binds the views and routes submit clicks to onClick.
 * initData reads the doctorId and hospitalId extras, reveals only the matching sections and sets
 * the docExists and hosExists flags. onClick uses those flags to decide which comments are
 * required and which fields go into params before calling createComment. createComment's success
 * callback closes the screen.
 */
package cn.valmevex.mydoctor.orders.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;

import java.util.HashMap;
import java.util.Map;

public class AddCommentActivity extends BaseActivity {

	/**
	 * Taken from intent extras in initData; a missing or empty id keeps that section hidden and
	 * excluded from the request.
	 */
	private String hospitalId;
	private String doctorId;
	private TextView submit_tv;
	private LinearLayout hospital_layout;
	private LinearLayout doctor_layout;
	private RatingBar hospital_rb;
	private RatingBar doctor_rb;
	private TextView titleTextView;
	private float hosRate;
	private float docRate;
	private EditText hospital_et;
	private EditText doctor_et;
	private String hosComment;
	private String docComment;
	/**
	 * Set only in initData; when both stay false, a submit click reads the inputs but sends
	 * nothing.
	 */
	private boolean hosExists = false;
	private boolean docExists = false;
	/**
	 * Request fields, held as a field and filled by onClick before createComment sends them.
	 */
	Map<String, String> params = new HashMap<String, String>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_add_comment);
		titleTextView = (TextView) findViewById(R.id.tvTop);
		titleTextView.setText("点评");
		titleTextView.getPaint().setFakeBoldText(true);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setVisibility(View.VISIBLE);
		hospital_rb = (RatingBar) findViewById(R.id.hospital_rb);
		doctor_rb = (RatingBar) findViewById(R.id.doctor_rb);
		hospital_et = (EditText) findViewById(R.id.hospital_et);
		doctor_et = (EditText) findViewById(R.id.doctor_et);
		hospital_layout = (LinearLayout) findViewById(R.id.hospital_layout);
		doctor_layout = (LinearLayout) findViewById(R.id.doctor_layout);

		// The activity itself is the listener; onClick dispatches on the clicked view's id.
		submit_tv.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		doctorId = getIntent().getStringExtra("doctorId");
		hospitalId = getIntent().getStringExtra("hospitalId");
		if (!TextUtils.isEmpty(doctorId)) {
			doctor_layout.setVisibility(View.VISIBLE);

			docExists = true;
		}
		if (!TextUtils.isEmpty(hospitalId)) {
			hospital_layout.setVisibility(View.VISIBLE);
			hosExists = true;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_tv:

			// Ratings are floats, e.g. 3.5 stars, and are sent as the string "3.5" through
			// concatenation with "".
			hosRate = hospital_rb.getRating();
			docRate = doctor_rb.getRating();
			// Trimming makes a whitespace-only review count as empty for the checks below.
			hosComment = hospital_et.getText().toString().trim();
			docComment = doctor_et.getText().toString().trim();

			// With both sections shown, the hospital comment is checked first, so if both are
			// empty only the hospital message appears.
			if (docExists && hosExists) {

				if (!TextUtils.isEmpty(hosComment)) {
					if (!TextUtils.isEmpty(docComment)) {
						if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {

							params.put("doctorStar", "" + docRate);
							params.put("doctorDesc", docComment);
							params.put("doctor", doctorId);
							params.put("hospitalStar", "" + hosRate);
							params.put("hospitalDesc", hosComment);
							params.put("hospital", hospitalId);

							createComment(params);

						} else {

							ToastUtils.show(context, "网络连接失败，请检查网络");
						}
					} else {
						ToastUtils.show(context, "医生评价不能为空");

					}
				} else {
					ToastUtils.show(context, "医院评价不能为空");
				}
			} else if (docExists) {

				// Doctor-only case: here the fields go into params before the network check, and
				// only the doctor comment is required.
				if (!TextUtils.isEmpty(docComment)) {
					params.put("doctorStar", "" + docRate);
					params.put("doctorDesc", docComment);
					params.put("doctor", doctorId);

					if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
						createComment(params);

					} else {

						ToastUtils.show(context, "网络连接失败，请检查网络");
					}

				} else {
					ToastUtils.show(context, "医生评价不能为空");
				}

			} else if (hosExists) {

				// Hospital-only case: mirrors the doctor branch with the hospital keys.
				if (!TextUtils.isEmpty(hosComment)) {
					params.put("hospitalStar", "" + hosRate);
					params.put("hospitalDesc", hosComment);
					params.put("hospital", hospitalId);

					if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
					createComment(params);

					} else {

						ToastUtils.show(context, "网络连接失败，请检查网络");
					}

				} else {
					ToastUtils.show(context, "医院评价不能为空");

				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Sends params to the "/comments" path on the host from Urls.getMopHostUrl() through
	 * RequestUtils. On success it shows a toast and finishes the activity. On failure it shows a
	 * toast and prints the trace, and the screen stays open so the user can submit again.
	 */
	private void createComment(Map<String, String> params) {

		Response.Listener<Object> listener = new Response.Listener<Object>() {

			@Override
			public void onResponse(Object object) {
				ToastUtils.show(context, "点评成功！");
				finish();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				ToastUtils.show(context, "点评失败，请重试");
				error.printStackTrace();
			}
		};

		RequestUtils.createRequest(context, Urls.getMopHostUrl(),
				"/comments", false, params, true,
				listener, errorListener);

	}

}
