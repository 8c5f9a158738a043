package cn.valmevex.mydoctor.utils;

import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * 密码输入的限制与校验
 */
public class ValidationUtils {

    // 密码最大长度
    private static final int passwordMaxLength = 16;

    // 密码只能由可见的ASCII字符（字母、数字、符号）组成
    private static final Pattern legalPassword = Pattern.compile("^[\\x21-\\x7E]*$");

    /**
     * Hides the typed text, drops spaces as they are typed and caps the length at 16.
     */
    public static void setupPasswordInput(EditText editText) {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                if (text.indexOf(' ') < 0) {
                    return null;
                }
                return text.replace(" ", "");
            }
        }, new InputFilter.LengthFilter(passwordMaxLength)});
    }

    /**
     * Whether the text holds anything but visible ASCII letters, digits and symbols, such as
     * spaces or Chinese characters. Null counts as legal.
     */
    public static boolean hasIllegalCharacters(String text) {
        return text != null && !legalPassword.matcher(text).matches();
    }
}
