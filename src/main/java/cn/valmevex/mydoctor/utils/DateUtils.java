/*
 * Formats and parses Date values with SimpleDateFormat patterns, places dates relative to the
 * current local day, and computes day, month and year differences. Most formatting methods hand a
 * fixed pattern to formatDateWithPattern. The localized variants splice year, month and day labels
 * from string resources, read through the application instance held in a static field. isToday and
 * isYesterday build midnight boundaries from the current calendar, and formatRelativeDate tests
 * them in turn to choose a format. getDateDiff relies on getDaysInMonth to split the gap between a
 * date and now into years, months and days.
 */
package cn.valmevex.mydoctor.utils;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /**
     * Read once when the class initializes, so the application instance must already exist before
     * any DateUtils member is first used.
     */
    public static ValmevexApplication application = ValmevexApplication.getInstance();

	public static String formatDate(Date date) {
		return formatDateWithPattern(date, "yyyy/MM/dd");
	}
	
	public static String formatDateIso(Date date){
		return formatDateWithPattern(date, "yyyy-MM-dd");
	}

    /**
     * The labels go into the pattern unquoted, so they must contain no ASCII letters, which
     * SimpleDateFormat would read as pattern fields.
     */
    public static String formatDateChinese(Date date) {
        return formatDateWithPattern(date, "yyyy" + application.getResources().getString(R.string.time_dialog_year) + "MM" + application .getResources().getString(R.string.time_dialog_month) + "dd" +
                "" + application .getResources().getString(R.string.time_dialog_day));
    }

    /**
     * Uses the same labelled date as formatDateChinese, followed by a space and the 24-hour time.
     */
    public static String formatDateTimeChinese(Date date) {
        return formatDateWithPattern(date, "yyyy" + application.getResources().getString(R.string.time_dialog_year) + "MM" + application
                .getResources().getString(R.string.time_dialog_month) + "dd" + application.getResources().getString(R.string.time_dialog_day)
                + " HH:mm");
    }
	
	/**
	 * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
	 * callers; it uses the default locale and time zone.
	 */
	public static String formatDateWithPattern(Date date, String pattern) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);			
		return dateFormat.format(date);
	}
	/**
	 * 判断ATime是否在今天
	 * @param aTime ATime
	 * @return isToday
	 */
	public static boolean isToday(Date aTime) {
		// Counts as today only if at or after 00:00:00 today and strictly before 00:00:00
		// tomorrow.
		Calendar currentDate = new GregorianCalendar();
		// Only the date fields are read, so the boundaries below can be rebuilt at midnight
		// without the current time of day.
		int currentDay = currentDate.get(Calendar.DATE);
		int currentYear = currentDate.get(Calendar.YEAR);
		int currentMonth = currentDate.get(Calendar.MONTH);
		
		// The calendar is lenient, so a day past the month's end rolls into the next month, and
		// across a year boundary in December.
		Calendar todayDate = new GregorianCalendar(currentYear, currentMonth, currentDay, 0, 0, 0);
		Calendar tomorrowDate = new GregorianCalendar(currentYear, currentMonth, currentDay + 1, 0, 0, 0);
		
		//如果是昨天以后
		if (aTime.getTime() < tomorrowDate.getTimeInMillis() && aTime.getTime() >= todayDate.getTimeInMillis()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The window runs from 00:00:00 yesterday inclusive to 00:00:00 today exclusive.
	 * Milliseconds are zero because the constructor sets them to zero.
	 */
	public static boolean isYesterday(Date aTime) {
		Calendar currentDate = new GregorianCalendar();
		int currentDay 		= currentDate.get(Calendar.DATE);
		int currentYear 	= currentDate.get(Calendar.YEAR);
		int currentMonth 	= currentDate.get(Calendar.MONTH);
		
		// On the first of a month currentDay - 1 is 0, which the lenient calendar resolves to the
		// last day of the previous month, or of the previous year's December in January.
		Calendar yesterDate = new GregorianCalendar(currentYear, currentMonth, currentDay - 1, 0, 0, 0);
		Calendar todayDate = new GregorianCalendar(currentYear, currentMonth, currentDay, 0, 0, 0);
		
		//如果是昨天
		if(aTime.getTime() < todayDate.getTimeInMillis() && aTime.getTime() >= yesterDate.getTimeInMillis()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Accepts only yyyy-MM-dd text; on any failure the exception is printed and null is returned,
	 * so callers must check for null. The default lenient parsing rolls over out-of-range fields
	 * such as month 13 instead of failing.
	 */
	public static Date parseDate(String d){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(d);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return date;
	}
	
	/**
	 * Dates within today show as HH:mm and yesterday's as a localized word; every other date,
	 * including any after today, shows as yy-MM-dd.
	 */
	public static String formatRelativeDate(Date date) {
		String dateText;
		if (isToday(date)) {
			dateText = formatDateWithPattern(date, "HH:mm");
		} else if (isYesterday(date)) {
			dateText= application.getResources().getString(R.string.date_utils_yesterday);
		} else {
			dateText = formatDateWithPattern(date, "yy-MM-dd");
		}
		return dateText;
	}
	
	/**
	 * Unlike parseDate, only ParseException is caught, so other exceptions, such as one from an
	 * invalid pattern, reach the caller.
	 */
	public static Date parseDateWithPattern(String date, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date result = null;
		try {
			result = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday, which is the numbering
	 * getWeekName takes.
	 */
	public static int getWeekDay(Date date) {
		GregorianCalendar ca = new GregorianCalendar();
		ca.setTime(date);
		//周天是1
		return ca.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Returns midnight today shifted by offset days; a negative offset goes back, and the lenient
	 * calendar carries the day across month and year ends.
	 */
	public static Calendar getDateByOffset(int offset) {
		Calendar currentDate = new GregorianCalendar();
		int currentDay = currentDate.get(Calendar.DATE);
		int currentYear = currentDate.get(Calendar.YEAR);
		int currentMonth = currentDate.get(Calendar.MONTH);
		
		return new GregorianCalendar(currentYear, currentMonth, currentDay + offset);
	}
	
	/**
	 * Values 2 to 7 (Monday to Saturday) map to format strings 1 to 6, and 1 (Sunday) maps to
	 * format 7; any other value returns the empty string.
	 */
	public static String getWeekName(int weekDay) {
		String name = "";
		switch (weekDay) {
		case 2:
			name = application.getResources().getString(R.string.date_utils_week_format_1);
			break;
		case 3:
			name = application.getResources().getString(R.string.date_utils_week_format_2);
			break;
		case 4:
			name = application.getResources().getString(R.string.date_utils_week_format_3);
			break;
		case 5:
			name = application.getResources().getString(R.string.date_utils_week_format_4);
			break;
		case 6:
			name = application.getResources().getString(R.string.date_utils_week_format_5);
			break;
		case 7:
			name = application.getResources().getString(R.string.date_utils_week_format_6);
			break;
		case 1:
			name = application.getResources().getString(R.string.date_utils_week_format_7);
			break;
		}
		return name;
	}
	
	/**
	 * Value 0 maps to the zhou_7 string and 1 to 6 map to zhou_1 to zhou_6; any other value
	 * returns the empty string.
	 */
	public static String getWeekNameFromSunday(int weekDay) {
		String name = "";
		switch (weekDay) {
		case 1:
			name = application.getResources().getString(R.string.date_utils_week_format_zhou_1);
			break;
		case 2:
			name = application.getResources().getString(R.string.date_utils_week_format_zhou_2);
			break;
		case 3:
			name = application.getResources().getString(R.string.date_utils_week_format_zhou_3);
			break;
		case 4:
			name = application.getResources().getString(R.string.date_utils_week_format_zhou_4);
			break;
		case 5:
			name = application.getResources().getString(R.string.date_utils_week_format_zhou_5);
			break;
		case 6:
			name = application.getResources().getString(R.string.date_utils_week_format_zhou_6);
			break;
		case 0:
			name = application.getResources().getString(R.string.date_utils_week_format_zhou_7);
			break;
		}
		return name;
	}
		
	
	/**
	 * Counts from today's local midnight, so a time later today gives 0 and tomorrow's midnight
	 * gives 1; past dates also give positive counts because daysBetween returns an absolute value.
	 */
	public static long getDaysFromToday(Date date) {
		GregorianCalendar currentDate = new GregorianCalendar();
		int currentYear = currentDate.get(GregorianCalendar.YEAR);
		int currentMonth = currentDate.get(GregorianCalendar.MONTH);
		int currentDay = currentDate.get(GregorianCalendar.DATE);
		
		Calendar calendar = new GregorianCalendar(currentYear, currentMonth, currentDay, 0, 0, 0);
		return daysBetween(calendar.getTime(), date);
	}
	
	/**
	 * Gives the absolute gap in whole 24-hour periods, truncated, so 47 hours gives 1; argument
	 * order does not matter.
	 */
	public static long daysBetween(Date date1, Date date2) {
		long time1 = date1.getTime();
		long time2 = date2.getTime();
		long diff ;
		if(time1<time2) {
			diff = time2 - time1;
		} else {
			diff = time1 - time2;
		}
		return diff / (1000 * 60 * 60 * 24);
	}

	/**
	 * A raw Comparator that orders Date objects by calendar day only; an element that is not a
	 * Date makes the cast throw.
	 */
	public static class DateComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			return compareByDay((Date) o1, (Date) o2);
		}
		
		/**
		 * Each date becomes a yyyyMMdd integer, so a later day compares greater and two times on
		 * the same day compare equal. Any exception, such as one from a null date, is swallowed
		 * and reported as 0.
		 */
		public int compareByDay(Date date1, Date date2){
			int result = 0;
			try {
				int day1 = Integer.parseInt(DateUtils.formatDateWithPattern(date1, "yyyyMMdd"));
				int day2 = Integer.parseInt(DateUtils.formatDateWithPattern(date2, "yyyyMMdd"));
				result = day1 - day2;
			} catch (Exception e) {
			}
			return result;
		}
		
	}

	public static String formatDateDot(Date date) {
		return formatDateWithPattern(date, "yyyy.MM.dd");
	}

	/**
	 * Hours are whole hours, minutes are what remains after the whole hours, and seconds are what
	 * remains after the whole minutes. For example, 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes
	 * and 3725 - 3720 = 5 seconds, printed as "01:02:05". Hours are not capped, so 100 hours
	 * prints as "100:00:00".
	 */
	public static String formatDuration(long duration) {
		return String.format("%02d:%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(duration),
				TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
				TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
	}

	/**
	 * 获取某一年月有多少天
	 *
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @return 天数
	 */
	public static int getDaysInMonth(int year, int month) {
		// Months are 1-based and matched by their string form; any month found in neither list,
		// including 0 or 13, falls through to the February rule.
		String[] thirtyone = {"1", "3", "5", "7", "8", "10", "12"};
		String[] thirty = {"4", "6", "9", "11"};
		List<String> a = Arrays.asList(thirtyone);
		List<String> b = Arrays.asList(thirty);

		if (a.contains(String.valueOf(month))) {
			return 31;
		} else if (b.contains(String.valueOf(month))) {
			return 30;
		} else {
			// Because && binds tighter than ||, a year is leap when divisible by 4 but not by 100,
			// or when divisible by 400, so 1900 gives 28 and 2000 gives 29.
			if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
				return 29;
			} else {
				return 28;
			}
		}
	}

	/**
	 * 计算某一日期与当前日期相差的  年   月   日
	 * @param date
	 * @return int[] a ;
	 * a[0] 年
	 * a[1] 月
	 * a[2] 日
	 */
	public static int[] getDateDiff(Date date) {
		// c1 starts as now and c2 as the given date; the swap puts the later instant in c1, so
		// each field difference below is later minus earlier.
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c2.setTime(date);
		if (c2.getTime().getTime() > c1.getTime().getTime()) {
			Calendar tmp;
			tmp = c1;
			c1 = c2;
			c2 = tmp;
		}
		int[] diff = new int[3];
		boolean dMark = false, mMark = false;
		int year1 = c1.get(Calendar.YEAR);
		int month1 = c1.get(Calendar.MONTH)+1;
		// Both days get the same +1, which cancels in every subtraction below.
		int day1 = c1.get(Calendar.DATE)+1;

		int year2 = c2.get(Calendar.YEAR);
		int month2 = c2.get(Calendar.MONTH)+1;
		int day2 = c2.get(Calendar.DATE)+1;

		// 年
		if (year1 == year2) { // 两个日期的年份相同
			diff[0] = 0;
			mMark = true; // 年份推算完毕
		} else {
			diff[0] = year1 - year2;
		}

		// 月
		if (mMark) {
			if (month1 == month2) { // 两个日期的月份相同
				diff[1] = 0;
				dMark = true;
			} else {
				diff[1] = month1 - month2;
			}
		} else {
			// When the years differ but the later month comes before the earlier one, a year is
			// borrowed: month 2 against month 11 of the previous year gives 0 years and 2 + 12 -
			// 11 = 3 months.
			if (month1 < month2) {
				diff[0] -= 1;
				diff[1] = month1 + 12 - month2;
			} else {
				diff[1] = month1 - month2;
			}
		}

		// 天
		if (dMark) {
			diff[2] = day1 - day2;
		} else {
			// When the later day is before the earlier one, one month is borrowed using the
			// earlier month's length. For example, month 5 day 10 against month 3 day 20 gives 1
			// month and 11+31-21 = 21 days.
			if (day1 >= day2) {
				diff[2] = day1 - day2;
			} else {
				diff[1] -= 1;
				// Borrowing a month from zero months takes a year instead, so 1 year 0 months
				// becomes 0 years 11 months.
				if (diff[1] < 0) {
					diff[0] -= 1;
					diff[1] += 12;
				}
				diff[2] = (day1 + getDaysInMonth(year2, month2)) - day2;
			}
		}
		return diff;
	}
}
