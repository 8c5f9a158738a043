/*
 * Receives refresh's outcome: item type, plan type, or any other type as a clear.
 */
package cn.valmevex.mydoctor.fragment.recommend;

public interface InsuranceSelectionListener {
    void onItemSelected(String insuranceId, boolean isSelected);
    void onPlanSelected(String insuranceId, boolean isSelected);
    void onClear(boolean isSelected);
}
