/*
 * Drives a search screen: it wires the navigation bar's search field, finds the history fragment
 * and three result fragments declared in the layout, and binds the panels. It then reads stored
 * coordinates, asks for hot words when a network is present, and loads history on a background
 * task. A submitted keyword is added to two parallel in-memory history lists and reported to two
 * analytics services. It is then sent to the search endpoint with the coordinates for the
 * hospital, professional and doctor types. Panel visibility is switched between the suggestion,
 * result, hot-search and no-result states. History is written to the local store on every pause,
 * and the shared static keyword is cleared on destroy.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.HistoryAdapter;
import cn.valmevex.mydoctor.adapter.SuggestionAdapter;
import cn.valmevex.mydoctor.cell.OnHotSearchListener;
import cn.valmevex.mydoctor.cell.SearchHotModelCell;
import cn.valmevex.mydoctor.fragment.SearchFragment;
import cn.valmevex.mydoctor.fragment.SearchResultFragment;
import cn.valmevex.mydoctor.fragment.SearchResultMoreFragment;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.HistoryWords;
import cn.valmevex.mydoctor.model.YGSearchHot;
import cn.valmevex.mydoctor.model.YGSearchHotManager;
import com.valmevex.yuguolibrary.text.ToastUtils;
import cn.valmevex.mydoctor.utils.UserManager;
import cn.valmevex.mydoctor.utils.tools.DeviceUtils;
import cn.valmevex.mydoctor.utils.tools.EmojiFilter;
import cn.valmevex.mydoctor.utils.tools.SpecialCharFilter;
import cn.valmevex.mydoctor.view.widget.ConfirmDialog;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.util.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class SearchActivity extends BaseActivity implements
		View.OnClickListener, OnHotSearchListener {
	Context context;
	private FragmentManager fragmentManager;
	SearchFragment searchFragment;
	SearchResultFragment hospitalFragment, doctorFragment,
			professionalFragment;

	RelativeLayout hospitalLayout, doctorLayout, professionalLayout;

	ScrollView suggestionScroll, hotSearchScroll;
	LinearLayout resultLayout, noResultLayout, hotContainer, contentLayout;
	RelativeLayout historyLayout;
	private TextView clearHistoryButton;
	ListView suggestionList;
	SuggestionAdapter hotAdapter;
	HistoryAdapter historyAdapter;
	String pendingQuery;
	boolean hasPendingSearch = false;
	boolean isHotLoaded = false;
	boolean isResultShown = false;
	/**
	 * Static and public, so it is shared by every instance and readable from other classes;
	 * searchPlaces and showNoResult read it rather than taking a parameter.
	 */
	public static String keyword;
	/**
	 * Stays 0.0 until loadCoordinates parses both stored values.
	 */
	double latitude;
	double longitude;
	boolean isLocationReady = false;

	private SearchResultMoreFragment moreResultFragment;
	private String moreResultTag = "RESULT_MORE";

	/**
	 * Kept index-aligned with historyNames: position i of each list describes the same entry,
	 * which performSearch relies on when it maps a name's index back to its HistoryWords.
	 */
	ArrayList<HistoryWords> historyWords = new ArrayList<HistoryWords>();
	ArrayList<String> historyNames = new ArrayList<String>();
	com.chinaway.framework.swordfish.DbManager historyStore;

	HashMap<String, String> eventParams = new HashMap<String, String>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_search;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		fragmentManager = getSupportFragmentManager();
		// The store receives historyWords on every onPause.
		historyStore = DeviceUtils.getStore((short) 1);

		initSearchBar();

		findFragments();

		initViews();

		// Must run after initViews, because hot-word and history callbacks fill views and adapters
		// bound there.
		loadInitialData();

	}

	private void initSearchBar() {
		final EditText editText = navigationBar.getSearchEdit();

		navigationBar.showHotSearch();
		navigationBar.addSearchTextWatcher(new SearchTextWatcher(this, editText));
		navigationBar.setClearClickListener(new SearchClearListener(this));
		navigationBar.setSearchButtonClickListener(new SearchSubmitListener(this));
		// Filters run in array order on each edit; input is capped at 100 characters.
		editText.setFilters(new InputFilter[] { new EmojiFilter(),
				new InputFilter.LengthFilter(100), new SpecialCharFilter() });
		navigationBar.setSearchEditorActionListener(new SearchEditorListener(this, editText));
	}

	private void findFragments() {
		searchFragment = (SearchFragment) fragmentManager
				.findFragmentById(R.id.ac_search_fragment);
		hospitalFragment = (SearchResultFragment) fragmentManager
				.findFragmentById(R.id.hospital_result);
		doctorFragment = (SearchResultFragment) fragmentManager
				.findFragmentById(R.id.doctor_result);
		professionalFragment = (SearchResultFragment) fragmentManager
				.findFragmentById(R.id.professional_result);
	}

	private void initViews() {
		historyLayout = (RelativeLayout) findViewById(R.id.history_layout);
		clearHistoryButton = (TextView) findViewById(R.id.clear_history_button);
		historyAdapter = new HistoryAdapter(context, navigationBar, historyNames, new HistoryItemCallback(this));
		searchFragment.setAdapter(historyAdapter);
		resultLayout = (LinearLayout) findViewById(R.id.result_layout);
		hotSearchScroll = (ScrollView) findViewById(R.id.scroll_hot_search_container);
		suggestionScroll = (ScrollView) findViewById(R.id.suggestion_scroll_container);
		noResultLayout = (LinearLayout) findViewById(R.id.no_result_llayout);
		hotContainer = (LinearLayout) findViewById(R.id.hot_search_container);
		hospitalLayout = (RelativeLayout) findViewById(R.id.hospital_result_layout);
		doctorLayout = (RelativeLayout) findViewById(R.id.doctor_result_layout);
		professionalLayout = (RelativeLayout) findViewById(R.id.professional_result_layout);
		contentLayout = (LinearLayout) findViewById(R.id.content);
		suggestionList = (ListView) findViewById(R.id.suggestion_list);

		clearHistoryButton.setOnClickListener(this);
		suggestionList
				.setOnItemClickListener(new SuggestionItemClickListener(this));
		suggestionList.setOnTouchListener(new SuggestionTouchListener(this));
	}

	private void loadInitialData() {
		// Coordinates are read first so any search started later sends them; history loads whether
		// or not the network is up.
		loadCoordinates();
		if(NetworkUtils.isNetworkAvailable(context)){
			loadHotWords();
		}else{
			ToastUtils.showNetFailToast(context);
		}
		loadHistoryAsync();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_history_button: {
			showClearHistoryDialog();
			break;
		}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared keyword so a later SearchActivity does not inherit the last query.
		keyword = null;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatService.onPageStart(this, context.getResources().getString(R.string.search_page_name));
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPageEnd(this, context.getResources().getString(R.string.search_page_name));
		try {
			// On a DbException the trace is printed and swallowed; the history stays in memory and
			// is offered again on the next pause.
			historyStore.save(historyWords);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWordSelected(View v, String selectedWord) {
		hideKeyboard();
		navigationBar.setSearchText(selectedWord);
		// Puts the caret after the last character of the selected word.
		navigationBar.getSearchEdit().setSelection(selectedWord.length());
		keyword = selectedWord;
		showSearchResults();
	}

	private void clearSearchText(EditText editText) {
		editText.setText("");
		removeMoreFragment();
		suggestionScroll.setVisibility(View.VISIBLE);
	}

	/**
	 * The parameter shadows the static field, which is why the assignment below qualifies it with
	 * the class.
	 */
	private void performSearch(String keyword) {
		hideKeyboard();
		// Null, empty and one-character input all stop here; for example "a" has length 1 < 2 and
		// only shows the toast.
		if (TextUtils.isEmpty(keyword) || keyword.length() < 2) {
			ToastUtils.showText(context, context.getResources().getString(
					R.string.search_empty_string));
			return;
		}
		if(!NetworkUtils.isNetworkAvailable(context)){
			ToastUtils.showNetFailToast(context);
			return;
		}
		SearchActivity.this.keyword = keyword;
		if (!historyNames.contains(keyword)) {
			HistoryWords words = new HistoryWords(UUID.randomUUID().toString(),
					keyword, new Date());
			// Inserting at index 0 in both lists keeps them aligned and puts the newest keyword
			// first.
			historyWords.add(0, words);
			historyNames.add(0, keyword);
		} else {
			// indexOf in historyNames gives the matching HistoryWords position thanks to the
			// alignment rule.
			int index = historyNames.indexOf(keyword);
			historyWords.get(index).setCreated_at(new Date());
			// After the timestamp changes, refreshHistory re-sorts and rebuilds both lists.
			refreshHistory(historyWords, true);
		}

        eventParams.clear();
		eventParams.put("name", keyword);
		MobclickAgent.onEvent(context, "contentText_Search", eventParams);

		// eventParams is not cleared here, so this event carries both "name" and "Search_PV".
		eventParams.put("Search_PV", UserManager.getInstance().name + "_"+ keyword);
		MobclickAgent.onEventValue(context, "Search_PV", eventParams, 1);
		
		StatService.onEvent(context, "Search", "搜索内容");
		StatService.onEvent(context, "Search_PV", UserManager.getInstance().name + "_"+ keyword);

		historyLayout.setVisibility(View.VISIBLE);
		historyAdapter.setData(historyNames);
		showSearchResults();
	}

	/**
	 * Hides results, hot search, no-result and the suggestion list, tags each result fragment with
	 * its type, then sends the query.
	 */
	private void showSearchResults() {
		suggestionScroll.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		hotSearchScroll.setVisibility(View.GONE);
		noResultLayout.setVisibility(View.GONE);
		suggestionList.setVisibility(View.GONE);

		hospitalFragment.setType("hospital");
		doctorFragment.setType("doctor");
		professionalFragment.setType("professional");
		searchPlaces();
	}

	private ApiRequest suggestRequest = null;

	private void fetchSuggestions(String keyword) {
		// An unfinished earlier request is cancelled before being replaced, so at most one suggest
		// request is tracked.
		if (suggestRequest != null && !suggestRequest.isDone()) {
			suggestRequest.cancel();
		}
		RequestParams params = new RequestParams();
		params.put("q", keyword);
		suggestRequest = new ApiRequest("/search/suggest",
				params, new SuggestCallback(this));
	}

	private void loadHotWords() {
		RequestParams params = new RequestParams();
		new ApiRequest("/search/hot", params,
				new HotWordsCallback(this));
	}

	private void showHotWords(List<YGSearchHot> hotWords) {
		// A LinkedHashMap keeps modelType groups in first-seen order; for example types A, B, A
		// give two groups, A with 2 words then B with 1.
		LinkedHashMap<String, List<YGSearchHot>> mapWords = new LinkedHashMap<String, List<YGSearchHot>>();
		for (YGSearchHot word : hotWords) {
			if (mapWords.containsKey(word.modelType)) {
				mapWords.get(word.modelType).add(word);
			} else {
				List<YGSearchHot> words = new ArrayList<YGSearchHot>();
				words.add(word);
				mapWords.put(word.modelType, words);
			}
		}

		// Old cells are removed first so repeated loads do not stack duplicate groups.
		hotContainer.removeAllViews();
		for (String key : mapWords.keySet()) {
			// One inflated view per group, each bound to its own manager and cell that report taps
			// back through onWordSelected.
			View view = layoutInflater.inflate(R.layout.item_ac_send_message, null);
			YGSearchHotManager hotModelManager = new YGSearchHotManager();
			SearchHotModelCell hotCell = new SearchHotModelCell(context);
			hotModelManager.hotList = mapWords.get(key);
			hotCell.bind(hotModelManager, view);
			hotCell.setListener(this);
			hotContainer.addView(view);
		}
	}

	private void loadHistoryAsync() {
		new HotSearchTask(this).execute();
	}

	private void refreshHistory(List<HistoryWords> historys, boolean isClicked) {
		if (historys != null) {
			List<HistoryWords> histories = historys;
			// The copy is needed when the caller passes historyWords itself: without it,
			// historyWords.clear() below would also empty histories and addAll would add nothing.
			if (isClicked) {
				histories = new ArrayList<HistoryWords>(historys);
			}
			HistoryWords[] hwords = new HistoryWords[histories.size()];
			histories.toArray(hwords);
			// The order comes from HistoryWordsComparator; both lists are then refilled from the
			// sorted array, which restores their alignment.
			Arrays.sort(hwords, new HistoryWordsComparator(this));
			histories.clear();
			histories.addAll(Arrays.asList(hwords));
			historyWords.clear();
			historyNames.clear();
			historyWords.addAll(histories);
			for (HistoryWords historyWord : histories) {
				historyNames.add(historyWord.getNames());
			}
		}
	}

	private void searchPlaces() {

		RequestParams params = new RequestParams();
		StringBuilder args = new StringBuilder();
		// The three types go in as a raw string of repeated &types= pairs beside the params.
		args.append("&types=").append("hospital")
				.append("&types=").append("professional")
				.append("&types=").append("doctor");
		// Uses the static keyword, so callers must set it before calling.
		params.put("q", keyword);
		params.put("latitude", latitude);
		params.put("longitude", longitude);

		new ApiRequest("/search", params, args,
				new NearbyPlacesCallback(this));
	}

	public void loadCoordinates() {
		String latitude = LocationHelper.getLatitude(context);
		String longitude = LocationHelper.getLongitude(context);
		// Empty values leave the previous coordinates unchanged. A parse failure is caught, but if
		// latitude parses and longitude fails, only latitude is updated.
		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
			try {
				this.latitude = Double.valueOf(latitude);
				this.longitude = Double.valueOf(longitude);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void showNoResult() {
        eventParams.clear();
		eventParams.put("keyword", keyword);
		MobclickAgent.onEvent(context, "noResult", eventParams);
		MobclickAgent.onEventValue(context, "Search_No_Result_Count", eventParams, 1);
		StatService.onEvent(context, "Search_No_Result_Count", keyword);
		resultLayout.setVisibility(View.GONE);
		hotSearchScroll.setVisibility(View.VISIBLE);
		noResultLayout.setVisibility(View.VISIBLE);
		suggestionScroll.setVisibility(View.GONE);
		// Detaches the history adapter from searchFragment while the no-result state is shown.
		searchFragment.setAdapter(null);
	}

	private void showClearHistoryDialog() {
		ConfirmDialog.show(context, "", getResources().getString(
				R.string.clear_history_context),
				getResources().getString(R.string.alert_cancel),
				getResources().getString(R.string.alert_ok), true,
				new ClearHistoryConfirmListener(this));
	}

	final void removeMoreFragment() {
		// Guards against calls before onCreate has set fragmentManager.
		if (fragmentManager != null) {
			Fragment fragment = fragmentManager
					.findFragmentByTag(moreResultTag);
			if (fragment != null) {
				// commitAllowingStateLoss lets the detach go through even after the activity state
				// has been saved, instead of throwing.
				fragmentManager.beginTransaction()
						.detach(fragment).commitAllowingStateLoss();
			}
		}
	}
}
