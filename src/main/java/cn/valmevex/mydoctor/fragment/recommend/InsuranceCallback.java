/*
 * Declares two selection callbacks keyed by a check ID, one also carrying a selected flag.
 */
package cn.valmevex.mydoctor.fragment.recommend;

public interface InsuranceCallback {
    void onSelect(String checkId);
    void onSelect(String checkId, boolean isSelected);
}
