/*
 * Shows a payment form for one hospital: the hospital name (a drop-down picker when there are
 * several), the user's nickname, an amount field and a remark field. updateView must run before
 * any click handler, because it looks up the views and picks the default hospital those handlers
 * use. Typing in the amount field is reformatted by a text watcher that also enables or disables
 * the confirm button. Confirming validates the hospital and amount, posts an order to
 * "/user/scanorder", and on success opens the appointments screen, then the payment-method screen,
 * and finishes the host activity.
 */
package cn.valmevex.mydoctor.cell.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.appointment.MultiAppointmentsActivity;
import cn.valmevex.mydoctor.activity.pay.PayEntity;
import cn.valmevex.mydoctor.activity.pay.SelectPaymentMethodActivity;
import cn.valmevex.mydoctor.adapter.recommend.HospitalSelectAdapter;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.behavior.pay.CustomPayBehavior;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.EntityViewHolder;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGScanOrder;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.model.pay.YGHospitalPayEntity;
import cn.valmevex.mydoctor.utils.DoubleClickChecker;
import cn.valmevex.mydoctor.utils.NumberFormatUtils;
import cn.valmevex.mydoctor.view.widget.SingleListPopup;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

public class HospitalPayCell extends EntityViewHolder<YGHospitalPayEntity> {

	private TextView hospitalNameView;

	private View lineView;
	SingleListPopup hospitalPopup;
	HospitalSelectAdapter hospitalAdapter;
	private boolean hasMultipleHospitals;
	private Drawable downArrow;
	private Drawable upArrow;

	EditText remarkEdit;
	EditText moneyEdit;
	private Button confirmButton;
	/**
	 * Re-entry guard for moneyTextWatcher: its own setText call fires the watcher again, and the
	 * nested call only flips this back to false, so the text is not reformatted twice.
	 */
	private boolean editing;

	/**
	 * Defaults to the first hospital in the entity's list and is replaced by a popup choice; its
	 * id is the "hospital" parameter sent on submit.
	 */
	private YGHospital selectedHospital;
	private YGUser user;

	public HospitalPayCell(Context context) {
		super(context);
	}

	@Override
	public void updateView() {
		// Get data
		if (entity.hospitalList.size() > 0) {
			// Only the first hospital is chosen here; with an empty list this stays null on first
			// bind and the method returns below.
			selectedHospital = entity.hospitalList.get(0);
		}
		user = ValmevexApplication.getInstance().getCurrentUser();

		// Returning here leaves every view unbound, so no watcher or confirm click is set up.
		if (selectedHospital == null || user == null) {
			return;
		}

		hospitalNameView = (TextView) findView(R.id.tv_hospital_name);
		lineView = findView(R.id.v_line);
		// The arrows and popup are created only for more than one hospital, so hospitalPopup stays
		// null otherwise, which is why onClickConfirm checks it for null.
		hasMultipleHospitals = entity.hospitalList.size() > 1;
		if (hasMultipleHospitals) {
			setupArrows();
		} else {
			showHospitalName();
		}

		setText2(R.id.tv_user_name, user.nickName);
		remarkEdit = (EditText) findView(R.id.et_remark);
		moneyEdit = (EditText) findView(R.id.et_money);
		moneyEdit.addTextChangedListener(moneyTextWatcher);

		confirmButton = (Button) findView(R.id.btn_confirm);

		bindClick(R.id.btn_confirm, "confirm");
	}

	private void showHospitalName() {
		hospitalNameView.setText(selectedHospital.name);
	}

	/**
	 * 设置下拉箭头
	 */
	private void setupArrows() {
		// Set arrows
		upArrow = context.getResources().getDrawable(R.drawable.up_tria);
        // setCompoundDrawables draws nothing for a drawable without bounds, so each arrow gets its
        // minimum size as bounds first.
        if (upArrow != null) {
            upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
        }

		downArrow = context.getResources().getDrawable(R.drawable.down_tria);
        if (downArrow != null) {
            downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
        }
		// Set hospital name style
		setNormalStyle(hospitalNameView);
		hospitalNameView.setText(selectedHospital.name);
		// Set up popup
		setupPopup();
		// Bind click
		bindClick(R.id.tv_hospital_name, "hospitalName");
	}

