/*
 * Full-screen overlay with no title bar: tapping the icon returns RESULT_OK and closes it, tapping
 * the dismiss text closes it without setting a result. The container's taps reach onClick but
 * match no case, and the back key is swallowed, so only those two views close it.
 */
package cn.valmevex.mydoctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;

public class HomeMaskActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout container;
    ImageView icon;
    TextView dismissButton;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_homemask;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is added, hence before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		initState();
		bindViews();
	}

	private void initState() {

	}

	private void bindViews() {
		container = (LinearLayout) findViewById(R.id.mask_layout);
		icon = (ImageView) findViewById(R.id.icon);
		dismissButton = (TextView) findViewById(R.id.dismiss);

		container.setOnClickListener(this);
		dismissButton.setOnClickListener(this);
		icon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon:
			setResult(Activity.RESULT_OK);
			dismiss();
			break;
		case R.id.dismiss:
			dismiss();
			break;
		}
	}

	private void dismiss() {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// nothing
	}
}
