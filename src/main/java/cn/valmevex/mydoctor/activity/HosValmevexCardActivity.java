/*
 * Shows a hospital's card page: the title carries the hospital name, sale tags come from a "sales"
 * JSON extra, and card details are fetched from /card. The fetch runs only for a logged-in user
 * with network; logged-out users instead see the apply button, and a failed fetch shows fixed
 * fallback values. The apply button leads to the card application, phone binding or login,
 * depending on the user's state.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest2;
import cn.valmevex.mydoctor.framework.ApiRequestListener;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.ColorUtils;
import cn.valmevex.mydoctor.framework.JsonMapper;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGCard;
import cn.valmevex.mydoctor.model.YGSale;
import cn.valmevex.mydoctor.model.YGUser;
import com.valmevex.yuguolibrary.text.ToastUtils;
import cn.valmevex.mydoctor.utils.ValidationUtils;
import cn.valmevex.mydoctor.view.widget.AlertDialogHelper;
import cn.valmevex.mydoctor.view.widget.LetterSpacingTextView;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HosValmevexCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fallback values written by onFailure when the card request fails.
     */
    private final String cardNumber = "8888 8888 8888 8888";
    private final String brandCode = "sampleclinic";
    private final String expiryDate = "2016/01";
    /**
     * Stays null unless the "sales" extra holds at least one element.
     */
    public List<YGSale> sales;
    public String hospitalName;
    Button applyButton;
    TextView nameText;
    LetterSpacingTextView cardNumberText;
    TextView validityText;
    RelativeLayout cardLayout;
    LinearLayout infoLayout;
    private LinearLayout salesContainer;

    Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hosyuguocard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        bindViews();
        // loadCard must run before showHospitalTitle because its parseIntent sets hospitalName,
        // which the title format needs.
        loadCard();
        showHospitalTitle();

    }

    private void showHospitalTitle() {
        String title = String.format(context.getResources().getString(R.string.valmevex_card_title), hospitalName);
        navigationBar.setTitle(title);
        navigationBar.showLeftArrow();
    }

    private void bindViews() {
        applyButton = (Button) findViewById(R.id.apply_button);
        nameText = (TextView) findViewById(R.id.card_brand_name);
        cardNumberText = (LetterSpacingTextView) findViewById(R.id.card_number);
        cardLayout = (RelativeLayout) findViewById(R.id.content_layout);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        validityText = (TextView) findViewById(R.id.validity);
        salesContainer = (LinearLayout) findViewById(R.id.sales_container);
        applyButton.setOnClickListener(this);
    }

    /**
     * Load Card information
     */
    private void loadCard() {

        parseIntent();
        if (ValmevexApplication.getInstance().getUser() != null) {
            // check network
            if (NetworkUtils.isNetworkAvailable(context)) {
                fetchCardInfo();
                // Sales are drawn only on this path, so users who are logged out or offline see no
                // sale rows.
                showSales();
            } else {
                ToastUtils.showNetFailToast(context);
            }
        } else {
            // Shown only when nobody is logged in; otherwise the button keeps its layout
            // visibility.
            applyButton.setVisibility(View.VISIBLE);
        }

    }

    private void parseIntent() {
        Intent in = getIntent();
        if (in != null) {
            String salesJson = in.getStringExtra("sales");
            hospitalName = in.getStringExtra("hosName");

            try {
                if (!TextUtils.isEmpty(salesJson)) {
                    JSONArray salesJsonArray = new JSONArray(salesJson);
                    // An empty array leaves sales null, so showSales returns early.
                    if (salesJsonArray.length() > 0) {
                        sales = new ArrayList<YGSale>();
                    }
                    for (int i = 0; i < salesJsonArray.length(); i++) {
                        // A JSONException mid-array leaves the sales parsed so far in the list.
                        YGSale sale = (YGSale) JsonMapper.parse(salesJsonArray.getJSONObject(i));
                        sales.add(sale);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void fetchCardInfo() {
        RequestParams params = new RequestParams();
        // The request carries an empty parameter set.
        new ApiRequest2("/card", params, new ApiRequestListener() {

            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    Type type = null;
                    try {
                        type = Class.forName("cn.valmevex.mydoctor.model.YGCard");
                        YGCard card = (YGCard) JsonMapper.parseAs(data, type);
                        nameText.setText(card.brandName);
                        cardNumberText.setText(card.cardNumber);
                        // The expiry date is substituted into the card_validity_date format
                        // string.
                        String dateTxt = String.format(context.getString(R.string.card_validity_date),
                                card.expiryDate);
                        validityText.setText(dateTxt);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Exception error, String content) {
                // On failure the fallback brand text, number and expiry are shown instead.
                nameText.setText(R.string.unkown_hospital);
                cardNumberText.setText(cardNumber);
                String dateTxt = String.format(context.getString(R.string.card_validity_date), expiryDate);
                validityText.setText(dateTxt);
            }
        });
    }

    /**
     * Appends one inflated row per sale to salesContainer, in list order.
     */
    private void showSales() {
        if (sales == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int textGrayColor = context.getResources().getColor(R.color.txt_color_gray);
        for (YGSale sale : sales) {
            LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.layout_sales_tag_item, null);
            TextView tipText = (TextView) ll.findViewById(R.id.sales_tip);
            TextView titleText = (TextView) ll.findViewById(R.id.sales_title);
            TextView descText = (TextView) ll.findViewById(R.id.sales_desc);
            int tagColor = ColorUtils.parseColor(sale.colorHEX);
            // The literal text "null" counts as absent; the tag color and 14sp size are applied
            // only when a name exists.
            if (sale.name == null || "null".equals(sale.name)) {
                tipText.setText("");
            } else {
                tipText.setText(sale.name);
                tipText.setBackgroundColor(tagColor);
                tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            if (sale.title == null || "null".equals(sale.title)) {
                titleText.setText("");
            } else {
                // The title is passed through ValidationUtils.formatText with the orange text
                // color.
                titleText.setText(ValidationUtils.formatText(sale.title, "",
                        getResources().getColor(R.color.txt_color_orange)));
            }
            if (sale.desc == null || "null".equals(sale.desc)) {
                descText.setText("");
            } else {
                descText.setText(sale.desc);
            }
            salesContainer.addView(ll);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.apply_button:
            YGUser user = ValmevexApplication.getInstance().getUser();
            if (ValmevexApplication.getInstance().getUser() != null) {
                if (!TextUtils.isEmpty(user.phoneNumber)) {
                    Intent intent = new Intent(context, ApplyCardActivity.class);
                    startActivity(intent);
                    // Finished after launching the application screen so back does not return
                    // here.
                    finish();
                } else {
                    // Without a phone number, confirming the dialog opens phone binding with
                    // toApplyCardFlag set, and this screen stays open.
                    AlertDialogHelper.show(context, null, getString(R.string.alert_bind_phone), true, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, BindCellPhoneActivity.class);
                            // Flag set true that jump to apply card activity.
                            intent.putExtra("toApplyCardFlag", true);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // Not logged in: a toast, then the login screen on top of this one.
                ToastUtils.showText(context, getResources().getString(R.string.toast_please_login));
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
		MobclickAgent.onPageStart("HosValmevexCardActivity");
		MobclickAgent.onResume(this);
		// Uses context, which onCreate has already set.
		StatService.onPageStart(this, context.getResources().getString(R.string.hospital_valmevex_card));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HosValmevexCardActivity");
		MobclickAgent.onPause(this);
		StatService.onPageEnd(this, context.getResources().getString(R.string.hospital_valmevex_card));
	}
    
}
