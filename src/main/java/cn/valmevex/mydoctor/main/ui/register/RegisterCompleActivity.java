/*
 * Completes registration using the phone number and code passed in from RegisterActivity and a
 * password typed twice, posted to the signup endpoint. On success the response's data object
 * becomes the application-wide User, and the screen is replaced by IndexActivity. On failure the
 * toast shows the server's message field, or a generic failure text when that is missing or empty.
 * onClick stores pwd_num before completRegister reads it, so a request is built only after both
 * passwords are non-empty and equal.
 */
package cn.valmevex.mydoctor.main.ui.register;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.index.ui.IndexActivity;
import cn.valmevex.mydoctor.main.entity.User;
import cn.valmevex.mydoctor.view.widget.LoadingDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善注册信息
 */

public class RegisterCompleActivity extends BaseActivity {

    private static final String TAG = "RegisterCompleActivity";

    private String phone_num;
    private String ver_code;
    private String pwd_num;
    private String pwd_num_two;
    private Context mContext;
    private Button completButton;
    private TextView textTop;
    private EditText password;
    private EditText passwordTrue;
    private LoadingDialog proDialog;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_register_complet);
        mContext = this;
        textTop = (TextView) findViewById(R.id.tvTop);
        password = (EditText) findViewById(R.id.password_layout);
        passwordTrue = (EditText) findViewById(R.id.id_password_two);
        completButton = (Button) findViewById(R.id.id_complet);
        completButton.setOnClickListener(this);
        ImageView backimge = (ImageView) findViewById(R.id.back_iv);
        backimge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        textTop.setText(getString(R.string.title_register));
        Intent intent = getIntent();
        // Both extras are set by RegisterActivity before it starts this screen; getStringExtra
        // gives null for a missing key.
        phone_num = intent.getStringExtra("phoneNum");
        ver_code = intent.getStringExtra("verCode");
        proDialog = new LoadingDialog(mContext, getResources().getString(R.string.request_loading));
    }

    /**
     * Posts phoneNumber, password and code as params to /auth/local/signup; both listeners first
     * close the dialog that onClick opened.
     */
    private void completRegister() {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                proDialog.dismiss();
                try {
                    // The raw listener receives Object, so the body is cast to String and its data
                    // field is mapped to User with Gson. The index screen opens only after
                    // setUser. A malformed body only prints the stack trace and leaves the user on
                    // this screen.
                    JSONObject object = new JSONObject((String) o);
                    String data = object.getString("data");
                    User user = new Gson().fromJson(data, User.class);
                    ValmevexApplication.getApplication().setUser(user);
                    Intent intent = new Intent(mContext, IndexActivity.class);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                proDialog.dismiss();

                // With no response body, parsing fails and the generic failure text is shown.
                String errors = "";
                // A body such as {"message":"..."} shows that text. An empty message shows the
                // generic text, and a missing key makes getString throw into the catch below,
                // which also shows it.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    errors = new String(error.networkResponse.data);
                }
                try {
                    JSONObject errorObj = new JSONObject(errors);
                    String message = errorObj.getString("message");

                    if (TextUtils.isEmpty(message)) {
                        ToastUtils.show(mContext, "注册失败");
                    } else {
                        ToastUtils.show(mContext, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(mContext, "注册失败");
                }


                error.printStackTrace();
            }
        };
        // pwd_num holds the password read in the most recent onClick.
        Map<String, String> params = new HashMap<String, String>();
        params.put("phoneNumber", phone_num);
        params.put("password", pwd_num);
        params.put("code", ver_code);
        Log.v(TAG, "phoneNumber=" + phone_num);
        RequestUtils.createRequest(mContext, Urls.getMopHostUrl(), "/auth/local/signup",
                true, params, true, listener, errorListener);
    }


    @Override
    public void onClick(View v) {
        pwd_num = password.getText().toString();
        pwd_num_two = passwordTrue.getText().toString();
        switch (v.getId()) {
            case R.id.id_complet:
                // Empty fields return with no feedback; unequal passwords show password_not_same;
                // otherwise the network is checked before the dialog opens and the request is
                // sent.
                if (!TextUtils.isEmpty(pwd_num) && !TextUtils.isEmpty(pwd_num_two)) {
                    if (pwd_num.equals(pwd_num_two)) {
                        if (NetWorkDetectionUtils.checkNetworkAvailable(mContext)) {
                            proDialog.show();
                            completRegister();
                        } else {
                            ToastUtils.show(mContext, getResources().getString(R.string.net_work_err));
                        }
                    } else {
                        ToastUtils.show(mContext, getResources().getString(R.string.password_not_same));
                    }
                }
                break;
            default:
                break;
        }
    }
}
