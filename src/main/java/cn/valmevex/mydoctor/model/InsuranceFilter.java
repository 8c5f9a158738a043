package cn.valmevex.mydoctor.model;

import android.util.SparseArray;

/**
 * Saved state of the insurance filter drawer. companies is keyed by grid position; costly and
 * currentFee hold the chosen cover type and price band, -1 when none is chosen.
 */
public class InsuranceFilter {

    public SparseArray<YGInsuranceCompany> companies = new SparseArray<YGInsuranceCompany>();
    public boolean unLimited;
    public int costly = -1;
    public int currentFee = -1;

    public InsuranceFilter() {
    }

    /**
     * Clears every choice, so restoring gives an empty selection.
     */
    public void setEmpty() {
        companies.clear();
        unLimited = false;
        costly = -1;
        currentFee = -1;
    }
}
