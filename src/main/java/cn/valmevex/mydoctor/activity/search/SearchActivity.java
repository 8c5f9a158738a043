/*
 * Search screen: typing in the navigation bar's edit field asks for suggestions, and submitting a
 * keyword records it in the history, sends analytics events and requests hospital, professional
 * and doctor results for three result fragments. Before any search, a scroll container shows
 * hot-search groups and history tags. History is kept in two parallel lists, loaded by
 * HistoryLoadTask and saved to a key-value store on every pause. Listener and callback classes in
 * this package reach private members through the static access methods.
 */
package cn.valmevex.mydoctor.activity.search;

import android.os.Bundle;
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
import cn.valmevex.mydoctor.adapter.SearchSuggestAdapter;
import cn.valmevex.mydoctor.cell.DeleteListener;
import cn.valmevex.mydoctor.cell.HistoryController;
import cn.valmevex.mydoctor.cell.SearchHistoryCell;
import cn.valmevex.mydoctor.cell.SearchHotModelCell;
import cn.valmevex.mydoctor.cell.SearchTagClickListener;
import cn.valmevex.mydoctor.fragment.SearchResultFragment;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.LocationStore;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.HistoryWords;
import cn.valmevex.mydoctor.model.YGSearchHistory;
import cn.valmevex.mydoctor.model.YGSearchHot;
import cn.valmevex.mydoctor.model.YGSearchHotManager;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import com.valmevex.yuguolibrary.text.ToastUtils;
import cn.valmevex.mydoctor.utils.tools.AtSignInputFilter;
import cn.valmevex.mydoctor.utils.tools.EmojiInputFilter;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.KeyValueStore;
import com.chinaway.framework.swordfish.exception.StoreException;
import com.chinaway.framework.swordfish.net.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class SearchActivity extends BaseActivity implements DeleteListener, HistoryController, SearchTagClickListener {
	private FragmentManager fragmentManager;
	SearchResultFragment hospitalFragment;
	SearchResultFragment doctorFragment;
	SearchResultFragment professionalFragment;
	ScrollView hotContainer;
	ScrollView resultContainer;
	private LinearLayout hotListContainer;
	TextView historyTitleView;
	SearchHistoryCell historyCell;
	TextView hospitalTabView;
	TextView professionalTitleView;
	ListView resultListView;
	SearchSuggestAdapter suggestionAdapter;
	String lastQuery;
	private EditText searchInput;
	KeyValueStore historyStore;
	/**
	 * historyWords and historyNames stay parallel: the entry at index i of historyNames is the
	 * name of historyWords at i. recordSearch inserts into both at 0, and refreshHistory rebuilds
	 * both.
	 */
	ArrayList<HistoryWords> historyWords = new ArrayList<HistoryWords>();
	ArrayList<String> historyNames = new ArrayList<String>();
	boolean historyDirty = false;
	boolean hasLoaded = false;
	boolean isSearching = false;

	/**
	 * Public and static, so it lives beyond this instance; onDestroy resets it to null.
	 */
	public static String currentKeyword;
	private RelativeLayout noResultView;
	/**
	 * Both stay 0.0 unless loadLocation parses stored values, and that 0.0 is then sent with each
	 * search.
	 */
	double longitude;
	double latitude;
	// 埋点
	HashMap<String, String> eventParams = new HashMap<String, String>();
	boolean hotLoaded = false;
	/**
	 * Keeps the latest suggestion request so the next call can cancel it if it is still running.
	 */
	private ApiRequest suggestRequest = null;

	// 供本包中的监听器与回调类访问的方法
	static EditText accessSearchInput(SearchActivity activity) {
		return activity.searchInput;
	}

	/**
	 * Returns the adapter it was given, so the caller can assign and use it in one expression.
	 */
	static SearchSuggestAdapter accessSetSuggestionAdapter(SearchActivity activity, SearchSuggestAdapter adapter) {
		activity.suggestionAdapter = adapter;
		return adapter;
	}

	static void accessClearSearchInput(SearchActivity activity, EditText text) {
		activity.clearSearchInput(text);
	}

	static void accessRecordSearch(SearchActivity activity, String keyword) {
		activity.recordSearch(keyword);
	}

	static void accessShowHotModels(SearchActivity activity, List list) {
		activity.showHotModels(list);
	}

	static void accessRefreshHistory(SearchActivity activity, List list, boolean replaceMode) {
		activity.refreshHistory(list, replaceMode);
	}

	static boolean accessSetHistoryDirty(SearchActivity activity, boolean dirty) {
		activity.historyDirty = dirty;
		return dirty;
	}

	static void accessRequestSuggestions(SearchActivity activity, String term) {
		activity.requestSuggestions(term);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
		// The store is used in onPause to save historyWords.
		historyStore = SwordfishHelper
				.getClient((short) 1);
		initSearchBar();
		initFragments();
		initListViews();
		// Runs last so that hotListContainer and historyCell, created in initListViews, exist
		// before hot-search or history data is shown in them.
		loadInitialData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_search;
	}

	private void initSearchBar() {
		searchInput = navigationBar.getSearchEdit();
		navigationBar.showHotSearch();
		navigationBar.addSearchTextWatcher(new SearchTextWatcher(this));
		navigationBar.setClearClickListener(new ClearClickListener(this));
		navigationBar.setSearchButtonClickListener(new SearchClickListener(this));
		// Input passes the emoji filter, a 100-character cap and the at-sign filter.
		searchInput.setFilters(new InputFilter[] { new EmojiInputFilter(),
				new InputFilter.LengthFilter(100), new AtSignInputFilter() });
		navigationBar.setSearchEditorActionListener(new SearchActionListener(this));
	}

	private void recordSearch(String keyword) {
		hideSoftKeyboard();
		// Keywords shorter than two characters are rejected with a toast; for example, "a" never
		// reaches history or the network.
		if (!TextUtils.isEmpty(keyword) && keyword.length() >= 2) {
			if (NetworkUtils.isConnected(this)) {
				currentKeyword = keyword;
				// A new keyword goes to the front of both lists. A repeated keyword keeps its
				// place but gets a new timestamp and is re-sorted by HistoryWordsComparator.
				if (!historyNames.contains(keyword)) {
					HistoryWords historyWord = new HistoryWords(UUID.randomUUID()
							.toString(), keyword,
							new Date());
					historyWords.add(0, historyWord);
					historyNames.add(0, keyword);
				} else {
					int index = historyNames.indexOf(keyword);
					historyWords.get(index).setCreated_at(new Date());
					// Passes replaceMode true because refreshHistory clears historyWords itself
					// and would otherwise empty the list it copies from.
					refreshHistory(historyWords, true);
				}
				eventParams.clear();
				eventParams.put("name", keyword);
				MobclickAgent.onEvent(this, "contentText_Search",
						eventParams);
				// Adds a second entry to the same map, so the Search_PV event carries both name
				// and "city_keyword", for example "CityA_cold".
				eventParams
						.put("Search_PV",
								CityManager.getInstance().getSelectedCity().name + "_" + keyword);
				MobclickAgent.onEventValue(this, "Search_PV", eventParams, 1);

				StatService.onEvent(this, "Search", "搜索内容");
				StatService
						.onEvent(
								this,
								"Search_PV",
								CityManager.getInstance().getSelectedCity().name + "_" + keyword);
				historyCell.setHistoryWords(historyWords);
				// Switches to the result view and sends the search with the currentKeyword set
				// above.
				showSearchResults();
			} else {
				ToastUtils.showNetFailToast(this);
			}
		} else {
			ToastUtils.showText(
					this,
					this.getResources().getString(
							R.string.keyword_cannot_blabk));
		}
	}

	private void initFragments() {
		hospitalFragment = (SearchResultFragment) fragmentManager
				.findFragmentById(R.id.hospital_fragment);
		doctorFragment = (SearchResultFragment) fragmentManager
				.findFragmentById(R.id.doctor_fragment);
		professionalFragment = (SearchResultFragment) fragmentManager
				.findFragmentById(R.id.professional_fragment);
	}

	private void initListViews() {

		hotContainer = (ScrollView) findViewById(R.id.container_hot);
		resultContainer = (ScrollView) findViewById(R.id.container_result);
		hotListContainer = (LinearLayout) findViewById(R.id.hot_list_container);
		historyTitleView = (TextView) findViewById(R.id.history_title);
		hospitalTabView = (TextView) findViewById(R.id.hospital_tab);
		professionalTitleView = (TextView) findViewById(R.id.professional_title);
		resultListView = (ListView) findViewById(R.id.result_list);
		resultListView.setOnItemClickListener(new SuggestionItemClickListener(this));

		resultListView.setOnTouchListener(new SuggestionTouchListener(this));
		setupHistoryView();
		noResultView = (RelativeLayout) findViewById(R.id.container_noresult);
	}

	private void loadInitialData() {
		loadLocation();

		if (NetworkUtils.isConnected(this)) {
			requestHotSearch();
		} else {
			ToastUtils.showNetFailToast(this);
		}
		loadHistory();
	}

	private void showSearchResults() {
		// Shows the result area and hides both the hot/history area and the suggestion list.
		resultContainer.setVisibility(View.VISIBLE);
		hotContainer.setVisibility(View.GONE);
		resultListView.setVisibility(View.GONE);
		// The fragment types are set again on each search, before the request that fills them.
		hospitalFragment.setType("hospital");
		doctorFragment.setType("doctor");
		professionalFragment.setType("professional");
		requestSearchResults();
	}

	private void requestSuggestions(final String term) {
		// 在前一请求未完成时，取消前一次请求
		if (suggestRequest != null && !suggestRequest.isFinished()) {
			suggestRequest.cancel();
		}

		RequestParams params = new RequestParams();
		params.put("q", term);

		// Storing the request here is what lets the check above cancel it on the next keystroke.
		suggestRequest = new ApiRequest("/search/suggest", params,
				new SuggestCallback(this));
	}

	private void requestHotSearch() {
		RequestParams params = new RequestParams();
		new ApiRequest("/search/hot", params,
				new HotSearchCallback(this));
	}

	private void showHotModels(List<YGSearchHot> hotList) {
		// LinkedHashMap keeps the groups in the order their modelType first appears: types A, B, A
		// give group A with the first and third items, then group B.
		LinkedHashMap modelMap = new LinkedHashMap<String, List<YGSearchHot>>();

		for (YGSearchHot hot : hotList) {
			if (modelMap.containsKey(hot.modelType)) {
				((List<YGSearchHot>) modelMap
						.get(hot.modelType)).add(hot);
			} else {
				List subList = new ArrayList<YGSearchHot>();
				subList.add(hot);
				modelMap.put(hot.modelType, subList);
			}
		}
		// show view
		for (Object o : modelMap.keySet()) {
			String key = (String) o;
			View modelView = layoutInflater.inflate(
					R.layout.item_search_hot_container, null);
			YGSearchHotManager modeManager = new YGSearchHotManager();
			SearchHotModelCell modelCell = new SearchHotModelCell(this);
			modeManager.hotList = (List<YGSearchHot>) modelMap.get(key);
			modelCell.bind(modeManager, modelView);
			modelCell.setListener(this);

			// Each group view is appended after the history view that setupHistoryView added
			// first; an empty list adds nothing.
			hotListContainer.addView(modelView);
		}
	}

	private void setupHistoryView() {
		historyCell = new SearchHistoryCell(this);
		View hisTagsView = layoutInflater.inflate(
				R.layout.item_search_history_container, null, false);
		YGSearchHistory historyContainer = new YGSearchHistory();
		// The container holds the historyWords list object itself, not a copy, so later changes to
		// historyWords show through it.
		historyContainer.historyWordses = historyWords;
		historyCell.bind(historyContainer, hisTagsView);
		hotListContainer.addView(hisTagsView);
		historyCell.setDeleteListener(this);
		historyCell.setController(this);

		// History starts hidden.
		historyCell.hideHistory();
	}

	final void refreshHistoryView() {
		// Only hides the history cell; it does not reload any data.
		historyCell.hideHistory();
	}

	private void loadHistory() {
		new HistoryLoadTask(this).execute(new Void[0]);
	}

	private void refreshHistory(List<HistoryWords> history, boolean replaceMode) {

		// A null list leaves both history lists unchanged.
		if ((history != null)) {
			if (replaceMode) {
				// A copy is needed when the caller passes historyWords itself, because
				// historyWords is cleared below before being refilled from this list.
				history = new ArrayList<HistoryWords>(history);
			}
			HistoryWords[] sortd = new HistoryWords[history.size()];
			history.toArray(sortd);
			Arrays.sort(sortd, new HistoryWordsComparator(this));
			history.clear();
			history.addAll(Arrays.asList(sortd));
			historyWords.clear();
			historyNames.clear();
			historyWords.addAll(history);
			// Rebuilds the names in the same sorted order, which keeps the index pairing with
			// historyWords.
			for (HistoryWords o : history) {
				historyNames.add(o.getNames());
			}
		}
	}

	private void requestSearchResults() {
		RequestParams params = new RequestParams();
		// The three result types go as a ready-made query string with a repeated types key, passed
		// apart from params.
		StringBuilder typeParams = new StringBuilder(
				"&types=hospital&types=professional&types=doctor");
		params.put("q", currentKeyword);
		params.put("latitude", latitude);
		params.put("longitude", longitude);

		new ApiRequest("/search", params, typeParams,
				new SearchResultCallback(this));
	}

	public void loadLocation() {
		String lati = LocationStore
				.getLatitude(this);
		String longi = LocationStore
				.getLongitude(this);
		// Coordinates change only when both stored strings are non-empty. A parse failure is only
		// printed, so if latitude parses and longitude does not, latitude is updated while
		// longitude keeps its old value.
		if (!TextUtils.isEmpty(lati) && !TextUtils.isEmpty(longi)) {
			try {
				latitude = Double.valueOf(lati);
				longitude = Double.valueOf(longi);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void showNoResult() {
		eventParams.clear();
		eventParams.put("keyword", currentKeyword);
		MobclickAgent.onEvent(this, "noResult",
				eventParams);
		MobclickAgent.onEventValue(this,
				"Search_No_Result_Count", eventParams, 1);
		// 百度活动
		StatService.onEvent(this,
				"Search_No_Result_Count", currentKeyword);
		// Returns to the hot/history area, with the no-result notice shown on top of it.
		hotContainer.setVisibility(View.VISIBLE);
		resultContainer.setVisibility(View.GONE);
		noResultView.setVisibility(View.VISIBLE);
	}

	final void hideNoResult() {
		noResultView.setVisibility(View.GONE);
	}

	/**
	 * Works on the EditText passed in rather than the field. It resets the screen to the
	 * hot/history view and hides the no-result notice.
	 */
	private void clearSearchInput(EditText searchInput) {
		searchInput.setText("");
		resultContainer.setVisibility(View.GONE);
		hotContainer.setVisibility(View.VISIBLE);
		hideNoResult();
	}

	@Override
	public void onSearchTagClick(View tagView, String keyword) {
		hideSoftKeyboard();
		// 把编辑框的keyword 设为选中的值
		navigationBar.setSearchText(keyword);
		// Puts the cursor after the last character of the inserted keyword.
		navigationBar.getSearchEdit().setSelection(keyword.length());
		currentKeyword = keyword;
		// Unlike recordSearch, this path skips the length and network checks and adds nothing to
		// history.
		showSearchResults();
	}

	private void showClearHistoryDialog() {
		DialogHelper.showOrdinaryDialog(this, "",
				getResources().getString(R.string.clear_this_record),
				getResources().getString(R.string.cancel),
				getResources().getString(R.string.confirm), true,
				new ClearHistoryDialogListener(this));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		currentKeyword = null;
	}
	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
		// 百度
		StatService.onPageStart(this,
				this.getResources().getString(
						R.string.search));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
		StatService.onPageEnd(this,
				this.getResources().getString(
						R.string.search));
		try {
			// History is written on every pause; a store failure is only printed, and the
			// in-memory list is kept.
			historyStore.save(historyWords);
		} catch (StoreException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onHistoryClearRequested() {
		showClearHistoryDialog();
	}

	@Override
	public void onHistoryItemClick(HistoryWords historyWord) {

		// The name is already in historyNames, so recordSearch refreshes its timestamp instead of
		// adding a duplicate.
		searchInput.setText(historyWord.getNames());
		recordSearch(historyWord.getNames());
	}

}
