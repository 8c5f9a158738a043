/*
 * Shows the full result list for one search type. It reads type, keyword and coordinates from the
 * launching Intent, sets a matching title, then places a SearchResultMoreFragment configured with
 * those values into the container.
 */
package cn.valmevex.mydoctor.activity.search;

import android.content.Intent;
import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.SearchResultMoreFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;

/**
 * 搜索更多结果页
 */
public class SearchResultMoreActivity extends BaseActivity {
	private String type;
	private String keyword;
	private SearchResultMoreFragment resultFragment;
	private double latitude;
	private double longitude;
	private String fragmentTag = "RESULT_MORE";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_search_result_more;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readIntentExtras();
		setupTitle();
		setupFragment();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		keyword = intent.getStringExtra("keyword");
		// Missing coordinate extras default to 0.0.
		latitude = intent.getDoubleExtra("latitude", 0.0);
		longitude = intent.getDoubleExtra("longitude", 0.0);

	}

	private void setupTitle() {
		// An unknown or missing type leaves the title unset; the back arrow is still shown.
		if ("hospital".equals(type)) {
			navigationBar.setTitle(getString(R.string.search_result_hospital));
		} else if ("doctor".equals(type)) {
			navigationBar.setTitle(getString(R.string.search_result_doctor));
		} else if ("professional".equals(type)) {
			navigationBar.setTitle(getString(R.string.search_result_professional));
		}
		navigationBar.showLeftArrow();
	}

	private void setupFragment() {
		resultFragment = SearchResultMoreFragment.newInstance();
		resultFragment.setType(type);
		resultFragment.setKeyword(keyword);
		resultFragment.setLatitude(latitude);
		resultFragment.setLongitude(longitude);
		// replace swaps out any fragment already in the container. commitAllowingStateLoss lets
		// the commit go through even after state is saved, at the cost of that change possibly not
		// being restored.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, resultFragment, fragmentTag)
				.commitAllowingStateLoss();
	}
}
