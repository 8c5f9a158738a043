/*
 * Runs the search entry screen, where the user types a keyword, sees live suggestions, or picks
 * from stored history and server-supplied hot keywords. Text typed in the navigation bar's search
 * box drives a watcher that switches between the suggestion list and the hot/history scroll area
 * and requests suggestions for each new text. Every path that submits a word (the keyboard search
 * action, a suggestion, a history word or a hot keyword) goes through searchKeyword. That method
 * records the word in the in-memory history, sends analytics events, opens the result screen and
 * closes this one. History is loaded from SearchHistoryManager off the main thread when the screen
 * starts and written back in onPause.
 */
package cn.valmevex.mydoctor.activity.search;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.search.KeywordAdapter;
import cn.valmevex.mydoctor.cell.search.SearchHistoryWordsCell;
import cn.valmevex.mydoctor.cell.search.SearchingHotCell;
import cn.valmevex.mydoctor.dao.SearchHistoryManager;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGSearchingKeyword;
import cn.valmevex.mydoctor.model.search.HotSearchCellData;
import cn.valmevex.mydoctor.model.search.SearchHistoryWord;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import cn.valmevex.mydoctor.utils.tools.AtSignInputFilter;
import cn.valmevex.mydoctor.utils.tools.EmojiInputFilter;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

public class SearchingActivity extends BaseActivity {
    ScrollView hotSearchScroll;
    LinearLayout hotSearchWordsLayout;

    /**
     * One map reused for every analytics event; each event group clears it first so keys from an
     * earlier event are not sent again.
     */
    private HashMap<String, String> eventParams = new HashMap<>();

    ListView suggestList;
    private KeywordAdapter suggestAdapter;
    private ApiRequest suggestRequest;
    /**
     * Last text the watcher saw, compared against new text so an unchanged value does not start
     * another suggestion request.
     */
    private String lastKeyword;

    /**
     * Two lists used as a pair, newest first. saveHistoryWord finds a word's position in
     * historyKeywords and uses that index to remove from historyWords.
     */
    List<SearchHistoryWord> historyWords = new ArrayList<>();
    List<String> historyKeywords = new ArrayList<>();

    SearchHistoryWordsCell historyWordsCell;

    //region layout
    @Override
    protected int getLayoutId() {
        return R.layout.a_searching;
    }
    //endregion

    //region create arguments
    public static Bundle createArguments(String keyword) {
        // The key must match the one handleIntentKeyword reads back from the launching intent.
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_key_word", keyword);

        return bundle;
    }
    //endregion

    //region init
    @Override
    protected void initViews() {
        setupListeners();
    }

