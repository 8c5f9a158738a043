/*
 * Wraps InputMethodManager to hide or show the soft keyboard for a given view, with the boolean
 * choosing the forced or the implicit flag.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 
 * 键盘隐藏、显示的工具
 * 
 */
public class KeyboardUtils {

	/**
	 * 隐藏输入法
	 * 
	 * isTrueHide 为true时，强制隐藏输入法；false，则仅在输入法为隐式显示时隐藏
	 * 
	 * @param context
	 * @param view
	 * @param isTrueHide
	 * 
	 */
	public static void hideKeyboard(Context context, View view, boolean isTrueHide) {
		if (null == view) {
			// 当view为null时，无法获取对应的窗口token
			return;
		}
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isTrueHide) {
			// Flag 0 hides the keyboard however it was opened, while HIDE_IMPLICIT_ONLY leaves it
			// open if it was opened explicitly.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		} else {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * 显示键盘
	 * 
	 * isTrueShow 为true时，强制显示键盘；false，则隐式显示键盘
	 * 
	 * @param context
	 * @param view
	 * @param isTrueShow
	 * 
	 */
	public static void showKeyboard(Context context, View view, boolean isTrueShow) {

		// Unlike hideKeyboard there is no null check on view here.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isTrueShow) {
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		} else {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

}