	public void onClickHospitalName(View view) {
		if (!hospitalPopup.isShowing()) {
			// Above API 23 the popup is placed by screen coordinates just under lineView's bottom
			// edge, e.g. a line at y=300 with height 2 gives y=302. On API 25 the popup height is
			// also set to the space left below that point, e.g. a 1920-pixel screen leaves 1618.
			if (Build.VERSION.SDK_INT > 23) {
				int[] location = new int[2];
				lineView.getLocationOnScreen(location);
				int y = location[1];
				int height = y + lineView.getHeight();
                if (Build.VERSION.SDK_INT == 25){
                    WindowManager windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
                    int screenHeight = windowManager.getDefaultDisplay().getHeight();
                    int popuHeight = screenHeight -height;
                    hospitalPopup.setPopupHeight(popuHeight);
                }
				hospitalPopup.showAtLocation(lineView, 0, 0, height);

			} else {
				hospitalPopup.showDropDown(lineView);
			}
			// Switches to the selected colour and up arrow; the popup's onDismiss2 callback
			// restores the normal style.
			highlightName();
		} else {
			hospitalPopup.dismiss();
		}
	}

	/**
	 * 目前切换医院的列表
	 */
	private void setupPopup() {
		hospitalAdapter = new HospitalSelectAdapter(context, this.entity.hospitalList, false);
		// Reset name style
		resetNameStyle();
		// Lets the anonymous listener call back into this cell.
		final HospitalPayCell cell = this;
		hospitalPopup = new SingleListPopup(context, R.layout.p_recommend_select_hospital,
				R.id.lv_recommend_select_hospital, hospitalAdapter, -1,
				-1, new SingleListPopup.PopupListener() {
					@Override
					public void onItemClick2(int position) {
						// The popup is dismissed before the choice is applied, and
						// selectedHospital is updated last so submitScanOrder sends the new
						// hospital's id.
						hospitalPopup.dismiss();
						YGHospital hospital = hospitalAdapter.getHospital(position);
						hospitalNameView.setText(hospital.name);
						hospitalAdapter.setSelectedId(hospital.id);
						selectedHospital = hospital;
					}

					@Override
					public void onDismiss2() {
						cell.resetNameStyle();
					}

					@Override
					public void onOutsideTouch() {
					}
				});

	}

	private void resetNameStyle() {
		setNormalStyle(hospitalNameView);
	}

	private void highlightName() {
		setSelectedStyle(hospitalNameView);
	}

