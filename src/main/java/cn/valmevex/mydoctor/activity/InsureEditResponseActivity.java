/*
 * Lets the user edit the values of the insurance duty attributes passed in as the parcelable extra
 * "attributes". The adapter gets the shared duties list and a ClearCallback that enables the right
 * "add" label and turns it white. Tapping the label hides the keyboard and counts the adapter's
 * changed duties that have a real value. If that count reaches the number of duties, every duty is
 * sent as an id/value map in an update request to "/insuranceAttributes". On success it broadcasts
 * "modify_insurance_item_action" with the duties and finishes.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.InsureEditResponseAdapter;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGAttributeDuty;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 产品责任
 */
public class InsureEditResponseActivity extends BaseActivity implements View.OnClickListener {

    private InsureEditResponseAdapter adapter;

    /**
     * Created in initListeners and passed to the adapter; it is the only path in this class that
     * enables the right label.
     */
    private ClearCallback clearCallback;

    public interface ClearCallback {
        void onClear();
    }

    private ListView listView;
    private ArrayList<YGAttributeDuty> duties;

    @Override
    protected int getLayoutId() {
        return R.layout.a_insure_edit_responsibility;
    }

    @Override
    protected void initViews() {
        navigationBar.setTitle(getString(R.string.nav_title_insure_edit_response_detail));
        navigationBar.showLeftArrow();
        navigationBar.setRightLabelText(getString(R.string.insurance_add));
        navigationBar.setRightLabelClickListener(this);
        navigationBar.setRightLabelColor(getResources().getColor(R.color.finish));
        // The label starts disabled in the finish colour until the adapter calls onClear.
        navigationBar.setRightLabelEnabled(false);
    }

    @Override
    protected void initData() {
        listView = (ListView) findViewById(R.id.list_view);
    }

    @Override
    protected void initListeners() {
        duties = new ArrayList<>();
        // The extra must be present, because ArrayList.addAll throws on null; the copy is the list
        // both the adapter and submitDuties use.
        duties.addAll(getIntent().getParcelableArrayListExtra("attributes"));
        clearCallback = new ClearCallback() {
            @Override
            public void onClear() {
                navigationBar.setRightLabelEnabled(true);
                navigationBar.setRightLabelColor(getResources().getColor(R.color.white));
            }
        };
        adapter = new InsureEditResponseAdapter(context, duties, clearCallback);
        listView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_lbl:
                showCancelableLoading(false);
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Moves focus onto the right label, pulling it away from any input field in the
                // list before the values are read.
                navigationBar.getRightLabel().setFocusable(true);
                navigationBar.getRightLabel().setFocusableInTouchMode(true);
                navigationBar.getRightLabel().requestFocus();
                if (adapter != null) {
                    // The required count comes from all duties, while the loop below counts only
                    // the adapter's changed list.
                    int size = duties.size();
                    int i = 0;
                    ArrayList<YGAttributeDuty> selectedList = new ArrayList<>();
                    List<YGAttributeDuty> list = adapter.getChangedDuties();
                    String value;
                    String emptyValue = getResources().getString(R.string.insure_response_null);
                    // Count the duties that have a filled-in value; stop at the first missing one
                    for (YGAttributeDuty duty : list) {
                        value = duty.value;
                        if (value == null)
                            break;
                        // The placeholder text is swapped for a space and trimmed, so a value that
                        // holds only the placeholder, or only whitespace, is not counted.
                        if (!StringUtils2.isNullOrEmpty(value) && !StringUtils2.isNullOrEmpty(value.replace(emptyValue, " ").trim())) {
                            i++;
                        }
                    }
                    // For example, with three duties all filled, i reaches 3 and the full list is
                    // submitted; if the second changed duty has a null value, the loop stops with
                    // i at 1 and a warning toast is shown.
                    if (i >= size) {
                        submitDuties(duties);
                    } else {
                        dismissLoading();
                        ToastUtils.showWarningToast(context, getString(R.string.insure_toast_response));
                    }
                } else {
                    // Without an adapter nothing is validated; the loading indicator is just
                    // dismissed.
                    dismissLoading();
                }
                break;
        }
    }


    private void submitDuties(final ArrayList<YGAttributeDuty> duties) {
        // Each duty becomes a map with only its id and value, in list order.
        List<HashMap<String, Object>> tmp = new ArrayList<>();
        for (YGAttributeDuty attribute : duties) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("id", attribute.id);
            map.put("value", attribute.value);
            tmp.add(map);
        }
        new ApiUpdateRequest("/insuranceAttributes", tmp, new HttpResponseHandler() {
            @Override
            public void handleData(Object response) {
                dismissLoading();
                // Listeners get the whole edited duties list under "attributes", the same key this
                // screen reads on start.
                Intent intent = new Intent("modify_insurance_item_action");
                intent.putExtra("attributes", duties);
                sendBroadcast(intent);
                finish();
            }

            @Override
            public void showNoDataToast() {
                // Both failure paths keep the base handling and then dismiss loading, leaving the
                // screen open with the values intact.
                super.showNoDataToast();
                dismissLoading();
            }

            @Override
            public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
                dismissLoading();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the Baidu page tracking is reported here; no Umeng calls are made.
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_insurance_edit_response));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_insurance_edit_response));
    }
}
