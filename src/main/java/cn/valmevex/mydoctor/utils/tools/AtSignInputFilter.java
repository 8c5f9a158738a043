/*
 * Blocks text insertions into an edit field when they contain an at sign. The whole inserted chunk
 * is dropped, not just that character.
 */
package cn.valmevex.mydoctor.utils.tools;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.HashSet;
import java.util.Set;

public class AtSignInputFilter implements InputFilter {

    private static Set<String> blockedSubstrings = null;

    static {
        blockedSubstrings = new HashSet<String>();
        addBlocked(blockedSubstrings, "@");

    }

    private static void addBlocked(Set<String> set, String substring) {
        if (set != null) {
            blockedSubstrings.add(substring);
        }
    }

    public AtSignInputFilter() {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning an empty string makes the field insert nothing, and returning the source keeps
        // it as typed. For example, pasting "a@b" inserts nothing, while "ab" goes in.
        for (String substr : blockedSubstrings) {
            if (source.toString().contains(substr)) {
                source = "";
                break;
            }
        }

        return source;
    }


}
