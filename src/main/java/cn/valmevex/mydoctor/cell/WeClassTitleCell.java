/*
 * Section title row for courses, whose text and icon both open WeClassReviewActivity; it binds no
 * entity data, and openDetail does nothing.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.weclass.WeClassReviewActivity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGWeClassEntity;

public class WeClassTitleCell extends ListViewCell<YGWeClassEntity> {

    public WeClassTitleCell(Context context) {
        super(context);
    }

    @Override
    public void bindView() {
        // Both targets share the "more" action, which onClickMore handles.
        setClickAction(R.id.tv_professional_more, "more");
        setClickAction(R.id.iv_more, "more");
    }

    @Override
    public void openDetail() {

    }

    public void onClickMore(View sender) {
        startActivity(new Intent(context, WeClassReviewActivity.class));
    }
}
