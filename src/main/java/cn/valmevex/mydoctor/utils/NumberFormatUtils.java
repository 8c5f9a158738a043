/*
 * Formats and parses money amounts. formatAndSplit renders a double with grouping commas and at
 * most two fraction digits, then splits it at the point. getIntegerPart and getDecimalPart take
 * the two pieces, and formatPrice joins them with the fraction padded to two digits.
 * formatCentsAsYuan divides a cent count by 100 before that formatting. formatNumber,
 * getIntegerDigitCount and parseToCents share one cleanup: they drop commas and the ￥ sign and
 * split at runs of dots. They then regroup, count digits or convert to cents, truncating extra
 * fraction digits instead of rounding.
 */
package cn.valmevex.mydoctor.utils;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.text.DecimalFormat;

public class NumberFormatUtils {

	/**
	 * 
	 * 获取金额数字的整数部分
	 * 
	 * @param price
	 *            数字
	 *            
	 * @return 货币的整数部分
	 */
	public static String getIntegerPart(double price) {
		String priceValue = "0";
		// Example: 1234.5 formats to "1,234.5" and splits into "1,234" and "5", so this returns
		// "1,234".
		String[] priceArr = formatAndSplit(price);
		if (priceArr.length > 0) {
			priceValue = priceArr[0];
		}

		return priceValue;
	}

	/**
	 * 
	 * 获取金额数字的小数部分
	 * 
	 * @param price
	 *            数字
	 *            
	 * @return 货币的小数部分
	 */
	public static String getDecimalPart(double price) {
		String priceValue = ".00";
		String[] priceArr = formatAndSplit(price);
		if (priceArr.length > 1) {
			String value = priceArr[1];
			// A single fraction digit is padded, so 1234.5 gives ".50". A whole number such as 3.0
			// formats as "3" with no fraction piece, which falls to ".00".
			if (value.length() == 1) {
				priceValue = "." + value + "0";
			} else {
				priceValue = "." + value;
			}
		} else {
			priceValue = "." + "00";
		}

		return priceValue;
	}
	
	/**
	 * 
	 * 格式化对应格式的数字为字符串，并在“.”和“+”的地方分割为数组
	 * 
	 * @param number 数字
	 *            
	 * @return 分割完成的数组
	 */
	public static String[] formatAndSplit(double number) {
		// The pattern uses DecimalFormat's default HALF_EVEN rounding, so 0.125 becomes "0.12".
		DecimalFormat nf = new DecimalFormat("#,###.##");
		String price = nf.format(number);
		return price.split("[.+]");
	}

	/**
	 * 
	 * 格式化数字为对应金额型数字
	 * 
	 * @param price
	 *            数字
	 *            
	 * @return 格式化后的数字
	 */
	public static String formatPrice(double price) {
		return getIntegerPart(price) + getDecimalPart(price);
	}
	
	/**
	 * 
	 * 格式化百分值
	 * 
	 * @param percent
	 *            百分值
	 * @param string
	 *            文字填充的格式
	 *            
	 * @return
	 */
	public static String formatCentsAsYuan(int percent, String string) {
		// Negative counts are clamped to 0 before dividing. 150 gives "1.5" without a format, and
		// with "%s" gives "1.50" through formatPrice.
		double tempPercent = Double.valueOf(percent);
		if (percent < 0) {
			tempPercent = 0;
		}
		tempPercent /= 100;
		if (StringUtils2.isNullOrEmpty(string)) {
			return String.valueOf(tempPercent);
		}
		return String.format(string, formatPrice(tempPercent));
	}
	
