/*
 * Offers a choice between paying by cash and paying by insurance, using the insurance name, ID and
 * type stored in InsurancePrefs. refresh compares that triple with the last one it saw. Only on a
 * change does it notify the InsuranceSelectionListener according to the type, recompute infoValid
 * and hasSelection, restyle the views and rebind the click handlers. Each click handler logs the
 * choice to the Umeng and Baidu analytics services. It then either writes a new type to
 * InsurancePrefs and calls refresh again, or opens AddInsuranceActivity. findViews must have run
 * before refresh, because updateUi and bindClickListeners use the views.
 */
package cn.valmevex.mydoctor.fragment.recommend;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.AddInsuranceActivity;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.utils.InsurancePrefs;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择保险Fragment
 */
public class RecommendInsuranceFragment extends BaseFragment {
    LinearLayout paySelfLayout; // 现金支付
    ImageView payIcon;
    TextView paySelfText;
    LinearLayout infoLayout;
    ImageView infoIcon;
    TextView infoText;
    Button infoButton;
    private boolean infoValid; // 保险有效性,绑定/未绑定
    private boolean hasSelection; // 是否被选中
    /**
     * Shared by all click handlers; each clears it first so one event never carries another
     * event's key.
     */
    private HashMap<String, String> eventParams = new HashMap<>();
    /**
     * The newest name, ID and type sit at indices 0, 1 and 2; each change inserts a new triple
     * there and pushes older entries down.
     */
    private List<String> recentSelection = new ArrayList<>();
    /**
     * Optional; refresh skips every callback while it is null.
     */
    public InsuranceSelectionListener listener;

    public RecommendInsuranceFragment() {
        super(R.layout.recommend_header_inflate_insurance);
    }

