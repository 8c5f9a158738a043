package cn.valmevex.mydoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.QA;

import java.util.List;

/**
 * The questions of a WeClass lesson with their answers, one row each. The list is kept by
 * reference.
 */
public class QuestionAdapter extends BaseAdapter {

    private Context context;
    private List<QA> questions;

    public QuestionAdapter(Context context, List<QA> questions) {
        this.context = context;
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public QA getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.i_we_class_question, null);
            holder = new ViewHolder();
            holder.questionView = (TextView) convertView.findViewById(R.id.tv_question);
            holder.answerView = (TextView) convertView.findViewById(R.id.tv_answer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        QA qa = getItem(position);
        holder.questionView.setText(qa.question == null ? "" : qa.question);
        holder.answerView.setText(qa.answer == null ? "" : qa.answer);
        return convertView;
    }

    private static class ViewHolder {
        TextView questionView;
        TextView answerView;
    }
}
