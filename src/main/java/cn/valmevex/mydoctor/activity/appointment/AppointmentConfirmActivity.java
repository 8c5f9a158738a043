/*
 * Shows one appointment that arrives as a JSON string in the "appointment" intent extra. The
 * string is parsed with JsonModelParser into a YGAppointment and shown as a one-row list through
 * AppointmentAdapter. If the extra is missing, empty or fails to parse, a no-data toast is shown
 * and the screen closes. onResume and onPause report page start and end to StatService under the
 * screen's title string.
 */
package cn.valmevex.mydoctor.activity.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AppointmentAdapter;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.JsonModelParser;
import cn.valmevex.mydoctor.model.YGAppointment;
import com.valmevex.yuguolibrary.text.ToastUtils;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentConfirmActivity extends BaseActivity {

	public YGAppointment appointment;

	private ListView listView;

	@Override
	protected int getLayoutId() {
		return R.layout.layout_appointment_confirm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		initViews();
		// Must run after initViews, because a successful parse hands the adapter to listView.
		loadAppointment();
	}

	private void initTitle() {
		navigationBar.setTitle(context.getResources().getString(R.string.text_appointment_confirm));
		navigationBar.showLeftArrow();
	}

	protected void initViews() {
		listView = (ListView) findViewById(R.id.appointment_list);
	}

	private void loadAppointment() {
		Intent intent = getIntent();
		if (intent != null) {
			String apmtStr = intent.getStringExtra("appointment");
			if (!TextUtils.isEmpty(apmtStr)) {
				try {
					// A JSONException is only logged and leaves appointment null, so the else
					// branch below handles bad JSON the same way as a missing extra.
					appointment = (YGAppointment) JsonModelParser.parse(new JSONObject(apmtStr));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		if (appointment != null) {
			// The adapter takes a list, so the single appointment is wrapped in a list of one.
			List<YGAppointment> data = new ArrayList<YGAppointment>();
			data.add(appointment);
			AppointmentAdapter adapter = new AppointmentAdapter(this, data);
			listView.setAdapter(adapter);
		}
		else {
			ToastUtils.showText(context, context.getResources().getString(R.string.txt_no_data));
			// Closing here keeps an empty confirmation screen from staying open.
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, context.getResources().getString(R.string.text_appointment_confirm));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		StatService.onPageEnd(this, context.getResources().getString(R.string.text_appointment_confirm));
	}
}
