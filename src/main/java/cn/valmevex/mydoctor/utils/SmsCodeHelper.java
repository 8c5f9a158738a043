package cn.valmevex.mydoctor.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从短信内容中取出验证码
 */
public class SmsCodeHelper {

    /**
     * The verification code is the first run of exactly 4 digits in the message.
     */
    private static final Pattern codePattern = Pattern.compile("(?<![0-9])[0-9]{4}(?![0-9])");

    public interface SmsCodeCallback {
        /**
         * 收到新的验证码
         */
        void onCodeChanged(String code);
    }

    /**
     * The first 4-digit code in the body, or "" when there is none.
     */
    public static String extractCode(String body) {
        if (body == null) {
            return "";
        }
        Matcher matcher = codePattern.matcher(body);
        return matcher.find() ? matcher.group() : "";
    }
}
