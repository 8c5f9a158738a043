package cn.valmevex.mydoctor.utils.tools;

import android.text.InputFilter;
import android.text.Spanned;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashSet;
import java.util.Set;

/**
 * Drops inserted text unless at least one of its characters lies in the XML character ranges.
 */
public class EmojiInputFilter implements InputFilter {

    private static Set<String> emojiSet = null;

    static {
        emojiSet = new HashSet<String>();
        EmojiInputFilter.addRange(emojiSet, 0x1F601, 0x1F64F);
        EmojiInputFilter.addRange(emojiSet, 0x2702, 0x27B0);
        EmojiInputFilter.addRange(emojiSet, 0x1F680, 0x1F6C0);
        // This range alone adds 0x1F251 − 0x24C2 + 1 = 118,160 strings when the class loads.
        EmojiInputFilter.addRange(emojiSet, 0x24C2, 0x1F251);
        EmojiInputFilter.addRange(emojiSet, 0x1F600, 0x1F636);
        EmojiInputFilter.addRange(emojiSet, 0x1F681, 0x1F6C5);
        EmojiInputFilter.addRange(emojiSet, 0x1F30D, 0x1F567);
    }

    /**
     * Adds each code point from min to max inclusive as a one-code-point string. If min > max,
     * nothing is added.
     */
    private static void addRange(Set<String> set, int min, int max) {
        if (null == set || min > max)
            return;

        for (int i = min; i <= max; i++) {
            emojiSet.add(new String(new int[]{i}, 0, 1));
        }
    }

    /**
     * Returning "" rejects the insertion, while returning source keeps it. Example: "😀" is the
     * pair 0xD83D 0xDE00 and is rejected. "a😀" is kept because of 'a'.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (!containsXmlChar(source.toString()))
            return "";
        return source;
    }

    /**
     * 检测是否含有普通(非emoji)字符
     *
     * @return 一旦含有就返回true
     */
    public static boolean containsXmlChar(String content) {
        // Input that StringUtils2.isBlank treats as blank gives false, so filter drops it.
        if (StringUtils2.isBlank(content)) {
            return false;
        }

        int len = content.length();
        for (int i = 0; i < len; i++) {
            // The check runs per UTF-16 unit. Surrogate halves (0xD800–0xDFFF) fall outside every
            // range, so characters stored as surrogate pairs never count.
            char codePoint = content.charAt(i);

            if (isXmlChar(codePoint)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isXmlChar(char c) {
        return (c == 0x0
                || c == 0x9
                || c == 0xA
                || c == 0xD
                || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD)
                || (c >= 0x10000 && c <= 0x10FFFF));
    }

}
