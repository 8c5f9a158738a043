package cn.valmevex.mydoctor.cases.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds a medical record (hospital, day, description). Once the server has stored it the screen
 * closes with RESULT_OK, so the record list reloads.
 */
public class AddCaseActivity extends BaseActivity {

    private EditText hospitalEdit;
    private EditText dateEdit;
    private EditText descEdit;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_add_case);
        hospitalEdit = (EditText) findViewById(R.id.hospital_et);
        dateEdit = (EditText) findViewById(R.id.date_et);
        descEdit = (EditText) findViewById(R.id.desc_et);
        TextView submit = (TextView) findViewById(R.id.submit_tv);
        submit.setVisibility(View.VISIBLE);
        submit.setText("保存");
        submit.setOnClickListener(this);
        ((ImageView) findViewById(R.id.back_iv)).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tvTop)).setText("添加病历");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            case R.id.submit_tv:
                String hospitalName = hospitalEdit.getText().toString().trim();
                if (TextUtils.isEmpty(hospitalName)) {
                    ToastUtils.show(context, "请填写医院");
                    break;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("hospitalName", hospitalName);
                params.put("date", dateEdit.getText().toString().trim());
                params.put("desc", descEdit.getText().toString().trim());
                Response.Listener<String> listener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.show(context, "保存失败，请重试");
                    }
                };
                RequestUtils.createRequest(context, Urls.getMopHostUrl(), "/medicalRecords", false, params, true,
                        listener, errorListener);
                break;
            default:
                break;
        }
    }
}
