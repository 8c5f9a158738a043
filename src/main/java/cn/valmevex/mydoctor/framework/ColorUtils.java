package cn.valmevex.mydoctor.framework;

import android.graphics.Color;

import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * Colours sent by the API as hex text, with or without the leading "#".
 */
public class ColorUtils {

    /**
     * "FF6600" and "#FF6600" both give 0xFFFF6600. Empty or unreadable text gives gray.
     */
    public static int parseColor(String hex) {
        if (StringUtils2.isNullOrEmpty(hex)) {
            return Color.GRAY;
        }
        String value = hex.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return Color.GRAY;
        }
    }

    public static int toColorInt(String hex) {
        return parseColor(hex);
    }
}
