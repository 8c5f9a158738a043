/*
 * Concrete browser with no fallback content; start launches it with only a url extra.
 */
package cn.valmevex.mydoctor.activity.web;

import android.content.Context;
import android.content.Intent;

public class BrowserActivity extends BaseBrowserActivity{
    public static void start (Context mContext,String url){
        Intent intent = new Intent(mContext,BrowserActivity.class);
        intent.putExtra("url",url);
        mContext.startActivity(intent);
    }

    @Override
    protected void initContent() {

    }
}
