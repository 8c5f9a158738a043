package cn.valmevex.mydoctor.utils.stats;

import android.content.Context;
import android.content.res.Resources;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.AddressLocationActivity;
import cn.valmevex.mydoctor.activity.CorrectionActivity;
import cn.valmevex.mydoctor.activity.FavoriteActivity;
import cn.valmevex.mydoctor.activity.GuideActivity;
import cn.valmevex.mydoctor.activity.SelectMyInsuranceItemActivity;
import cn.valmevex.mydoctor.activity.SplashActivity;
import cn.valmevex.mydoctor.activity.ValmevexCardActivity;
import cn.valmevex.mydoctor.activity.appointment.AppointmentFailureActivity;
import cn.valmevex.mydoctor.activity.appointment.ReservationConfirmOnlineActivity;
import cn.valmevex.mydoctor.activity.appointment.ReservationConfirmPhoneActivity;
import cn.valmevex.mydoctor.activity.chunyu.ChunYuMaskActivity;
import cn.valmevex.mydoctor.activity.commodity.CommodityDetailActivity;
import cn.valmevex.mydoctor.activity.commodity.CommodityListActivity;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.activity.doctor.RegisterDoctorActivity;
import cn.valmevex.mydoctor.activity.insurance.InsuranceSaleDetailActivity;
import cn.valmevex.mydoctor.activity.insurance.InsuranceSaleListActivity;
import cn.valmevex.mydoctor.activity.insurance.InsuranceSaleOrderListActivity;
import cn.valmevex.mydoctor.activity.integral.IntegralIntroduceActivity;
import cn.valmevex.mydoctor.activity.integral.IntegralTaskListActivity;
import cn.valmevex.mydoctor.activity.integral.SignInActivity;
import cn.valmevex.mydoctor.activity.message.MessageListActivity;
import cn.valmevex.mydoctor.activity.news.HotNewsActivity;
import cn.valmevex.mydoctor.activity.order.AddOrderActivity;
import cn.valmevex.mydoctor.activity.order.OrderManagerActivity;
import cn.valmevex.mydoctor.activity.patient.EditPatientDetailActivity;
import cn.valmevex.mydoctor.activity.patient.PatientListActivity;
import cn.valmevex.mydoctor.activity.pay.CustomMoneyActivity;
import cn.valmevex.mydoctor.activity.pay.SelectPaymentMethodActivity;
import cn.valmevex.mydoctor.activity.register.ProfessionalActivity;
import cn.valmevex.mydoctor.activity.register.SelectSymptomActivity;
import cn.valmevex.mydoctor.activity.search.SearchingActivity;
import cn.valmevex.mydoctor.activity.search.SearchingResultActivity;
import cn.valmevex.mydoctor.activity.search.SearchingResultMoreActivity;
import cn.valmevex.mydoctor.activity.user.BindPhoneNumberActivity;
import cn.valmevex.mydoctor.activity.user.ChangeBindPhoneNumberActivity;
import cn.valmevex.mydoctor.activity.user.ForgetPwdActivity;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.activity.user.RegisterActivity;
import cn.valmevex.mydoctor.activity.user.ResetPwdActivity;
import cn.valmevex.mydoctor.activity.user.UserInfoActivity;
import cn.valmevex.mydoctor.activity.web.ChunYuActivity;
import cn.valmevex.mydoctor.activity.web.DuiBaAdvertiseActivity;
import cn.valmevex.mydoctor.activity.web.DuiBarActivity;
import cn.valmevex.mydoctor.activity.web.KuaiFangActivity;
import cn.valmevex.mydoctor.activity.web.NewsActivity;
import cn.valmevex.mydoctor.activity.web.ParentChildEduActivity;
import cn.valmevex.mydoctor.activity.web.VipHuLiActivity;
import cn.valmevex.mydoctor.activity.weclass.WeClassActivity;
import cn.valmevex.mydoctor.easemob.activity.ChatActivity;
import cn.valmevex.mydoctor.fragment.HomeFragment;
import cn.valmevex.mydoctor.fragment.MyInformationFragment;
import cn.valmevex.mydoctor.fragment.ShowInsuranceFragment;
import cn.valmevex.mydoctor.fragment.WelfareFragment;

import com.baidu.mobstat.StatService;
import com.baidu.mtjstatsdk.StatSDKService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each tracked page (activities and main-tab fragments) to a title string resource, and
 * reports page visits to the Baidu and Umeng analytics SDKs under that title. A class that is not
 * a key here is never reported by any method below.
 */
