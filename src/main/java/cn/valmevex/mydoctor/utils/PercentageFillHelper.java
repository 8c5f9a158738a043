/*
 * Styles a PercentageFillView that shows repayment progress. setPercent routes to setPercentText
 * or setDelayedPercent depending on the delayed flag. Each of those turns a fraction into a whole
 * percentage, picks a full, partial or none state with matching text, colors and fill, and hands
 * everything to applyStyle. setPayStyle instead shows a fixed pay label at full fill. applyStyle
 * writes every property and refreshes the view last, so each call replaces the whole previous
 * style except padding.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.view.widget.PercentageFillView;

/**
 * 还款信息设置辅助类
 * */
public class PercentageFillHelper {

	/**
	 * 设置状态
	 * */
	public static void setPercent(PercentageFillView fillView,Context context, boolean isDelaied,float percent) {
		// Delayed items use the delay color set. Both variants expect percent as a fraction, where
		// 1 means fully paid.
		if(isDelaied){
			setDelayedPercent(fillView, context,percent);
		} else {
			setPercentText(fillView, context,percent);
		}
	}
	
	/**
	 * 设置状态
	 * */
	public static void setPayStyle(PercentageFillView fillView,Context context, boolean isDelaied) {
		String text = null;
		if(isDelaied){
			// Only the label and colors depend on the flag; the fill is always 100, so the box is
			// drawn fully filled.
			text = context.getResources().getString(R.string.recommend_list_pay_delay);
		} else {
			text = context.getResources().getString(R.string.recommend_list_pay);
		}
		
		int topTextColor = context.getResources().getColor(R.color.color_normal_f);
		
		int bottomTextColor = context.getResources().getColor(isDelaied?R.color.recommend_list_pay_percent_delay:R.color.recommend_list_pay_percent);
		
		int fillColor = context.getResources().getColor(isDelaied?R.color.recommend_list_pay_percent_delay:R.color.recommend_list_pay_percent);
		
		int fillPercent = 100;
		
		float strokeWidth = context.getResources().getDimension(R.dimen.normal_width_1);
		
		// The negated condition maps to the same colors as the fill: the normal color when not
		// delayed and the delay color when delayed.
		int strokeColor = context.getResources().getColor(!isDelaied?R.color.recommend_list_pay_percent:R.color.recommend_list_pay_percent_delay);
		
		float strokeRadius = context.getResources().getDimension(R.dimen.normal_width_2);
		
		applyStyle(fillView, text, topTextColor, bottomTextColor,
				fillColor, fillPercent, strokeWidth, strokeColor, strokeRadius);
	}

	/**
	 * 从数据获取百分比信息
	 * */
	public static void setPercentText(PercentageFillView fillView,Context context, float percent) {
		String text = null;
		
		// The cast truncates, e.g. 0.999 gives 99 and 0.004 gives 0, which falls into the none
		// state.
		int percentInt = (int) (percent * 100);
		
		int topTextColor = 0;
		
		int bottomTextColor = 0;
		
		int fillColor = 0;
		
		int fillPercent = 0;
		
		float strokeWidth = context.getResources().getDimension(R.dimen.normal_width_1);
		
		int strokeColor = 0;
		
		float strokeRadius = context.getResources().getDimension(R.dimen.normal_width_2);
		
		if(percentInt >= 100){
			text = context.getResources().getString(R.string.recommend_list_pay_percent_all);
			topTextColor = context.getResources().getColor(R.color.color_normal_f);
			bottomTextColor = context.getResources().getColor(R.color.recommend_list_pay_percent);
			fillColor = context.getResources().getColor(R.color.recommend_list_pay_percent);
			// The fill takes the raw value, so 1.5 yields 150 here, whereas the delayed variant
			// caps the fill at 100.
			fillPercent = percentInt;
			strokeColor = context.getResources().getColor(R.color.recommend_list_pay_percent);
		} else if(percentInt < 100 && percentInt > 0){
			// The format string receives the whole percentage, e.g. 0.42 shows 42.
			text = context.getResources().getString(R.string.recommend_list_pay_percent, percentInt);
			topTextColor = context.getResources().getColor(R.color.color_normal_f);
			bottomTextColor = context.getResources().getColor(R.color.recommend_list_pay_percent);
			fillColor = context.getResources().getColor(R.color.recommend_list_pay_percent);
			fillPercent = percentInt;
			strokeColor = context.getResources().getColor(R.color.recommend_list_pay_percent);
		} else {
			// Zero, negative and truncated-to-zero inputs all land here, with the color_normal_6
			// colors and no fill.
			text = context.getResources().getString(R.string.recommend_list_pay_percent_none);
			topTextColor = context.getResources().getColor(R.color.color_normal_6);
			bottomTextColor = context.getResources().getColor(R.color.color_normal_6);
			fillColor = 0;
			fillPercent = 0;
			strokeColor = context.getResources().getColor(R.color.color_normal_6);
		}
		
		applyStyle(fillView, text, topTextColor, bottomTextColor,
				fillColor, fillPercent, strokeWidth, strokeColor, strokeRadius);
	}
	
