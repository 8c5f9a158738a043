package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.model.YGCardApplyItem;
import cn.valmevex.mydoctor.utils.MemberCardHelper;

/**
 * 福利列表头部的会员卡申领项：未登录或无卡时显示申领按钮
 */
public class YGCardApplyItemCell extends ListViewCell<YGCardApplyItem> {

	private boolean applyVisible;

	public YGCardApplyItemCell(Context context) {
		super(context);
	}

	@Override
	public void bindView() {
		View applyButton = findView(R.id.btn_apply_yg_card);
		if (applyButton != null) {
			applyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickApply();
				}
			});
		}
		updateApplyVisibility();
	}

	/**
	 * A logged-in user goes through the card check (card screen, or the apply flow when there is
	 * no card yet); a guest is sent to login first.
	 */
	private void onClickApply() {
		if (isLoggedIn()) {
			MemberCardHelper.openCard(true, context, true);
		} else {
			startLogin();
		}
	}

	public void setItem(YGCardApplyItem item) {
		this.data = item;
		this.dataModel = item;
		this.entity = item;
	}

	public void setApplyVisible(boolean visible) {
		this.applyVisible = visible;
		updateApplyVisibility();
	}

	private void updateApplyVisibility() {
		View applyButton = rootView == null ? null : findView(R.id.btn_apply_yg_card);
		if (applyButton != null) {
			applyButton.setVisibility(applyVisible ? View.VISIBLE : View.GONE);
		}
	}
}
