/*
 * Reads an EditText's text trimmed, returning null for a null view. The encoded variant
 * URL-encodes the text only when StringUtils2.containsChinese reports Chinese characters, using
 * the default charset when none is given.
 */
package cn.valmevex.mydoctor.utils;

import android.widget.EditText;

import java.net.URLEncoder;
import java.nio.charset.Charset;

import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * EditText实用方法
 */

public class EditTextUtils {

    public static String getTrimmedText(EditText editText) {
        return null == editText ? null : editText.getText().toString().trim();
    }

    public static String getEncodedText(EditText editText, Charset encoding) {
        if (null == editText) {
            return null;
        } else {
            if (encoding == null) {
                encoding = Charset.defaultCharset();
            }
            String original = editText.getText().toString().trim();
            // Text without Chinese characters is returned unchanged; if encoding throws, the
            // exception is printed and the trimmed, unencoded text is returned.
            if (StringUtils2.containsChinese(original)) {
                try {
                    return URLEncoder.encode(original, encoding.name());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return original;
        }
    }
}
