/*
 * Static helpers for Chinese text and form input: spotting CJK characters, turning Han characters
 * into uppercase toneless pinyin with pinyin4j, checking and masking phone and ID-card numbers,
 * building colored or resized spans, stripping spaces typed into an EditText, reading a stream
 * into a string, and emptiness tests. No state is kept between calls; correctChongqing builds on
 * toPinyin, and the masking methods build on isNullOrEmpty.
 */
package com.valmevex.yuguolibrary.text;

import android.content.Context;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.widget.EditText;

import com.valmevex.yuguolibrary.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringUtils2 {

    /**
     * 是否包含中文
     *
     * @param str 字符串
     */
    public static boolean containsChinese(String str) {
        boolean result = false;
        // str must not be null. Punctuation, symbol and full-width blocks count too, so a single
        // curly quote in otherwise ASCII text makes the result true.
        char[] ch = str.toCharArray();
        for (char c : ch) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                    || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 是移动电话号码
     *
     * @param mobile 电话号码
     */
    public static boolean isPhoneNumber(String mobile) {
        // Anchored at both ends, so find() needs exactly 11 digits starting with 1: "13800000000"
        // passes, while 10 or 12 digits fail.
        Pattern p = Pattern
                .compile("^[1][0-9]{10}$");
        Matcher m = p.matcher(mobile);
        return m.find();
    }

    public static SpannableStringBuilder prependColoredText(String prependPart, String textPart,
                                                            int color) {
        StringBuilder sb = new StringBuilder(prependPart);

        // Only prependPart is colored, not textPart: "Total: " plus "5" gives span 0..7, and an
        // empty prependPart gives an empty span.
        int startIndex = sb.length();
        sb.append(textPart);

        SpannableStringBuilder ssb = new SpannableStringBuilder(sb);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        ssb.setSpan(fcs, 0, startIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return ssb;
    }

    public static SpannableStringBuilder colorSubstring(String substring, String text, int color) {
        StringBuilder sb = new StringBuilder(text);

        // Only the first match is colored: "lo" in "hello" gives 3..5.
        int startIndex = text.indexOf(substring);
        int endIndex = startIndex + substring.length();

        // When substring is absent, a 0..0 span leaves the text uncolored instead of passing a
        // negative start to setSpan.
        if (startIndex < 0) {
            startIndex = 0;
            endIndex = 0;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(sb);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        ssb.setSpan(fcs, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return ssb;
    }

    public static void addNoSpaceFilter(EditText editText) {
        // setFilters replaces any filters already on the field, such as a length limit, with this
        // single one.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // 去掉输入内容中的空格
                if (source.length() < 1) {
                    return null;
                }
                char[] chars = source.toString().toCharArray();
                // Sized for the worst case, so unused trailing slots stay as char zero.
                char[] result = new char[chars.length];
                int count = 0;
                for (char c : chars) {
                    if (c != ' ') {
                        result[count] = c;
                        count++;
                    }
                }
                // trim() drops those zero chars plus any leading or trailing control or space
                // chars: "a b" gives "ab" and one zero char, then "ab". Only ' ' is removed
                // mid-text; a tab between letters stays.
                return String.valueOf(result).trim();
            }
        }});
    }

    /**
     * Returns one char: the pinyin initial of a leading Han character, a leading a-z letter
     * uppercased, or any other leading char as is, e.g. "abc" gives "A" and "9x" gives "9"; empty
     * input or any exception gives "".
     */
    public static String firstLetter(String china) {
        String alphabet = "";
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            if (TextUtils.isEmpty(china)) {
                alphabet = "";
            } else {
                char ehchar = china.charAt(0);
                if (Character.toString(ehchar).matches("[\\u4E00-\\u9FA5]+")
                        || Character.toString(ehchar).matches("[\\u3007]")) {//如果满足汉字
                    // Only the first letter of the first listed reading is kept.
                    alphabet = "" + PinyinHelper.toHanyuPinyinStringArray(china
                            .charAt(0), defaultFormat)[0].charAt(0);
                } else if (ehchar >= 'a' && ehchar <= 'z') {//否则判断是否是字母
                    alphabet = String.valueOf(ehchar).toUpperCase();
                } else {
                    alphabet = String.valueOf(ehchar);
                }
            }
        } catch (Exception e) {
        }
        return alphabet;
    }

    public static String correctChongqing(String str) {
        // toPinyin keeps the first listed reading of each character; every "ZHONGQING" in its
        // output is rewritten to "CHONGQING".
        String localStr = toPinyin(str);
        boolean isGoodSpec = localStr.contains("ZHONGQING");
        return isGoodSpec ? localStr.replace("ZHONGQING", "CHONGQING") : localStr;
    }

    /**
     * Readings are joined with no separator, uppercase and toneless, with ü written as V. Chars up
     * to 128 are only uppercased, so "a1" gives "A1"; a char above 128 with no reading is dropped.
     */
    public static String toPinyin(final String china) {
        if (TextUtils.isEmpty(china)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        char[] array = china.toCharArray();

        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        String[] temp = null;

        for (char c : array) {
            if (c > 128) {
                try {
                    temp = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    if (temp != null) {
                        sb.append(temp[0]);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                    // On a format error the original char is kept.
                    sb.append(c);
                }
            } else {
                sb.append(String.valueOf(c).toUpperCase());
            }
        }
        return sb.toString();
    }

    /**
     * @param is      输入流
     * @param charSet 字符集
     *
     * @return 返回内容
     */
    public static String readStream(InputStream is, String charSet) {
        // Returns "" for a null stream, or when reading or decoding fails, e.g. an unknown
        // charSet; partial content is then discarded.
        StringBuffer bufferContent = new StringBuffer();
        byte[] buf = new byte[1024 * 4];
        int len = -1;
        if (is == null) {
            return bufferContent.toString();
        }
        try {
            // Bytes are decoded once at the end, so a multibyte character split across two 4 KB
            // reads still decodes whole.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((len = is.read(buf)) != -1) {
                bytes.write(buf, 0, len);
            }
            bufferContent.append(bytes.toString(charSet));
        } catch (Exception ex) {
            bufferContent = new StringBuffer();
            ex.printStackTrace();
        } finally {
            try {
                // The caller's non-null stream is always closed here, whether reading succeeded or
                // not.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bufferContent.toString();
    }

    /**
     * 脱敏处理身份证号
     *
     * @param idCard 身份证号
     */
    public static String maskIdCard(String idCard) {
        if (isNullOrEmpty(idCard)) {
            return "";
        } else {
            if (idCard.length() <= 15) {
                // Only exactly 15 digits match: "123456789012345" becomes "123456******2345";
                // other input is returned unchanged.
                return idCard.replaceAll("^(\\d{6})\\d{5}(\\d{4})$", "$1******$2");
            } else {
                // Matches 18 chars ending in 4 digits or 3 digits plus a digit or X/x:
                // "12345678901234567X" becomes "123456********567X".
                return idCard.replaceAll("^(\\d{6})\\d{8}(\\d{4}|(\\d{3}(\\d|X|x)))$", "$1********$2");
            }
        }
    }

    /**
     * 脱敏处理手机号
     *
     * @param phone 手机号码
     */
    public static String maskPhone(String phone) {
        if (isNullOrEmpty(phone)) {
            return "";
        } else {
            // Only exactly 11 digits are masked: "13812345678" becomes "138****5678"; anything
            // else comes back as it is.
            return phone.replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2");
        }
    }

    /**
     * 设置字体的一部分大小
     *
     * @param text            要处理的文本
     * @param startPos        开始位置
     * @param endPos          结束位置
     * @param proportion      比例
     * @param spanInclusivePx 跨边界包含特性
     */
    public static SpannableString createRelativeSizeText(String text, int startPos, int endPos, float proportion, int spanInclusivePx) {
        SpannableString sp = new SpannableString(text);
        // startPos..endPos must lie within text or setSpan throws IndexOutOfBoundsException; a
        // proportion of 0.5f halves the font in that range.
        sp.setSpan(new RelativeSizeSpan(proportion), startPos, endPos, spanInclusivePx);
        return sp;
    }

    /*
    返回正式数字，如"一"，"二"等
     */
    public static String getFormalNumber(int number, Context context) {
        if (number < 1) {
            return "";
        } else if (number > 10) {
            //大于10的数还是返回阿拉伯数字
            return String.valueOf(number);
        } else {
            if (context == null) {
                return "";
            }
            String[] array = context.getResources().getStringArray(R.array.common_num_formal);
            // The array needs at least 10 entries; 3 reads index 2, while 12 returns "12" and 0
            // returns "".
            return array[number - 1];
        }
    }

    /**
     * 判断传入的字符串是否为空
     *
     * @param str 字符串
     */
    public static boolean isNullOrEmpty(CharSequence str) {
        // The text "null" also counts as empty, so isNullOrEmpty("null") is true but
        // isEmpty("null") is false.
        return (TextUtils.isEmpty(str) || "null".equals(str.toString()));
    }

    /**
     * 判断传入的字符串是否全为空
     *
     * @param str 字符串
     */
    public static boolean areAllNullOrEmpty(CharSequence... str) {
        boolean hasLegal = true;
        for (CharSequence s : str) {
            // True only when every argument is null, empty or "null"; with no arguments it stays
            // true.
            hasLegal = hasLegal && isNullOrEmpty(s);
        }
        return hasLegal;
    }

    /**
     * 判断传入的字符串是否为空
     *
     * @param str 字符串
     */
    public static boolean isBlank(String str) {
        // Whitespace-only text such as " " is not blank here.
        return str == null || str.length() == 0;
    }

    /**
     * 判断传入的字符串是否为空（null 或长度为 0）
     *
     * @param str 字符串
     */
    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }
}
