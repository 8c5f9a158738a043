/*
 * Shows the full result list for one search type. It reads the type, keyword and coordinates from
 * the launching Intent, titles the bar by type, and hosts a SearchResultMoreFragment configured
 * with those values under the tag "RESULT_MORE".
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.SearchResultMoreFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;

public class SearchResultMoreActivity extends BaseActivity {

	private SearchResultMoreFragment moreFragment;

	private String searchType;

	private String keyword;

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
		searchType = intent.getStringExtra("type");
		keyword = intent.getStringExtra("keyword");
		// Missing coordinates default to 0.0.
		latitude = intent.getDoubleExtra("latitude", 0.0);
		longitude = intent.getDoubleExtra("longitude", 0.0);
	}

	private void setupTitle() {
		// A missing or unknown type leaves the title unset; the back arrow is shown in every case.
		if ("hospital".equals(searchType)) {
			navigationBar.setTitle(getString(R.string.title_hospital));
		} else if ("doctor".equals(searchType)) {
			navigationBar.setTitle(getString(R.string.title_doctor));
		} else if ("professional".equals(searchType)) {
			navigationBar.setTitle(getString(R.string.title_professional));
		}
		navigationBar.showLeftArrow();
	}

	private void setupFragment() {
		// All setters run before the transaction, so the fragment has its query before it is
		// attached.
		moreFragment = SearchResultMoreFragment.newInstance();
		moreFragment.setType(searchType);
		moreFragment.setQuery(keyword);
		moreFragment.setLatitude(latitude);
		moreFragment.setLongitude(longitude);
		// replace drops any fragment already in the container; commitAllowingStateLoss avoids the
		// exception after the state is saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.more_result, moreFragment, fragmentTag)
				.commitAllowingStateLoss();
	}
}
