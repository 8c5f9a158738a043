/*
 * Shows the signed-in user's membership card for a partner hospital and lists that hospital's sale
 * packages beneath it. initComponents runs initData to bind the views, then initListeners to read
 * the "sales" and "hosName" extras and, when a user is signed in and the network is up, request
 * the card from "/card" and inflate one row per package, then initViews to build the title from
 * hosName. The create button appears when there is no user, no card or a failed request, and
 * tapping it leads to login, phone binding or card application.
 */
package cn.valmevex.mydoctor.activity.hospital;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.ApplyCardActivity;
import cn.valmevex.mydoctor.activity.user.BindPhoneNumberActivity;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.ColorUtils;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGCard;
import cn.valmevex.mydoctor.model.YGSale;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.view.widget.DialogHelper;
import cn.valmevex.mydoctor.view.widget.LetterSpacingTextView;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.util.NetworkUtil;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 合作医院里面的会员卡页面
 */

public class HosValmevexCardActivity extends BaseActivity implements View.OnClickListener{

	private Button createButton;
	private LetterSpacingTextView cardNumberView;
	private TextView userNameView;

	private RelativeLayout cardLayout;
	private LinearLayout seniorUserLayout;
	private LinearLayout hosCardLayout;
	/**
	 * Set from the Intent in parseIntentExtras and read by initViews for the title, so it stays
	 * null if the extra is missing.
	 */
	public String hosName;

	/**
	 * Stays null when the extra is absent or empty or holds an empty JSON array; addSaleViews
	 * relies on that null to add no rows.
	 */
	public List<YGSale> sales;

	/**
	 * Placeholder text put on the card views when no card comes back or the request fails.
	 */
	private final String defaultCardNumber = "8888 8888 8888 8888";
	private final String defaultCardTitle = "示例诊所 2016/01";

	@Override
	protected int getLayoutId() {
		return R.layout.a_hos_valmevex_card;
	}

	@Override
	public void initComponents() {
		// The order matters: initListeners uses createButton, which is bound in initData, and
		// initViews needs hosName, which initListeners sets.
		initData();
		initListeners();
		initViews();
	}

	@Override
	protected void initViews() {
		navigationBar.hideRightLayout();
		//将hosName作为变量对标题进行赋值
		String title = String.format(context.getResources().getString(R.string.nav_title_hos_valmevex_card), hosName);
		navigationBar.setTitle(title);
		navigationBar.showLeftArrow();
	}

