package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.web.WelfareShopActivity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGShop;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 福利商家列表项：商家图片和名称，点击打开商家页面
 */
public class YGWelfareCell extends ListViewCell<YGShop> {

	private HashMap<String, String> eventParams = new HashMap<String, String>();
	/** 所在福利分类的名称，用于统计 */
	private String categoryName;

	public YGWelfareCell(Context context, String categoryName) {
		super(context);
		this.categoryName = categoryName;
	}

	@Override
	public void bindView() {
		setText(R.id.tv_welfare_name, dataModel.name);
		loadImage(R.id.iv_welfare_image, dataModel.shareImg, R.drawable.welfare_default);
	}

	@Override
	public void onItemClick() {
		eventParams.clear();
		eventParams.put("Welfare", categoryName + "_" + dataModel.name);
		MobclickAgent.onEvent(context, "Welfare", eventParams);
		StatService.onEvent(context, "Welfare", categoryName + "_" + dataModel.name);
		// The shop screen loads the shop's page and share settings from /shops/:id.
		Intent intent = new Intent(context, WelfareShopActivity.class);
		intent.putExtra("id", dataModel.id);
		startActivity(intent);
	}
}
