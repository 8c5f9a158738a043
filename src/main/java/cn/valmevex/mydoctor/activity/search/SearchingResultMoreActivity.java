/*
 * Shows a more-results page for one search keyword, with an optional dropdown that narrows the
 * results to a chosen professional. Callers build the extras with createArguments and open the
 * page with start. handleIntent reads those keys back, fills the dropdown, sets the title and puts
 * a SearchingResultMoreFragment into the page. Its call to setProfessionals depends on initData
 * having already built the dropdown and called setup. Choosing a professional filters and
 * refreshes the fragment that showResultFragment created last, and the back key closes an open
 * dropdown before it leaves the page.
 */
package cn.valmevex.mydoctor.activity.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.search.SearchingResultMoreFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.utils.tools.AtSignInputFilter;
import cn.valmevex.mydoctor.utils.tools.EmojiInputFilter;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class SearchingResultMoreActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout professionalLayout;
    private TextView professionalText;
    private View divider;
    private ProfessionalDropdown professionalDropdown;
    private List<YGProfessional> professionals = new ArrayList<>();
    private YGProfessional selectedProfessional;
    private SearchingResultMoreFragment resultFragment;
    private String keyword;
    private String type;

    /**
     * handleIntent reads the same four keys, so a key renamed here must also be renamed there.
     */
    public static Bundle createArguments(String type, String keyWord, ArrayList<YGProfessional> professionals, YGProfessional professional) {
        Bundle arguments = new Bundle();
        arguments.putString("bundle_key_key_word", keyWord);
        arguments.putString("bundle_key_type", type);
        arguments.putParcelableArrayList("bundle_key_professional_list", professionals);
        arguments.putParcelable("bundle_key_selected_professional", professional);
        return arguments;
    }

    /**
     * With a null bundle the page starts with no extras, and handleIntent then hides the
     * professional row and leaves the keyword null.
     */
    public static void start(Context context, Bundle arguments) {
        final Intent intent = new Intent(context, SearchingResultMoreActivity.class);
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a_searching_result_more;
    }

    @Override
    protected void initViews() {
        setupListeners();
    }

    protected void setupListeners() {
        navigationBar.showLeftArrow();
        final EditText editText = navigationBar.getSearchEdit();
        navigationBar.showHotSearch();
        navigationBar.showHotSearch();
        navigationBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing, and the fade transition is set right
                // after finish so that it applies to this exit.
                hideKeyBoard(editText);
                SearchingResultMoreActivity.this.finish();
                overridePendingTransition(R.anim.activity_contrast_alpha_in, R.anim.activity_contrast_alpha_out);
            }
        });
        final SearchingResultMoreActivity activity = this;
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search field reopens the search page with the current keyword kept,
                // while the share button's listener below opens it empty.
                activity.openSearching(true);
            }
        });
        // Input passes through the emoji filter, then a 100-character limit, then the at-sign
        // filter.
        editText.setFilters(new InputFilter[]{new EmojiInputFilter(), new InputFilter.LengthFilter(100), new AtSignInputFilter()});

        navigationBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.openSearching(false);
            }
        });
    }

    @Override
    protected void initData() {
        professionalLayout = (RelativeLayout) findViewById(R.id.rl_professional);
        professionalText = (TextView) findViewById(R.id.tv_professional);
        divider = findViewById(R.id.v_line);
        professionalText.setOnClickListener(this);
        final SearchingResultMoreActivity activity = this;
        // The dropdown gets the list held at this point; the list read later from the intent
        // reaches its adapter through setProfessionals.
        professionalDropdown = new ProfessionalDropdown(context, professionalText, divider, professionals,
                new ProfessionalDropdown.SelectionListener() {
                    @Override
                    public void onProfessionalSelected(YGProfessional professional) {
                        // A selection filters the current result fragment by the professional's id
                        // and reloads it, so a fragment must already have been shown.
                        if (professional != null) {
                            activity.selectedProfessional = professional;
                            activity.resultFragment.filterByProfessional(activity.selectedProfessional.id);
                            activity.resultFragment.refresh();
                        }
                    }
                });
        professionalDropdown.setup();
    }

    @Override
    protected void initListeners() {
        handleIntent(getIntent());
    }

    protected void handleIntent(Intent intent) {
        if (intent != null) {
            final String newKeyword = intent.getStringExtra("bundle_key_key_word");
            professionals = intent.getParcelableArrayListExtra("bundle_key_professional_list");
            selectedProfessional = intent.getParcelableExtra("bundle_key_selected_professional");
            type = intent.getStringExtra("bundle_key_type");
            // Same keyword as already shown: nothing to reload
            if (!StringUtils2.isNullOrEmpty(keyword) && newKeyword.equals(keyword)) {
                return;
            }
            // The professional row shows only when the intent carries a non-empty list, and a
            // preselected name replaces the row's text only when that name is non-empty.
            if (professionals != null && professionals.size() > 0) {
                professionalLayout.setVisibility(View.VISIBLE);
                professionalDropdown.setProfessionals(professionals);
                if (selectedProfessional != null && !StringUtils2.isNullOrEmpty(selectedProfessional.name)) {
                    professionalText.setText(selectedProfessional.name);
                }
            } else {
                professionalLayout.setVisibility(View.GONE);
            }
            keyword = newKeyword;
            navigationBar.setTitle(keyword);
        } else {
            professionalLayout.setVisibility(View.GONE);
        }
        showResultFragment();
    }

    protected void showResultFragment() {
        try {
            // A new fragment, built from the current type, keyword and selection, replaces any
            // earlier one in the container. commitAllowingStateLoss lets the replace go ahead even
            // after the state has been saved, and any exception is only printed.
            resultFragment = SearchingResultMoreFragment.newInstance(type, keyword, selectedProfessional);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ll_searching_result_more, resultFragment, "SearchingResultMore")
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openSearching(boolean keepKey) {
        final Intent intent = new Intent(context, SearchingActivity.class);
        if (keepKey) {
            intent.putExtras(SearchingActivity.createArguments(keyword));
        }
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_professional:
                professionalDropdown.toggle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open dropdown and turns its arrow down again; only a back
        // press with the dropdown closed leaves the page.
        if (professionalDropdown != null && professionalDropdown.isShowing()) {
            professionalDropdown.dismiss();
            professionalDropdown.collapseName();
        } else {
            super.onBackPressed();
        }
    }
}
