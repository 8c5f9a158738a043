/*
 * Lists the duties passed in the "attributes" intent extra for selection. When the finish label is
 * tapped, it sends the selected duties to InsureEditResponseActivity and closes itself. The
 * adapter keeps the selection, and this activity reads it only when finish is tapped. Page start
 * and end are reported to StatService under the nav title.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AttributeDutyAdapter;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.model.YGAttributeDuty;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class InsureResponsibilityActivity extends BaseActivity implements View.OnClickListener {

	private AttributeDutyAdapter adapter;
	private ArrayList<YGAttributeDuty> attributes;
	private ListView listView;
	@Override
	protected int getLayoutId() {
		return R.layout.a_insure_responsibility;
	}

	@Override
	protected void initViews() {
		navigationBar.setTitle(getString(R.string.nav_title_insurance_responsibility));
		navigationBar.applyDefaultStyle();
		navigationBar.setRightLabelText(getString(R.string.finish));
		navigationBar.setRightLabelClickListener(this);
	}

	@Override
	protected void initData() {
		listView = (ListView) findViewById(R.id.list_view);
	}

	@Override
	protected void initListeners() {
		attributes = new ArrayList<>();
		// Copied into a new list so the adapter works on this activity's own list.
		attributes.addAll(getIntent().getParcelableArrayListExtra("attributes"));
		adapter = new AttributeDutyAdapter(context, attributes);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		//在该页面中  只有一个完成按钮
		switch (v.getId()) {
		case R.id.right_lbl:
			//跳出该页面
			ArrayList<YGAttributeDuty> resultAttributes = new ArrayList<>();
			if (adapter != null) {
				resultAttributes.addAll(adapter.getSelectedDuties());
			}
			// With nothing selected the tap is ignored and the page stays open.
			if (resultAttributes.size() == 0) {
				return ;
			}
			Intent intent = new Intent(this, InsureEditResponseActivity.class);
			intent.putExtra("attributes", resultAttributes);
			startActivity(intent);
			// Finishing after starting the edit page means going back from it does not return
			// here.
			finish();
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_insurance_responsibility));
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_insurance_responsibility));
	}

}
