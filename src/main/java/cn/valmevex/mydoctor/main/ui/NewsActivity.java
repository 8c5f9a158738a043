/*
 * Shows the user's messages under two tabs, unread and read, whose fragments share the container
 * R.id.frag. initData puts the unread fragment in place with a replace. Each tab click then hides
 * every fragment created so far and either shows the chosen one or adds it on first use, so each
 * fragment is built at most once and keeps its state while hidden. Umeng analytics is told of each
 * resume and pause.
 */
package cn.valmevex.mydoctor.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.utils.ToastUtils;

import com.umeng.analytics.MobclickAgent;

public class NewsActivity extends FragmentActivity implements View.OnClickListener {
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private TextView titleTextView;
	private TextView un_read_tv, read_tv;
	private Context mContext;

	private NewsUnreadFragment newsUnreadFragment;
	private NewsReadFragment newsReadFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mynews);
		initView();
		initData();
		// Assigned after initView and initData, which do not use it. Only onClick reads it, and
		// that runs later.
		mContext = this;
	}

	private void initView() {
		titleTextView = (TextView) findViewById(R.id.tvTop);
		un_read_tv = (TextView) findViewById(R.id.un_read_tv);
		read_tv = (TextView) findViewById(R.id.read_tv);
		un_read_tv.setOnClickListener(this);
		read_tv.setOnClickListener(this);
	}

	protected void initData() {

		titleTextView.setText("我的消息");
		titleTextView.getPaint().setFakeBoldText(true);
		// Starts with the read tab grey, matching the unread fragment that initData shows first.
		read_tv.setTextColor(getResources().getColor(R.color.graydark));
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		newsUnreadFragment = new NewsUnreadFragment();
		fragmentTransaction.replace(R.id.frag, newsUnreadFragment);// 先默认未读消息
		fragmentTransaction.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so that Umeng can measure how long this screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.un_read_tv: // 点击未读消息进行的操作
			ToastUtils.show(mContext, "点击了未读");
			un_read_tv.setTextColor(getResources().getColor(R.color.bluelight));
			read_tv.setTextColor(getResources().getColor(R.color.graydark));
			// Each click needs a fresh transaction, because a committed transaction cannot be
			// reused.
			fragmentTransaction = fragmentManager.beginTransaction();
			// Hiding every fragment first leaves only the chosen one visible after commit. For
			// example, clicking "read" hides the unread fragment, then adds the read one the first
			// time and shows it on later clicks.
			hideFragment(fragmentTransaction); // 先隐藏所有Fragment
			if (newsUnreadFragment == null) {
				newsUnreadFragment = new NewsUnreadFragment();
				fragmentTransaction.add(R.id.frag, newsUnreadFragment);
			} else {
				fragmentTransaction.show(newsUnreadFragment);
			}
			fragmentTransaction.commit();
			break;
		case R.id.read_tv: // 点击已读消息进行的操作
			ToastUtils.show(mContext, "点击了已读");
			un_read_tv.setTextColor(getResources().getColor(R.color.graydark));
			read_tv.setTextColor(getResources().getColor(R.color.bluelight));
			fragmentTransaction = fragmentManager.beginTransaction();
			hideFragment(fragmentTransaction); // 先隐藏所有Fragment
			if (newsReadFragment == null) {
				newsReadFragment = new NewsReadFragment();
				fragmentTransaction.add(R.id.frag, newsReadFragment);
			} else {
				fragmentTransaction.show(newsReadFragment);
			}
			fragmentTransaction.commit();
			break;
		default:
			break;
		}
	}

	/**
	 * Skips fragments not yet created, so it works before the read tab has ever been opened.
	 */
	private void hideFragment(FragmentTransaction ft) {
		if (newsReadFragment != null) {
			ft.hide(newsReadFragment);
		}
		if (newsUnreadFragment != null) {
			ft.hide(newsUnreadFragment);
		}
	}

}
