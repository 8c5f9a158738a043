/*
 * Signs a user in with a phone number and password, or through a QQ, Sina Weibo or WeChat account
 * authorized by ShareSDK, and on success stores the returned user and opens IndexActivity.
 * Password login goes from onClick straight to a request to /auth/local/signin. Third-party login
 * goes from onClick through exitThirdLogin and authorize, then returns through the
 * PlatformActionListener callbacks, where onComplete posts the platform's id and token to the same
 * path. SDK callbacks report progress as message codes through UIHandler to handleMessage, which
 * logs, shows toasts and hides the shared progress dialog.
 */
package cn.valmevex.mydoctor.main.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.ValmevexApplication;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.PrefUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SharePreHelper;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.index.ui.IndexActivity;
import cn.valmevex.mydoctor.main.entity.User;
import cn.valmevex.mydoctor.main.ui.register.RegisterActivity;
import cn.valmevex.mydoctor.main.ui.resetpassword.ForgetPassActivity;
import cn.valmevex.mydoctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录功能
 */
public class LoginActivity extends BaseActivity implements  Handler.Callback,PlatformActionListener {
        /**
         * Message codes sent through UIHandler with this activity as the callback; handleMessage
         * turns each one into a log line, a toast or a dialog dismissal.
         */
        private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    private static final String TAG = "LoginActivity";
    /**
     * Built in initData and shown before each login attempt, then dismissed from the response
     * listeners, onCancel and handleMessage.
     */
    private ProDialog proDialog;
    private TextView register,forgetPass,textTop;
    private EditText phoneNumber,password;
    private Button login;
    private Context mContext;
    /**
     * Reused for each screen change started from this activity.
     */
    private Intent intent;
    private ImageButton qqLogin, sinaLogin, weixinLogin;
    /**
     * Application-wide preference helper that the success listeners write login state, nickname
     * and user id into.
     */
    private SharePreHelper spHelper;