    public static RecommendInsuranceFragment newInstance() {
        return new RecommendInsuranceFragment();
    }

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        paySelfLayout = (LinearLayout) rootView.findViewById(R.id.ll_insurance_pay_self);
        payIcon = (ImageView) rootView.findViewById(R.id.iv_insurance_pay_self);
        paySelfText = (TextView) rootView.findViewById(R.id.tv_insurance_pay_self);
        infoLayout = (LinearLayout) rootView.findViewById(R.id.ll_insurance_info);
        infoIcon = (ImageView) rootView.findViewById(R.id.iv_insurance_info);
        infoText = (TextView) rootView.findViewById(R.id.tv_insurance_info);
        infoButton = (Button) rootView.findViewById(R.id.btn_insurance_info);
    }

    /**
     * isSelected is only forwarded to the listener, and the stored type alone picks the callback.
     * When the stored triple matches the last one, nothing happens, so two refreshes with
     * unchanged prefs notify the listener once.
     */
    public void refresh(boolean isSelected) {
        String insuranceName = InsurancePrefs.getPaymentValue(context, "select_insurance_name");
        String insuranceId = InsurancePrefs.getPaymentValue(context, "select_insurance_id");
        String insuranceType = InsurancePrefs.getPaymentValue(context, "select_insurance_type");

        if (isSelectionChanged(insuranceName, insuranceId, insuranceType)) {
            // Needs both name and ID to be non-empty; the type plays no part.
            infoValid = !StringUtils2.isNullOrEmpty((CharSequence) insuranceName)
                    && !StringUtils2.isNullOrEmpty((CharSequence) insuranceId);

            if (insuranceType.equals("select_insurance_company_type_item")) { // item type
                if (listener != null) {
                    listener.onItemSelected(insuranceId, isSelected);
                }
                hasSelection = true;

            } else if (insuranceType.equals("select_insurance_company_type_plan")) { // plan type
                if (listener != null) {
                    listener.onPlanSelected(insuranceId, isSelected);
                }
                hasSelection = true;

            } else {
                if (listener != null) {
                    listener.onClear(isSelected);
                }
                hasSelection = false;
            }

            // A typed selection without a valid name and ID still counts as unselected; e.g. item
            // type with an empty name gives infoValid false, so hasSelection becomes false and
            // cash is shown active.
            hasSelection = hasSelection && infoValid;
            updateUi(insuranceName);
            // Rebinding replaces the earlier handlers, so the info row's action follows the new
            // infoValid.
            bindClickListeners();
        }
    }

    /**
     * Returns true on the first call, while fewer than three entries are stored. After that it
     * returns true when any string differs from the newest stored triple, and only then records
     * the new triple. Example: with (A, 1, item) stored, (A, 1, plan) returns true and a repeat of
     * it returns false.
     */
    public boolean isSelectionChanged(String name, String ID, String type) {
        boolean result = false;

        if (recentSelection.size() < 3) {
            recentSelection.add(0, name);
            recentSelection.add(1, ID);
            recentSelection.add(2, type);
            result = true;

        } else {
            String recentName = recentSelection.get(0);
            String recentID = recentSelection.get(1);
            String recentType = recentSelection.get(2);

            if (!recentName.equals(name) || !recentID.equals(ID) || !recentType.equals(type)) {
                recentSelection.add(0, name);
                recentSelection.add(1, ID);
                recentSelection.add(2, type);
                result = true;
            }
        }

        return result;
    }

    /**
     * The bound or unbound text depends on infoValid alone, while the highlight depends on
     * hasSelection, with cash styled opposite to insurance.
     */
    public void updateUi(String insuranceName) {
        // selection changes style and content
        if (infoValid) {
            showBoundState(insuranceName);
        } else {
            showUnboundState();
        }

        if (hasSelection) {
            showSelectedStyle();
            showPaySelfInactive();

        } else {
            showUnselectedStyle();
            showPaySelfActive();
        }
    }

    public void bindClickListeners() {
        if (infoValid) { // 已绑定
            // With an insurance bound, tapping the row re-selects it from prefs instead of opening
            // the add screen.
            infoLayout.setOnClickListener(new View.OnClickListener() { // 保险支付
                @Override
                public void onClick(View v) {
                    eventParams.clear();
                    eventParams.put("Pay_Way", "保险支付");
                    MobclickAgent.onEvent(context, "Pay_Way", eventParams);
                    StatService.onEvent(context, "Pay_Way", "保险支付");

                    reloadInsurance();
                }
            });

        } else { // 未绑定
            // Unbound: tapping the row leads to adding an insurance.
            infoLayout.setOnClickListener(new View.OnClickListener() { // 保险支付
                @Override
                public void onClick(View v) {
                    eventParams.clear();
                    eventParams.put("Pay_Way", "保险支付");
                    MobclickAgent.onEvent(context, "Pay_Way", eventParams);
                    StatService.onEvent(context, "Pay_Way", "保险支付");

                    startAddInsurance();
                }
            });
        }

        // Button
        infoButton.setOnClickListener(new View.OnClickListener() { // 添加保险
            @Override
            public void onClick(View v) {
                eventParams.clear();
                // The logged value is the button's current label, set by showBoundState or
                // showUnboundState.
                eventParams.put("选择方案点击次数", infoButton.getText().toString());
                MobclickAgent.onEvent(context, "appointment_doc", eventParams);
                StatService.onEvent(context, "appointment_doc", infoButton.getText().toString());

                startAddInsurance();
            }
        });

        paySelfLayout.setOnClickListener(new View.OnClickListener() { // 现金支付
            @Override
            public void onClick(View v) {
                eventParams.clear();
                eventParams.put("Pay_Way", "现金支付");
                MobclickAgent.onEvent(context, "Pay_Way", eventParams);
                StatService.onEvent(context, "Pay_Way", "现金支付");

                // Saving the pay-self type sends the next refresh into the clear branch; if that
                // triple is already the latest, refresh does nothing.
                InsurancePrefs.saveInsuranceType(context, "select_insurance_company_type_pay_self");
                refresh(true);
            }
        });
    }

    /**
     * No result is awaited, so a newly added insurance shows only through a later refresh.
     */
    public void startAddInsurance() {
        Intent intent = new Intent(context, AddInsuranceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Stores the type from getInsuranceItemOrPlan as the selected type, then refreshes so the
     * listener gets the item or plan callback when the triple changed.
     */
    public void reloadInsurance() {
        String defaultType = InsurancePrefs.getInsuranceItemOrPlan(context);
        InsurancePrefs.saveInsuranceType(context, defaultType);
        refresh(true);
    }

    /**
     * The bound text resource is a format string that takes the insurance name as its argument.
     */
    public void showBoundState(String insuranceName) {
        String text = String.format(context.getResources().getString(R.string.recommend_list_header_insurance_text_bind),
                insuranceName);
        infoText.setText(text);

        // text button
        String buttonText = context.getResources().getString(R.string.recommend_list_header_insurance_button_bind);
        infoButton.setText(buttonText);
    }

    public void showUnboundState() {
        String text = context.getResources().getString(R.string.recommend_list_header_insurance_text_unbind);
        infoText.setText(text);

        // text button
        String buttonText = context.getResources().getString(R.string.recommend_list_header_insurance_button_unbind);
        infoButton.setText(buttonText);
    }

    public void showUnselectedStyle() {
        infoIcon.setActivated(false);
        infoText.setTextColor(context.getResources().getColor(R.color.recommend_list_header_insurance_text_unbind));

        // text button
        infoButton.setVisibility(View.GONE);
        infoButton.setBackgroundResource(R.drawable.schedule_header_insurance_button_unbind_bg);
        infoButton.setTextColor(context.getResources().getColor(R.color.recommend_list_header_insurance_text_unbind));
    }

    public void showSelectedStyle() {
        infoIcon.setActivated(true);
        infoText.setTextColor(context.getResources().getColor(R.color.recommend_list_header_insurance_text_bind));

        // text button
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setBackgroundResource(R.drawable.schedule_header_insurance_button_bind_bg);
        infoButton.setTextColor(context.getResources().getColor(R.color.recommend_list_header_insurance_button_text));
    }

    /**
     * Paired with showSelectedStyle so cash and insurance never both look active.
     */
    public void showPaySelfInactive() {
        payIcon.setActivated(false);
        paySelfText.setTextColor(context.getResources().getColor(R.color.recommend_list_header_insurance_text_unbind));
    }

    public void showPaySelfActive() {
        payIcon.setActivated(true);
        paySelfText.setTextColor(context.getResources().getColor(R.color.recommend_list_header_insurance_text_bind));
    }

    public void setListener(InsuranceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Clears stored info before saving the item type. refresh then counts it as selected only if
     * name and ID are still non-empty afterwards.
     */
    public void selectItemType() {
        InsurancePrefs.clearInsuranceInfo(context);
        InsurancePrefs.saveInsuranceType(context, "select_insurance_company_type_item");

        refresh(true);
    }

    /**
     * Both getters report state from the last refresh that saw a change.
     */
    public boolean isInfoValid() {
        return infoValid;
    }

    public boolean isSelected() {
        return hasSelection;
    }
}
