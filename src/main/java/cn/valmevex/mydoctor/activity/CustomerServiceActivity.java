/*
 * Shows help questions and answers fetched from /faq in an expandable list, with each question as
 * a group and its answer as the child. initListeners creates two parallel lists, starts the
 * request behind a loading indicator, and installs a listener that keeps at most one group open.
 * The response fills questions and answers index by index, so each answer stays aligned with its
 * question.
 */
package cn.valmevex.mydoctor.activity;

import android.widget.ExpandableListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.QuestionExpandableAdapter;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGCommonQuestion;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.HttpError;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服问答页面
 */
public class CustomerServiceActivity extends BaseActivity {

    private ExpandableListView expandableListView;
    /**
     * Parallel lists: index i in questions and in answers comes from the same YGCommonQuestion
     * item.
     */
    private List<String> questions;
    private List<String> answers;
    private QuestionExpandableAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.a_customer_service;
    }

    @Override
    protected void initViews() {
        navigationBar.setTitle(context.getResources().getString(R.string.system_help));
        navigationBar.showLeftArrow();
    }

    @Override
    protected void initData() {
        expandableListView = (ExpandableListView) findViewById(R.id.id_elv_qa);
    }

    @Override
    protected void initListeners() {
        questions = new ArrayList<>();
        answers = new ArrayList<>();
        loadQuestions();
        setupGroupExpandListener();
    }

    private void setupGroupExpandListener() {
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding one group collapses every other one, so opening question 2 while
                // question 0 is open closes question 0. The count is read from the adapter set
                // when the data arrives.
                for (int i = 0; i < expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
                    if (groupPosition != i) {// 收起所有不是这个position的组
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });
    }

    private void loadQuestions() {
        showLoading();
        RequestParams params = new RequestParams();
        new ApiRequest("/faq", params, new HttpResponseHandler<ArrayList<YGCommonQuestion>>() {

            @Override
            public void handleData(ArrayList<YGCommonQuestion> response) {
                // A null response leaves the list empty but still dismisses the loading indicator
                // below.
                if (response != null) {
                    for (int i = 0; i < response.size(); i++) {
                        questions.add(response.get(i).question);
                        answers.add(response.get(i).answer);
                        adapter = new QuestionExpandableAdapter(context, questions,
                                answers);
                        expandableListView.setAdapter(adapter);
                    }
                }
                dismissLoading();
            }

            // On failure the base handler runs first, then the loading indicator is dismissed so
            // it does not stay on screen.
            @Override
            public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
                dismissLoading();
            }
        });
    }

    /**
     * The analytics page start here pairs with the page end in onPause under the same customer
     * service title.
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_customer_service));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_customer_service));
    }
}
