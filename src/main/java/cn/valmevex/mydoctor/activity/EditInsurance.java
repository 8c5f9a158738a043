/*
 * Loads one insurance record by the "id" intent extra, shows it in one of two form layouts, and
 * lets the user edit limits, name and duties, delete the record, or open related screens. The form
 * depends on the record: the card layout is used when it has images, a non-empty number and status
 * "valid", and the name-and-limits layout otherwise. onClick and submitInsurance check the same
 * three conditions again to choose which EditTexts to read. initAdapterCallback runs only after
 * the fetch succeeds; it creates the DutyListener that the adapter and the broadcast receiver use
 * to change the shared categories/dutyGroups lists. Saving, deleting and a successful card screen
 * finish with RESULT_OK, and other edits set a flag that onBackPressed reports.
 */
package cn.valmevex.mydoctor.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.ResponsibilityAdapter;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.DeleteRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGAttributeDuty;
import cn.valmevex.mydoctor.model.YGInsuranceAttribute;
import cn.valmevex.mydoctor.model.YGInsuranceItem;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.InsurancePrefs;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 编辑保险
 *
 */
public class EditInsurance extends BaseActivity implements View.OnClickListener {

    private LinearLayout cellLayout;
    /**
     * Made visible by fillInsuranceInfo only for a record with images, a number and status
     * "valid"; noImageLayout is made visible in every other case.
     */
    private LinearLayout imageLayout;
    private LinearLayout noImageLayout;
    private Button deleteButton;
    private LinearLayout hospitalLayout;
    private LinearLayout photoVerifyLayout;
    private LinearLayout responseLayout;
    private ExpandableListView responseList;
    private ImageView imageUp;
    private ImageView imageDown;
    private TextView nameText;
    private TextView expireDateText;
    private TextView cardNumText;
    private EditText nameEdit;
    private ScrollView scrollView;
    /**
     * outLimitEdit and inLimitEdit belong to the card layout, and the no* pair to the other
     * layout; only the pair for the current layout is filled, given focus listeners, read and
     * submitted.
     */
    private EditText outLimitEdit;
    private EditText inLimitEdit;
    private EditText noOutLimitEdit;
    private EditText noInLimitEdit;
    /**
     * Underline views under the matching EditTexts; each is recolored when its EditText gains or
     * loses focus.
     */
    private View inLine, outLine, nameLine, noInLine, noOutLine;
    /**
     * Null until loadInsuranceItem gets a non-null response, which is also when scrollView becomes
     * visible.
     */
    private YGInsuranceItem insuranceItem;
    
    /**
     * Two ways duties change: onDutiesLoaded appends a batch to one category group, and
     * onDutyChanged records one duty's new value and sends it to the server.
     */
    public interface DutyListener {
        void onDutiesLoaded(List<YGAttributeDuty> duties);
        void onDutyChanged(YGAttributeDuty duty);
    }
    
    private ResponsibilityAdapter adapter;

    /**
     * Assigned only in initAdapterCallback, after the record has loaded; the same instance is
     * given to the adapter and used by the receiver.
     */
    private DutyListener dutyListener;
    
    /**
     * Parallel lists, so dutyGroups.get(i) holds the duties of categories.get(i). buildDutyGroups
     * creates them, the listener and updateDutyValue change them in place, and the same list
     * objects go to the adapter constructor and to every updateData call.
     */
    private List<String> categories;
    private List<List<YGAttributeDuty>> dutyGroups;
    /**
     * Text that marks a duty with no value: such duties are left out of their group when the
     * groups are built, and removed after a successful update to that value.
     */
    private String nullText;
    
    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private ModifyReceiver receiver = new ModifyReceiver();
    