    @Override
    protected void initView() {
        // Cached as the Context passed to toasts, dialogs, intents and requests throughout.
        mContext=this;
        spHelper = SharePreHelper.getSpHelper(getApplicationContext());
        setContentView(R.layout.activity_login);
        textTop= (TextView) findViewById(R.id.tvTop);
        phoneNumber= (EditText) findViewById(R.id.phone_ed);
        password= (EditText) findViewById(R.id.password_ed);
        login= (Button) findViewById(R.id.finish_bt);
        register= (TextView) findViewById(R.id.register_tv);
        forgetPass= (TextView) findViewById(R.id.forget_tv);
        qqLogin= (ImageButton) findViewById(R.id.qq_login);
        sinaLogin= (ImageButton) findViewById(R.id.sina_login);
        weixinLogin= (ImageButton) findViewById(R.id.weixin_login);
        // ShareSDK has to be initialized before onClick can reach getPlatform or authorize;
        // onDestroy releases it with stopSDK.
        ShareSDK.initSDK(mContext);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        forgetPass.setOnClickListener(this);
        qqLogin.setOnClickListener(this);
        sinaLogin.setOnClickListener(this);
        weixinLogin.setOnClickListener(this);
        //设置左上角返回点击按钮
        ImageView backimge = (ImageView) findViewById(R.id.back_iv);
        backimge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
       public void onResume() {
           super.onResume();
           // Umeng session tracking, paired with MobclickAgent.onPause below.
           MobclickAgent.onResume(this);
       }

       @Override
       public void onPause() {
           super.onPause();
           MobclickAgent.onPause(this);
       }

    @Override
    protected void initData() {
        textTop.setText(getString(R.string.title_login));
        // The dialog needs mContext, which initView sets, so initView has to run before this.
        proDialog=new ProDialog(mContext,"正在登录...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.finish_bt://登录
                //获取有用信息
                final String login=phoneNumber.getText().toString().trim();
                final String pwd=password.getText().toString().trim();
                //判断输入框为空
                if(TextUtils.isEmpty(login) || TextUtils.isEmpty(pwd)){
                    // Both values were trimmed above, so input made only of spaces also lands
                    // here.
                    ToastUtils.show(mContext,getString(R.string.login_null_error));
                }else{
                    //判断网络是否连接
                    if(NetWorkDetectionUtils.checkNetworkAvailable(mContext)){
                        proDialog.show();
                        // The dialog stays up until the request's success or error listener
                        // dismisses it.
                        login(login,pwd);
                    }else{
                        ToastUtils.show(mContext,getString(R.string.net_work_err));
                        return;
                    }
                }
                break;
            case R.id.qq_login://QQ登录
                // Stored authorizations on all three platforms are removed before the chosen one
                // is authorized.
                exitThirdLogin();
                if(NetWorkDetectionUtils.checkNetworkAvailable(mContext)){
                    proDialog.show();
                    authorize(new QQ(this));
                }else{
                    ToastUtils.show(mContext,getString(R.string.net_work_err));
                    return;
                }
                break;
            case R.id.sina_login://新浪微博登录
                exitThirdLogin();
                if(NetWorkDetectionUtils.checkNetworkAvailable(mContext)){
                    proDialog.show();
                    authorize(new SinaWeibo(this));
                }else{
                    ToastUtils.show(mContext,getString(R.string.net_work_err));
                    return;
                }
                break;
            case R.id.weixin_login://微信登录
                exitThirdLogin();
                if(NetWorkDetectionUtils.checkNetworkAvailable(mContext)){
                    proDialog.show();
                    authorize(new Wechat(this));
                }else{
                    ToastUtils.show(mContext,getString(R.string.net_work_err));
                    return;
                }
                break;
            case R.id.register_tv://注册页面
                intent=new Intent(mContext, RegisterActivity.class);
                startActivity(intent);
                // Finishing keeps the login screen off the back stack behind the registration
                // page.
                finish();
                break;
            case R.id.forget_tv://忘记密码页面
                intent=new Intent(mContext, ForgetPassActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * 在第三方登录前必须做的判断
     */
    private void exitThirdLogin() {
        // Each of the three platforms is looked up by name, and its stored account is removed only
        // when isValid reports an existing authorization; a platform that was never authorized is
        // left alone.
        Platform qq = ShareSDK.getPlatform(LoginActivity.this,  QQ.NAME);
        Platform sina = ShareSDK.getPlatform(LoginActivity.this,SinaWeibo.NAME);
        Platform weChet = ShareSDK.getPlatform(LoginActivity.this,Wechat.NAME);

        if(qq.isValid()){
            //用户授权存在就清除
            qq.removeAccount(true);
        }
        if(sina.isValid()){
            sina.removeAccount(true);
        }
        if(weChet.isValid()){
            weChet.removeAccount(true);
        }
    }

    private void authorize(Platform plat) {
        // An authorized platform with a stored user id skips the SDK round trip: it queues
        // MSG_USERID_FOUND and MSG_LOGIN and returns, so completeThirdPartyLogin never sends a
        // server request on this path.
        if (plat.isValid()) {
            String userId = plat.getDb().getUserId();
            if ( userId != null) {
                UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
                login(plat.getName(), userId, null);
                return;
            }
        }
        // From here the SDK result comes back through onComplete, onError or onCancel on this
        // activity; showUser(null) requests the authorizing user's own profile, which is the
        // action those callbacks check for.
        plat.setPlatformActionListener(this);//引用登录事件接口
        plat.SSOSetting(true);
        plat.showUser(null);
    }

    /** 发送登录消息 */
    private void login(String plat, String userId, HashMap<String, Object> userInfo) {
        // Only the platform name goes into the message; handleMessage does not read obj, and just
        // shows the success toast and hides the dialog.
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * 请求直接登录
     * @param login
     * @param password
     */
    private void login(final  String login, final String password){
        //登录成功处理
        Response.Listener loginSuccess= new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                // The dialog is hidden before parsing, so it is gone whether parsing succeeds or
                // throws.
                proDialog.dismiss();
                try {
                    // The data field's value is passed to Gson as a string and mapped to User; a
                    // non-JSON body or a missing data key throws JSONException, which shows the
                    // server-error toast and leaves the screen open.
                    JSONObject obj = new JSONObject((String)object);
                    String dataJson=obj.getString("data");
                    //用户信息
                    User user = new Gson().fromJson(dataJson, User.class);

                    //将用户信息保存到全局
                    ValmevexApplication.getApplication().setUser(user);
                    // The token goes to the user_token preference file under the key token,
                    // separate from the spHelper store.
                    PrefUtils.saveStringPreferences(context, "user_token", "token", user.getToken());
                    spHelper.saveState();//保存状态
                    spHelper.saveLoginAccount(login);//保存登录帐号
                    spHelper.savePassword(password);//保存密码
                    spHelper.saveNickName(user.getNickName());//保存从用户信息
                    spHelper.saveUserId(user.getId());
                    //设置推送别名
                    JPushInterface.setAliasAndTags(getApplicationContext(), user.getId(), null, null);
                    //登录成功
                    Intent intent=new Intent(mContext, IndexActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen once IndexActivity has started.
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(mContext, "服务器异常");
                }
            }
        };
        //登录错误监听
        Response.ErrorListener errorListner =new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                proDialog.dismiss();
                //没有服务器响应
                if (volleyError.networkResponse == null) {
                    // A failure with no response at all, such as a timeout or no connection, is
                    // reported as a network error.
                    ToastUtils.show(mContext, getString(R.string.net_work_err));
                    return;
                }

                // The body is decoded with the platform default charset and is used only for the
                // log line.
                String data = new String(volleyError.networkResponse.data);

                Log.v(TAG, data);
                //如果是服务器错误
                if(volleyError.networkResponse.statusCode==502||volleyError.networkResponse.statusCode==500) {
                    ToastUtils.show(mContext, "服务器异常");
                }else{
                    // Any other status, for example 400 or 401, is shown with the pass_error
                    // message.
                    ToastUtils.show(mContext,getString(R.string.pass_error));
                }

            }
        };

        // Sent as the login and password fields to /auth/local/signin on the Mop host; the reply
        // lands in loginSuccess or errorListner.
        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("password", password);

        Log.v(TAG, "login=" + login);
        RequestUtils.createRequest(mContext, Urls.getMopHostUrl(), "/auth/local/signin", false, params, true, loginSuccess, errorListner);
    }


    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        LogUtils.i("执行了onComplete");
        //8: 获取用户信息
        if (action == 8) {
            // MSG_AUTH_COMPLETE and then MSG_LOGIN are queued, so the success toast and the dialog
            // dismissal happen regardless of the server's answer to the request that
            // completeThirdPartyLogin sends next.
            UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
            login(platform.getName(), platform.getDb().getUserId(), res);
            completeThirdPartyLogin(platform);
        }
        // Logged for every action, not only action 8.
        LogUtils.v(res.toString());
    }

    /**
     * 用第三方平台的帐号请求登录
     */
    private void completeThirdPartyLogin(final Platform platform){
        // Maps the ShareSDK platform name to the server's provider value; a name not listed keeps
        // the default weibo.
        String provider = "weibo";
        switch (platform.getName()){
            case "SinaWeibo":
                provider = "weibo";
                break;
            case "QQ":
                provider = "qq";
                break;
            case "Wechat":
                provider = "wechat";
                break;
        }
        final String pt=provider;
        PlatformDb platformDb = platform.getDb();
        String identifier=platformDb.getUserId();//获取用户id
        String accessTokens=platformDb.getToken();//获取用户token
        // The expiry value is read as epoch milliseconds and formatted in the device's default
        // time zone; for example 86400000 becomes 1970-01-02 00:00:00 on a UTC device.
        String std=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date( Long.valueOf(platformDb.getExpiresTime())));
        Log.v("TOK:", std);
        Map<String,String> pas=new HashMap<>();
        // The platform's access token and its expiry travel together as the nested tokens map.
        pas.put("accessToken",accessTokens);
        pas.put("expires",std);
        //登录成功处理
        Response.Listener thirdPartyLoginSuccess= new Response.Listener() {
            @Override
            public void onResponse(Object object){
                try {
                    JSONObject obj = new JSONObject((String)object);
                    String dataJson=obj.getString("data");
                    //用户信息
                    User user = new Gson().fromJson(dataJson, User.class);
                    //将用户信息保存到全局
                    ValmevexApplication.getApplication().setUser(user);
                    //登录
                    PrefUtils.saveStringPreferences(context, "user_token", "token", user.getToken());
                    spHelper.saveState();//保存状态
                    spHelper.saveNickName(user.getNickName());//保存从用户信息
                    spHelper.saveUserId(user.getId());
                    LogUtils.i("第三方登录："+user.toString());
                    //设置推送别名
                    JPushInterface.setAliasAndTags(getApplicationContext(), user.getId(), null, null);
                    // This path does not save an account or password and does not finish the
                    // activity, so the login screen stays beneath IndexActivity.
                    proDialog.dismiss();
                    intent=new Intent(context, IndexActivity.class);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    proDialog.dismiss();
                    ToastUtils.show(mContext, "服务器异常");
                }
            }
        };
        //登录错误监听
        Response.ErrorListener thirdPartyLoginError =new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error body is logged when present, and the use_null message is shown for
                // every failure, including one with no response.
                if (volleyError.networkResponse != null) {
                    Log.v("ERR:",new String(volleyError.networkResponse.data));
                }
                ToastUtils.show(mContext,getString(R.string.use_null));
            }
        };

        // A raw Map holds the nested tokens map alongside the provider and identifier strings, and
        // is posted to the same path as the password login.
        Map params = new HashMap<>();
        params.put("provider",pt);
        params.put("identifier",identifier);
        params.put("tokens",pas);
        String string = "{";
        for (Map.Entry<String, String> e : pas.entrySet()) {
            string += e.getKey() + "=";
            string += e.getValue() + ",";
        }
        string = string.substring(0, string.lastIndexOf(","));
        string += "}";
        LogUtils.i("TT:"+params.toString());
        RequestUtils.createRequest(mContext, Urls.getMopHostUrl(), "/auth/local/signin", false, params, true, thirdPartyLoginSuccess, thirdPartyLoginError);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        LogUtils.e("action"+ action);
        // Only failures of the user-info step are forwarded to handleMessage; the stack trace is
        // printed for any action.
        if (action == 8) {
            UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
        }
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A cancelled user-info step shows a toast and hides the dialog; cancels of other actions
        // are ignored.
        if (action == 8) {
            UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
            proDialog.dismiss();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // MSG_USERID_FOUND and MSG_AUTH_COMPLETE only log; MSG_LOGIN and MSG_AUTH_ERROR also hide
        // the dialog; MSG_AUTH_CANCEL shows a toast, and onCancel hides the dialog itself.
        switch (msg.what) {
            case MSG_USERID_FOUND: {
                LogUtils.e("用户信息已存在，正在跳转登录操作…");
            }
            break;
            case MSG_LOGIN: {
                Toast.makeText(this, getString(R.string.login_seccess), Toast.LENGTH_SHORT).show();
                proDialog.dismiss();
            }
            break;
            case MSG_AUTH_CANCEL: {
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                LogUtils.e("授权操作已取消");
            }
            break;
            case MSG_AUTH_ERROR: {
                LogUtils.e( "授权操作遇到错误，请阅读Logcat输出; 如微信登录，需要微信客户端");
                proDialog.dismiss();
            }
            break;
            case MSG_AUTH_COMPLETE: {
                LogUtils.e("授权成功，正在跳转登录操作…");
            }
            break;
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        // Releases the ShareSDK instance started in initView before the activity is torn down.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }
}
