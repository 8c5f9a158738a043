/*
 * Collects a contact name and phone for an order on one commodity item and posts it to the server.
 * The commodity name, item name, expiry date, item id and agreement argument arrive as intent
 * extras and are shown or stored in initListeners. initData finds the views and sets up input
 * filters and keyboard behaviour. Pressing apply runs submit, which validates the fields and hands
 * a one-contact list to submitOrder; on success a dialog leads to the order manager screen. The
 * agreement link opens SettingLegalActivity with the stored argument.
 */
package cn.valmevex.mydoctor.activity.order;

import android.content.Intent;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.SettingLegalActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGOrderContacts;
import cn.valmevex.mydoctor.model.YGOrders;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.tools.AtSignInputFilter;
import cn.valmevex.mydoctor.utils.tools.EmojiInputFilter;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddOrderActivity extends BaseActivity implements View.OnClickListener {
    private TextView commodityNameView;
    private TextView commodityItemNameView;
    private TextView expireDateView;
    private TextView agreementView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private Button applyButton;
    /**
     * Agreement argument from the intent; passed on unchanged to SettingLegalActivity and, when
     * empty, keeps the agreement link disabled.
     */
    private String argument;
    /**
     * Id of the commodity item being ordered, sent as commodityItem in the order body.
     */
    private String commodityItemId;

    @Override
    protected int getLayoutId() {
        return R.layout.a_add_order;
    }

    @Override
    protected void initViews() {
        navigationBar.setTitle(getString(R.string.nav_title_add_order));
        navigationBar.showLeftArrow();
    }

    @Override
    protected void initData() {
        commodityNameView = (TextView) findViewById(R.id.tv_commodity_name);
        commodityItemNameView = (TextView) findViewById(R.id.tv_commodity_item_name);
        expireDateView = (TextView) findViewById(R.id.tv_commodity_expire_date);
        agreementView = (TextView) findViewById(R.id.tv_order_tip_agreement);
        nameEdit = (EditText) findViewById(R.id.edt_contacts_name);
        phoneEdit = (EditText) findViewById(R.id.edt_contacts_phone);
        applyButton = (Button) findViewById(R.id.btn_apply);

        agreementView.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        final AddOrderActivity activity = this;
        // One filter array serves both fields, so each passes input through EmojiInputFilter,
        // AtSignInputFilter and a 100-character LengthFilter.
        InputFilter[] filters = new InputFilter[]{new EmojiInputFilter(), new InputFilter.LengthFilter(100), new AtSignInputFilter()};
        nameEdit.setFilters(filters);
        phoneEdit.setFilters(filters);

        // Keeping the keyboard hidden at start stops it opening on its own when a field takes
        // initial focus; the touch listeners below lift this.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        nameEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                nameEdit.requestLayout();
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                // Returning false leaves the touch unconsumed, so the EditText still gets focus
                // and places the cursor normally.
                return false;
            }
        });
        phoneEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                nameEdit.requestLayout();
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
                return false;
            }
        });
    }

    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        if (intent != null) {
            String commodityName = intent.getStringExtra("commodityName");
            String commodityItemName = intent.getStringExtra("commodityItemName");
            // The expiry date is expected as a serialized Date; a different serialized type under
            // "expires" would throw a ClassCastException here.
            Date expire = (Date) intent.getSerializableExtra("expires");
            argument = intent.getStringExtra("argument");
            commodityItemId = intent.getStringExtra("commodityItemId");
            if (!StringUtils2.isNullOrEmpty(commodityName)) {
                commodityNameView.setText(commodityName);
            }
            if (!StringUtils2.isNullOrEmpty(commodityItemName)) {
                commodityItemNameView.setText(commodityItemName);
            }
            if (expire != null) {
                expireDateView.setText(DateUtils.formatDate(expire));
            }
            // Only a non-empty agreement argument enables the link; a disabled view doesn't fire
            // its click listener, so openAgreement is not reached without one.
            if (!StringUtils2.isNullOrEmpty(argument)) {
                agreementView.setEnabled(true);
            } else {
                agreementView.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes clicks from the two views registered in initData; other ids fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.tv_order_tip_agreement:
                openAgreement();
                break;
            case R.id.btn_apply:
                submit();
                break;
        }
    }

    private void openAgreement() {
        Intent intent = new Intent(this, SettingLegalActivity.class);
        intent.putExtra("argument", argument);
        startActivity(intent);
    }

    private void submit() {
        List<YGOrderContacts> contactsInfo = new ArrayList<>();
        YGOrderContacts model = new YGOrderContacts();
        model.name = nameEdit.getText().toString().trim();
        model.phoneNo = phoneEdit.getText().toString().trim();
        // Checks run in order and stop at the first failure, each with its own toast: empty name,
        // empty phone, then a phone that StringUtils2.isPhoneNumber rejects. Fields are trimmed
        // first, so all-space input counts as empty.
        if (StringUtils2.isNullOrEmpty(model.name)) {
            ToastUtils.showText(context, context.getResources().getString(R.string.add_order_toast_contacts_name));
        } else if (StringUtils2.isNullOrEmpty(model.phoneNo)) {
            ToastUtils.showText(context, context.getResources().getString(R.string.add_order_toast_contacts_phone));
        } else if (!StringUtils2.isPhoneNumber(model.phoneNo)) {
            ToastUtils.showText(context, context.getResources().getString(R.string.user_phone_number_is_wrong));
        } else {
            // The request takes a list, but this screen always sends exactly one contact.
            contactsInfo.add(model);
            submitOrder(contactsInfo);
        }
    }

    private void submitOrder(List<YGOrderContacts> contactsInfo) {
        YGUser user = ValmevexApplication.instance.getCurrentUser();

        RequestParams bodyParams = new RequestParams();
        RequestParams headerParams = new RequestParams();
        // The body holds the current user's id, the item id and the contacts list; the header
        // params stay empty.
        bodyParams.put("user", user.id);
        bodyParams.put("commodityItem", commodityItemId);
        bodyParams.put("ordersInfo", contactsInfo);

        // handleData ignores the returned order and only shows a confirmation dialog.
        new ApiRequest3("/orders", headerParams, bodyParams.toObjectMap(), new HttpResponseHandler<YGOrders>() {
            @Override
            public void handleData(YGOrders modelResult) {
                DialogHelper.showOrdinaryDialog(AddOrderActivity.this.context, getString(R.string.add_order_dialog_title), getString(R.string.add_order_dialog_content), null, getString(R.string.confirm), false, new DialogHelper.ActionListener() {
                            @Override
                            public void onAction(int action) {
                                // Action 1 opens the order manager, marks this screen RESULT_OK
                                // for its caller and closes it; other actions leave the screen
                                // open.
                                if (action == 1) {
                                    AddOrderActivity.this.navigateTo(OrderManagerActivity.class);
                                    AddOrderActivity.this.setResult(RESULT_OK);
                                    AddOrderActivity.this.finish();
                                }
                            }
                        }
                );
            }
        });
    }
}
