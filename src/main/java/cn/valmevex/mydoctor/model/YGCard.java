package cn.valmevex.mydoctor.model;

import cn.valmevex.mydoctor.framework.Entity;

import java.util.Date;

/**
 * The user's member card from /card. legacy marks cards of senior (old) members.
 */
public class YGCard extends Entity {

    public String fullName;
    public String displayNumber;
    public boolean legacy;
    public Date createdAt;

    /**
     * The card number in groups of four digits, e.g. "8888888888888888" gives
     * "8888 8888 8888 8888". Existing spaces are dropped first; null gives "".
     */
    public String getDisplayNumber() {
        if (displayNumber == null) {
            return "";
        }
        String digits = displayNumber.replaceAll("\\s", "");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                builder.append(' ');
            }
            builder.append(digits.charAt(i));
        }
        return builder.toString();
    }
}
