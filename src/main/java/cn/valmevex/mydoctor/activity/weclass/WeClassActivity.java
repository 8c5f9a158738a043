package cn.valmevex.mydoctor.activity.weclass;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.easemob.EasemobManager;
import cn.valmevex.mydoctor.easemob.utils.GroupUnreadCounter;
import cn.valmevex.mydoctor.fragment.WeClassListFragment;
import cn.valmevex.mydoctor.fragment.WeClassNoticeListFragment;
import cn.valmevex.mydoctor.fragment.WeGroupListFragment;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGWkt;
import cn.valmevex.mydoctor.utils.analytics.SplashManager;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseNotifier;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

public class WeClassActivity extends BaseActivity {

	private PagerSlidingTabStrip tabStrip;

	private ViewPager viewPager;

	private WeClassPagerAdapter pagerAdapter;

	private boolean webViewMode;

	@Override
	protected int getLayoutId() {
		return R.layout.a_we_class;
	}

	@Override
	protected void initViews() {
		navigationBar.showLeftArrow();
		navigationBar.setTitle(context.getResources().getString(R.string.nav_title_we_class));
	}

	@Override
	protected void initData() {

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pats_tabs);

		tabStrip.setIndicatorColor(getResources().getColor(R.color.tint_color));

		tabStrip.setShouldExpand(true);

		viewPager = (ViewPager) findViewById(R.id.pager);

		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
				.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);

		pagerAdapter = new WeClassPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);

		tabStrip.setViewPager(viewPager);
	}

	@Override
	protected void initListeners() {
		Intent intent = getIntent();
		if (intent != null) {
			String wktId = intent.getStringExtra("id");
			webViewMode = intent.getBooleanExtra("isWebViewKey", false);
			if (!StringUtils2.isNullOrEmpty(wktId)) {
				loadWkt(wktId);
			}
		}
	}

	public void loadWkt(String wktId) {
		new ApiRequest("/wkt/:id", wktId, new HttpResponseHandler<YGWkt>() {

			@Override
			public void handleData(YGWkt wkt) {
				if (wkt != null) {
					openWkt(wkt);
				}
			}

			@Override
			public void onErrorResponse(HttpError error) {
				dismissLoading();
				super.onErrorResponse(error);
			}

		});

	}

	public void openWkt(YGWkt wkt) {
		if (wkt.status.equals(YGWkt.Status.FINISH.toString())) {
			Intent intent = new Intent(context, WeClassMediaActivity.class);
			intent.putExtra("wktId", wkt.id);
			startActivity(intent);
		} else if (wkt.status.equals(YGWkt.Status.COMING.toString())) {
			Intent intent = new Intent(context, WeClassDetailActivity.class);
			intent.putExtra("wktId", wkt.id);
			intent.putExtra("wktDetailTypeKey", 102);
			startActivity(intent);
		} else if (wkt.status.equals(YGWkt.Status.START.toString())) {
			Intent intent = new Intent(context, WeClassDetailActivity.class);
			intent.putExtra("wktId", wkt.id);
			intent.putExtra("wktDetailTypeKey", 100);
			startActivity(intent);
		}
	}

	public class WeClassPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

		private String[] titles = context.getResources().getStringArray(R.array.we_class);

		private Fragment[] fragments = new Fragment[titles.length];

		private int[] pageIconResIds = new int[titles.length];

		public WeClassPagerAdapter(FragmentManager fm) {
			super(fm);

			for (int i = 0; i < fragments.length; i++) {
				switch (i) {
				case 0:
					pageIconResIds[i] = -1;
					fragments[i] = new WeClassListFragment();
					break;
				case 1:
					pageIconResIds[i] = -1;
					fragments[i] = new WeClassNoticeListFragment();
					break;
				}
			}

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {

			if (position < fragments.length) {

				return fragments[position];
			} else {

				return new WeClassListFragment();
			}

		}

		@Override
		public int getPageIconResId(int index) {
			return pageIconResIds[index];
		}
		
		
		public void refreshGroupFragment(int index) {
			Fragment f = getItem(index);
			if (f != null && f instanceof WeGroupListFragment) {
				((WeGroupListFragment)f).refresh();
			}
		}
	}

	private void refreshTabs() {
		WeClassActivity activity = this;
		runOnUiThread(new Runnable() {
		    public void run() { 
		        // reload content
		    	activity.updateUnreadBadge();
				pagerAdapter.refreshGroupFragment(2);
		    }
		});
		
	}

	public void updateUnreadBadge() {
		if (GroupUnreadCounter.getGroupUnreadCount() > 0) {
			tabStrip.showUnreadBadge(2);
		} else {
			tabStrip.hideUnreadBadge(2);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshTabs();
		EMClient.getInstance().chatManager().addMessageListener(messageListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EMClient.getInstance().chatManager().removeMessageListener(messageListener);
	}

	@Override
	public void onBackPressed() {
		if (webViewMode) {
			navigateTo(MainActivity.class);
		} else {
			if (SplashManager.getInstance().isHasGoAds()) {
				SplashManager.getInstance().resumeJump(context);
				
			}
		}
		super.onBackPressed();
	}

	EMMessageListener messageListener = new EMMessageListener() {

		@Override
		public void onMessageReceived(List<EMMessage> messages) {
			for (EMMessage message : messages) {
				EaseNotifier notifier = EasemobManager.getInstance().getNotifier(message);
				if (notifier != null) {
					notifier.onNewMsg(message);
				}
			}
			refreshTabs();
		}

		@Override
		public void onCmdMessageReceived(List<EMMessage> messages) {

		}

		@Override
		public void onMessageRead(List<EMMessage> messages) {
		}

		@Override
		public void onMessageDelivered(List<EMMessage> message) {
		}

		@Override
		public void onMessageChanged(EMMessage message, Object change) {
		}
	};
}
