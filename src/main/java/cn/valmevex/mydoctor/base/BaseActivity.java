package cn.valmevex.mydoctor.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the other version's screens: onCreate keeps the activity in context, then calls
 * initView (which sets the content view) and initData. Clicks on views given `this` arrive at the
 * subclass's onClick.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();
}
