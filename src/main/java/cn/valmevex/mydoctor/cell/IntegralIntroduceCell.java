package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.integral.IntegralTaskListActivity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGIntegralIntroduce;

import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * One section of the points introduction: a title and its text. A section marked isToTask also
 * shows a link that opens the points task list.
 */
public class IntegralIntroduceCell extends ListViewCell<YGIntegralIntroduce> {

    public IntegralIntroduceCell(Context context) {
        super(context);
    }

    @Override
    public void bindData() {
        setText(R.id.tv_title, StringUtils2.isNullOrEmpty(data.title) ? "" : data.title);
        setText(R.id.tv_desc, StringUtils2.isNullOrEmpty(data.desc) ? "" : data.desc);
        View goTask = findView(R.id.tv_go_task);
        if (data.isToTask) {
            goTask.setVisibility(View.VISIBLE);
            goTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, IntegralTaskListActivity.class));
                }
            });
        } else {
            goTask.setVisibility(View.GONE);
        }
    }
}
