package cn.valmevex.mydoctor.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one MedicalRecordViewPagerAdapter page, kept in the page's tag.
 */
class PagerViewHolder {

	final MedicalRecordViewPagerAdapter adapter;
	ImageView imageView;
	TextView textView;

	PagerViewHolder(MedicalRecordViewPagerAdapter adapter) {
		this.adapter = adapter;
	}
}
