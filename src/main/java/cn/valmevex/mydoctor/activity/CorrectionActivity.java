/*
 * Lets the user report a correction for a record identified by a model name and id passed as
 * intent extras. The choices come from a string-array resource. Every entry but the last is a
 * preset option, and the last is a free-text item. The adapter reports selection and edit focus
 * back through listener, which stores the chosen description in desc and turns the confirm button
 * on or off. Confirm hides the keyboard and posts model, modelId, desc and an optional trimmed
 * contact to /correction, then shows a success toast and closes once a response arrives.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.CorrectionAdapter;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGCorrection;
import cn.valmevex.mydoctor.utils.KeyboardUtils;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CorrectionActivity extends BaseActivity implements View.OnClickListener {

    private EditText contactInput;
    private ListView listView;
    private Button confirmButton;
    private String desc;

    private String model;
    private String modelId;

    private List<YGCorrection> corrections;
    private CorrectionAdapter adapter;

    /**
     * Starts the screen with the two extras that initListeners reads back under the same keys; if
     * either is missing or empty, the activity calls finish().
     */
    public static void start(Context context, String model, String modelId) {
        Intent intent = new Intent(context, CorrectionActivity.class);
        intent.putExtra("model", model);
        intent.putExtra("modelId", modelId);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_correction;
    }

    @Override
    protected void initViews() {
        navigationBar.hideLeftLayout();
        navigationBar.setTitleRes(R.string.nav_title_correction);
        navigationBar.setLeftLabelWithColor(getString(R.string.dialog_cancel),
                context.getResources().getColor(R.color.color_normal_6));
        navigationBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CorrectionActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {
        contactInput = (EditText) findViewById(R.id.et_contact_info);
        listView = (ListView) findViewById(R.id.lv_data);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        setConfirmEnabled(false);
    }

    /**
     * The button's look follows its state: the login button drawable when enabled, a flat color
     * when disabled. It starts disabled in initData until the adapter reports a selection.
     */
    private void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);

        confirmButton.setBackgroundResource(
                enabled ? R.drawable.login_button_bg : R.color.color_normal_9);
    }

    /**
     * Adapter callbacks; each onSelectionChanged overwrites desc, so submit sends whichever
     * description was reported last, and the button follows the latest selected flag.
     */
    private CorrectionAdapter.CorrectionListener listener
            = new CorrectionAdapter.CorrectionListener() {
        @Override
        public void onSelectionChanged(boolean selected, String desc) {
            CorrectionActivity.this.desc = desc;
            setConfirmEnabled(selected);
        }

        @Override
        public void onEditFocused(View v) {
            // A null view falls back to the view that currently holds focus, so the keyboard call
            // still has a target.
            if (v == null) {
                v = getCurrentFocus();
            }
            KeyboardUtils.showKeyboard(context, v, false);
        }

        @Override
        public void onEditUnfocused(View v) {
            if (v == null) {
                v = getCurrentFocus();
            }
            KeyboardUtils.hideKeyboard(context, v, false);
        }
    };

    @Override
    protected void initListeners() {
        // Reads the record reference; an empty or missing model or modelId calls finish().
        Intent intent = getIntent();
        if (intent != null) {
            model = intent.getStringExtra("model");
            modelId = intent.getStringExtra("modelId");

            if (StringUtils2.isNullOrEmpty(model)
                    || StringUtils2.isNullOrEmpty(modelId)) {
                finish();
            }
        }

        // Depends on initData having already assigned listView. The adapter is given the same list
        // instance that loadCorrections builds.
        loadCorrections();
        adapter = new CorrectionAdapter(CorrectionActivity.this, corrections, listener);
        listView.setAdapter(adapter);
    }

    /**
     * Builds corrections from the resource array with nothing selected; type 1 marks a preset
     * choice and type 2 the free-text entry. For a four-item array, indices 0 to 2 get type 1 and
     * index 3 gets type 2.
     */
    private void loadCorrections() {
        corrections = new ArrayList<>();
        String[] datas = context.getResources().getStringArray(R.array.a_correction_data);

        YGCorrection correction;
        for (int i = 0; i < datas.length; i++) {
            correction = new YGCorrection();
            correction.text = datas[i];
            correction.select = false;
            // the last entry is the free-text item
            if (i == datas.length - 1) {
                correction.type = 2;
            } else {
                correction.type = 1;
            }
            corrections.add(correction);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Hides the keyboard before sending, since the contact field or the free-text
                // entry may still hold focus.
                hideSoftKeyboard();
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        RequestParams params = new RequestParams();
        params.put("model", model);
        params.put("modelId", modelId);

        // With no description chosen, no request is sent and only a hint toast appears.
        if (StringUtils2.isNullOrEmpty(desc)) {
            ToastUtils.showTextResource(context, R.string.a_correction_empty_msg);
        } else {
            // Contact is optional: it is trimmed and added only when non-blank, so input made only
            // of spaces sends no contact key.
            if (contactInput != null &&
                    !StringUtils2.isNullOrEmpty(contactInput.getText().toString().trim())) {
                params.put("contact", contactInput.getText().toString().trim());
            }
            params.put("desc", desc);

            new ApiRequest3("/correction",
                    params, params.toObjectMap(), new HttpResponseHandler<Object>() {
                @Override
                public void handleData(Object response) {

                }

                @Override
                public void onResponse(final Object response) {
                    // The toast and finish() touch the UI, so they are posted to the main thread
                    // in case the callback arrives on another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showCenteredToast(context, R.string.a_correction_success);
                            finish();
                        }
                    });
                }

                @Override
                public void onErrorResponse(HttpError error) {
                    // Errors go only to the base handler; the screen stays open and the confirm
                    // button stays enabled, so the user can send again.
                    super.onErrorResponse(error);
                }
            });
        }
    }

}
