/*
 * Hosts a welfare search screen whose navigation bar supplies the search field, the back and clear
 * buttons, and a search button. The field limits what can be typed, and the search button shows
 * only while the field has text. Pressing the keyboard search action with non-blank text attaches
 * the result fragment once and then passes it the keyword. showSearchResult does nothing until
 * ensureResultFragment has set the fragment field.
 */
package cn.valmevex.mydoctor.activity.search;

import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.SearchWelfareFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.utils.tools.AtSignInputFilter;
import cn.valmevex.mydoctor.utils.tools.EmojiInputFilter;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

public class SearchWelfareActivity extends BaseActivity {

	private SearchWelfareFragment resultFragment;
	
	private EditText searchEditText;
	
	@Override
	protected int getLayoutId() {
		return R.layout.a_search_welfare_result;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initListeners() {
		ensureResultFragment();
	}

	@Override
	protected void initViews() {
		// The field is kept so that the filters, the back keyboard hide and clear below all act on
		// the navigation bar's own edit text.
		searchEditText = navigationBar.getSearchEdit();
		
		navigationBar.showHotSearch();
		navigationBar.setSearchHint(R.string.search_welfare_hint);
		
		//返回
		navigationBar.setLeftClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyBoard(searchEditText);
				finish();
				// Called right after finish so the closing uses a fade in and out instead of the
				// default animation.
				overridePendingTransition(R.anim.activity_contrast_alpha_in,R.anim.activity_contrast_alpha_out);
			}
		});
		
		//搜索键按下对应的事件
		navigationBar.setSearchEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the search action; other actions return false so the
				// default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The text is trimmed, so input like "   " becomes empty and shows the
					// empty-input toast instead of searching.
					String key = navigationBar.getSearchText().toString().trim();
					if (!StringUtils2.isNullOrEmpty(key)) {
						showSearchResult(key);
					}else{
						ToastUtils.showText(context, getString(R.string.a_searching_input_empty_hint));
					}
					return true;
				}
				return false;
			}
		});
		
		navigationBar.addSearchTextWatcher(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!StringUtils2.isNullOrEmpty(s)) {//如果搜索框中有内容，则显示查询按钮
					navigationBar.showSearchButton();
				}else{
					navigationBar.hideSearchButton();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// setFilters replaces any existing filters, and each filter sees the previous one's
		// result: emoji removal, a 100-character cap, then the at-sign filter.
		InputFilter[] filters = { new EmojiInputFilter(), new InputFilter.LengthFilter(100),new AtSignInputFilter()};
		searchEditText.setFilters(filters);
		
		navigationBar.setClearClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearText(searchEditText);
			}
		});
	}
	
	/**
	 * 确保容搜索结果页面存在,而且初始化
	 */
	private void ensureResultFragment(){
		// Reuses a fragment already in the container, such as one restored by the fragment
		// manager; otherwise a new one is made but not attached until the first search.
		resultFragment = (SearchWelfareFragment) getSupportFragmentManager().findFragmentById(R.id.result_fragment);
		if(resultFragment == null){
			resultFragment = new SearchWelfareFragment();
		}
	}
	
	/**
	 * 显示搜索结果
	 * 
	 * @param keyword 搜索关键字
	 */
	private void showSearchResult(String keyword){
		if (resultFragment != null) {
			
			FragmentManager fragmentManager = getSupportFragmentManager();
			// 判断是否已经添加了Fragment
			if (!resultFragment.isAdded()) {
				// Replacing only when not yet added means later searches reuse the attached
				// fragment instead of stacking new transactions.
				fragmentManager.beginTransaction().replace(R.id.result_fragment, resultFragment).commit();
			}
			
			resultFragment.searchByName(keyword);
		}
	}
	
	/**
	 * 清空方法
	 * @param mEditText 要清空的输入框
	 */
	private void clearText(EditText mEditText) {
		mEditText.setText("");
	}

}
