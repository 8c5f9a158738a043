package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.model.YGWkt;

/**
 * The catalogue tab of a WeClass replay: the lesson's name and its outline.
 */
public class WeClassReviewCatalogueFragment extends BaseFragment {

    private static final String KEY_NAME = "key_name";
    private static final String KEY_CONTENT = "key_content";

    public WeClassReviewCatalogueFragment() {
        super(R.layout.f_we_class_catalogue);
    }

    public static WeClassReviewCatalogueFragment newInstance(YGWkt wkt) {
        WeClassReviewCatalogueFragment fragment = new WeClassReviewCatalogueFragment();
        Bundle args = new Bundle();
        args.putString(KEY_NAME, wkt == null ? null : wkt.name);
        args.putString(KEY_CONTENT, wkt == null ? null : wkt.content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        String name = args == null ? null : args.getString(KEY_NAME);
        String content = args == null ? null : args.getString(KEY_CONTENT);
        ((TextView) findView(R.id.tv_we_class_name)).setText(name == null ? "" : name);
        ((TextView) findView(R.id.tv_we_class_content)).setText(content == null ? "" : content);
    }
}