public class PageStatTracker {

	/**
	 * Keys are the page classes callers pass in. Values are string resource ids, not text, so the
	 * title is resolved from the caller's Context each time it is reported. This map is filled
	 * once in the static block and only read afterwards.
	 */
	private static Map<Class, Integer> pageTitles = null;
	static {
		pageTitles = new HashMap<Class, Integer>();
		pageTitles.put(CommodityListActivity.class,
				R.string.nav_title_commodity_list_title);
		pageTitles.put(CommodityDetailActivity.class,
				R.string.nav_title_commodity_detail_title);
		pageTitles.put(OrderManagerActivity.class,
				R.string.nav_title_order_manager);
		pageTitles.put(AddOrderActivity.class, R.string.nav_title_add_order);
		pageTitles.put(LoginActivity.class, R.string.a_phone_login_title);
		pageTitles.put(LoginActivity.class, R.string.a_account_login_title);
		pageTitles.put(RegisterActivity.class, R.string.nav_title_register);
		pageTitles.put(ForgetPwdActivity.class, R.string.nav_title_forget_pwd);
		pageTitles.put(ChangeBindPhoneNumberActivity.class,
				R.string.nav_title_change_bind_phone_num);
		pageTitles.put(BindPhoneNumberActivity.class,
				R.string.nav_title_bind_phone_num);
		pageTitles.put(ResetPwdActivity.class, R.string.nav_title_change_pwd);
		pageTitles.put(UserInfoActivity.class, R.string.nav_title_user_info);
		pageTitles.put(ReservationConfirmOnlineActivity.class,
				R.string.nav_title_reservation_confirm_online);
		pageTitles.put(ReservationConfirmPhoneActivity.class,
				R.string.nav_title_reservation_confirm_phone);
		pageTitles.put(SelectPaymentMethodActivity.class,
				R.string.nav_title_select_payment_method);
		pageTitles.put(CustomMoneyActivity.class,
				R.string.nav_title_custom_money);
		pageTitles.put(AddressLocationActivity.class,
				R.string.nav_title_hospital_location);
		pageTitles.put(FavoriteActivity.class,
				R.string.nav_title_hospital_favorite);
		pageTitles.put(DoctorDetailActivity.class,
				R.string.nav_title_doctor_detail);
		pageTitles.put(IntegralTaskListActivity.class,
				R.string.nav_title_integral_task_list);
		pageTitles.put(IntegralIntroduceActivity.class,
				R.string.nav_title_integral_introduce);
		pageTitles.put(VipHuLiActivity.class, R.string.nav_title_vip_hu_li);
		pageTitles.put(DuiBarActivity.class, R.string.nav_title_dui_bar);
		pageTitles.put(KuaiFangActivity.class, R.string.nav_title_kuai_fang);
		pageTitles.put(RegisterDoctorActivity.class,
				R.string.nav_title_register_doctor);
		pageTitles.put(CommodityListActivity.class,
				R.string.nav_title_commodity_list_title);
		pageTitles.put(CommodityDetailActivity.class,
				R.string.nav_title_commodity_detail_title);
		pageTitles.put(PatientListActivity.class,
				R.string.nav_title_patient_list);
		pageTitles.put(EditPatientDetailActivity.class,
				R.string.patient_add_patient);
		pageTitles.put(NewsActivity.class, R.string.nav_title_news);
		pageTitles.put(HotNewsActivity.class, R.string.nav_title_hot_news);
		pageTitles.put(SelectSymptomActivity.class,
				R.string.nav_title_select_symptom);
		pageTitles
				.put(ProfessionalActivity.class, R.string.nav_title_professional);
		pageTitles.put(SignInActivity.class, R.string.nav_title_sign);
		pageTitles.put(GuideActivity.class, R.string.nav_title_guide);
		pageTitles.put(IntegralIntroduceActivity.class,
				R.string.nav_title_integral_introduce);
		pageTitles.put(IntegralTaskListActivity.class,
				R.string.nav_title_integral_task_list);
		pageTitles.put(SelectMyInsuranceItemActivity.class,
				R.string.nav_title_integral_task_list);
		pageTitles.put(ChunYuMaskActivity.class,
				R.string.nav_title_chun_yu_mask);
		pageTitles.put(ChunYuActivity.class, R.string.nav_title_chun_yu);
		pageTitles.put(DuiBaAdvertiseActivity.class,
				R.string.nav_title_dui_bar_advertisement);
		pageTitles.put(InsuranceSaleOrderListActivity.class,
				R.string.nav_title_insurance_sale_order_list);
		pageTitles.put(InsuranceSaleDetailActivity.class,
				R.string.nav_title_insurance_sale_detail);
		pageTitles.put(ChatActivity.class, R.string.nav_title_chat);
		pageTitles.put(MessageListActivity.class,
				R.string.nav_title_hospital_message_list);
		pageTitles.put(ValmevexCardActivity.class, R.string.nav_title_valmevex_card);
		pageTitles.put(WeClassActivity.class, R.string.nav_title_we_class);
		// Fragments share this map with activities, so the main tabs are reported under their
		// tab-name strings.
		pageTitles.put(HomeFragment.class, R.string.main_tab_name_home);
		pageTitles.put(WelfareFragment.class, R.string.main_tab_name_welfare);
		pageTitles.put(ShowInsuranceFragment.class,R.string.main_tab_name_insurance);
		pageTitles.put(MyInformationFragment.class, R.string.main_tab_name_me);
		pageTitles.put(CorrectionActivity.class, R.string.nav_title_correction);
		pageTitles.put(ParentChildEduActivity.class,
				R.string.nav_title_parent_child_edu);
		pageTitles.put(InsuranceSaleListActivity.class,
				R.string.nav_title_insurance_sale_order_list);
		pageTitles.put(AppointmentFailureActivity.class,
				R.string.nav_title_appointment_failure);
		pageTitles.put(SearchingActivity.class,
				R.string.nav_title_searching);
		pageTitles.put(SearchingResultActivity.class,
				R.string.nav_title_searching_result);
		pageTitles.put(SearchingResultMoreActivity.class,
				R.string.nav_title_searching_result_more);
		pageTitles.put(SplashActivity.class,
				R.string.nav_title_splashing);
	}