	public static void setDelayedPercent(PercentageFillView fillView,Context context,float percent) {
		String text = null;
		
		// The truncation is the same as in setPercentText; only the colors, the capped fill and
		// the padding in the none state differ.
		int percentInt = (int) (percent * 100);
		
		int topTextColor = 0;
		
		int bottomTextColor = 0;
		
		int fillColor = 0;
		
		int fillPercent = 0;
		
		float strokeWidth = context.getResources().getDimension(R.dimen.normal_width_1);
		
		int strokeColor = 0;
		
		float strokeRadius = context.getResources().getDimension(R.dimen.normal_width_2);
		
		// 100 or above counts as fully paid here, and the fill is drawn at 100.
		if (percentInt >= 100) {
			text = context.getResources().getString(
					R.string.recommend_list_pay_percent_all);
			topTextColor = context.getResources().getColor(R.color.color_normal_f);
			bottomTextColor = context.getResources().getColor(
					R.color.recommend_list_pay_percent_delay);
			fillColor = context.getResources().getColor(
					R.color.recommend_list_pay_percent_delay);
			fillPercent = 100;
			strokeColor = context.getResources().getColor(
					R.color.recommend_list_pay_percent_delay);
		} else if (percentInt < 100 && percentInt > 0) {
			text = context.getResources().getString(
					R.string.recommend_list_pay_percent, percentInt);
			topTextColor = context.getResources().getColor(R.color.color_normal_f);
			bottomTextColor = context.getResources().getColor(
					R.color.recommend_list_pay_percent_delay);
			fillColor = context.getResources().getColor(
					R.color.recommend_list_pay_percent_delay);
			fillPercent = percentInt;
			
			strokeColor = context.getResources().getColor(
					R.color.recommend_list_pay_percent_delay);
		} else {
			text = context.getResources().getString(
					R.string.recommend_list_pay_percent_none);
			topTextColor = context.getResources().getColor(R.color.color_normal_6);
			bottomTextColor = context.getResources().getColor(R.color.color_normal_6);
			strokeColor = context.getResources().getColor(R.color.color_normal_6);
			fillColor = 0;
			fillPercent = 0;
			
			// Dimensions are cast to whole pixels for setPadding; the left and right padding
			// match, as do the top and bottom.
			int left = (int) context.getResources().getDimension(R.dimen.normal_width_10);
			int top = (int) context.getResources().getDimension(R.dimen.normal_width_2);
			
			// Only this branch sets padding, and applyStyle never resets it, so a reused view
			// keeps this padding after switching to another state.
			fillView.setPadding(left, top, left, top);
		}
		
		applyStyle(fillView, text, topTextColor, bottomTextColor,
				fillColor, fillPercent, strokeWidth, strokeColor, strokeRadius);
	}

	/**
	 * 应用PercentageFillView的数据
	 * */
	public static void applyStyle(PercentageFillView fillView, String text,
			int topTextColor, int bottomTextColor,int fillColor, int fillPercent,
			float strokeWidth, int strokeColor, float strokeRadius) {
		// The text is set after the colors, and refresh is called last, once every property is in
		// place.
		fillView.setTopTextColor(topTextColor);
		fillView.setBottomTextColor(bottomTextColor);
		fillView.setMiddleFillColor(fillColor);
		fillView.setMiddleFillPercent(fillPercent);
		fillView.setStrokeWidth(strokeWidth);
		fillView.setStrokeColor(strokeColor);
		fillView.setStrokeRadius(strokeRadius);
		fillView.setText(text);
		fillView.refresh();
	}


}