    /**
     * Passes duties sent with "modify_insurance_item_action" on to the duty listener; any other
     * action is ignored.
     */
    private class ModifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final EditInsurance activity = EditInsurance.this;
            String action = intent.getAction();
            if ("modify_insurance_item_action".equals(action)) {
                // Null when the "attributes" extra is missing; onDutiesLoaded then does nothing.
                final List<YGAttributeDuty> duties = intent.getParcelableArrayListExtra("attributes");
                activity.dutyListener.onDutiesLoaded(duties);
            } 
        }
        
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.a_edit_insure;
    }

    /**
     * Caches nullText here, before any duty grouping compares against it, and makes the navigation
     * bar's right label the finish button that sends its clicks to onClick.
     */
    @Override
    protected void initViews() {
        nullText = getResources().getString(R.string.insure_response_null);
        navigationBar.setTitle(getString(R.string.nav_title_insurance));
        navigationBar.showRightLabel();
        navigationBar.setRightLabelText(getString(R.string.finish));
        navigationBar.setRightLabelClickListener(this);
    }

    @Override
    protected void initData() {
        cellLayout = (LinearLayout) findViewById(R.id.edit_cell_ll);
        imageLayout = (LinearLayout) findViewById(R.id.img_ll);
        imageUp = (ImageView) findViewById(R.id.img_up_iv);
        imageDown = (ImageView) findViewById(R.id.img_down_iv);
        nameText = (TextView) findViewById(R.id.person_name_tv);
        expireDateText = (TextView) findViewById(R.id.card_useless_date);
        cardNumText = (TextView) findViewById(R.id.card_num_tv);
        outLimitEdit = (EditText) findViewById(R.id.outLimit_tv);
        inLimitEdit = (EditText) findViewById(R.id.inLimit_tv);
        outLine = findViewById(R.id.out_line);
        inLine = findViewById(R.id.in_line);
        
        noImageLayout = (LinearLayout) findViewById(R.id.no_img_ll);
        nameEdit = (EditText) findViewById(R.id.name_tv);
        noOutLimitEdit = (EditText) findViewById(R.id.no_outLimit_edit);
        noInLimitEdit = (EditText) findViewById(R.id.no_inLimit_tv);
        
        nameLine = findViewById(R.id.name_line);
        noOutLine = findViewById(R.id.no_out_line);
        noInLine = findViewById(R.id.no_in_line);
        
        photoVerifyLayout = (LinearLayout) findViewById(R.id.insure_photo_verify_ll);
        hospitalLayout = (LinearLayout) findViewById(R.id.insure_hos_ll);
        responseLayout = (LinearLayout) findViewById(R.id.edit_inusre_respon_ll);
        responseList = (ExpandableListView) findViewById(R.id.insure_add_respon_elv);
        deleteButton = (Button) findViewById(R.id.insure_delete_btn);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        
        deleteButton.setOnClickListener(this);
        hospitalLayout.setOnClickListener(this);
        photoVerifyLayout.setOnClickListener(this);
        imageUp.setOnClickListener(this);
        imageDown.setOnClickListener(this);
        
        // Registered before the record is requested; the broadcast passes its duties to
        // dutyListener.
        IntentFilter filter = new IntentFilter("modify_insurance_item_action");
        registerReceiver(receiver, filter);
        
        loadInsuranceItem();
    }
    
    /**
     * Sends a request with the id extra and shows a cancelable loading indicator. On a non-null
     * response it stores the record, builds the form and list, and reveals the scroll view. On a
     * null response it only dismisses the indicator, so the screen stays as it was. On an error it
     * dismisses the indicator and lets the default handler deal with the error.
     */
    private void loadInsuranceItem() {
        final EditInsurance activity = this;
        String id = getIntent().getStringExtra("id");
        showCancelableLoading(true);
        new ApiRequest("/insuranceItems/:id", id, 
                new HttpResponseHandler<YGInsuranceItem>() {

                    @Override
                    public void handleData(YGInsuranceItem data) {
                        activity.dismissLoading();
                        if(data != null) {
                            activity.insuranceItem = data;
                            activity.initAdapterCallback();
                            activity.scrollView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onErrorResponse(HttpError errorInfo) {
                        activity.dismissLoading();
                        super.onErrorResponse(errorInfo);
                    }
            
        });
        
    }
    
    /**
     * The listener is created first because setupAdapter passes dutyListener to the adapter
     * constructor; both fill steps read insuranceItem, which is set just before this call.
     */
    protected void initAdapterCallback() {
        final EditInsurance activity = this;
        
        dutyListener = new DutyListener() {

            @Override
            public void onDutiesLoaded(List<YGAttributeDuty> duties) {
                // The first duty's category picks the target group, so the whole batch goes into
                // that group. Example: with categories [A, B] and a batch led by a B duty, gPos is
                // 1. An unknown category gives -1 and returns before anything changes, and the
                // changed flag is left as it was.
                if (duties != null && duties.size() > 0) {
                    String category = duties.get(0).category;
                    int gPos = activity.categories.indexOf(category);
                    if (gPos < 0 || gPos >= activity.dutyGroups.size()) {
                        return;
                    }
                    activity.changed = true;
                    // Before appending, every group loses its duties whose id is null or empty;
                    // removing through the iterator avoids a ConcurrentModificationException.
                    for (int i = 0; i < activity.categories.size(); i++) {
                        List<YGAttributeDuty> curDuties = activity.dutyGroups.get(i);
                        Iterator<YGAttributeDuty> iter = curDuties.iterator();
                        while (iter.hasNext()) {
                            YGAttributeDuty tmpDuty = iter.next();
                            if (StringUtils2.isNullOrEmpty(tmpDuty.id)) {
                                iter.remove();
                            }
                        }
                    }
                    // Nothing is deduplicated, so a duty that already has an id and arrives again
                    // is added a second time.
                    activity.dutyGroups.get(gPos).addAll(duties);
                    activity.adapter.updateData(activity.categories, activity.dutyGroups, true);
                }
            }

            @Override
            public void onDutyChanged(YGAttributeDuty duty) {
                // Clears id-less duties the same way, refreshes the list with false, and then
                // sends the new value; updateDutyValue refreshes again with true once the server
                // accepts it.
                if(duty != null) {
                    activity.changed = true;
                    for (int i = 0; i < activity.categories.size(); i++) {
                        List<YGAttributeDuty> curDuties = activity.dutyGroups.get(i);
                        Iterator<YGAttributeDuty> iter = curDuties.iterator();
                        while (iter.hasNext()) {
                            YGAttributeDuty tmpDuty = iter.next();
                            if (StringUtils2.isNullOrEmpty(tmpDuty.id)) {
                                iter.remove();
                            }
                        }
                    }
                    activity.adapter.updateData(activity.categories, activity.dutyGroups, false);
                    updateDutyValue(duty);
                }
            }
            
        };
        /**
         * 填充保险信息
         */
        fillInsuranceInfo();
        /**
         * 下拉列表数据设置
         */
        setupAdapter();
    }
    
    /**
     * Chooses between the two layouts with the same three-part test used at submit time. A limit
     * of -1 means not set and is shown as empty; for example, 5000 becomes "5000".
     */
    private void fillInsuranceInfo() {
        final EditInsurance activity = this;
        // All three must hold: at least one image, a non-empty card number, and status exactly
        // "valid".
        if (insuranceItem.images != null && insuranceItem.images.size() > 0
                && !StringUtils2.isNullOrEmpty(insuranceItem.number)
                && "valid".equals(insuranceItem.status)) {
            imageLayout.setVisibility(View.VISIBLE);
            photoVerifyLayout.setVisibility(View.GONE);

            /**
             * 设置图片
             */
            ImageLoader.INSTANCE.displayImage(insuranceItem.images.get(0), imageUp);
            // The first image goes to imageUp and the last to imageDown; with a single image both
            // indexes are 0, so the same image is shown twice.
            ImageLoader.INSTANCE.displayImage(insuranceItem.images.get(insuranceItem.images.size() - 1), imageDown);
            outLimitEdit.setText((insuranceItem.outLimit == -1 ? "" : "" + insuranceItem.outLimit));
            inLimitEdit.setText((insuranceItem.inLimit == -1 ? "" : "" + insuranceItem.inLimit));
            if (!StringUtils2.isNullOrEmpty(insuranceItem.fullName)) {
                nameText.setText(insuranceItem.fullName);
            }
            if (insuranceItem.endDate != null) {
                expireDateText.setText(DateUtils.formatDateChinese(insuranceItem.endDate));
            }
            if (!StringUtils2.isNullOrEmpty(insuranceItem.number)) {
                // Spaces in the card number are shown as hyphens, so "6222 0000" appears as
                // "6222-0000".
                cardNumText.setText(insuranceItem.number.replace(" ", "-"));
            }
            
            // Each focus listener colors the underline with the selected color while focused and
            // with the divider color otherwise.
            outLimitEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        outLine.setBackgroundColor(activity.getResources().getColor(R.color.divider_line));
                    } else {
                        outLine.setBackgroundColor(activity.getResources().getColor(R.color.insure_response_edit_selected));
                    }
                }
            });
            
            inLimitEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        inLine.setBackgroundColor(activity.getResources().getColor(R.color.divider_line));
                    } else {
                        inLine.setBackgroundColor(activity.getResources().getColor(R.color.insure_response_edit_selected));
                    }
                }
            });
        } else {
            // The photo verification row shows only in this branch; it opens the card screen from
            // onClick.
            photoVerifyLayout.setVisibility(View.VISIBLE);
            /**
             * 设置姓名
             */
            if (!StringUtils2.isNullOrEmpty(insuranceItem.fullName)) {
                nameEdit.setText(insuranceItem.fullName);
                // Puts the cursor after the prefilled name.
                nameEdit.setSelection(nameEdit.getText().length());
            }
            noImageLayout.setVisibility(View.VISIBLE);
            noOutLimitEdit.setText((insuranceItem.outLimit == -1 ? "" : "" + insuranceItem.outLimit));
            noInLimitEdit.setText((insuranceItem.inLimit == -1 ? "" : "" + insuranceItem.inLimit));
            
            noOutLimitEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        noOutLine.setBackgroundColor(activity.getResources().getColor(R.color.divider_line));
                    } else {
                        noOutLine.setBackgroundColor(activity.getResources().getColor(R.color.insure_response_edit_selected));
                    }
                }
            });
            
            
            noInLimitEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        noInLine.setBackgroundColor(activity.getResources().getColor(R.color.divider_line));
                    } else {
                        noInLine.setBackgroundColor(activity.getResources().getColor(R.color.insure_response_edit_selected));
                    }
                }
            });
            nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
                
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        nameLine.setBackgroundColor(activity.getResources().getColor(R.color.divider_line));
                    } else {
                        nameLine.setBackgroundColor(activity.getResources().getColor(R.color.insure_response_edit_selected));
                    }
                }
            });
        }
    }

    /**
     * Creates new category lists on each call and fills them. responseLayout is shown only when
     * there is at least one category, and every group is expanded once the adapter is set.
     */
    private void setupAdapter() {
        categories = new ArrayList<String>();
        dutyGroups = new ArrayList<List<YGAttributeDuty>>();
        buildDutyGroups();
        // categories was just created, so it is never null here; only the size check decides
        // visibility.
        if(categories != null && categories.size() > 0){
            responseLayout.setVisibility(View.VISIBLE);
        }
        adapter = new ResponsibilityAdapter(context, categories, dutyGroups, insuranceItem, dutyListener);
        responseList.setAdapter(adapter);
        int groupCount = categories.size();
        // expandGroup runs after setAdapter because the list needs the adapter's groups first.
        for (int i = 0; i < groupCount; i++) {
            responseList.expandGroup(i);
        }

        /**
         * Group不可收起
         */
        responseList.setOnGroupClickListener(new OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the default expand and collapse never
                // happens and groups stay open.
                return true;
            }
        });
    }

    /**
     * Goes through each attribute's duty_list and skips duties with an empty category. The
     * insertion-ordered set and map keep categories in first-seen order. A category is recorded
     * even when all its duties hold nullText. Example: duties (A,"x"), (B,nullText), (A,"y") give
     * categories [A, B] and groups [[x, y], []].
     */
    private void buildDutyGroups() {
        categories.clear();
        dutyGroups.clear();
        Map<String, List<YGAttributeDuty>> dutiesByCategory = new LinkedHashMap<String, List<YGAttributeDuty>>();
        List<YGInsuranceAttribute> insuranceAttributes = insuranceItem.attributes;
        Set<String> categorySet = new LinkedHashSet<String>();
        for (YGInsuranceAttribute attr : insuranceAttributes) {
            List<YGAttributeDuty> duties = attr.duty_list;
            for (YGAttributeDuty duty : duties) {
                if (!StringUtils2.isNullOrEmpty(duty.category)) { 
                    categorySet.add(duty.category); 
                    // A duty whose value equals nullText still adds its category but stays out of
                    // the group; a null value is compared safely because nullText is the receiver.
                    if (!nullText.equals(duty.value)) {
                        if (dutiesByCategory.containsKey(duty.category)) {
                            dutiesByCategory.get(duty.category).add(duty);
                        } else {
                            List<YGAttributeDuty> items = new ArrayList<YGAttributeDuty>();
                            items.add(duty);
                            dutiesByCategory.put(duty.category, items);
                        }
                    }
                }
            }

        }

        for(String category:categorySet){
            categories.add(category);
            // Categories with only valueless duties get an empty list, which keeps the two lists
            // the same length.
            dutyGroups.add(dutiesByCategory.get(category) != null ? dutiesByCategory.get(category) : new ArrayList<YGAttributeDuty>());
        }
    }

    
    @Override
    public void onClick(View v) {
        final EditInsurance activity = this;
        Intent intent;
        // Dispatches on the clicked view's id; each listener is registered either in initData or,
        // for the finish label, in initViews.
        switch (v.getId()) {
        case R.id.edit_cell_ll:
            InputMethodManager imm = (InputMethodManager)getSystemService(EditInsurance.this.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            hospitalLayout.setFocusable(true);
            hospitalLayout.setFocusableInTouchMode(true);
            hospitalLayout.requestFocus();
            break;
        case R.id.insure_photo_verify_ll:
            // Sends the name and the limits typed in whichever layout is active, plus the record
            // id. Request code 1 makes onActivityResult close this screen when the card screen
            // returns RESULT_OK.
            intent = new Intent(context, AddInsuranceCardActivity.class);
            intent.putExtra("type", "EditInsurance");
            intent.putExtra("name", nameEdit.getText().toString().trim());
            String outLimit = null, inLimit = null;
            if(insuranceItem.images != null && insuranceItem.images.size()> 0  
                    && !StringUtils2.isNullOrEmpty(insuranceItem.number)
                    && "valid".equals(insuranceItem.status)){
                outLimit = outLimitEdit.getText().toString().trim();
                inLimit = inLimitEdit.getText().toString().trim();
            } else {
                outLimit = noOutLimitEdit.getText().toString().trim();
                inLimit = noInLimitEdit.getText().toString().trim();
            }
            intent.putExtra("outLimit", outLimit);
            intent.putExtra("inLimit", inLimit);
            intent.putExtra("id", insuranceItem.id);
            startActivityForResult(intent, 1);
            break;
        case R.id.img_up_iv:
        case R.id.img_down_iv:
            // The dialog gets the whole image list, whichever thumbnail was tapped.
            if(insuranceItem.images != null && insuranceItem.images.size() > 0){
                DialogHelper.showBigImageDialog(context, insuranceItem.images);
            }
            break;
        case R.id.insure_hos_ll:
            // Request code 2; a RESULT_OK return only marks the screen as changed.
            intent = new Intent(this, InsureHospitalManager.class);
            intent.putExtra("id", insuranceItem.id);
            startActivityForResult(intent, 2);
            break;
        case R.id.insure_delete_btn:
            // Only action 1 from the confirmation dialog deletes; any other action does nothing.
            DialogHelper.showCommonDialog(context, null, getString(R.string.dialog_is_delete_content), true, new DialogHelper.ActionListener() {
                
                @Override
                public void onAction(int action) {
                    if (action == 1) { // delete
                        activity.deleteInsurance();
                    }
                }
            });
            break;
        case R.id.right_lbl:
            hideSoftKeyboard();
            InputMethodManager imm1 = (InputMethodManager) getSystemService(EditInsurance.this.INPUT_METHOD_SERVICE);
            imm1.hideSoftInputFromWindow(v.getWindowToken(), 0);
            // Moving focus to hospitalLayout takes it off the current EditText, so that field's
            // focus listener resets its underline to the divider color before submitting.
            hospitalLayout.setFocusable(true);
            hospitalLayout.setFocusableInTouchMode(true);
            hospitalLayout.requestFocus();
            submitInsurance();
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Without changes the activity's default result is kept, which on Android is
        // RESULT_CANCELED.
        if(isChanged()){
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns count. Code 1 (card screen) passes RESULT_OK on and closes this
        // screen; code 2 (hospital manager) only sets the changed flag.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 2:
                changed = true;
                break;

            default:
                break;
            }
        }
    }
    
    /**
     * Reads the limits from the active layout and adds only non-empty values to the request;
     * fullName is sent only in the name-and-limits layout. No loading indicator is shown, and
     * errors go to the default handler.
     */
    private void submitInsurance() {
        if (insuranceItem != null) {
            String outLimit = null, inLimit = null;
            final RequestParams params = new RequestParams();
            if(insuranceItem.images != null && insuranceItem.images.size() > 0  
                    && !StringUtils2.isNullOrEmpty(insuranceItem.number)
                    && "valid".equals(insuranceItem.status)) {
                    outLimit = outLimitEdit.getText().toString().trim();
                    inLimit = inLimitEdit.getText().toString().trim();
                    if (!StringUtils2.isNullOrEmpty(outLimit)) {
                        params.put("outLimit", outLimit);
                    }
                    if (!StringUtils2.isNullOrEmpty(inLimit)) {
                        params.put("inLimit", inLimit);
                    }
            } else {
                outLimit = noOutLimitEdit.getText().toString().trim();
                inLimit = noInLimitEdit.getText().toString().trim();
                
                String fullName = nameEdit.getText().toString().trim();
                if (!StringUtils2.isNullOrEmpty(outLimit)) {
                    params.put("outLimit", outLimit);
                }
                if (!StringUtils2.isNullOrEmpty(inLimit)) {
                    params.put("inLimit", inLimit);
                }
                if(!StringUtils2.isNullOrEmpty(fullName)){
                    params.put("fullName", fullName);
                }
            }
            
            // Both limits must parse as int: an empty field, non-numeric text, or a value out of
            // int range such as "3000000000" throws, shows the warning toast and sends nothing.
            try {
                Integer.valueOf(outLimit);
                Integer.valueOf(inLimit);
            } catch(Exception e) {
                ToastUtils.showWarningToast(context, getString(R.string.insure_toast_edit_out));
                return;
            }
            
            if (params.toObjectMap().size() > 0) {
                final EditInsurance activity = this;
                new ApiUpdateRequest("/insuranceItems/:id", insuranceItem.id, params.toObjectMap(), new HttpResponseHandler() {

                    @Override
                    public void handleData(Object arg0) {
                        /**
                         * 更新成功,通知列表页面刷新数据
                         */
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                    
                });
                
            }
        }
    }
    
    private void deleteInsurance () {
        if(insuranceItem != null) {
            final EditInsurance activity = this;
            // On success it removes this id's cached plans, shows a toast, sets RESULT_OK, clears
            // the saved selection if it was this record, and finishes; errors go to the default
            // handler.
            new DeleteRequest("/insuranceItems/:id", insuranceItem.id, new HttpResponseHandler() {

                @Override
                public void handleData(Object arg0) {
                    StaticDataLoader2.getInstance().deleteInsurancePlans(insuranceItem.id);
                    ToastUtils.showSuccessToast(activity.context, activity.context.getResources().getString(R.string.insure_delete_success));
                    activity.setResult(Activity.RESULT_OK);
                    activity.handleSelectionChanged(insuranceItem.id);
                    activity.finish();
                }
                
            });
        }
    }

    /*
     * 更新责任
     */
    private void updateDutyValue(final YGAttributeDuty duty) {
        // Sends duty.value to the attribute keyed by duty.id. On success, a value equal to
        // nullText removes the first duty with that id from each group (the break leaves only the
        // inner loop), and the list is refreshed with true either way.
        RequestParams params = new RequestParams();
        params.put("value", duty.value);
        new ApiUpdateRequest("/insuranceAttributes/:id", duty.id, params, new HttpResponseHandler() {

            @Override
            public void handleData(Object arg0) {
                ToastUtils.showSuccessToast(context, context.getResources().getString(R.string.insure_update_success));
                if(nullText.equals(duty.value)) {
                    for(int i=0;i<categories.size();i++){
                        List<YGAttributeDuty> curDuties = dutyGroups.get(i);
                        Iterator<YGAttributeDuty> iter = curDuties.iterator();
                        while (iter.hasNext()) {
                            YGAttributeDuty tmpDuty = iter.next();
                            if (duty.id.equals(tmpDuty.id)) {
                                iter.remove();
                                break;
                            }
                        }
                    }
                }
                adapter.updateData(categories, dutyGroups, true);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Starts and ends StatService page tracking in onResume and onPause, using the navigation
        // title as the page name.
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_insurance));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_insurance));
    }
    
    @Override
    protected void onDestroy() {
        // Unregistered here to pair with the registration in initData.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    /**
     * Set by duty changes and by a successful hospital manager result; only onBackPressed reads
     * it.
     */
    private boolean changed = false;
    
    private boolean isChanged() {
        return changed;
    }

    /**
     * Clears the stored insurance selection only when the saved type is
     * "select_insurance_company_type_item" and the saved id equals this id. Example: saved "42"
     * with id "42" is cleared; id "43" leaves it alone.
     */
    public void handleSelectionChanged(String id) {
        String selectId = InsurancePrefs.getPaymentValue(context, "select_insurance_id");
        String selectType = InsurancePrefs.getPaymentValue(context, "select_insurance_type");
        if(!StringUtils2.isNullOrEmpty(selectId) && !StringUtils2.isNullOrEmpty(id) && selectType.equals("select_insurance_company_type_item")) {
            if(id.equals(selectId)) {
                InsurancePrefs.clearInsuranceInfo(context);
            }
        }
    }
}