	/**
	 * Call when the page becomes visible, paired with pageEnd for the same class. The resolved
	 * title, not the class, is the page name both SDKs record. Renaming the string resource
	 * therefore changes the name the visits are counted under.
	 */
	public static void pageStart(Context context, Class page) {
		if (pageTitles.containsKey(page)) {
			// This unboxing cannot meet null, because the key was just checked and every stored
			// value is an R.string id.
			int keyId = pageTitles.get(page);
			// The title depends on the resources of the Context passed in, so it comes out in that
			// Context's current language.
			Resources resource = context.getResources();
			String pageTitle = resource.getString(keyId);
			// 百度
			StatService.onPageStart(context, pageTitle);
			// 友盟
			MobclickAgent.onPageStart(pageTitle);
			// Umeng's onResume is only reached for mapped pages, so an unmapped page sends no
			// Umeng resume from here.
			MobclickAgent.onResume(context);
		}
	}

	/**
	 * Mirror of pageStart. Pass the same class that was given to pageStart, so each SDK receives
	 * the same title for the start and the end of the page.
	 */
	public static void pageEnd(Context context, Class page) {
		if (pageTitles.containsKey(page)) {
			int keyId = pageTitles.get(page);
			Resources resource = context.getResources();
			String pageTitle = resource.getString(keyId);
			// 百度
			StatService.onPageEnd(context, pageTitle);
			// 友盟
			MobclickAgent.onPageEnd(pageTitle);
			// As with onResume, Umeng's onPause is only sent for mapped pages.
			MobclickAgent.onPause(context);
		}
	}

	/**
	 * Reports through Baidu's StatSDKService rather than StatService, keyed by the same title
	 * lookup. Pages missing from the map are ignored.
	 */
	public static void sdkResume(Context context, Class page) {
		if (pageTitles.containsKey(page)) {
			int keyId = pageTitles.get(page);
			Resources resource = context.getResources();
			String pageTitle = resource.getString(keyId);
			// 百度
			StatSDKService.onResume(context, pageTitle);
			// 友盟
			MobclickAgent.onPageEnd(pageTitle);
		}
	}

	/**
	 * Counterpart of sdkResume for the same page class, resolving the same title.
	 */
	public static void sdkPause(Context context, Class page) {
		if (pageTitles.containsKey(page)) {
			int keyId = pageTitles.get(page);
			Resources resource = context.getResources();
			String pageTitle = resource.getString(keyId);
			// 百度
			StatSDKService.onPause(context, pageTitle);
			// 友盟
			MobclickAgent.onPageEnd(pageTitle);
		}
	}

}
