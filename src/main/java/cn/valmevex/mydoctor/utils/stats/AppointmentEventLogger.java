/*
 * Sends one appointment-funnel event per call to both Umeng and Baidu analytics, tagged with the
 * doctor id. The five methods differ only in the event id string. Each builds a fresh map for
 * Umeng and passes the raw id as Baidu's label, and none keeps state between calls.
 */
package cn.valmevex.mydoctor.utils.stats;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 预约相关事件统计
 * 
 */
public class AppointmentEventLogger {

	/** 渠道号:医生主页详情页 */
	public static void logDoctorPageView(Context context, String doctorId) {
		// The map uses doctorId as both key and value, so in Umeng each doctor shows up as its own
		// attribute of the event rather than as a value of one shared attribute.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(doctorId, doctorId);
		MobclickAgent.onEvent(context, "OnlineAppointment_DoctorID_PV", map);
		StatService.onEvent(context, "OnlineAppointment_DoctorID_PV", doctorId);// 百度统计
	}

	/** 渠道号:生成订单数 */
	public static void logOrderCount(Context context, String doctorId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(doctorId, doctorId);
		MobclickAgent.onEvent(context, "OnlineAppointment_Order_count", map);
		StatService.onEvent(context, "OnlineAppointment_Order_count", doctorId);// 百度统计
	}

	/** 渠道号:确认订单页展现量 */
	public static void logOrderPageView(Context context, String doctorId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(doctorId, doctorId);
		MobclickAgent.onEvent(context, "OnlineAppointment_OrderPage_PV", map);
		StatService.onEvent(context, "OnlineAppointment_OrderPage_PV", doctorId);// 百度统计
	}

	/** 渠道号:预付框展现量 */
	public static void logPrePayView(Context context, String doctorId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(doctorId, doctorId);
		MobclickAgent.onEvent(context, "OnlineAppointment_PrePay_PV", map);
		StatService.onEvent(context, "OnlineAppointment_PrePay_PV", doctorId);// 百度统计
	}

	/** 支付数 */
	public static void logPayCount(Context context, String doctorId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(doctorId, doctorId);
		MobclickAgent.onEvent(context, "OnlineAppointment_Pay_count", map);
		StatService.onEvent(context, "OnlineAppointment_Pay_count", doctorId);// 百度统计
	}

}