	/**
	 * Null-safe because the style can be applied before the name view is found; a null downArrow
	 * simply shows no arrow.
	 */
	private void setNormalStyle(TextView view) {
		if (view != null) {
			view.setTextColor(context.getResources().getColor(R.color.a_chpo_pay_info_hospital_normal));
			view.setCompoundDrawables(null, null, downArrow, null);
			view.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.normal_width_10));
		}

	}

	private void setSelectedStyle(TextView view) {
		if (view != null) {
			view.setTextColor(context.getResources().getColor(R.color.a_chpo_pay_info_hospital_selected));
			view.setCompoundDrawables(null, null, upArrow, null);
			view.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.normal_width_10));
		}
	}

	/**
	 * The popup is closed first so it does not stay over the next screen. The rapid-click check
	 * comes last, so validation toasts still appear on every tap.
	 */
	public void onClickConfirm(View view) {
		if (hospitalPopup != null && hospitalPopup.isShowing()) {
			hospitalPopup.dismiss();
		}
		if (selectedHospital == null) {
			ToastUtils.showTextResource(context, R.string.a_chpo_pay_empty_hospital);
		} else if (!isMoneyValid()) {
			ToastUtils.showTextResource(context, R.string.a_spm_invalid_money);
		} else if (!DoubleClickChecker.isRapidClick(confirmButton)) {
			submitScanOrder();
		}
	}

	/**
	 * Empty input is invalid without a toast of its own. More than six integer digits is rejected
	 * outright, and exactly six digits is compared in cents, e.g. "123456.78" is 12345678 >
	 * 10000000 and fails, while "100000" gives 10000000 and passes. A rejected amount shows the
	 * maximum message here and the invalid-money toast in onClickConfirm.
	 */
	private boolean isMoneyValid() {
		boolean ret = false;
		String amountText = NumberFormatUtils.formatNumber(moneyEdit.getText().toString(), "");
		if (!TextUtils.isEmpty(amountText)) {
			int moneyLength = NumberFormatUtils.getIntegerDigitCount(amountText);
			String message = NumberFormatUtils.formatCentsAsYuan(10000000,
					context.getResources().getString(R.string.a_custom_money_max));
			if (moneyLength > 6) {
				ToastUtils.showText(context, message);
			} else if (moneyLength == 6
					&& NumberFormatUtils.parseToCents(amountText) > 10000000) {
				ToastUtils.showText(context, message);
			} else {
				ret = true;
			}
		}
		return ret;
	}

	TextWatcher moneyTextWatcher = new TextWatcher() {

		// With String.matches this accepts only a lone "." or a zero value such as "0", "0." or
		// "0.00", which keeps the confirm button disabled.
		String pattern = "^\\.|((0)(\\.0{0,2})*)$";

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (!editing) {
				editing = true;
				String finalMoney = NumberFormatUtils.formatNumber(editable.toString(), "");
				String moneyCountBy = "";
				if (!StringUtils2.isNullOrEmpty(finalMoney)) {
					// The ¥ sign is added only when the formatted amount is non-empty, so clearing
					// the field leaves it empty.
					moneyCountBy = "￥" + finalMoney;
				}
				// This setText re-enters the watcher (see editing), and the cursor is then moved
				// to the end of the rebuilt text.
				moneyEdit.setText(moneyCountBy);
				moneyEdit.setSelection(moneyCountBy.length());

				// The button is enabled only for non-empty input whose formatted value is neither
				// empty nor a zero or lone dot.
				if (!StringUtils2.isNullOrEmpty(editable)) {
					if (StringUtils2.isNullOrEmpty(finalMoney) || finalMoney.matches(pattern)) {
						setConfirmEnabled(false);
					} else {
						setConfirmEnabled(true);
					}
				} else {

					setConfirmEnabled(false);
				}

			} else {
				editing = false;
			}
		}

	};

	/**
	 * 按钮是否可点击
	 *
	 * @param enabled
	 */
	private void setConfirmEnabled(boolean enabled) {
		confirmButton.setEnabled(enabled);
		confirmButton.setBackgroundResource(
				enabled ? R.drawable.a_custom_money_confirm_enable_bg : R.drawable.a_custom_money_confirm_disable_bg);
		confirmButton.setTextColor(context.getResources().getColor(enabled ? R.color.white : R.color.color_normal_9));
	}

	/**
	 * 创建订单提交金额
	 */
	private void submitScanOrder() {
		// Uses the same cents conversion that isMoneyValid checks against the limit.
		int amount = NumberFormatUtils.parseToCents(moneyEdit.getText().toString());
		RequestParams params = new RequestParams();
		params.put("hospital", selectedHospital.id);
		params.put("amount", amount);
		params.put("remark", remarkEdit.getText().toString());
		// Each of the three response callbacks dismisses this progress indicator, so it is cleared
		// on data, no data and error alike.
		showProgress();
		new ApiRequest3<YGScanOrder>("/user/scanorder", params, params.toObjectMap(),
				new HttpResponseHandler<YGScanOrder>() {

					@Override
					public void handleData(YGScanOrder scanOrder) {
						// A null order skips navigation, but the progress is still dismissed.
						if (scanOrder != null) {
							// The appointments screen is started before the payment screen, which
							// is then started on top of it.
							openAppointments();
							startPayment(scanOrder);
						}
						dismissProgress();
					}

					@Override
					public void showNoDataToast() {
						super.showNoDataToast();
						dismissProgress();
					}

					@Override
					public void onErrorResponse(HttpError error) {
						super.onErrorResponse(error);
						dismissProgress();
					}
				});
	}

	/**
	 * 进行统一付款信息传递
	 * 
	 * @param scanOrder
	 */
	private void startPayment(YGScanOrder scanOrder) {
		// A non-positive amount from the server only shows a toast; no payment screen opens and
		// the host activity stays open.
		if (scanOrder.amount <= 0) {
			ToastUtils.showTextResource(context, R.string.a_spm_error_money);
		} else {
			Intent intent = new Intent(context, SelectPaymentMethodActivity.class);
			PayEntity entity = new PayEntity();
			entity.createTime = scanOrder.createdAt;
			entity.amount = scanOrder.amount;
			entity.behavior = new CustomPayBehavior(scanOrder);
			entity.commodityId = scanOrder.id;
			entity.commodityType = "scan";
			intent.putExtra("pay_entity_key", entity);
			startIntent(intent);
			// The host is finished only when the context really is an Activity.
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
		}
	}

	/**
	 * 打开挂号
	 */
	private void openAppointments() {
		MultiAppointmentsActivity.start(context, 1);
	}

}
