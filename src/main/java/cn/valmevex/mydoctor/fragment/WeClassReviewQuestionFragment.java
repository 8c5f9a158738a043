/*
 * Shows a list of question/answer items passed in as a JSON string under the "history" argument.
 * loadQuestions parses the string with Gson into QA objects and hands them to a QuestionAdapter on
 * the layout's list view.
 */
package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.QuestionAdapter;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.model.QA;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class WeClassReviewQuestionFragment extends BaseFragment {

    private ListView listView;

    private List<QA> questions;

    private QuestionAdapter adapter;

    public static WeClassReviewQuestionFragment newInstance(String json) {
        WeClassReviewQuestionFragment fragment = new WeClassReviewQuestionFragment();
        Bundle args = new Bundle();
        args.putString("history", json);
        fragment.setArguments(args);
        return fragment;
    }

    public WeClassReviewQuestionFragment() {
        super(R.layout.f_review_detail_list_view);
    }

    @Override
    protected void initData() {
        initLayout();

        loadQuestions();
    }

    /**
     * If the argument is missing the default "" is used, and Gson returns null for empty input. A
     * null or empty result leaves questions as an empty list, so the adapter always gets a
     * non-null list.
     */
    private void loadQuestions() {
        questions = new ArrayList<>();
        String json = getArguments().getString("history", "");
        Gson gson = new Gson();
        List<QA> qas = gson.fromJson(json, new TypeToken<List<QA>>() {
        }.getType());
        if (qas != null && !qas.isEmpty()) {
            questions.addAll(qas);
        }

        listView = (ListView) findView(R.id.list_view);
        adapter = new QuestionAdapter(activity, questions);
        listView.setAdapter(adapter);
    }
}
