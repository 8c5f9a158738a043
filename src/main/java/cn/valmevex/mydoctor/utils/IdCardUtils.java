/*
 * Parses 15- and 18-digit identity card numbers into a YGIDCard holding region names, gender,
 * birth date and a validity flag, and loads the region table that those names come from.
 * importAdministrativeDivisions reads comma-separated code and name lines into the data store,
 * replacing any rows already there. Parsing then looks up province, city and county codes built
 * from the number's leading digits through AdministrativeDivisionsDao. The 18-digit path also
 * checks the final character against a weighted mod-11 code built from the static weight and code
 * tables; the 15-digit path has no check character. The shared municipal list stops the city name
 * from being set for those provinces.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;

import cn.valmevex.mydoctor.dao.AdministrativeDivisionsDao;
import cn.valmevex.mydoctor.model.YGAdministrativeDivisions;
import cn.valmevex.mydoctor.model.YGIDCard;
import cn.valmevex.mydoctor.utils.tools.SwordfishHelper;
import com.chinaway.framework.swordfish.DataStore;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * 解析身份证工具类
 * */

public class IdCardUtils {
	/**
     * 计算校验码时各位的权重
     * */
    private static int[] checkWeights = new int[] { 7, 9, 10, 5, 8, 4, 2, 1,
            6, 3, 7, 9, 10, 5, 8, 4, 2 };

    /**
     * 加权和对应的校验码
     * */
    private static String[] checkCodes = new String[] { "1", "0", "X", "9",
            "8", "7", "6", "5", "4", "3", "2" };

    // 直辖市编码，不单独设置城市
    private static List<String> municipalCodes = new ArrayList<String>();

    /**
     * Shared store used by importAdministrativeDivisions; if it is still null at import time, a
     * client is obtained from SwordfishHelper and kept here for later calls.
     */
    public static DataStore database = null;
    
    static {
        // Province codes in this list get no city name in parseIdCard15 or parseIdCard18, so the
        // city field stays unset for them.
        municipalCodes.add("110000");
        municipalCodes.add("310000");
        municipalCodes.add("500000");
        municipalCodes.add("120000");
    }
    
