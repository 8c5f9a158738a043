package cn.valmevex.mydoctor.callback;

/**
 * Told whether the signed-in user's profile could be fetched.
 */
public interface UserInfoCallback {

    void onSuccess();

    void onFailure();
}
