/*
 * Sets up a swipeable instruction pager with four pages, each pairing an image and a text string
 * from resources. onCreate first binds the custom view pager and creates its adapter, then builds
 * the page items and hands them to that adapter. The adapter must therefore exist before the items
 * are made. The pager also gets an operation listener that wraps this activity.
 */
package cn.valmevex.mydoctor.activity.medicalrecord;

import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.MedicalRecordItem;
import cn.valmevex.mydoctor.adapter.MedicalRecordViewPagerAdapter;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.view.MedicalRecordViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MedicalRecordInstructionActivity extends BaseActivity {

	public MedicalRecordViewPager viewPager;
	public MedicalRecordViewPagerAdapter pagerAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.medical_record_instruction_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViewPager();
		initPagerItems();

	}

	/**
	 * Must run before initPagerItems, since that method reads pagerAdapter; the context used here
	 * is inherited from BaseActivity.
	 */
	public void initViewPager() {
		viewPager = (MedicalRecordViewPager) findViewById(R.id.MyViewPagerInMedicalRecordInstructionActivity);
		pagerAdapter = new MedicalRecordViewPagerAdapter(context);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setActivityOperationListener(new ActivityOperationListener(this));
	}

	public void initPagerItems() {

		List<MedicalRecordItem> items = new ArrayList<MedicalRecordItem>();
		// Each item is built with the adapter, and requireNonNull throws NullPointerException here
		// if initViewPager has not run yet.
		MedicalRecordItem item1 = new MedicalRecordItem(Objects.requireNonNull(this.pagerAdapter));
		MedicalRecordItem item2 = new MedicalRecordItem(Objects.requireNonNull(this.pagerAdapter));
		MedicalRecordItem item3 = new MedicalRecordItem(Objects.requireNonNull(this.pagerAdapter));
		MedicalRecordItem item4 = new MedicalRecordItem(Objects.requireNonNull(this.pagerAdapter));

		item1.imageResId = R.drawable.medical_record_instruction_image1;
		item2.imageResId = R.drawable.medical_record_instruction_image2;
		item3.imageResId = R.drawable.medical_record_instruction_image3;
		item4.imageResId = R.drawable.medical_record_instruction_image4;

		item1.textResId = R.string.medical_record_view_pager_text1_in_medical_record_instruction;
		item2.textResId = R.string.medical_record_view_pager_text2_in_medical_record_instruction;
		item3.textResId = R.string.medical_record_view_pager_text3_in_medical_record_instruction;
		item4.textResId = R.string.medical_record_view_pager_text4_in_medical_record_instruction;

		items.add(item1);
		items.add(item2);
		items.add(item3);
		items.add(item4);

		// setItems already calls notifyDataSetChanged. The adapter is then set on the pager again
		// and notified once more, so the pager shows the four pages in list order.
		pagerAdapter.setItems(items);
		viewPager.setAdapter(pagerAdapter);

		pagerAdapter.notifyDataSetChanged();
	}

}