	/**
     * 导入地址信息
     * */
	public static void importAdministrativeDivisions(Context context, InputStream inputStream){
		try {
            InputStreamReader inputStreamReader1 = new InputStreamReader(inputStream);
            BufferedReader bufferedReader1 = new BufferedReader(
                    inputStreamReader1);
            List<YGAdministrativeDivisions> divisions = new ArrayList<YGAdministrativeDivisions>();
            String s;
            while ((s = bufferedReader1.readLine()) != null) {
                // Splits on runs of commas, so "A,,B" still yields two fields; a line with fewer
                // than two fields leaves code and name unset.
                String[] split = s.split("[,]+");
                YGAdministrativeDivisions administrativeDivisions = new YGAdministrativeDivisions();
                // Each row gets a fresh random id, so importing the same file again produces new
                // ids.
                administrativeDivisions.id = UUID.randomUUID().toString();
                if (split.length > 1) {
                	administrativeDivisions.cityCode = split[0];
                	administrativeDivisions.cityName = split[1];
                }
                // Only rows whose name passes the empty check are kept.
                if (!StringUtils2.isNullOrEmpty(administrativeDivisions.cityName)) {
                    divisions.add(administrativeDivisions);
                }
            }
            
            if(database == null) {
            	database = SwordfishHelper.getClient((short) 2);
            }

            // Existing rows are deleted before saving, so the import replaces the table; an input
            // with no usable lines leaves the table empty.
            if (database.findAll(YGAdministrativeDivisions.class) != null
                    && database.findAll(YGAdministrativeDivisions.class).size() != 0) {
            	database.deleteAll(YGAdministrativeDivisions.class);
            }
            if (divisions.size() > 0) {
            	database.saveAll(divisions);
            }
            
            bufferedReader1.close();
            inputStreamReader1.close();
            inputStream.close();
            // The flag is written only after the rows are saved and the streams are closed; any
            // failure before this point skips it.
            SpUtils.putConfigBoolean(context, "ad_db_has_create_id_card_key", true);
        } catch (Exception e) {
            e.printStackTrace();
            // Any reading or storage failure is turned into this unchecked exception after the
            // stack trace is printed; the finally block still closes the input stream.
            throw new RuntimeException(" Create DBFile Fail!");
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
	}
	
	/**
     * 解析一个身份证字符串
     * */
    public static YGIDCard parseIdCard(String idCard) {
        // Only lengths 15 and 18 are parsed. Any other length returns null, and so does a number
        // that fails the digit check in either path.
        if (idCard.length() == 15) {
            return parseIdCard15(idCard);
        } else if (idCard.length() == 18) {
            return parseIdCard18(idCard);
        }
        return null;
    }

    /**
     * 解析18位的身份证字符串
     * */
    private static YGIDCard parseIdCard18(String idCard) {
        YGIDCard result = null;
        // The first 17 characters must be digits; the 18th is the check character, may be a
        // letter, and is compared case-insensitively later.
        String idCardFirst = idCard.substring(0, 17);
        // 验证是否都为数字
        if (isDigits(idCardFirst)) {

            // Region codes are the first 2, 4 and 6 digits padded with zeros to six digits, e.g. a
            // number starting 345678 gives 340000, 345600 and 345678.
            String province = idCard.substring(0, 2) + "0000";
            // 城市编码
            String city = idCard.substring(0, 4) + "00";
            // 区县编码
            String county = idCard.substring(0, 6);
            // 出生日期
            String birthday = idCard.substring(6, 14);
            // Year, month and day are read first so isValidDate can reject impossible dates such
            // as month 13 before the pattern parse; the 17th digit later gives gender, with odd
            // meaning true.
            int year = Integer.parseInt(idCard.substring(6, 10));
            int month = Integer.parseInt(idCard.substring(10, 12));
            int day = Integer.parseInt(idCard.substring(12, 14));
            // 性别
            String sex = idCard.substring(16, 17);
            // 校验码
            String checkcode = idCard.substring(17, 18);

            // 封装对象
            result = new YGIDCard();

            // A lookup that returns null leaves the matching name field unset.
            YGAdministrativeDivisions privinceAdr = AdministrativeDivisionsDao.loadByCityCode(province);

            YGAdministrativeDivisions cityAdr = AdministrativeDivisionsDao.loadByCityCode(city);

            YGAdministrativeDivisions countyAdr = AdministrativeDivisionsDao.loadByCityCode(county);

            if (privinceAdr != null) {
                result.province = privinceAdr.cityName;
            }

            if (!municipalCodes.contains(province)) {
                if (cityAdr != null) {
                    result.city = cityAdr.cityName;
                }
            }

            if (countyAdr != null) {
                result.county = countyAdr.cityName;
            }

            // 性别基数
            int gender = Integer.parseInt(sex);
            // 性别
            result.gender = gender % 2 != 0;

            // 检查生辰是否有效
            if (isValidDate(year, month, day)) {
                try {
                    // A parse failure here clears the birth date and marks the card invalid
                    // instead of propagating.
                    result.birthDay = DateUtils.parseDateWithPattern(
                            birthday, "yyyyMMdd");
                } catch (Exception e) {
                    e.printStackTrace();
                    result.birthDay = null;
                    result.isTrue = false;
                }
            } else {
                result.birthDay = null;
                result.isTrue = false;
            }

            // 计算校验码是否有效
            if (result.isTrue && isValidBirthDate(result.birthDay)
                    && checkCheckCode(idCardFirst, checkcode)) {
                // The card stays valid only if nothing above cleared the flag, the birth date lies
                // between the end of 1899 and now, and the check character matches.
                result.isTrue = true;
            } else {
                result.isTrue = false;
            }

        }
        return result;
    }

    /**
     * 解析15位的身份证
     * */
    private static YGIDCard parseIdCard15(String idCard) {
        // Unlike the 18-digit path, the result is created first and replaced by null when the
        // number is not all digits.
        YGIDCard result = new YGIDCard();

        // 验证是否都为数字
        if (isDigits(idCard)) {

            // 省市编码
            String province = idCard.substring(0, 2) + "0000";

            String city = idCard.substring(0, 4) + "00";

            String county = idCard.substring(0, 6);
            // 出生日期
            int year = Integer.parseInt(idCard.substring(6, 8)) + 1900;
            int month = Integer.parseInt(idCard.substring(8, 10));
            int day = Integer.parseInt(idCard.substring(10, 12));

            // The year is two digits plus 1900, e.g. "85" gives 1985, and birthday becomes "1985"
            // followed by the MMdd digits.
            String birthday = String.valueOf(year) + idCard.substring(8, 12);
            // 性别
            String sex = idCard.substring(14, 15);

            YGAdministrativeDivisions privinceAdr = AdministrativeDivisionsDao.loadByCityCode(province);

            YGAdministrativeDivisions cityAdr = AdministrativeDivisionsDao.loadByCityCode(city);

            YGAdministrativeDivisions countyAdr = AdministrativeDivisionsDao.loadByCityCode(county);

            // 设置地址
            if (privinceAdr != null) {
                result.province = privinceAdr.cityName;
            }

            if (!municipalCodes.contains(province)) {
                if (cityAdr != null) {
                    result.city = cityAdr.cityName;
                }
            }

            if (countyAdr != null) {
                result.county = countyAdr.cityName;
            }

            // 性别基数
            int gender = Integer.parseInt(sex);
            // 性别
            result.gender = gender % 2 != 0;

            // 检查生辰是否有效
            if (isValidDate(year, month, day)) {
                try {
                    result.birthDay = DateUtils.parseDateWithPattern(
                            birthday, "yyyyMMdd");
                    // A 15-digit number has no check character, so validity rests only on the
                    // flag's prior value and the birth-date range.
                    result.isTrue = result.isTrue && isValidBirthDate(result.birthDay);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.birthDay = null;
                    result.isTrue = false;
                }
            } else {
                result.birthDay = null;
                result.isTrue = false;
            }

        } else {
            result = null;
        }
        return result;
    }

    /**
     * 是否为数字
     * */
    private static boolean isDigits(String idCard) {
        if (StringUtils2.isNullOrEmpty(idCard))
            return false;

        // Matches only ASCII 0-9. This pattern would also accept the empty string, which the check
        // above rejects first.
        return idCard.matches("^[0-9]*$");
    }

    /**
     * 是否是有效的生辰日期
     * */
    private static boolean isValidBirthDate(Date birthDay) {
        Date date = new Date();
        // Day 0 of January rolls back under the calendar's default lenient mode to 31 December
        // 1899, so that is the earliest accepted birth date; any date after the current moment is
        // rejected.
        Date defaultDate = new GregorianCalendar(1900, GregorianCalendar.JANUARY, 0).getTime();
        return (birthDay != null && !date.before(birthDay) && !birthDay
                .before(defaultDate));
    }

    /**
     * 是否是有效的日期
     * */
    private static boolean isValidDate(int year, int month, int day) {
        if (month > 0 && month <= 12) {
            // The upper bound for the day comes from DateUtils.getDaysInMonth for that year and
            // month.
            if (day > 0 && day <= DateUtils.getDaysInMonth(year, month)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 验证校验码
     * */
    private static boolean checkCheckCode(String firstCode, String checkCode) {
        boolean result = false;
        try {

            // 验证校验码
            int sum = weightedSum(toIntArray(firstCode.toCharArray()));

            // A zero sum, which weightedSum returns when the length is not 17 or when all digits
            // are zero, is treated as a mismatch.
            if (sum > 0) {
                // Worked example: a weighted sum of 123 gives 123 % 11 = 2, so the expected check
                // character is "X".
                String check = getCheckCode(sum);
                if (!StringUtils2.isNullOrEmpty(check)) {
                    result = checkCode.equalsIgnoreCase(check);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a non-digit reaching toIntArray, leaves the result false.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 转成数字数组
     * */
    private static int[] toIntArray(char[] a) {

        int j = 0;
        int[] b = new int[a.length];
        for (char c : a) {
            // Integer.parseInt throws NumberFormatException for a non-digit character; callers
            // here pass only digit strings.
            b[j] = Integer.parseInt(String.valueOf(c));
            j++;
        }
        return b;
    }

    /**
     * Multiplies each digit by the weight at the same index and adds the products; an array of any
     * length other than 17 gives 0.
     */
    private static int weightedSum(int[] a) {
        int sum = 0;

        if (checkWeights.length == a.length) {
            for (int i = 0; i < a.length; i++) {
                for (int j = 0; j < checkWeights.length; j++) {
                    if (i == j) {
                        sum += a[i] * checkWeights[j];
                    }
                }
            }
        }
        return sum;
    }

    private static String getCheckCode(int i) {
        // The modulo keeps the index within the 11 codes for any non-negative sum.
        return checkCodes[i % checkCodes.length];
    }

}
