/*
 * Lets the user edit their nickname. initView inflates the layout and wires the save and back
 * buttons, and initData fills the field from the "username" extra, so initView must run first.
 * Saving trims the input, posts it as "nickName" to "/user", returns it to the caller with the
 * GET_NEW_NAME result code and closes at once. The server reply arrives later and replaces the
 * application's User and the stored nickname. Empty or whitespace-only input is refused with a
 * toast and nothing is sent.
 */
package cn.valmevex.mydoctor.main.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.ValmevexApplication;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SharePreHelper;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.main.entity.User;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户修改名字页面
 */
public class ChangeNameActivity extends BaseActivity {
    private EditText username_et;
    private TextView titleTextView;
    private String username;
    private TextView submit_tv;
    private String newName;
    /**
     * Result code passed to setResult, so the caller can tell this result apart from others.
     */
    private static final int GET_NEW_NAME = 4;
    private ImageView back_iv;
    private SharePreHelper spHelper;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_name);
        titleTextView = (TextView) findViewById(R.id.tvTop);
        username_et = (EditText) findViewById(R.id.username_et);
        submit_tv = (TextView) findViewById(R.id.submit_tv);
        submit_tv.setVisibility(View.VISIBLE);
        submit_tv.setText("保存");
        // The activity itself is the click listener for both buttons; onClick dispatches on the
        // view id.
        submit_tv.setOnClickListener(this);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(this);
        // Kept as a field because the response callback in saveNickName writes the nickname
        // through it after the request completes.
        spHelper = SharePreHelper.getSpHelper(getApplicationContext());
    }

    @Override
    protected void initData() {
        titleTextView.setText("修改昵称");
        titleTextView.getPaint().setFakeBoldText(true);
        username = getIntent().getStringExtra("username");
        username_et.setText(username);
        // A null extra would leave the field empty, with length 0, so the cursor goes to position
        // 0.
        username_et.setSelection(username_et.getText().length());//调整光标到最后面
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_tv:
                // Trimming first means input such as "  " counts as empty and gets the toast.
                if (!TextUtils.isEmpty(username_et.getText().toString().trim())) {
                    saveNewName();
                    finish();
                } else {
                    ToastUtils.show(context, "新名字不能为空哦");
                }
                break;
            case R.id.back_iv:
                onBackPressed();
                break;
        }
    }

    /**
     * The result is set before the server replies, so the caller receives the new name even if the
     * request later fails.
     */
    private void saveNewName() {
        newName = username_et.getText().toString().trim();
        saveNickName(newName);
        Intent intent = new Intent(this, UserInfoActivity2.class);
        intent.putExtra("newName", newName);
        setResult(GET_NEW_NAME, intent);
        finish();
    }

    /**
     * On success the "data" object is turned into a User by Gson; it becomes the application-wide
     * user and its nickname is stored in preferences.
     */
    private void saveNickName(String nickName) {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                try {
                    JSONObject json = new JSONObject((String) object);
                    String data = json.getString("data");
                    LogUtils.e("data=" + data);
                    Gson gson = new Gson();
                    User user = gson.fromJson(data, User.class);
                    ValmevexApplication.getApplication().setUser(user);
                    spHelper.saveNickName(user.getNickName());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the reply lacks "data" or is not JSON; the application user and
                    // stored nickname stay unchanged.
                    LogUtils.e("error:" + e.getMessage().toString());
                }
            }
        };

        Response.ErrorListener errorListner = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure only the stack trace is printed; the caller has already been given
                // the new name.
                volleyError.printStackTrace();
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("nickName", nickName);

        RequestUtils.createRequest(context, Urls.getMopHostUrl(), "/user", false, params, true, listener, errorListner);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!TextUtils.isEmpty(username_et.getText().toString().trim()) && !username.equals(newName)) {//修改了用户名
        }
        // Every key, including back, goes to the default handling, so back closes the page without
        // saving.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Modal confirm dialog: confirm saves and closes, cancel closes and discards the edit.
     * setCancelable(false) makes the user pick one of the two.
     */
    private void defineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("要保存此修改么");
        builder.setTitle("提示");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveNewName();
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }
}
