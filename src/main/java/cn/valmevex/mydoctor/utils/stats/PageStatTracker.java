/*
 * Reports screen visits to Baidu and Umeng analytics under readable titles, for the screens listed
 * in a fixed table from class name to string resource. Each public method takes the page's Class,
 * looks its name up in pageTitles, turns the resource id into text through the given Context, and
 * passes that title to the SDK calls. A class not in the table causes no call at all. pageStart
 * and pageEnd form one pair and sdkResume and sdkPause another, and both members of a pair derive
 * the same title so the SDK can match them. The table is the only shared state and is written only
 * during class loading.
 */
package cn.valmevex.mydoctor.utils.stats;

import android.content.Context;
import android.content.res.Resources;

import cn.valmevex.mydoctor.R;

import com.baidu.mobstat.StatService;
import com.baidu.mtjstatsdk.StatSDKService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class PageStatTracker {

	/**
	 * Keys are the names of the page classes callers pass in, written out so this class does not
	 * need the screens to compile. Values are string resource ids, not text, so the title is
	 * resolved from the caller's Context each time it is reported. This map is filled
	 * once in the static block and only read afterwards.
	 */
	private static Map<String, Integer> pageTitles = null;
	static {
		// Class names are spelled out as strings, so renaming or moving a screen class drops it
		// from tracking without any compile error unless the key here is changed to match.
		pageTitles = new HashMap<String, Integer>();
		pageTitles.put("cn.valmevex.mydoctor.activity.commodity.CommodityListActivity",
				R.string.nav_title_commodity_list_title);
		pageTitles.put("cn.valmevex.mydoctor.activity.commodity.CommodityDetailActivity",
				R.string.nav_title_commodity_detail_title);
		pageTitles.put("cn.valmevex.mydoctor.activity.order.OrderManagerActivity",
				R.string.nav_title_order_manager);
		pageTitles.put("cn.valmevex.mydoctor.activity.order.AddOrderActivity", R.string.nav_title_add_order);
		pageTitles.put("cn.valmevex.mydoctor.activity.user.LoginActivity", R.string.a_phone_login_title);
		// This is the second put for LoginActivity; HashMap keeps only the last value per key, so
		// the account-login title is what gets reported and the phone-login title from the line
		// above is replaced.
		pageTitles.put("cn.valmevex.mydoctor.activity.user.LoginActivity", R.string.a_account_login_title);
		pageTitles.put("cn.valmevex.mydoctor.activity.user.RegisterActivity", R.string.nav_title_register);
		pageTitles.put("cn.valmevex.mydoctor.activity.user.ForgetPwdActivity", R.string.nav_title_forget_pwd);
		pageTitles.put("cn.valmevex.mydoctor.activity.user.ChangeBindPhoneNumberActivity",
				R.string.nav_title_change_bind_phone_num);
		pageTitles.put("cn.valmevex.mydoctor.activity.user.BindPhoneNumberActivity",
				R.string.nav_title_bind_phone_num);
		pageTitles.put("cn.valmevex.mydoctor.activity.user.ResetPwdActivity", R.string.nav_title_change_pwd);
		pageTitles.put("cn.valmevex.mydoctor.activity.user.UserInfoActivity", R.string.nav_title_user_info);
		pageTitles.put("cn.valmevex.mydoctor.activity.appointment.ReservationConfirmOnlineActivity",
				R.string.nav_title_reservation_confirm_online);
		pageTitles.put("cn.valmevex.mydoctor.activity.appointment.ReservationConfirmPhoneActivity",
				R.string.nav_title_reservation_confirm_phone);
		pageTitles.put("cn.valmevex.mydoctor.activity.pay.SelectPaymentMethodActivity",
				R.string.nav_title_select_payment_method);
		pageTitles.put("cn.valmevex.mydoctor.activity.pay.CustomMoneyActivity",
				R.string.nav_title_custom_money);
		pageTitles.put("cn.valmevex.mydoctor.activity.AddressLocationActivity",
				R.string.nav_title_hospital_location);
		pageTitles.put("cn.valmevex.mydoctor.activity.FavoriteActivity",
				R.string.nav_title_hospital_favorite);
		pageTitles.put("cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity",
				R.string.nav_title_doctor_detail);
		pageTitles.put("cn.valmevex.mydoctor.activity.integral.IntegralTaskListActivity",
				R.string.nav_title_integral_task_list);
		pageTitles.put("cn.valmevex.mydoctor.activity.integral.IntegralIntroduceActivity",
				R.string.nav_title_integral_introduce);
		pageTitles.put("cn.valmevex.mydoctor.activity.web.VipHuLiActivity", R.string.nav_title_vip_hu_li);
		pageTitles.put("cn.valmevex.mydoctor.activity.web.DuiBarActivity", R.string.nav_title_dui_bar);
		pageTitles.put("cn.valmevex.mydoctor.activity.web.KuaiFangActivity", R.string.nav_title_kuai_fang);
		pageTitles.put("cn.valmevex.mydoctor.activity.doctor.RegisterDoctorActivity",
				R.string.nav_title_register_doctor);
		// CommodityListActivity and CommodityDetailActivity were put earlier with these same
		// resource ids, so this put and the next leave the map unchanged.
		pageTitles.put("cn.valmevex.mydoctor.activity.commodity.CommodityListActivity",
				R.string.nav_title_commodity_list_title);
		pageTitles.put("cn.valmevex.mydoctor.activity.commodity.CommodityDetailActivity",
				R.string.nav_title_commodity_detail_title);
		pageTitles.put("cn.valmevex.mydoctor.activity.patient.PatientListActivity",
				R.string.nav_title_patient_list);
		pageTitles.put("cn.valmevex.mydoctor.activity.patient.EditPatientDetailActivity",
				R.string.patient_add_patient);
		pageTitles.put("cn.valmevex.mydoctor.activity.web.NewsActivity", R.string.nav_title_news);
		pageTitles.put("cn.valmevex.mydoctor.activity.news.HotNewsActivity", R.string.nav_title_hot_news);
		pageTitles.put("cn.valmevex.mydoctor.activity.register.SelectSymptomActivity",
				R.string.nav_title_select_symptom);
		pageTitles
				.put("cn.valmevex.mydoctor.activity.register.ProfessionalActivity", R.string.nav_title_professional);
		pageTitles.put("cn.valmevex.mydoctor.activity.integral.SignInActivity", R.string.nav_title_sign);
		pageTitles.put("cn.valmevex.mydoctor.activity.GuideActivity", R.string.nav_title_guide);
		// The two integral keys here repeat earlier puts with identical values, so the map's
		// contents do not change.
		pageTitles.put("cn.valmevex.mydoctor.activity.integral.IntegralIntroduceActivity",
				R.string.nav_title_integral_introduce);
		pageTitles.put("cn.valmevex.mydoctor.activity.integral.IntegralTaskListActivity",
				R.string.nav_title_integral_task_list);
		pageTitles.put("cn.valmevex.mydoctor.activity.SelectMyInsuranceItemActivity",
				R.string.nav_title_integral_task_list);
		pageTitles.put("cn.valmevex.mydoctor.activity.chunyu.ChunYuMaskActivity",
				R.string.nav_title_chun_yu_mask);
		pageTitles.put("cn.valmevex.mydoctor.activity.web.ChunYuActivity", R.string.nav_title_chun_yu);
		pageTitles.put("cn.valmevex.mydoctor.activity.web.DuiBaAdvertiseActivity",
				R.string.nav_title_dui_bar_advertisement);
		pageTitles.put("cn.valmevex.mydoctor.activity.insurance.InsuranceSaleOrderListActivity",
				R.string.nav_title_insurance_sale_order_list);
		pageTitles.put("cn.valmevex.mydoctor.activity.insurance.InsuranceSaleDetailActivity",
				R.string.nav_title_insurance_sale_detail);
		pageTitles.put("cn.valmevex.mydoctor.easemob.activity.ChatActivity", R.string.nav_title_chat);
		pageTitles.put("cn.valmevex.mydoctor.activity.message.MessageListActivity",
				R.string.nav_title_hospital_message_list);
		pageTitles.put("cn.valmevex.mydoctor.activity.ValmevexCardActivity", R.string.nav_title_valmevex_card);
		pageTitles.put("cn.valmevex.mydoctor.activity.weclass.WeClassActivity", R.string.nav_title_we_class);
		// Fragments use the same lookup: the caller passes the fragment class, and the reported
		// title is the main tab's name string.
		pageTitles.put("cn.valmevex.mydoctor.fragment.HomeFragment", R.string.main_tab_name_home);
		pageTitles.put("cn.valmevex.mydoctor.fragment.WelfareFragment", R.string.main_tab_name_welfare);
		pageTitles.put("cn.valmevex.mydoctor.fragment.ShowInsuranceFragment",R.string.main_tab_name_insurance);
		pageTitles.put("cn.valmevex.mydoctor.fragment.MyInformationFragment", R.string.main_tab_name_me);
		pageTitles.put("cn.valmevex.mydoctor.activity.CorrectionActivity", R.string.nav_title_correction);
		pageTitles.put("cn.valmevex.mydoctor.activity.web.ParentChildEduActivity",
				R.string.nav_title_parent_child_edu);
		pageTitles.put("cn.valmevex.mydoctor.activity.insurance.InsuranceSaleListActivity",
				R.string.nav_title_insurance_sale_order_list);
		pageTitles.put("cn.valmevex.mydoctor.activity.appointment.AppointmentFailureActivity",
				R.string.nav_title_appointment_failure);
		pageTitles.put("cn.valmevex.mydoctor.activity.search.SearchingActivity",
				R.string.nav_title_searching);
		pageTitles.put("cn.valmevex.mydoctor.activity.search.SearchingResultActivity",
				R.string.nav_title_searching_result);
		pageTitles.put("cn.valmevex.mydoctor.activity.search.SearchingResultMoreActivity",
				R.string.nav_title_searching_result_more);
		pageTitles.put("cn.valmevex.mydoctor.activity.SplashActivity",
				R.string.nav_title_splashing);
	}

	/**
	 * The title is resolved on every call from context.getResources(), so the reported name
	 * follows the string for the current configuration; page must be non-null because getName is
	 * called before the lookup.
	 */
	public static void pageStart(Context context, Class page) {
		if (pageTitles.containsKey(page.getName())) {
			// The containsKey check above means get returns a stored Integer, so unboxing it to
			// int cannot meet null.
			int keyId = pageTitles.get(page.getName());
			Resources resource = context.getResources();
			String pageTitle = resource.getString(keyId);
			// 百度
			StatService.onPageStart(context, pageTitle);
			// 友盟
			MobclickAgent.onPageStart(pageTitle);
			// Besides the page event, Umeng's session timing is resumed here and paused in
			// pageEnd, so session and page tracking start and stop together.
			MobclickAgent.onResume(context);
		}
	}

	/**
	 * Mirrors pageStart with the same lookup and the same title, so each SDK can pair this end
	 * with the matching start. A class missing from the map produces neither the start nor the end
	 * call, which keeps the pair balanced.
	 */
	public static void pageEnd(Context context, Class page) {
		if (pageTitles.containsKey(page.getName())) {
			int keyId = pageTitles.get(page.getName());
			Resources resource = context.getResources();
			String pageTitle = resource.getString(keyId);
			// 百度
			StatService.onPageEnd(context, pageTitle);
			// 友盟
			MobclickAgent.onPageEnd(pageTitle);
			// Pauses the Umeng session that pageStart resumed for this context.
			MobclickAgent.onPause(context);
		}
	}

	/**
	 * Uses the same lookup as pageStart, but reports the resume through Baidu's StatSDKService
	 * instead of StatService. Nothing is sent for a class that is not in the table.
	 */
	public static void sdkResume(Context context, Class page) {
		if (pageTitles.containsKey(page.getName())) {
			int keyId = pageTitles.get(page.getName());
			Resources resource = context.getResources();
			String pageTitle = resource.getString(keyId);
			// 百度
			StatSDKService.onResume(context, pageTitle);
			// 友盟
			MobclickAgent.onPageEnd(pageTitle);
		}
	}

	/**
	 * Counterpart of sdkResume on the pause side. It derives the identical title, so Baidu's
	 * StatSDKService can match this pause to the earlier resume for the same page.
	 */
	public static void sdkPause(Context context, Class page) {
		if (pageTitles.containsKey(page.getName())) {
			int keyId = pageTitles.get(page.getName());
			Resources resource = context.getResources();
			String pageTitle = resource.getString(keyId);
			// 百度
			StatSDKService.onPause(context, pageTitle);
			// 友盟
			MobclickAgent.onPageEnd(pageTitle);
		}
	}

}