    private void setupListeners() {
        final EditText searchInput = navigationBar.getSearchEdit();
        navigationBar.showHotSearch();
        navigationBar.showLeftArrow();
        navigationBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing so it does not stay up during the fade
                // transition.
                hideKeyBoard(searchInput);
                SearchingActivity.this.finish();
                overridePendingTransition(R.anim.activity_contrast_alpha_in, R.anim.activity_contrast_alpha_out);
            }
        });
        navigationBar.setSearchEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default editor handling.
                boolean handle = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    handle = true;
                    // The text is trimmed, so input made only of spaces counts as empty and shows
                    // a toast instead of searching.
                    String keyword = navigationBar.getSearchText().toString().trim();
                    if (!StringUtils2.isNullOrEmpty(keyword)) {
                        searchKeyword(keyword);
                    } else {
                        ToastUtils.showText(context, getString(R.string.a_searching_input_empty_hint));
                    }
                }

                return handle;
            }
        });
        navigationBar.addSearchTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtils2.isNullOrEmpty(s)) {
                    navigationBar.showClearButton();
                    suggestList.setVisibility(View.VISIBLE);
                    hotSearchScroll.setVisibility(View.GONE);

                    // Skips the request when the text equals the previous value. For example,
                    // setting the same text again does not reload suggestions.
                    if (!s.toString().equals(lastKeyword)) {
                        loadSuggestions(s.toString());
                    }
                } else {
                    navigationBar.hideClearButton();
                    suggestList.setVisibility(View.GONE);
                    hotSearchScroll.setVisibility(View.VISIBLE);
                }

                // Updated on both branches, so clearing the box stores an empty string and
                // retyping the old word requests suggestions again.
                lastKeyword = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Input is capped at 100 characters, and the two custom filters are applied together with
        // the length limit.
        searchInput.setFilters(new InputFilter[]{
                new EmojiInputFilter(),
                new InputFilter.LengthFilter(100),
                new AtSignInputFilter()
        });

        navigationBar.setClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearchInput(searchInput);
            }
        });
    }
    //endregion

    //region data
    @Override
    protected void initData() {
        hotSearchScroll = (ScrollView)findViewById(R.id.sv_hot_search);
        hotSearchWordsLayout = (LinearLayout)findViewById(R.id.ll_hot_search_words);

        suggestList = (ListView)findViewById(R.id.lv_suggest);
        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's keyword is written into the box before searching, which also
                // fires the text watcher.
                YGSearchingKeyword model = (YGSearchingKeyword)parent.getAdapter().getItem(position);
                navigationBar.setSearchText(model.keyword);
                searchKeyword(model.keyword);
            }
        });
        suggestList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list, including a scroll, dismisses the keyboard. Returning
                // false lets the list still scroll and deliver item clicks.
                hideSoftKeyboard();
                return false;
            }
        });
        // Hidden until the user types; the watcher shows it when the text becomes non-empty.
        suggestList.setVisibility(View.GONE);

        setupHistoryView();
    }

    private void setupHistoryView() {
        historyWordsCell = new SearchHistoryWordsCell(context);
        View historyWordsView = layoutInflater.inflate(R.layout.c_searching_history_words, null, false);
        HotSearchCellData<SearchHistoryWord> historyWordsData = new HotSearchCellData<>();
        // The cell data is given the activity's own historyWords list object, not a new list.
        historyWordsData.dataList = historyWords;
        historyWordsCell.bind(historyWordsData, historyWordsView);
        hotSearchWordsLayout.addView(historyWordsView);
        historyWordsCell.setListener(historyWordClickListener);
        // Starts hidden; LoadHistoryTask refreshes the cell only when stored words exist.
        historyWordsCell.hideHistory();
    }

    @Override
    protected void initListeners() {
        // Setting a keyword from the intent fires the text watcher, so the suggestion list appears
        // and a request for that keyword is made.
        handleIntentKeyword();
        loadHistory();
        loadHotKeywords();
    }

    private void handleIntentKeyword() {
        Intent intent = getIntent();
        if (intent != null) {
            String keyword = intent.getStringExtra("bundle_key_key_word");
            if (!StringUtils2.isNullOrEmpty(keyword)) {
                final EditText et = navigationBar.getSearchEdit();
                et.setFocusable(true);
                et.requestFocus();

                toggleSoftKeyboard(0);
                navigationBar.setSearchText(keyword);
            }
        }
    }

    private void saveHistoryWord(String word) {
        // A new word gets a random id and the current time and goes to the front. A repeated word
        // is moved to the front with its date refreshed instead of being added twice to
        // historyWords.
        if (!historyKeywords.contains(word)) {
            SearchHistoryWord model = new SearchHistoryWord(UUID.randomUUID().toString(), word, new Date());
            historyWords.add(0, model);
            historyKeywords.add(0, word);
        } else {
            // The index found in historyKeywords is used directly on historyWords, so this relies
            // on both lists holding words at the same positions.
            int index = historyKeywords.indexOf(word);
            SearchHistoryWord model = historyWords.remove(index);
            model.setSearchDate(new Date());
            historyWords.add(0, model);
            historyKeywords.add(0, word);
        }

        // The cell is refreshed only after the list change. The search screen is then opened and
        // this one finished, and onPause writes the list to storage.
        historyWordsCell.setWords(historyWords);
    }

    private void loadHistory() {
        new LoadHistoryTask(this).execute();
    }

    /**
     * Static with a weak reference so the background load does not keep the activity alive. If the
     * activity is gone when loading ends, the result is dropped.
     */
    private static class LoadHistoryTask extends AsyncTask<Void, Void, List<SearchHistoryWord>> {
        private WeakReference<SearchingActivity> activityRef;

        public LoadHistoryTask(SearchingActivity activity) {
            this.activityRef = new WeakReference<SearchingActivity>(activity);
        }

        @Override
        protected List<SearchHistoryWord> doInBackground(Void... params) {
            return loadHistoryWords(params);
        }

        protected List<SearchHistoryWord> loadHistoryWords(Void... params) {
            return SearchHistoryManager.loadSearchHistory();
        }

        @Override
        protected void onPostExecute(List<SearchHistoryWord> historyWords) {
            applyHistoryWords(historyWords);
        }

        protected void applyHistoryWords(List<SearchHistoryWord> historyWords) {
            SearchingActivity activity = null;
            if (activityRef != null) {
                activity = activityRef.get();
            }

            if (activity != null) {
                // A non-empty result is sorted newest first, then copied into both lists. An empty
                // or null result clears any words already in memory.
                if (historyWords != null && historyWords.size() > 0) {
                    activity.sortHistory(historyWords);
                    activity.setHistoryWords(historyWords);
                } else {
                    activity.historyWords.clear();
                    activity.historyKeywords.clear();
                }

                // The cell is refreshed only when words were loaded. With nothing loaded it keeps
                // the state set up by hideHistory.
                if (activity.historyKeywords != null && !activity.historyKeywords.isEmpty()) {
                    activity.historyWordsCell.setWords(activity.historyWords);
                }

                super.onPostExecute(historyWords);
            }
        }
    }

    private void setHistoryWords(List<SearchHistoryWord> historyWords) {
        if (historyWords != null && historyWords.size() > 0) {
            // Both lists are rebuilt from the same loop over the sorted input, so index i refers
            // to the same word in each.
            this.historyWords.clear();
            this.historyWords.addAll(historyWords);

            historyKeywords.clear();
            for (SearchHistoryWord model : historyWords) {
                historyKeywords.add(model.getWord());
            }
        }
    }

    private void sortHistory(List<SearchHistoryWord> historyWords) {
        if (historyWords != null && historyWords.size() > 0) {
            // Sorting happens on the list from storage before it is copied, so the copies come out
            // newest first.
            Collections.sort(historyWords, new DateDescComparator());
        }
    }

    private void showClearHistoryDialog() {
        DialogHelper.showOrdinaryDialog(context, "", getResources().getString(R.string.a_searching_clear_history_info),
                getResources().getString(R.string.cancel), getResources().getString(R.string.confirm), true, new DialogHelper.ActionListener() {
                    @Override
                    public void onAction(int actionType) {
                        // Action type 1 is treated as confirmation. Any other action leaves the
                        // history untouched.
                        if (actionType == 1) {
                            eventParams.clear();
                            eventParams.put("Empty_History", "Empty_History");
                            MobclickAgent.onEvent(context, "Search", eventParams);
                            StatService.onEvent(context, "Search", "清空");

                            // Memory is cleared, the cell is hidden and storage is cleared as
                            // well. Without the storage call, the next onPause would save an empty
                            // list anyway, but the stored copy would remain until then.
                            historyWords.clear();
                            historyKeywords.clear();
                            historyWordsCell.hideHistory();

                            SearchHistoryManager.clearSearchHistory();
                        }
                    }
                });
    }

    private void loadHotKeywords() {
        RequestParams params = new RequestParams();
        new ApiRequest("/searching/keywords/hot", params, new HttpResponseHandler<List<YGSearchingKeyword>>() {
            @Override
            public void handleData(List<YGSearchingKeyword> data) {
                // A null or empty response adds nothing, so the scroll area then shows only the
                // history cell.
                if (data != null && !data.isEmpty()) {
                    showHotKeywords(data);
                }
            }
        });
    }

    private void showHotKeywords(List<YGSearchingKeyword> keywords) {
        // Keywords are grouped by category id, keeping the order in which each id first appears.
        // For example, items with ids A, B, A give A:[first, third] and B:[second]. Items with a
        // null or empty id are dropped.
        LinkedHashMap<String, List<YGSearchingKeyword>> categories = new LinkedHashMap<>();
        for (YGSearchingKeyword model : keywords) {
            if (!StringUtils2.isNullOrEmpty(model.searchCategoryId)) {
                String key = model.searchCategoryId;

                List<YGSearchingKeyword> modelList;

                if (categories.containsKey(key)) {
                    modelList = categories.get(key);
                    modelList.add(model);
                } else {
                    modelList = new ArrayList<>();
                    modelList.add(model);
                    categories.put(key, modelList);
                }
            }
        }

        // One hot cell is inflated per category and appended to the layout after the views already
        // in it.
        for (String id : categories.keySet()) {
            HotSearchCellData<YGSearchingKeyword> data = new HotSearchCellData<>();
            data.dataList = categories.get(id);

            View hotView = layoutInflater.inflate(R.layout.c_searching_hot, null);
            SearchingHotCell cell = new SearchingHotCell(context);
            cell.bind(data, hotView);
            cell.setListener(hotKeywordClickListener);
            hotSearchWordsLayout.addView(hotView);
        }
    }

    private void loadSuggestions(String keyword) {
        // Cancel the previous suggestion request if it is still running
        if (suggestRequest != null && !suggestRequest.isFinished()) {
            suggestRequest.cancel();
        }

        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        suggestRequest = new ApiRequest("/searching/keywords", params, new HttpResponseHandler<List<YGSearchingKeyword>>() {
            @Override
            public void handleData(List<YGSearchingKeyword> data) {
                if (data != null) {
                    // The adapter is created on the first non-null response and reused afterwards.
                    // A null response leaves the current suggestions in place.
                    if (suggestList.getAdapter() == null) {
                        suggestAdapter = new KeywordAdapter(context, data);
                        suggestList.setAdapter(suggestAdapter);
                    } else {
                        suggestAdapter.setKeywords(data);
                    }
                }
            }
        });
    }
    //endregion

    //region action
    private void resetSearchInput(EditText et) {
        // Emptying the text also fires the watcher, which hides the clear button. The visibility
        // calls repeat what the watcher sets.
        et.setText("");
        hotSearchScroll.setVisibility(View.VISIBLE);
        suggestList.setVisibility(View.GONE);
    }

    private void searchKeyword(String keyword) {
        hideSoftKeyboard();

        // Words shorter than two characters only show a warning. For example, "a" is refused and
        // "ab" is searched. History and hot words arrive here untrimmed.
        if (!StringUtils2.isNullOrEmpty(keyword) && keyword.length() >= 2) {
            saveHistoryWord(keyword);

            eventParams.clear();
            eventParams.put("name", keyword);
            MobclickAgent.onEvent(context, "contentText_Search", eventParams);

            // Added to the same map after "name", so the Search_PV event carries both keys. For
            // example, city name X and keyword cold give the value "X_cold".
            eventParams.put("Search_PV", CityManager.getInstance().getSelectedCity().name + "_" + keyword);
            MobclickAgent.onEventValue(context, "Search_PV", eventParams, 1);
            StatService.onEvent(context, "Search", "搜索内容");
            StatService.onEvent(context, "Search_PV", CityManager.getInstance().getSelectedCity().name + "_" + keyword);

            startSearchResult(keyword);
        } else {
            ToastUtils.showWarningToast(context, context.getResources().getString(R.string.a_searching_words_info));
        }
    }

    private void startSearchResult(String keyword) {
        Bundle bundle = SearchingResultActivity.buildKeywordBundle(keyword);
        Intent intent = new Intent(context, SearchingResultActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);

        // This screen is finished after the result screen starts, so going back from the results
        // skips it.
        finish();
    }
    //endregion

    //region 内部类

    @Override
    protected void onPause() {
        super.onPause();

        // History is written on every pause, including the pause caused by starting the result
        // screen. This keeps words saved by searchKeyword.
        SearchHistoryManager.saveSearchHistory(historyWords);
    }

    private class DateDescComparator implements java.util.Comparator<SearchHistoryWord> {
        @Override
        public int compare(SearchHistoryWord lhs, SearchHistoryWord rhs) {
            return compareByDateDesc(lhs, rhs);
        }

        /**
         * Negates Date.compareTo so later dates sort first. A word searched today comes before one
         * searched yesterday. A word with no date comes after one with a date.
         */
        public int compareByDateDesc(SearchHistoryWord lhs, SearchHistoryWord rhs) {
            int result = 0;

            // Both dates present: the comparison result is negated. Only lhs dated: lhs sorts
            // first. Every other case returns 1, which puts lhs after rhs.
            if (lhs != null && lhs.getSearchDate() != null && rhs != null && rhs.getSearchDate() != null) {
                result = lhs.getSearchDate().compareTo(rhs.getSearchDate());
                result = -result;
            } else if (rhs != null && lhs != null && lhs.getSearchDate() != null) {
                result = -1;
            } else {
                result = 1;
            }

            return  result;
        }
    }

    private SearchHistoryWordsCell.OnWordActionListener historyWordClickListener = new SearchHistoryWordsCell.OnWordActionListener() {
        @Override
        public void onClear() {
            // Clearing asks for confirmation first; the lists are only emptied in the dialog's
            // confirm branch.
            showClearHistoryDialog();
        }

        @Override
        public void onWordClick(SearchHistoryWord model) {
            // The word is written into the search box before searching, the same way suggestion
            // and hot keyword clicks do it.
            navigationBar.setSearchText(model.getWord());
            searchKeyword(model.getWord());
        }
    };

    private SearchingHotCell.OnKeywordClickListener hotKeywordClickListener = new SearchingHotCell.OnKeywordClickListener() {
        @Override
        public void onKeywordClick(YGSearchingKeyword model) {
            navigationBar.setSearchText(model.keyword);
            searchKeyword(model.keyword);
        }
    };
    //endregion
}