	/**
	 * 
	 * 格式化数字
	 * 
	 * @param number
	 *            数字字符串
	 * @param format
	 *            数字格式
	 * 
	 * @return 格式化后的字符串
	 * 
	 */
	public static String formatNumber(String number, String format) {
		// 原值为空的情况
		if (StringUtils2.isNullOrEmpty(number)) {
			return "";
		}
		number = number.replaceAll("[,]+", "");
		number = number.replaceAll("￥", "");
		// 转换完是空字符串
		if (StringUtils2.isNullOrEmpty(number)) {
			return number;
		}
		String[] numberArray = number.split("[.]+");
		DecimalFormat nf = new DecimalFormat("#,###.##");
		// Splitting on dots drops trailing empty pieces, so "1234." has one piece and keeps its
		// dot as "1,234.", while "1234.567" is cut, not rounded, to "1,234.56".
		if (numberArray.length == 1) {
			// 整数部分处理
			if (number.contains(".")) {
				// 如果以“.”结尾则加上这个点，表示状态未完成
				number = nf.format(Double.parseDouble(numberArray[0])) + ".";
			} else {
				// Text that is not a number makes parseDouble throw NumberFormatException, which
				// is not caught here.
				number = nf.format(Double.parseDouble(number));
			}
		} else if (numberArray.length > 1) {
			// 整数部分处理
			if (StringUtils2.isNullOrEmpty(numberArray[0])) {
				// A leading dot, as in ".5", leaves an empty integer piece, shown as "0.5".
				numberArray[0] = "0";
			} else {
				numberArray[0] = nf.format(Double.parseDouble(numberArray[0]));
			}
			// 小数部分处理
			if (numberArray[1].length() >= 2) {
				number = numberArray[0] + "." + numberArray[1].substring(0, 2);
			} else if (numberArray[1].length() == 1) {
				number = numberArray[0] + "." + numberArray[1];
			}
		}
		if (!StringUtils2.isNullOrEmpty(format)) {
			number = String.format(format, number);
		}
		return number;
	}

	/**
	 * 
	 * 获取整数部分的位数
	 * 
	 * @param number 数字字符串
	 * 
	 * @return 整数位数
	 * 
	 */
	public static int getIntegerDigitCount(String number) {
		// 原值为空的情况
		if (StringUtils2.isNullOrEmpty(number)) {
			return 0;
		}
		number = number.replaceAll("[,]+", "");
		number = number.replaceAll("￥", "");
		// 转换完是空字符串
		if (StringUtils2.isNullOrEmpty(number)) {
			return 0;
		}
		String[] numberArray = number.split("[.]+");
		// Counts the characters before the first dot after cleanup, so "1,234.5" gives 4 and ".5"
		// gives 0.
		if (numberArray.length == 1 || numberArray.length > 1) {
			// 整数部分处理
			return numberArray[0].length();
		}
		return 0;
	}
	
	/**
	 * 
	 * 转换数字到元为单位，转换为分为单位
	 * 
	 * @param number
	 *            数字字符串
	 * 
	 * @return 以分为单位的数字
	 * 
	 */
	public static int parseToCents(String number) {
		// 原值为空的情况
		if (StringUtils2.isNullOrEmpty(number)) {
			return 0;
		}
		number = number.replaceAll("[,]+", "");
		number = number.replaceAll("￥", "");
		// 转换完是空字符串
		if (StringUtils2.isNullOrEmpty(number)) {
			return 0;
		}
		String[] numberArray = number.split("[.]+");
		// Digits are joined as text and then parsed: "12" and "12." give 1200, "12.3" gives 1230,
		// and "12.345" truncates to 1234.
		if (numberArray.length == 1) {
			// 整数部分处理
			if (number.contains(".")) {
				// 包含“.”时去掉其中的点
				number = numberArray[0] + "00";
			} else {

				number = number + "00";
			}
		} else if (numberArray.length > 1) {
			// 小数部分处理
			if (numberArray[1].length() >= 2) {
				number = numberArray[0] + numberArray[1].substring(0, 2);
			} else if (numberArray[1].length() == 1) {
				number = numberArray[0] + numberArray[1] + "0";
			} else {
				number = numberArray[0] + "00";
			}
		} else {
			number = number + "00";
		}
		int result = 0;
		try {
			// Anything parseInt rejects yields 0, including amounts past Integer.MAX_VALUE such as
			// "30000000" (3000000000 cents).
			result = Integer.parseInt(number);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
