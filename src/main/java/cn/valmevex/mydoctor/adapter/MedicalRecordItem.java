package cn.valmevex.mydoctor.adapter;

/**
 * One page of the medical-record instruction pager: a picture and its text, both resource ids.
 */
public class MedicalRecordItem {

	final MedicalRecordViewPagerAdapter adapter;
	public int imageResId;
	public int textResId;

	public MedicalRecordItem(MedicalRecordViewPagerAdapter adapter) {
		this.adapter = adapter;
	}
}
