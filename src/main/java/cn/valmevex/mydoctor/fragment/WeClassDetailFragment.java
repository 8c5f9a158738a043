package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.model.YGWkt;
import cn.valmevex.mydoctor.utils.DateUtils;

import com.google.gson.Gson;
import com.valmevex.yuguolibrary.text.ImageLoader;
import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * One page of the WeClass detail screen: the lesson's cover, name, start time and introduction.
 * Page 0 shows the current lesson, page 1 the next one.
 */
public class WeClassDetailFragment extends BaseFragment {

    private static final String KEY_INDEX = "key_index";
    private static final String KEY_WKT_JSON = "key_wkt_json";

    public WeClassDetailFragment() {
        super(R.layout.f_we_class_detail);
    }

    public static WeClassDetailFragment newInstance(int index, YGWkt wkt) {
        WeClassDetailFragment fragment = new WeClassDetailFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_INDEX, index);
        args.putString(KEY_WKT_JSON, wkt == null ? null : new Gson().toJson(wkt));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData() {
        String json = getArguments() == null ? null : getArguments().getString(KEY_WKT_JSON);
        if (StringUtils2.isNullOrEmpty(json)) {
            return;
        }
        YGWkt wkt = new Gson().fromJson(json, YGWkt.class);
        ((TextView) findView(R.id.tv_we_class_name)).setText(wkt.name == null ? "" : wkt.name);
        ((TextView) findView(R.id.tv_we_class_time)).setText(wkt.startTime == null ? "" : DateUtils.formatDateTimeChinese(wkt.startTime));
        ((TextView) findView(R.id.tv_we_class_content)).setText(wkt.content == null ? "" : wkt.content);
        if (!StringUtils2.isNullOrEmpty(wkt.cover)) {
            ImageLoader.INSTANCE.display(wkt.cover, (ImageView) findView(R.id.iv_we_class_cover));
        }
    }
}
