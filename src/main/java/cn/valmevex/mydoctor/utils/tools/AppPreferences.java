/*
 * Gives the app one lazily created wrapper over a private shared-preferences file, used here to
 * store the nick name.
 */
package cn.valmevex.mydoctor.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    public static AppPreferences instance;
    private SharedPreferences preferences;

    private AppPreferences(Context context){
        preferences=context.getSharedPreferences("VALMEVEX", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context opens the preferences; later contexts are ignored.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance==null) {
            instance=new AppPreferences(context);
        }
        return instance;
    }

    public void setNickName(String nickName){
        preferences.edit().putString("nickName",nickName).commit();
    }

}
