/*
 * Fills one list row with an insurance item and routes taps on it. bindData looks up the row's
 * views and sets the verification badge through ValidateInsurancesEditView. It then fills in the
 * coverage limits, the card holder block, the plan and company texts, the picture and the coverage
 * section. The categories and dutyLists fields are the same list objects given to InsuranceAdapter
 * in the constructor, so each bind clears and refills them rather than replacing them. The onClick
 * handlers open the hospital and recommendation screens, a large image dialog, or the phone dialer
 * for the current item.
 */
package cn.valmevex.mydoctor.cell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.InsureMoreHospital;
import cn.valmevex.mydoctor.activity.recommend.RecommendHospitalActivity;
import cn.valmevex.mydoctor.adapter.InsuranceAdapter;
import cn.valmevex.mydoctor.fragment.MyInsurancesFragment;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGAttributeDuty;
import cn.valmevex.mydoctor.model.YGInsuranceAttribute;
import cn.valmevex.mydoctor.model.YGInsuranceItem;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.InsurancePrefs;
import cn.valmevex.mydoctor.view.buiness.ValidateInsurancesEditView;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.valmevex.yuguolibrary.text.DialUtil;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyInsurancesCell extends ListViewCell<YGInsuranceItem> {

	private InsuranceAdapter adapter;
	/**
	 * Runs parallel to categories: entry i holds the duties of the category at index i. Both lists
	 * are given to the adapter once and are refilled in place by bindResponses.
	 */
	private List<List<YGAttributeDuty>> dutyLists;
	private List<String> categories;
	private String emptyResponseText;
	private MyInsurancesFragment.DeleteListener listener;
	private ValidateInsurancesEditView validateView;
	private Context context;
	private ImageView insureImage;
	private ImageView cardVerifyImage;
	private ExpandableListView responseList;
	private LinearLayout hospitalLayout;
	private HashMap<String, String> extras = new HashMap<String, String>();

	public MyInsurancesCell(Context context,MyInsurancesFragment.DeleteListener deleteListener) {
		super(context);
		this.context = context;
		categories = new ArrayList<String>();
		dutyLists = new ArrayList<List<YGAttributeDuty>>();
		adapter = new InsuranceAdapter(this.context,categories,dutyLists);
		listener = deleteListener;
		emptyResponseText = this.context.getResources().getString(R.string.insure_response_null);
		
	}

	@Override
	public void bindData() {

		cardVerifyImage = (ImageView)findView(R.id.card_wait_verify_iv);
		validateView = (ValidateInsurancesEditView)findView(R.id.viev_insurance);
		insureImage = (ImageView)findView(R.id.insure_img_iv);
		// The row view's id is set to its list position.
		itemView.setId(position);
		// Only the last row, where position is itemCount - 1, drops its divider and shows the
		// explanation block; with itemCount 3 that is position 2 alone.
		if(position == itemCount - 1){
			hideView(R.id.divider_line);
		}else{
			showView(R.id.divider_line);
		}
		if(position == itemCount - 1){
			showView(R.id.insure_explain_ll);
		}else{
			hideView(R.id.insure_explain_ll);
		}

		responseList = (ExpandableListView)findView(R.id.insure_add_respon_ll);
		hospitalLayout = (LinearLayout)findView(R.id.insure_hos_ll);
		// Starts from a default drawable so a reused row does not show the previous item's picture
		// until the branch below picks the new one.
		insureImage.setImageResource(R.drawable.head_white);
		// Must run after validateView and cardVerifyImage are looked up above, since it uses both.
		updateStatusIcon();
		// An outLimit of -1 shows the insurance_limit_dimiss text instead of a formatted amount;
		// inLimit below follows the same rule.
		if(data.outLimit == -1){
			setText(R.id.outLimit_tv,context.getString(R.string.insurance_limit_dimiss));
		}else{
			setText(R.id.outLimit_tv, data.getOutLimitString());
		}

		if(data.inLimit == -1){
			setText(R.id.inLimit_tv,context.getString(R.string.insurance_limit_dimiss));
		}else{
			setText(R.id.inLimit_tv, data.getinLimitString());
		}
		// The card block appears only when the holder's full name is non-empty; inside it, the
		// number and the end date each hide on their own when missing.
		if(!StringUtils2.isNullOrEmpty(data.fullName)){
			showView(R.id.insure_card_ll);
			showView(R.id.insure_card_line);
			setText(R.id.name_tv, data.fullName);
			if(!StringUtils2.isNullOrEmpty(data.fullName)){
				showView(R.id.name_tv);
				setText(R.id.name_tv, data.fullName);
			}else{
				hideView(R.id.name_tv);
			}
			if(!StringUtils2.isNullOrEmpty(data.number)){
				showView(R.id.num_tv);
				// Spaces in the card number become dashes, so "1234 5678" shows as "1234-5678".
				setText(R.id.num_tv, data.number.replace(" ", "-"));
			}else{
				hideView(R.id.num_tv);
			}
			if(data.endDate != null){
				showView(R.id.end_date_tv);
				setText(R.id.end_date_tv, DateUtils.formatDateChinese(data.endDate));
			}else{
				hideView(R.id.end_date_tv);
			}
		}else{
			hideView(R.id.insure_card_ll);
			hideView(R.id.insure_card_line);
		}

		// Without a plan name the row falls back to the insurance_personal1 string.
		if(!StringUtils2.isNullOrEmpty(data.name)){
			setText(R.id.insurance_plan_name_tv, data.name);
		}else{
			setText(R.id.insurance_plan_name_tv, context.getResources().getString(R.string.insurance_personal1));
		}

		// The phone and company name appear only for a company with a non-empty name; otherwise
		// the phone view is hidden and the name is cleared.
		if(data.company != null && !StringUtils2.isNullOrEmpty(data.company.name)){
			showView(R.id.insurance_company_num_tv);
			showView(R.id.insurance_company_name_tv);
			setText(R.id.insurance_company_num_tv,data.company.phoneNumber);
			setText(R.id.insurance_company_name_tv, data.company.name);
		}else{
			hideView(R.id.insurance_company_num_tv);
			setText(R.id.insurance_company_name_tv, "");
			setText(R.id.insurance_company_name_tv,"");
		}


		// Picture order: first the initial entry of data.images when it is non-empty, then the
		// company logo, then the built-in plan avatar; bg_image shows only in the first case.
		// onClickShow follows the same order.
		if((data.images != null) && (data.images.size() > 0) && !StringUtils2.isNullOrEmpty(data.images.get(0))){
			showView(R.id.bg_image);
			loadImage(data.images.get(0),insureImage);
		}else if(data.company != null && !StringUtils2.isNullOrEmpty(data.company.logo)){
			hideView(R.id.bg_image);
			loadImage(data.company.logo,insureImage);

		}else{
			hideView(R.id.bg_image);
			insureImage.setImageResource(R.drawable.insurance_plan_avatar);
		}

		bindResponses();
		// The pay hospital block is hidden on every bind.
		hideView(R.id.pay_hos_ll);

		// Each action name matches the suffix of an onClick handler in this class, for example
		// "more" and onClickMore.
		setClickAction(R.id.more_hospital_tv, "more");

        setClickAction(R.id.insure_img_iv, "show");
        setClickAction(R.id.insurance_company_num_tv, "call");

		setClickAction(R.id.btn_recommend, "recommend");

	}

	/**
	 * The cast needs the cell to be built with an Activity context. A deletion reported by the
	 * validate view is forwarded to the fragment's listener when one was given.
	 */
	private void updateStatusIcon(){
		validateView.bind((Activity)context, data, new ValidateInsurancesEditView.DeleteListener() {

			@Override
			public void onDeleted(YGInsuranceItem item)
			{
				if (listener != null)
				{
					listener.onInsuranceDeleted(item);
				}
			}
		});

        // A null status would throw NullPointerException here, as any switch on a String does.
        // Only "valid" hides the badge; "reviewing" and any unrecognised status show wait_verify.
        switch (validateView.getStatus())
		{
			case "reviewing":
                cardVerifyImage.setVisibility(View.VISIBLE);
                cardVerifyImage.setImageResource(R.drawable.wait_verify);
				break;
			case "valid":
				hideView(R.id.card_wait_verify_iv);
				break;
			case "invalid":
                cardVerifyImage.setVisibility(View.VISIBLE);
                cardVerifyImage.setImageResource(R.drawable.invalid);
				break;
			default:	// default 模式为 待验证
				cardVerifyImage.setVisibility(View.VISIBLE);
				cardVerifyImage.setImageResource(R.drawable.wait_verify);
				break;
		}
	}

    @Override
    public void onItemClick() {
    }

	@Override
	public void onRecycle() {

	}

	public void onClickMore(View view){
		Intent moreHosIntent = new Intent(context,InsureMoreHospital.class);
		// The item id travels under the "extra_ITEM_id" key.
		moreHosIntent.putExtra("extra_ITEM_id", data.id);
		startActivity(moreHosIntent);
	}

	public void onClickRecommend(View view){
		// The intent below carries no extras; the chosen item's id, name and type marker reach the
		// next screen only through these saved preferences.
		InsurancePrefs.saveInsurance(context,data.id,data.name);
		InsurancePrefs.saveInsuranceType(context, "select_insurance_company_type_item");
		InsurancePrefs.saveInsuranceItemOrPlan(context, "select_insurance_company_type_item");
		Intent intent = new Intent(context,RecommendHospitalActivity.class);
		startActivity(intent);
	}



	/**
	 * Rebuilds the coverage groups from data.attributes, which must be non-null for the loop. Null
	 * attributes are skipped together in both lists, so categories and dutyLists stay aligned by
	 * index; duplicate categories become separate groups.
	 */
	private void bindResponses(){
		categories.clear();
		dutyLists.clear();
		for(YGInsuranceAttribute attribute : data.attributes){
			if(attribute != null){
				categories.add(attribute.category);
				dutyLists.add(attribute.duty_list);
			}
		}

		// With no attributes, or only null ones, the section and its line are hidden and the
		// adapter is left as it was.
		if(categories != null && categories.size() > 0){
			showView(R.id.response_line);
			showView(R.id.insure_respon_ll);
			adapter.updateData(categories, dutyLists);
			responseList.setAdapter(adapter);
		}else{
			hideView(R.id.insure_respon_ll);
			hideView(R.id.response_line);
		}
	}

	public void onClickShow(View view){
		// Shows every image in data.images, or the logo alone as a one-entry list; with neither,
		// nothing opens.
		if((data.images != null) && (data.images.size() > 0) && !StringUtils2.isNullOrEmpty(data.images.get(0))){
			DialogHelper.showBigImageDialog(context, data.images);
		}else if(data.company != null && !StringUtils2.isNullOrEmpty(data.company.logo)){
			List<String> logos = new ArrayList<String>();
			logos.add(data.company.logo);
			DialogHelper.showBigImageDialog(context, logos);
		}
	}

	public void onClickCall(View view){
		// The phone view is hidden unless bindData found a company with a name, so data.company is
		// set whenever this view can be tapped.
		DialUtil.dialNumber(mContext, data.company.phoneNumber);
	}

	private void loadImage(String url, ImageView imageView)
	{
		// Measured size is 0 before the first layout pass. The fallback is 100 by 75 dp, which is
		// 200 by 150 px on a density-2 screen.
		int w = imageView.getMeasuredWidth();
		int h = imageView.getMeasuredHeight();
		if(w <= 0)
		{
			w = ScreenUtil.dipToPx(context, 100);
		}
		if(h <= 0)
		{
			h = ScreenUtil.dipToPx(context, 75);
		}
		ImageLoader.INSTANCE.display(url, imageView, 0, w, h, 1);
	}
}
