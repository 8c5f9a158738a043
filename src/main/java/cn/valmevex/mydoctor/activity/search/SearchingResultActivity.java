/*
 * Shows search results for a keyword as one hand-built list: a professional filter bar, then a
 * hospital section and a doctor section, each with a header and an optional "view more" footer.
 * The keyword arrives in intent extras written by buildKeywordBundle; handleIntent stores it and
 * calls loadSearchResult, whose success callback rebuilds the container through showSearchResult
 * on the UI thread. The chosen filter lives in selectedProfessional, which feeds the request
 * parameters, the section headers, the dropdown and the "view more" screen. Picking a dropdown
 * entry reloads the results, and an empty or failed answer switches to the empty layout.
 */
package cn.valmevex.mydoctor.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.search.DoctorSearchingResultCell;
import cn.valmevex.mydoctor.cell.search.HospitalSearchingResultCell;
import cn.valmevex.mydoctor.config.ServerConfig;
import cn.valmevex.mydoctor.framework.ApiError;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.NameCount;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.framework.request.CustomHttpResponseListener;
import cn.valmevex.mydoctor.framework.request.PagedRequest;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.model.YGSearching;
import cn.valmevex.mydoctor.utils.tools.AtSignInputFilter;
import cn.valmevex.mydoctor.utils.tools.EmojiInputFilter;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class SearchingResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key shared by buildKeywordBundle, which writes it, and handleIntent, which reads it.
     */
    private final static String BUNDLE_KEY_KEY_WORD = "bundle_key_key_word";
    private LayoutInflater inflater;
    /**
     * Current search term; it goes into every request, is compared against incoming intents to
     * skip repeats, and is passed on to the search and "view more" screens.
     */
    private String keyword;
    // 搜索结果容器
    private LinearLayout resultContainer;
    private RelativeLayout professionalLayout;
    private TextView professionalText;
    private View lineView;
    /**
     * Active professional filter; null means no filter is sent. A new keyword resets it, and the
     * first result with professionals fills it with their first entry.
     */
    private YGProfessional selectedProfessional;
    /**
     * Handed to the dropdown at construction and copied into the "view more" arguments.
     */
    private List<YGProfessional> professionalList = new ArrayList<YGProfessional>();
    private ProfessionalDropdown professionalDropdown;
    RelativeLayout searchEmptyLayout;

    /**
     * Packs the keyword under the key that handleIntent reads back with getStringExtra.
     */
    public static Bundle buildKeywordBundle(final String keyword) {
        final Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_KEY_WORD, keyword);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_searching_result;
    }

    @Override
    protected void initViews() {
        bindListeners();
    }

    /**
     * Tapping the search box reopens the search screen with the current keyword filled in, while
     * the share button opens it empty. Input is limited to 100 characters and passes through the
     * emoji and at-sign filters.
     */
    protected void bindListeners() {
        navigationBar.showHotSearch();
        final EditText searchInput = navigationBar.getSearchEdit();
        navigationBar.applyDefaultStyle();
        navigationBar.setTitleVisible(false);
        navigationBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                hideKeyBoard(searchInput);
                finish();
                overridePendingTransition(R.anim.activity_contrast_alpha_in,
                        R.anim.activity_contrast_alpha_out);
            }
        });
        final SearchingResultActivity activity = this;
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openSearching(true);
            }
        });
        searchInput.setFilters(new InputFilter[]{new EmojiInputFilter(),
                new InputFilter.LengthFilter(100), new AtSignInputFilter()});
        navigationBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openSearching(false);
            }
        });
    }

    @Override
    protected void initData() {
        inflater = LayoutInflater.from(context);
        professionalLayout = (RelativeLayout) findViewById(R.id.rl_professional);
        professionalText = (TextView) findViewById(R.id.tv_professional);
        resultContainer = (LinearLayout) findViewById(R.id.ll_search_result);
        searchEmptyLayout = (RelativeLayout) findViewById(R.id.rl_search_empty);
        lineView = findViewById(R.id.v_line);
        professionalText.setOnClickListener(this);
        final SearchingResultActivity component = this;
        // A selection stores the model and reloads at once; null selections are ignored, so the
        // current filter stays in place.
        professionalDropdown = new ProfessionalDropdown(context, professionalText, lineView, professionalList, new ProfessionalDropdown.SelectionListener() {
            @Override
            public void onProfessionalSelected(YGProfessional model) {
                if (model != null) {
                    component.selectedProfessional = model;
                    component.loadSearchResult();
                }
            }
        });
        professionalDropdown.setup();
    }

    @Override
    protected void initListeners() {
        // The launch intent goes through the same path as later intents delivered to onNewIntent.
        handleIntent(getIntent());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {
        if (intent != null) {
            String newKeyword = intent.getStringExtra(BUNDLE_KEY_KEY_WORD);
            // A repeat is skipped only when a keyword is already set and equals the new one; the
            // first intent always loads because keyword starts empty.
            if (!StringUtils2.isNullOrEmpty(keyword) && newKeyword.equals(keyword)) {
                // 相同的关键字不重复处理
            } else {
                // The old filter belongs to the previous keyword, so it is cleared before the new
                // request; otherwise the stale professional id would be sent.
                selectedProfessional = null;
                keyword = newKeyword;
                navigationBar.setTitle(keyword);
                if (resultContainer != null) {
                    // Old rows are cleared now so they do not show while the loading indicator is
                    // up.
                    resultContainer.removeAllViews();
                }
                // 请求数据
                showCancelableLoading(true);
                loadSearchResult();
            }
        }
    }

    /**
     * Builds the request from keyword and, when a filter with a non-empty id is chosen, its
     * professional id. Success rebuilds the list; no data, an API error and an HTTP error all end
     * in the empty layout.
     */
    protected void loadSearchResult() {
        RequestParams params = new RequestParams();
        params.put("keyword", keyword);
        if (selectedProfessional != null && !StringUtils2.isNullOrEmpty(selectedProfessional.id)) {
            params.put("professional", selectedProfessional.id);
        }
        NameCount nameCount = new NameCount("", 2);
        new PagedRequest(ServerConfig.SearchConfig.searchPath, params, nameCount, new CustomHttpResponseListener<YGSearching>() {

            @Override
            public void onSuccess(final YGSearching data) {
                // The list is rebuilt inside runOnUiThread because the callback touches views.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoading();
                        showResultList();
                        // Exceptions while building rows are printed and swallowed, so a bad item
                        // leaves whatever rows were already added.
                        try {
                            if (data != null) {
                                showSearchResult(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void showNoDataToast() {
                dismissLoading();
                showEmptyView();
            }

            @Override
            public void showErrorMessage(final ApiError apiError) {
                dismissLoading();
                showEmptyView();
            }

            @Override
            public void onErrorResponse(HttpError error) {
                dismissLoading();
                showEmptyView();
            }
        });
    }

    protected void openSearching(boolean hasKey) {
        // An open dropdown is closed first so it is not left showing when this screen comes back.
        collapseProfessional();
        Intent intent = new Intent(context, SearchingActivity.class);
        if (hasKey) {
            intent.putExtras(SearchingActivity.createArguments(keyword));
        }
        context.startActivity(intent);
    }

    private void showSearchResult(YGSearching apiData) {
        // The professional section must run before the other two: it may set selectedProfessional,
        // whose name createTopHeader then writes into the hospital and doctor headers.
        resultContainer.removeAllViews();
        boolean hasProfessional = addProfessionalSection(apiData);
        boolean hasHospital = addHospitalSection(apiData);
        boolean hasDoctor = addDoctorSection(apiData);
        // The empty layout appears only when all three sections return false.
        if (!hasHospital && !hasDoctor && !hasProfessional) {
            showEmptyView();
        } else {
            showResultList();
        }
    }

    private boolean addHospitalSection(YGSearching apiData) {
        // A section is drawn only when the list has items; a count of zero with a non-empty list
        // still draws it.
        if (apiData != null && apiData.hospitalCount >= 0) {
            if (apiData.hospitalList != null && !apiData.hospitalList.isEmpty()) {
                String topUnitInfo = context.getResources().getString(R.string.a_searching_result_top_unit_hospital, apiData.hospitalCount);
                String topInfo = context.getResources().getString(R.string.a_searching_result_top_hospital);
                resultContainer.addView(createTopHeader(apiData.hospitalCount, topUnitInfo, topInfo));
                for (int i = 0; i < apiData.hospitalList.size(); i++) {
                    YGHospital item = apiData.hospitalList.get(i);
                    if (item != null) {
                        View itemView = inflater.inflate(R.layout.c_searching_result_hospital, null);
                        HospitalSearchingResultCell cell = new HospitalSearchingResultCell(context);
                        cell.bind(item, itemView);
                        resultContainer.addView(itemView);
                    }
                }
                // The footer is added only for counts above 2; for example hospitalCount 5 gives a
                // header, the returned rows and a "view more" link, while hospitalCount 2 gives no
                // link.
                if (apiData.hospitalCount > 2) {
                    resultContainer.addView(createBottomMoreView(topInfo, "hospital"));
                }
                return true;
            }
        }
        return false;
    }

    private boolean addDoctorSection(YGSearching apiData) {
        if (apiData != null && apiData.doctorCount >= 0) {
            if (apiData.doctorList != null && !apiData.doctorList.isEmpty()) {
                String topUnitInfo = context.getResources().getString(R.string.a_searching_result_top_unit_doctor, apiData.doctorCount);
                String topInfo = context.getResources().getString(R.string.a_searching_result_top_doctor);
                resultContainer.addView(createTopHeader(apiData.doctorCount, topUnitInfo, topInfo));
                for (int i = 0; i < apiData.doctorList.size(); i++) {
                    YGDoctor item = apiData.doctorList.get(i);
                    if (item != null) {
                        View itemView = inflater.inflate(R.layout.c_searching_result_doctor, null);
                        DoctorSearchingResultCell cell = new DoctorSearchingResultCell(context);
                        cell.bind(item, itemView);
                        resultContainer.addView(itemView);
                    }
                }
                // Same rule as for hospitals: a doctorCount of 3 or more adds the "view more" link
                // of type "doctor".
                if (apiData.doctorCount > 2) {
                    resultContainer.addView(createBottomMoreView(topInfo, "doctor"));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the filter bar and returns true when the result carries professionals. With no filter
     * chosen yet, the first entry becomes the selection and is pushed into the dropdown. Otherwise
     * the bar is hidden and the filter cleared, so later requests send no professional id.
     */
    private boolean addProfessionalSection(YGSearching apiData) {
        if (apiData != null && apiData.professionalCount >= 0) {
            if (apiData.professionalList != null && !apiData.professionalList.isEmpty()) {
                professionalLayout.setVisibility(View.VISIBLE);
                if (selectedProfessional == null) {
                    selectedProfessional = apiData.professionalList.get(0);
                    professionalDropdown.selectProfessional(selectedProfessional);
                }
                if (selectedProfessional != null && !StringUtils2.isNullOrEmpty(selectedProfessional.name)) {
                    professionalText.setText(selectedProfessional.name);
                }
                professionalDropdown.setProfessionals(apiData.professionalList);
                return true;
            }
        }
        professionalLayout.setVisibility(View.GONE);
        selectedProfessional = null;
        return false;
    }

    /**
     * Builds a two-line header: the selected professional's name highlighted in tint color inside
     * the info text, and the count highlighted inside the count text.
     */
    private View createTopHeader(int count, String unitInfo, String info) {
        final View view = inflater.inflate(R.layout.i_searching_result_top, null);
        final TextView infoView = (TextView) view.findViewById(R.id.tv_info);
        String name = "";
        if (selectedProfessional != null && !StringUtils2.isNullOrEmpty(selectedProfessional.name)) {
            name = selectedProfessional.name;
        }
        final String text = context.getResources().getString(R.string.a_searching_result_top_info, name, info);
        final SpannableStringBuilder sb = new SpannableStringBuilder(text);
        final ForegroundColorSpan fcsRed = new ForegroundColorSpan(context.getResources().getColor(R.color.tint_color));
        // With no selection name is empty, so indexOf gives 0 and length 0, and the span covers
        // nothing.
        int indexOf = text.indexOf(name);
        int length = name.length();
        sb.setSpan(fcsRed, indexOf, indexOf + length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoView.setText(sb);

        final TextView countInfoView = (TextView) view.findViewById(R.id.tv_count_info);
        final String countText = context.getResources().getString(R.string.a_searching_result_top_count_info, unitInfo, info);
        final SpannableStringBuilder countSb = new SpannableStringBuilder(countText);
        final ForegroundColorSpan countFcsRed = new ForegroundColorSpan(context.getResources().getColor(R.color.tint_color));
        // The span covers the first place the count's digits appear; for count 12 it colors the
        // two characters "12" wherever they first occur in countText.
        int countIndexOf = countText.indexOf(String.valueOf(count));
        int countLength = String.valueOf(count).length();
        countSb.setSpan(countFcsRed, countIndexOf, countIndexOf + countLength,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        countInfoView.setText(countSb);
        return view;
    }

    /**
     * The link opens the "view more" screen for the given type ("hospital" or "doctor") with the
     * keyword, the current filter and a new ArrayList holding the professionals.
     */
    private View createBottomMoreView(String info, final String type) {
        View view = inflater.inflate(R.layout.i_searching_result_bottom, null);
        TextView infoView = (TextView) view.findViewById(R.id.tv_info);
        final String text = context.getResources().getString(R.string.a_searching_result_bottom_view_more, info);
        infoView.setText(text);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<YGProfessional> list = new ArrayList<>(professionalList);
                Bundle bundle = SearchingResultMoreActivity.createArguments(type, keyword, list, selectedProfessional);
                SearchingResultMoreActivity.start(context, bundle);
            }
        });
        return view;
    }

    /**
     * The empty layout and the result container are always switched together, so only one of them
     * is visible.
     */
    final void showEmptyView() {
        searchEmptyLayout.setVisibility(View.VISIBLE);
        resultContainer.setVisibility(View.GONE);
    }

    private void showResultList() {
        searchEmptyLayout.setVisibility(View.GONE);
        resultContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the professional label is handled; a tap on it opens or closes the dropdown.
        switch (v.getId()) {
            case R.id.tv_professional:
                professionalDropdown.toggle();
                break;
            default:

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open dropdown and collapses its label; only when the dropdown is
        // closed does it leave the screen.
        if (professionalDropdown != null && professionalDropdown.isShowing()) {
            professionalDropdown.dismiss();
            professionalDropdown.collapseName();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Same closing steps as onBackPressed, but with nothing done when the dropdown is already
     * closed; used before starting the search screen.
     */
    private void collapseProfessional() {
        if (professionalDropdown != null && professionalDropdown.isShowing()) {
            professionalDropdown.dismiss();
            professionalDropdown.collapseName();
        }
    }
}
