package cn.valmevex.mydoctor.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account as the other version's screens keep it in preferences (state, account,
 * nickname, password, user id, third-party avatar), and the newest app version the server named.
 */
public class SharePreHelper {

    private static SharePreHelper spHelper;
    private final SharedPreferences sp;

    private SharePreHelper(Context context) {
        sp = context.getSharedPreferences("sp_helper", Context.MODE_PRIVATE);
    }

    public static synchronized SharePreHelper getSpHelper(Context context) {
        if (spHelper == null) {
            spHelper = new SharePreHelper(context.getApplicationContext());
        }
        return spHelper;
    }

    public void saveVersionCode(String versionCode) {
        sp.edit().putString("version_code", versionCode).apply();
    }

    public void clearState() {
        clear("state");
    }

    public void clearLoginAccount() {
        clear("login_account");
    }

    public void clearNickName() {
        clear("nick_name");
    }

    public void clearPassword() {
        clear("password");
    }

    public void clearUserId() {
        clear("user_id");
    }

    public void clearThirsImageUrl() {
        clear("thirs_image_url");
    }

    private void clear(String key) {
        sp.edit().remove(key).apply();
    }
}