	@Override
	protected void initData() {
		createButton = (Button) findViewById(R.id.create_btn);
		userNameView = (TextView)findViewById(R.id.user_name_tv);
		cardNumberView = (LetterSpacingTextView)findViewById(R.id.card_num_tv);
		cardLayout = (RelativeLayout)findViewById(R.id.card_layout);
		seniorUserLayout = (LinearLayout)findViewById(R.id.senior_user_ll);
		hosCardLayout = (LinearLayout)findViewById(R.id.hos_card_ll);

		createButton.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {

		// Extras are parsed before anything else so that sales is ready for addSaleViews and
		// hosName for the later initViews call.
		parseIntentExtras();
		YGUser user = ValmevexApplication.getInstance().getCurrentUser();
		// Without a signed-in user no request is made, and the create button is shown so onClick
		// can send the user to log in.
		if(user !=null){

			if (NetworkUtil.isNetworkAvailable(context)) {
				loadCard();
				addSaleViews();
			} else {
				// With no network neither the card nor the package rows are loaded; only a toast
				// is shown.
				ToastUtils.showNetFailToast(context);
			}
		}else {
			createButton.setVisibility(View.VISIBLE);
		}
	}

	//接受Intent传过来的sales和hosName数据
	private void parseIntentExtras() {
		Intent intent = getIntent();
		if(intent != null){
			// The sales extra is a JSON array of objects, each mapped to a YGSale by
			// JsonEntityMapper.
			String saleString = intent.getStringExtra("sales");
			hosName = intent.getStringExtra("hosName");

			try {
				if (!StringUtils2.isNullOrEmpty(saleString)) {

					JSONArray salesJsonArray = new JSONArray(saleString);
					// The list is created only for a non-empty array, and the loop below runs only
					// when the length is above zero, so it always finds the list allocated.
					if(salesJsonArray.length() >0){
						sales = new ArrayList<YGSale>();
					}

					for (int i = 0; i < salesJsonArray.length(); i++) {
						JSONObject saleJsonItem = salesJsonArray.getJSONObject(i);
						YGSale ygSale = (YGSale) JsonEntityMapper.jsonToEntityByType(saleJsonItem);
						sales.add(ygSale);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Static accessor that the anonymous handler in loadCard uses to reach cardLayout through the
	 * captured activity.
	 */
	static RelativeLayout getCardLayout(final HosValmevexCardActivity activity){
		return activity.cardLayout;
	}

	private void loadCard(){
		RequestParams params = new RequestParams();
		// Captured so the anonymous response handler can reach this activity's views and fields.
		final HosValmevexCardActivity activity = this;

		// The request carries empty params; the two callbacks switch the page between showing the
		// card and showing the create button.
		new ApiRequest("/card", params, new HttpResponseHandler<YGCard>() {
			@Override
			public void handleData(YGCard card) {

				// A null card means the user has none yet, so the same fallback as an error
				// response is shown.
				if(card != null){
					getCardLayout(activity).setVisibility(View.VISIBLE);
					activity.createButton.setVisibility(View.GONE);
					//用户名+用户开卡时间
					if (!StringUtils2.isNullOrEmpty(card.fullName) && card.createdAt !=null) {
						String cardTitle = DateUtils.formatDateWithPattern(card.createdAt,"yyyy/MM");
						String name = card.fullName + " " + cardTitle;
						activity.userNameView.setText(name);
					}else{
						//当用户名与用户开卡时间有一个出现问题时，只显示用户名
						activity.userNameView.setText(card.fullName);
					}

					//用户卡号
					if (card.displayNumber != null && !"null".equals(card.displayNumber)) {
						activity.cardNumberView.setText(card.getDisplayNumber());
					}

					//用户老会员，显示老会员的卡片样式
					if(card.legacy){
						activity.seniorUserLayout.setVisibility(View.VISIBLE);
						getCardLayout(activity).setBackgroundResource(R.drawable.valmevex_card_back_vip);
					}else{
						activity.seniorUserLayout.setVisibility(View.GONE);
						getCardLayout(activity).setBackgroundResource(R.drawable.valmevex_card_back);
					}
				}else{
					activity.cardNumberView.setText(defaultCardNumber);
					activity.userNameView.setText(defaultCardTitle);
					getCardLayout(activity).setVisibility(View.GONE);
					activity.createButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onErrorResponse(com.chinaway.framework.swordfish.network.http.HttpError error) {
				// Any HTTP error falls back to the no-card state with the placeholder text.
				getCardLayout(activity).setVisibility(View.GONE);
				activity.createButton.setVisibility(View.VISIBLE);
				activity.cardNumberView.setText(defaultCardNumber);
				activity.userNameView.setText(defaultCardTitle);
			}
		});
	}

	//医院的售卖套餐添加
	private void addSaleViews(){

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		context.getResources().getColor(R.color.red);
		// 没有套餐数据时不添加
		if (sales == null) {
			return;
		}
		// Each sale gets its own inflated row, and the rows are appended to hosCardLayout in list
		// order.
		for(YGSale sale : sales){

			//套餐样式布局
			LinearLayout item = (LinearLayout)mInflater.inflate(R.layout.c_hos_card,null);

			TextView discountTV =(TextView)item.findViewById(R.id.discount_tv);
			TextView discountTitleTV =(TextView)item.findViewById(R.id.discount_title_tv);
			TextView descTV =(TextView)item.findViewById(R.id.desc_tv);
			//将从服务器获取到的十六进制字符串转换成颜色值
			int memberBackColor = ColorUtils.parseColor(sale.colorHEX);
			//套餐服务器数据不为空，为其设置背景
			if (sale.name == null || "null".equals(sale.name)) {
				discountTV.setText("");
			}else{
				//套餐名
				discountTV.setText(sale.name);
				//字号以sp为单位
				discountTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0F);
				// mutate() gives this row its own drawable state, so the stroke and fill set here
				// do not recolor badges in other rows that share the background resource; the cast
				// needs the background to be a GradientDrawable.
				GradientDrawable drawable = (GradientDrawable)discountTV.getBackground().mutate();
				int strokeWidth = (int)context.getResources().getDimension(R.dimen.normal_width_1);
				drawable.setStroke(strokeWidth,memberBackColor);
				drawable.setColor(Color.TRANSPARENT);
				discountTV.setTextColor(memberBackColor);
			}

			//套餐标题
			if (sale.title == null || "null".equals(sale.title)) {
				discountTitleTV.setText("");
			}else{
				// The title goes through prependColoredText with an empty prefix and black as the
				// color.
				discountTitleTV.setText(StringUtils2.prependColoredText(sale.title,"",getResources().getColor(R.color.black)));
			}

			//套餐描述
			if (sale.desc == null || "null".equals(sale.desc)) {
				descTV.setText("");
			}else{
				descTV.setText(sale.desc);
			}

			//将数据传入view，并且将view添加到该布局中
			hosCardLayout.addView(item);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.create_btn:

				YGUser user = ValmevexApplication.getInstance().getCurrentUser();
				if (ValmevexApplication.getInstance().getCurrentUser() != null) {
					// A signed-in user with no phone number must bind one first; confirming the
					// dialog (which == 1) opens phone binding with isApplyCard set and closes this
					// page.
					if (StringUtils2.isNullOrEmpty(user.phoneNumber)) {
						final HosValmevexCardActivity activity = this;

						DialogHelper.showCommonDialog(context, null, getString(R.string.apply_card_content), true, new DialogHelper.ActionListener() {

							@Override
							public void onAction(int which) {
								if (which == 1) {
									Intent intent = new Intent(activity.context, BindPhoneNumberActivity.class);
									intent.putExtra("isApplyCard", true);
									activity.startActivity(intent);
									activity.finish();
								}
							}
						});
					} else {
						// With a phone number on file the user goes straight to card application,
						// and this page closes.
						Intent intent = new Intent(context, ApplyCardActivity.class);
						startActivity(intent);
						finish();
					}

				} else {
					// When not signed in, this page is not finished, so it stays on the back stack
					// beneath the login screen.
					ToastUtils.showText(context, getResources().getString(R.string.card_hospital_not_login));
					Intent intent = new Intent(context, LoginActivity.class);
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
        // The page start calls here and the page end calls in onPause must stay paired with
        // identical page names for both analytics services.
        MobclickAgent.onPageStart("HosValmevexCardActivity");
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_hospital_valmevex_card));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HosValmevexCardActivity");
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_hospital_valmevex_card));
    }
}
